package app.util;

import app.operation.OperationResult;
import app.pinpad.PaymentInfoHolder;
import device.hardware.ChipsetInfo;
import logging.Logger;

import android.content.Context;
import android.content.Intent;
import android.hardware.ISensorPrivacyListener;
import android.hardware.input.InputManager;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.InputEvent;
import android.view.KeyEvent;

/**
 * Reacts to sensor privacy changes while the payment confirm view is shown.
 */
public final class SensorPrivacyListener extends ISensorPrivacyListener.Stub {
    public final PaymentInfoHolder holder;

    public SensorPrivacyListener(PaymentInfoHolder paymentInfoHolder) {
        this.holder = paymentInfoHolder;
    }

    @Override
    public final void onSensorPrivacyChanged(int i, int i2, boolean z) {
        OperationResult operationResult = this.holder.processor;
        Logger.info("ShowConfirmViewProcessor", "privacy Policy is changed: " + z);
        // Only the change to disabled triggers anything; enabling is logged and ignored.
        if (!z) {
            if (ChipsetInfo.isQualcomm()) {
                Logger.info("ShowConfirmViewProcessor", "sendCloseTUIBroadcast");
                // On Qualcomm chipsets the trusted UI is closed through a broadcast to the system
                // helper, and the injected key is not used. The receiver must hold the permission
                // named after the action.
                Intent intent = new Intent("com.qualcomm.qti.services.syshelper.ACTION_CLOSE");
                intent.setPackage("com.qualcomm.qti.services.systemhelper");
                Context context = operationResult.context;
                UserHandle userHandle = Process.myUserHandle();
                context.sendBroadcastAsUser(intent, userHandle, "com.qualcomm.qti.services.syshelper.ACTION_CLOSE");
                Logger.verbose("ShowConfirmViewProcessor", "sent broadcast: action: " + intent.getAction());
                return;
            }
            Logger.info("ShowConfirmViewProcessor", "injectKey start");
            long uptimeMillis = SystemClock.uptimeMillis();
            // Injects a BACK key press and release through the hidden InputManager API.
            try {
                InputManager inputManager = (InputManager) InputManager.class.getMethod("getInstance", new Class[0]).invoke(InputManager.class, new Object[0]);
                // Down and up events use separate timestamps. Any failure, including a missing
                // hidden method, is logged and not rethrown.
                InputManager.class.getMethod("injectInputEvent", new Class[]{InputEvent.class, Integer.TYPE}).invoke(inputManager, new KeyEvent(uptimeMillis, uptimeMillis, 0, 4, 0, 0, -1, 0, 0, 257), 2);
                long uptimeMillis2 = SystemClock.uptimeMillis();
                InputManager.class.getMethod("injectInputEvent", new Class[]{InputEvent.class, Integer.TYPE}).invoke(inputManager, new KeyEvent(uptimeMillis2, uptimeMillis2, 1, 4, 0, 0, -1, 0, 0, 257), 2);
            } catch (Throwable th) {
                Logger.error("ShowConfirmViewProcessor", "inject backkey failed: " + th);
            }
        }
    }

    // The agent reacts to the boolean change only.
    @Override
    public final void onSensorPrivacyStateChanged(int toggleType, int sensor, int state) {
    }
}
