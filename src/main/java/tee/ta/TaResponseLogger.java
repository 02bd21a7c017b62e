/*
 * Runs one TA's life cycle and commands for the subclasses. loadTa opens the TA on the device
 * using the maxima of its entry table, and unloadTa closes it; both record the result in
 * info.state, where 1 means loaded. Sessions built on the same info object therefore share that
 * flag. execute looks a command id up in the entry table and answers -1 itself for an unknown id
 * or an over-long payload; otherwise it passes the request to TeeDevice.send. sendRequest loads
 * the TA and then executes, whatever the load returned, and logResponse logs a one-line summary of
 * a response.
 */
package tee.ta;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;

import logging.Logger;
import tee.device.TeeDevice;

import java.io.File;

/**
 * Base of every TA session: loads the TA that TrustedAppInfo names and sends it commands sized by
 * its entry table.
 */
public abstract class TaResponseLogger {
    public final Context context;
    public final TrustedAppInfo info;

    public TaResponseLogger(Context context, TrustedAppInfo info) {
        this.context = context;
        this.info = info;
    }

    // The name the device knows the TA by.
    public static String taName(TrustedAppInfo info) {
        return TrustedAppInfo.USE_ROOT ? info.rootName : TrustedAppInfo.ROOT_PATH + File.separator + info.uuidFile;
    }

    public final synchronized boolean loadTa() {
        // When the TA is already marked loaded, this returns true without opening it on the device
        // again.
        if (this.info.state == 1) {
            return true;
        }
        MaxResult maxima = this.info.table.getMaxima();
        boolean loaded = TeeDevice.open(taName(this.info), maxima.maxFirst, maxima.maxSecond);
        // A failed open leaves state 0, so the next loadTa or sendRequest tries to open it again.
        this.info.state = loaded ? 1 : 0;
        Logger.info("TaResponseLogger", "loadTa " + this.info + ": " + loaded);
        return loaded;
    }

    public final synchronized boolean unloadTa() {
        // If nothing is loaded, this returns false and makes no call to the device.
        if (this.info.state == 0) {
            return false;
        }
        TeeDevice.close(taName(this.info));
        this.info.state = 0;
        Logger.info("TaResponseLogger", "unloadTa " + this.info);
        return true;
    }

    public final boolean isTaLoaded() {
        return this.info.state == 1;
    }

    // An unknown command, or a payload longer than its entry, never reaches the device.
    public final TACommandResponse execute(TACommandRequest req) {
        // The entry's first value is the most request bytes the command accepts, and its second is
        // passed on to TeeDevice.send.
        Pair entry = (Pair) this.info.table.entries.get(req.mCommandId);
        if (entry == null) {
            return new TACommandResponse(-1, "unknown command: " + req.mCommandId, null);
        }
        // A null payload counts as length 0, so it passes the check for every known command.
        int length = req.mRequest == null ? 0 : req.mRequest.length;
        // A payload exactly as long as the limit is still sent. For example, an entry (4, 0) with
        // a 5-byte request answers "request too long for command ...: 5".
        if (length > entry.first) {
            return new TACommandResponse(-1, "request too long for command " + req.mCommandId + ": " + length, null);
        }
        return TeeDevice.send(taName(this.info), req.mCommandId, req.mRequest, entry.second);
    }

    public final TACommandResponse sendRequest(TACommandRequest req) {
        loadTa();
        return execute(req);
    }

    public static void logResponse(String name, TACommandResponse resp) {
        if (resp == null) {
            Logger.info("TaResponseLogger", name + ": no response");
            return;
        }
        Logger.info("TaResponseLogger", name + ": code " + resp.mResponseCode + ", msg " + resp.mErrorMsg
                + ", len " + (resp.mResponse == null ? "null" : resp.mResponse.length));
    }
}
