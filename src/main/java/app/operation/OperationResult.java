package app.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ResultReceiver;

/**
 * One function a factory hands out: execute takes the input bundle and answers a result bundle.
 */
public abstract class OperationResult {
    public final Context context;
    public ResultReceiver callback;

    public OperationResult(Context context) {
        this.context = context;
    }

    public final Context getContext() {
        return this.context;
    }

    public abstract Bundle execute(Bundle bundle) throws RemoteException;

    // Null data is left out of the bundle.
    public static Bundle buildResult(int code, String msg, byte[] data, byte[] data2, byte[] data3) {
        Bundle result = new Bundle();
        result.putInt("RESULT_CODE", code);
        result.putString("RESULT_MESSAGE", msg);
        if (data != null) {
            result.putByteArray("RESULT_DATA", data);
        }
        if (data2 != null) {
            result.putByteArray("RESULT_DATA2", data2);
        }
        if (data3 != null) {
            result.putByteArray("RESULT_DATA3", data3);
        }
        return result;
    }
}
