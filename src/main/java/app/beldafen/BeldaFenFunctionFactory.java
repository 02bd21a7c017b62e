/*
 * Turns each named BeldaFen step into the operation object that performs it, through one shared
 * factory instance. A recognised name yields a BeldaFenOperation built with a step number, and two
 * of those are wrapped in a DukptOperation. Any other name yields a DefaultOperation.
 */
package app.beldafen;

import app.api.FunctionFactory;
import app.dukpt2.DukptOperation;
import app.operation.DefaultOperation;
import app.operation.OperationResult;
import app.precondition.Preconditions;
import app.pelbelia.BeldaFenOperation;

import android.content.Context;

public final class BeldaFenFunctionFactory implements FunctionFactory {
    public static final BeldaFenFunctionFactory INSTANCE = new BeldaFenFunctionFactory();

    @Override
    public final OperationResult createFunction(Context context, String function) {
        // A switch on a null String would throw a NullPointerException, so both arguments are
        // checked before the switch runs.
        Preconditions.checkNotNullParameter(context, "context");
        Preconditions.checkNotNullParameter(function, "function");
        switch (function) {
            // The auth-end and seed-encrypt steps are wrapped in a DukptOperation. The other steps
            // are returned as plain BeldaFenOperations; the integer picks the step.
            case "beldaFenAuthEnd":
                return new DukptOperation(context, new BeldaFenOperation(context, 0), 1);
            case "beldaFenAuthStart":
                return new BeldaFenOperation(context, 1);
            case "beldaFenCheckKey":
                return new BeldaFenOperation(context, 2);
            case "beldaFenGetDeviceKey":
                return new BeldaFenOperation(context, 3);
            case "beldaFenGetDeviceKeyWithPaddingType":
                return new BeldaFenOperation(context, 4);
            case "beldaFenIsSupported":
                return new BeldaFenOperation(context, 5);
            case "beldaFenRemoveKey":
                return new BeldaFenOperation(context, 6);
            case "beldaFenSeedEncrypt":
                return new DukptOperation(context, new BeldaFenOperation(context, 7), 0);
            case "beldaFenSetDIK":
                return new BeldaFenOperation(context, 8);
            default:
                // An unknown name is not rejected here; the DefaultOperation receives the name
                // exactly as it was passed in.
                return new DefaultOperation(context, function);
        }
    }
}
