/*
 * Receives sensor privacy changes from the system service and, when privacy is switched off, tries
 * to close the confirmation screen. The broadcast path uses the context of the processor held by
 * the shared PaymentInfoHolder. On a matching chipset it sends a close broadcast to the helper
 * package; otherwise it injects a BACK key press through reflection. Enable events and
 * state-change callbacks trigger nothing.
 */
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
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public final class SensorPrivacyListener extends ISensorPrivacyListener.Stub {
    public final PaymentInfoHolder holder;

    public SensorPrivacyListener(PaymentInfoHolder paymentInfoHolder) {
        this.holder = paymentInfoHolder;
    }

    @Override
    public final void onSensorPrivacyChanged(int toggleType, int sensor, boolean enabled) {
        // The processor is read on every callback, so it reflects whatever the holder contains
        // when the change arrives.
        OperationResult operationResult = this.holder.processor;
        Logger.info("ShowConfirmViewProcessor", "privacy Policy is changed: " + enabled);
        // Only a switch to disabled is handled; an enabled event is only logged.
        if (!enabled) {
            if (ChipsetInfo.isQualcomm()) {
                Logger.info("ShowConfirmViewProcessor", "sendCloseTUIBroadcast");
                Intent intent = new Intent("com.qualcomm.qti.services.syshelper.ACTION_CLOSE");
                intent.setPackage("com.qualcomm.qti.services.systemhelper");
                Context context = operationResult.context;
                UserHandle userHandle = Process.myUserHandle();
                // The broadcast targets one package and requires the receiver to hold the given
                // permission. It is sent for this process's user, and the key injection below is
                // skipped.
                context.sendBroadcastAsUser(intent, userHandle, "com.qualcomm.qti.services.syshelper.ACTION_CLOSE");
                Logger.verbose("ShowConfirmViewProcessor", "sent broadcast: action: " + intent.getAction());
                return;
            }
            Logger.info("ShowConfirmViewProcessor", "injectKey start");
            long downTime = SystemClock.uptimeMillis();
            // Injects a BACK key press and release through the hidden InputManager API.
            try {
                InputManager inputManager = (InputManager) InputManager.class.getMethod("getInstance").invoke(InputManager.class);
                // The wait-for-finish mode makes each injection return only after the event is
                // handled, so the up event is sent after the down event finishes. Each event gets
                // its own uptime timestamp.
                InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class).invoke(inputManager, new KeyEvent(downTime, downTime,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD),
                        InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
                long upTime = SystemClock.uptimeMillis();
                InputManager.class.getMethod("injectInputEvent", InputEvent.class, int.class).invoke(inputManager, new KeyEvent(upTime, upTime,
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0, InputDevice.SOURCE_KEYBOARD),
                        InputManager.INJECT_INPUT_EVENT_MODE_WAIT_FOR_FINISH);
            } catch (Throwable th) {
                // Any failure, including a missing hidden method or a denied injection, is only
                // logged, and the screen stays open.
                Logger.error("ShowConfirmViewProcessor", "inject backkey failed: " + th);
            }
        }
    }

    // The agent reacts to the boolean change only.
    @Override
    public final void onSensorPrivacyStateChanged(int toggleType, int sensor, int state) {
    }
}
