/*
 * Runs commands against the auth trusted application and manages when it is loaded. sendCommand
 * loads the application, executes the request and then tries to unload it. Two flags,
 * authSessionOpen and keepLoading, make unloadAuthTa return false without unloading, so the
 * application stays resident across several commands. Every subclass other than TaAuthClient
 * forwards loads, unloads and flag changes to the TaAuthClient singleton, so the auth application
 * is loaded whenever a dependent one is.
 */
package R;

import android.content.Context;

import com.samsung.android.knox.mpos.TACommandRequest;
import com.samsung.android.knox.mpos.TACommandResponse;

import logging.Logger;
import tee.ta.TaResponseLogger;
import tee.ta.TrustedAppInfo;

public abstract class AuthSession extends TaResponseLogger {

    public final String tag = AuthSession.class.getSimpleName();
    public final TrustedAppInfo authConfig;
    public boolean authSessionOpen = false;
    public boolean keepLoading = false;

    public AuthSession(Context context, TrustedAppInfo authConfig) {
        super(context, authConfig);
        this.authConfig = authConfig;
    }

    /**
     * Returns null when loading fails; after a successful execute the unload only takes effect if
     * neither flag is set.
     */
    public final synchronized TACommandResponse sendCommand(TACommandRequest req) {
        if (!this.loadAuthTa()) {
            Logger.error(this.tag, "TA Loading failed");
            return null;
        } else {
            TACommandResponse response = this.execute(req);
            this.unloadAuthTa();
            return response;
        }
    }

    public final synchronized boolean loadAuthTa() {
        // Without this check the singleton would call its own loadAuthTa again and recurse without
        // end.
        if (!(this instanceof TaAuthClient)) {
            TaAuthClient.getInstance(this.context).loadAuthTa();
        }

        return this.loadTa();
    }

    public final void openAuthSession() {
        Logger.info(this.tag, "openAuthSession: ");
        // The flag is set before loading, so the unload inside each sendCommand leaves the
        // application loaded until closeAuthSession.
        this.authSessionOpen = true;
        if (!(this instanceof TaAuthClient)) {
            TaAuthClient.getInstance(this.context).openAuthSession();
        }

        this.loadAuthTa();
    }

    public final void closeAuthSession() {
        Logger.info(this.tag, "closeAuthSession: ");
        // Clearing the flag first lets the unload below proceed, unless keepLoading is still set.
        this.authSessionOpen = false;
        if (!(this instanceof TaAuthClient)) {
            TaAuthClient.getInstance(this.context).closeAuthSession();
        }

        this.unloadAuthTa();
    }

    public final void openKeepLoading() {
        Logger.info(this.tag, "openAuthSession: ");
        this.keepLoading = true;
        if (!(this instanceof TaAuthClient)) {
            TaAuthClient.getInstance(this.context).openKeepLoading();
        }

        this.loadAuthTa();
    }

    public final void closeKeepLoading() {
        Logger.info(this.tag, "closeAuthSession: ");
        this.keepLoading = false;
        if (!(this instanceof TaAuthClient)) {
            TaAuthClient.getInstance(this.context).closeKeepLoading();
        }

        this.unloadAuthTa();
    }

    public final synchronized boolean unloadAuthTa() {
        Logger.info(this.tag, "unloadAuthTA keepLoading: " + this.keepLoading + ", " + this.authSessionOpen + ", " + this.authConfig.state);
        // While either flag is held nothing is unloaded and false is returned; otherwise the
        // shared auth client is unloaded before this instance.
        if (!this.authSessionOpen && !this.keepLoading) {
            if (!(this instanceof TaAuthClient)) {
                TaAuthClient.getInstance(this.context).unloadAuthTa();
            }

            return this.unloadTa();
        } else {
            return false;
        }
    }
}
