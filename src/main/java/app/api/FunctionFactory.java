/*
 * Maps a function name, with an Android context, to an operation object.
 */
package app.api;

import app.operation.OperationResult;

import android.content.Context;

public interface FunctionFactory {
    OperationResult createFunction(Context context, String function);
}
