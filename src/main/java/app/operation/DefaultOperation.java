package app.operation;

import android.content.Context;
import android.os.Bundle;

/**
 * Answers every call for a function name that no factory knows.
 */
public final class DefaultOperation extends OperationResult {
    public final String function;

    public DefaultOperation(Context context, String function) {
        super(context);
        this.function = function;
    }

    @Override
    public final Bundle execute(Bundle bundle) {
        return buildResult(-13, "not supported function: " + this.function, null, null, null);
    }
}
