/*
 * Registers one privacy listener with the system sensor privacy service and turns sensor privacy
 * on while it is registered, then reverses both steps. The static flag records whether this code,
 * rather than the user or another component, switched privacy on, and it is shared by all
 * instances. addListeners must come before removeListeners for the toggle to be undone.
 */
package app.util;

import app.pinpad.PaymentInfoHolder;
import logging.Logger;

import android.hardware.ISensorPrivacyManager;
import android.os.RemoteException;
import android.os.ServiceManager;

public final class SensorPrivacyController {
    public static boolean privacyEnabledBySelf = false;
    public final SensorPrivacyListener privacyListener;
    /**
     * The service binder is looked up once, when the controller is constructed.
     */
    public final ISensorPrivacyManager privacyManager = ISensorPrivacyManager.Stub.asInterface(ServiceManager.getService("sensor_privacy"));

    public SensorPrivacyController(PaymentInfoHolder paymentInfoHolder) {
        this.privacyListener = new SensorPrivacyListener(paymentInfoHolder);
    }

    public final void removeListeners() {
        try {
            ISensorPrivacyManager iSensorPrivacyManager = this.privacyManager;
            try {
                SensorPrivacyListener sensorPrivacyListener = this.privacyListener;
                iSensorPrivacyManager.removeSensorPrivacyListener(sensorPrivacyListener);
                iSensorPrivacyManager.removeToggleSensorPrivacyListener(sensorPrivacyListener);
            } catch (Exception e) {
                // A failed unregistration is only logged, so the privacy toggle below is still
                // undone.
                Logger.info("c", "failed to removeListener: " + e);
            }
            // Only undo the privacy toggle if this controller turned it on.
            if (privacyEnabledBySelf) {
                iSensorPrivacyManager.setSensorPrivacy(false);
                privacyEnabledBySelf = false;
            }
        } catch (Exception e2) {
            Logger.error("c", "clear failed: " + e2);
        }
    }

    public final void addListeners() throws RemoteException {
        SensorPrivacyListener sensorPrivacyListener = this.privacyListener;
        Logger.info("c", "addListener listener: " + sensorPrivacyListener);
        ISensorPrivacyManager iSensorPrivacyManager = this.privacyManager;
        iSensorPrivacyManager.addSensorPrivacyListener(sensorPrivacyListener);
        iSensorPrivacyManager.addToggleSensorPrivacyListener(sensorPrivacyListener);
        // When privacy was already on, the flag stays false, so removeListeners leaves privacy
        // enabled. A RemoteException from any of these calls reaches the caller.
        if (iSensorPrivacyManager.isSensorPrivacyEnabled()) {
            Logger.info("c", "already privacy is enabled");
            return;
        }
        iSensorPrivacyManager.setSensorPrivacy(true);
        privacyEnabledBySelf = true;
    }
}
