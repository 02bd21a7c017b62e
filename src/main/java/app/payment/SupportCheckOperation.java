/*
 * Answers a support check: execute ignores its bundle and returns code -2 with no data when
 * KeyFileUtils reports TUI as unsupported, otherwise code 0.
 */
package app.payment;

import android.content.Context;
import android.os.Bundle;

import app.operation.OperationResult;

import storage.KeyFileUtils;

public final class SupportCheckOperation extends OperationResult {
    public SupportCheckOperation(Context context) {
        super(context);
    }

    @Override
    public final Bundle execute(Bundle bundle) {
        int resultCode;
        if (KeyFileUtils.isTuiUnsupported()) {
            resultCode = -2;
        } else {
            resultCode = 0;
        }
        return buildResult(resultCode, null, null, null, null);
    }
}
