/*
 * Collects device checks and the handling of one key file, mpos.dat in the app's files directory.
 * The read, write and delete methods are static synchronized, so they share the class lock and
 * never run at the same time. Each catches and logs its own exceptions, and read and write report
 * failure by returning null or false instead of throwing.
 */
package storage;

import logging.Logger;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.samsung.android.feature.SemFloatingFeature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import lombok.SneakyThrows;

public abstract class KeyFileUtils {

    @SneakyThrows
    public static int getDisplayDeviceType(Context context) {
        // Devices without the fold feature flag return -1 without touching the configuration.
        if (!SemFloatingFeature.getInstance().getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD")) {
            return -1;
        }
        // The display type is read by reflection from a platform field of the current
        // Configuration; @SneakyThrows lets the reflection exceptions escape undeclared.
        int deviceType = Configuration.class.getField("semDisplayDeviceType").getInt(context.getResources().getConfiguration());
        Logger.info("Utils", "displayDeviceType: " + deviceType);
        return deviceType;
    }

    public static boolean isTuiUnsupported() {
        String device = Build.DEVICE;
        if (Arrays.asList("q2q", "SC-55B", "SCG11").contains(device)) {
            Logger.info("Utils", "tui not supported for " + device);
            return true;
        }
        return false;
    }

    public static synchronized byte[] readKeyFile(Context context) {
        Logger.verbose("Utils", "readKeyFile : ");

        try {
            File file = new File(context.getFilesDir(), "mpos.dat");
            // A missing file has length 0, then opening it throws and the method returns null
            // rather than an empty array.
            byte[] data = new byte[(int)(file.length())];

            try (FileInputStream inputStream = new FileInputStream(file)) {
                inputStream.read(data);
            }

            return data;
        } catch (Exception exp) {
            Logger.error("Utils", "readKeyFile Exception : " + exp.toString());
            return null;
        }
    }

    public static synchronized void deleteKeyFile(Context context) {
        try {
            Logger.verbose("Utils", "readKeyFile : ");
            new File(context.getFilesDir(), "mpos.dat").delete();
        } catch (Exception exp) {
            Logger.error("Utils", "readKeyFile failed: " + exp.toString());
        }
    }

    public static synchronized boolean writeKeyFile(Context context, byte[] data) {
        Logger.verbose("Utils", "writeKeyFile : ");

        try {
            // Null or empty data is rejected before the file is opened, so an existing key file is
            // left as it was.
            if(data != null && data.length != 0) {
                File file = new File(context.getFilesDir(), "mpos.dat");
                // Opening the stream truncates any existing file, so the new bytes replace the old
                // key entirely.
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    fileOutputStream.write(data);
                }

                return true;
            } else {
                Logger.verbose("Utils", "writeKeyFile failed, key invalid ");
                return false;
            }
        } catch (Exception exp) {
            Logger.error("Utils", "writeKeyFile Exception : " + exp.toString());
            return false;
        }
    }
}
