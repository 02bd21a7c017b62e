package app.pinpad;

/**
 * Holds the converter given at construction, and the reference never changes.
 */
public final class PaymentInfoHolder {
    public final ConfirmViewProcessor converter;

    public PaymentInfoHolder(ConfirmViewProcessor converter) {
        this.converter = converter;
    }
}
