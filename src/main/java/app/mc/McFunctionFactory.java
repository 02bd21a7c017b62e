/*
 * Maps the two mc_ function names to operations and sends any other name to a DefaultOperation.
 * The support check needs only the context. The confirm-view path first lazily creates one
 * process-wide client, then wraps a PaymentInfoOperation built on that client in a DukptOperation
 * with code 2, the same code the DUKPT factory uses for its confirm view.
 */
package app.mc;

import app.api.FunctionFactory;
import app.dukpt2.DukptOperation;
import app.operation.DefaultOperation;
import app.operation.OperationResult;
import app.payment.PaymentInfoOperation;
import app.payment.SupportCheckOperation;
import app.precondition.Preconditions;
import mastercard.MastercardClient;
import mastercard.MastercardConfig;

import android.content.Context;

public final class McFunctionFactory implements FunctionFactory {
    public static final McFunctionFactory INSTANCE = new McFunctionFactory();

    @Override
    public final OperationResult createFunction(Context context, String function) {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(function, "function");
        if (Preconditions.areEqual(function, "mc_isSupported")) {
            return new SupportCheckOperation(context);
        }
        if (Preconditions.areEqual(function, "mc_showConfirmView")) {
            MastercardClient currentMastercardClient;
            // Locking on the client class makes the null check and the creation one step, so two
            // calls through this factory cannot both create an instance. A later call reuses the
            // stored client, which keeps the context of the call that created it.
            synchronized (MastercardClient.class) {
                if (MastercardClient.instance == null) {
                    MastercardConfig config = new MastercardConfig();
                    MastercardClient.instance = new MastercardClient(context, config);
                }
                currentMastercardClient = MastercardClient.instance;
            }
            Preconditions.checkNotNullExpressionValue(currentMastercardClient, "createOnlyInstance(...)");
            PaymentInfoOperation converter = new PaymentInfoOperation(context, currentMastercardClient);
            converter.algorithm = "";
            return new DukptOperation(context, converter, 2);
        }
        return new DefaultOperation(context, function);
    }
}
