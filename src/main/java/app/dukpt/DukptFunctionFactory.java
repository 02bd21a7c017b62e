/*
 * Resolves DUKPT-related function names to operation objects through one shared factory instance.
 * Most names build an MposRequestHandler with a numeric code and a cleared callback. The encrypt
 * and authA5 step1 handlers are also wrapped in a DukptOperation, while the other handlers are
 * returned directly. Certificate-chain and confirm-view names get their own operation types, and
 * any unrecognised name yields a DefaultOperation that carries that name.
 */
package app.dukpt;

import app.api.FunctionFactory;
import app.cert.CertificateChainOperation;
import app.dukpt2.DukptOperation;
import app.operation.DefaultOperation;
import app.operation.OperationResult;
import app.pinpad.PaymentInfoConverter;
import app.precondition.Preconditions;
import R.TaAuthClient;
import mpos.base.BaseMposHandler;
import mpos.request.MposRequestHandler;

import android.content.Context;

public final class DukptFunctionFactory implements FunctionFactory {
    public static final DukptFunctionFactory INSTANCE = new DukptFunctionFactory();

    @Override
    public final OperationResult createFunction(Context context, String function) {
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(function, "function");
        switch (function) {
            case "m_dukpt_encrypt": {
                BaseMposHandler handler = new MposRequestHandler(context, 3);
                // Each handler built in this switch has its callback field cleared before it
                // leaves the factory, so a new MposRequestHandler case should keep this step.
                handler.callback = null;
                // Wrapped handlers use the four-argument DukptOperation constructor with false and
                // a trailing int: 0 here and 1 for authA5 step1. The confirm view uses the
                // three-argument form with 2.
                return new DukptOperation(context, handler, false, 0);
            }
            case "m_dukpt_authA5_step0": {
                MposRequestHandler handler = new MposRequestHandler(context, 6);
                handler.callback = null;
                return handler;
            }
            case "m_dukpt_is_supported": {
                MposRequestHandler handler = new MposRequestHandler(context, 4);
                handler.callback = null;
                return handler;
            }
            case "m_dukpt_remove_key": {
                MposRequestHandler handler = new MposRequestHandler(context, 5);
                handler.callback = null;
                return handler;
            }
            case "getCertificateChain":
                return new CertificateChainOperation(context);
            case "m_dukpt_check_integrity": {
                MposRequestHandler handler = new MposRequestHandler(context, 1);
                handler.callback = null;
                return handler;
            }
            case "m_dukpt_check_ipek": {
                MposRequestHandler handler = new MposRequestHandler(context, 2);
                handler.callback = null;
                return handler;
            }
            case "m_dukpt_authA5_step1": {
                BaseMposHandler handler = new MposRequestHandler(context, 0);
                handler.callback = null;
                return new DukptOperation(context, handler, false, 1);
            }
            case "showConfirmView": {
                // The confirm view is built from the client returned by TaAuthClient.getInstance,
                // passed with the context into a PaymentInfoConverter that the DukptOperation then
                // wraps.
                TaAuthClient taAuthClient = TaAuthClient.getInstance(context);
                PaymentInfoConverter converter = new PaymentInfoConverter(context, taAuthClient);
                return new DukptOperation(context, converter, 2);
            }
            default:
                // An unrecognised name falls through to a DefaultOperation, which keeps the name
                // it was given.
                return new DefaultOperation(context, function);
        }
    }
}
