/*
 * Keeps a mode number that picks the type name getTypeName reports. Of the two constructors, only
 * the three-argument one null-checks the context, and it skips that check when the mode is 2.
 */
package app.dukpt2;

import app.operation.OperationResult;

import android.content.Context;

import operation.BaseOperation;

import app.precondition.Preconditions;

public final class DukptOperation extends BaseOperation {
    public final int mode;

    public DukptOperation(Context context, OperationResult operationResult, boolean flag, int mode) {
        super(context, operationResult);
        this.mode = mode;
    }

    public DukptOperation(Context context, OperationResult operationResult, int mode) {
        super(context, operationResult);
        this.mode = mode;
        switch (mode) {
            case 2:
                return;
            default:
                Preconditions.checkNotNullParameter(context, "context");
                return;
        }
    }

    @Override
    public final String getTypeName() {
        // Mode 0 maps to DUKPTAESEncrypt and 1 to DUKPTAuthEnd. Every other value, including
        // negatives, falls to ShowConfirmView.
        switch (this.mode) {
            case 0:
                return "DUKPTAESEncrypt";
            case 1:
                return "DUKPTAuthEnd";
            default:
                return "ShowConfirmView";
        }
    }
}
