/*
 * Base for mpos requests. execute first picks a per-VAN session singleton from the bundle's "van"
 * string, then hands the bundle to the subclass's handleRequest. selectVan sets the shared state
 * that handleRequest and the TUI helpers cast and use: session holds the chosen singleton, and
 * requestData holds the VAN name as UTF-8 bytes. Any DeviceException thrown during selection or
 * handling is returned as an error result with its code and message.
 */
package mpos.base;

import app.operation.OperationResult;

import R.AuthCommands;

import tee.ta.TaResponseLogger;

import pridalia.PridaliaAuthConfig;

import pridalia.PridaliaAuthEndCommand;

import kovan.KovanConfig;

import kovan.KovanAuthClient;

import tui.TuiSession;

import logging.Logger;

import device.hardware.DeviceException;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;

public abstract class BaseMposHandler extends OperationResult {

    public Object requestData;
    /**
     * The per-VAN singleton picked by selectVan, shared by every handler that selects the same
     * VAN.
     */
    public TaResponseLogger session;

    public BaseMposHandler(Context ctx) {
        super(ctx);
    }

    @Override
    public Bundle execute(Bundle bundle) throws RemoteException {
        // requestData is assigned before handleRequest runs so the subclass can read it. A
        // DeviceException from either step, such as the -13 unknown-VAN error, comes back as a
        // result bundle instead of being thrown.
        try {
            requestData = selectVan(bundle);
            return handleRequest(bundle);
        } catch (DeviceException e) {
            String errorMsg = e.getMessage();

            return OperationResult.buildResult(e.errorCode, errorMsg, null, null, null);
        }
    }

    public byte[] selectVan(Bundle bundle) throws DeviceException { // select the session of the VAN
        String van = bundle.getString("van");
        Logger.info("a", "van: " + van);

        // A null van becomes "NULL" so the switch on a String does not throw. It then reaches the
        // default branch and is rejected, so van is non-null at the final getBytes.
        String currentVan = van == null ? "NULL" : van;
        switch (currentVan) {
            case "FDK": {
                Context ctx = context;
                PridaliaAuthEndCommand vanSession;
                // Creating the instance under the class lock makes concurrent requests for the
                // same VAN share one instance.
                synchronized (PridaliaAuthEndCommand.class) {
                    if (PridaliaAuthEndCommand.instance == null) {
                        PridaliaAuthEndCommand.instance = new PridaliaAuthEndCommand(ctx, new PridaliaAuthConfig());
                    }
                    vanSession = PridaliaAuthEndCommand.instance;
                }
                session = vanSession;
                break;
            }
            case "KOVAN": {
                Context ctx = context;
                KovanAuthClient vanSession;
                synchronized (KovanAuthClient.class) {
                    if (KovanAuthClient.instance == null) {
                        KovanAuthClient.instance = new KovanAuthClient(ctx, new KovanConfig());
                    }
                    vanSession = KovanAuthClient.instance;
                }
                session = vanSession;
                break;
            }
            default: {
                throw DeviceException.withErrorCode("UNKNOWN VAN: " + van, -13);
            }
        }
        return van.getBytes(StandardCharsets.UTF_8);
    }

    public abstract Bundle handleRequest(Bundle bundle);

    public void closeTuiSession() {
        // Whatever closeSession does, the outcome is logged and closeKeepLoading and release still
        // run. A DeviceException keeps its own code, and any other exception is logged and counted
        // as -1.
        TuiSession tuiSession = (TuiSession) session;
        int ret;

        try {
            ret = tuiSession.closeSession();
        } catch (DeviceException e) {
            ret = e.errorCode;
        } catch (Exception e) {
            Logger.error("a", "mpos_close_tui_session failed: " + e);
            ret = -1;
        }

        Logger.info("a", "closeTuiSession: " + ret);
        ((AuthCommands) requestData).closeKeepLoading();
        tuiSession.release();
    }

    public int startTuiSession(byte[] layout) throws DeviceException {
        int ret;

        try {
            ret = ((TuiSession) session).startSession(layout);
            Logger.info("a", "startTuiSession ret: " + ret);
        } catch (DeviceException e) {
            int errCode = e.errorCode;
            if (errCode == 393223)    // 0x60007, PIN already verified
            {
                Logger.info("a", "startTuiSession: MPOS_TPP_PIN_VERIFYED");
                return 0;
            } else {
                throw e;
            }
        }
        return ret;
    }
}
