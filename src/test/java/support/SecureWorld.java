/*
 * Resets the TEE state that tests share. For each known TA config, it closes the TA on the
 * TeeDevice under the name TaResponseLogger derives. It then sets the default TUI config state
 * back to 0 and clears each client's static instance, so the next getInstance or constructor call
 * starts from nothing.
 */
package support;

import R.AuthConfig;
import R.TaAuthClient;
import elviren.ElviRenClient;
import elviren.ElviRenConfig;
import kovan.KovanAuthClient;
import kovan.KovanConfig;
import mastercard.MastercardClient;
import mastercard.MastercardConfig;
import pridalia.PridaliaAuthConfig;
import pridalia.PridaliaAuthEndCommand;
import tee.device.TeeDevice;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;
import tui.TuiSession;

/**
 * Tests share one process: this drops the per-process sessions and closes every TA.
 */
public final class SecureWorld {
    public static void reset() {
        // TuiSession.defaultConfig is the existing shared object, while the other configs are new
        // ones. The new ones are used only to derive the TA names to close.
        TrustedAppInfo[] infos = {new AuthConfig(), new ElviRenConfig(), new PridaliaAuthConfig(), new KovanConfig(),
                new MastercardConfig(), TuiSession.defaultConfig};
        for (TrustedAppInfo info : infos) {
            TeeDevice.close(TaResponseLogger.taName(info));
        }
        // The state is reset on the shared default config, because any state held in the new
        // configs is dropped along with them.
        TuiSession.defaultConfig.state = 0;
        // With the singletons cleared, the next test's clients reload their TAs instead of reusing
        // sessions from this test.
        TaAuthClient.instance = null;
        ElviRenClient.instance = null;
        TuiSession.instance = null;
        MastercardClient.instance = null;
        KovanAuthClient.instance = null;
        PridaliaAuthEndCommand.instance = null;
    }
}
