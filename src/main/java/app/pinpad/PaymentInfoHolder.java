package app.pinpad;

/**
 * Holds the processor given at construction, and the reference never changes.
 */
public final class PaymentInfoHolder {
    public final ConfirmViewProcessor processor;

    public PaymentInfoHolder(ConfirmViewProcessor processor) {
        this.processor = processor;
    }
}
