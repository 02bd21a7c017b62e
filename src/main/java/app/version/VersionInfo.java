/*
 * Caches the device's SDK level, boxed, when the class is initialized.
 */
package app.version;

import android.os.Build;

public final class VersionInfo {
    public static final Integer sdkVersion = Build.VERSION.SDK_INT;
}
