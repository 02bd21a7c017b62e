/*
 * Stand-in for the maker's system-properties class, which only its framework has: it hands on to
 * the platform's android.os.SystemProperties.
 */
package android.os;

public final class SemSystemProperties {
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
