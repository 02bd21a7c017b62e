/*
 * A wrapping instance runs its inner operation and logs one analytics record for it. Otherwise
 * execute calls runBeldaFenCommand, which subclasses override; when isKeyStoreRequired returns
 * true, the auth TA is loaded first and unloaded afterward, even if the command throws.
 */
package operation;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.knox.analytics.KnoxAnalyticsData;

import app.operation.OperationResult;
import app.util.CommonUtils;
import elviren.ElviRenClient;
import elviren.ElviRenConfig;
import logging.Logger;

/**
 * Either wraps an operation and reports its result code under getTypeName(), or (kind 2) runs a
 * command on the process's one ElviRenClient.
 */
public abstract class BaseOperation extends OperationResult {
    public final OperationResult operation;
    public Object client;

    public BaseOperation(Context context, OperationResult operation) {
        super(context);
        this.operation = operation;
    }

    public BaseOperation(Context context, int kind) {
        super(context);
        this.operation = null;
        // Only kind 2 gets a client, and other kinds leave client null, so they must not return
        // true from isKeyStoreRequired.
        if (kind == 2) {
            // Locking on the class makes the first caller create the shared client exactly once,
            // even across threads; every later instance shares it and the context it was built
            // with.
            synchronized (ElviRenClient.class) {
                if (ElviRenClient.instance == null) {
                    ElviRenClient.instance = new ElviRenClient(context, new ElviRenConfig());
                }
                this.client = ElviRenClient.instance;
            }
        }
    }

    @Override
    public Bundle execute(Bundle bundle) throws RemoteException {
        if (this.operation != null) {
            Bundle result = this.operation.execute(bundle);
            // The getInt default logs a missing RESULT_CODE as -1, and the result bundle itself is
            // returned unchanged.
            CommonUtils.logAnalytics(new KnoxAnalyticsData("MPOS", getTypeName(), result.getInt("RESULT_CODE", -1)));
            return result;
        }
        if (!isKeyStoreRequired()) {
            return runBeldaFenCommand(bundle);
        }
        ElviRenClient taClient = (ElviRenClient) this.client;
        // If loading fails, the command never runs and the result is code -1 with that message.
        if (!taClient.loadAuthTa()) {
            return errorResult("TA Loading failed");
        }
        try {
            return runBeldaFenCommand(bundle);
        } finally {
            taClient.unloadAuthTa();
        }
    }

    public String getTypeName() {
        return getClass().getSimpleName();
    }

    public boolean isKeyStoreRequired() {
        return false;
    }

    public Bundle runBeldaFenCommand(Bundle bundle) {
        throw new AbstractMethodError();
    }

    public final Bundle errorResult(String msg) {
        Logger.error("BaseOperation", msg);
        return buildResult(-1, msg, null, null, null);
    }
}
