/*
 * Stand-in for the maker's floating-feature store, which only its framework has: a feature is
 * on when the system property of the same name is true.
 */
package com.samsung.android.feature;

import android.os.SystemProperties;

public final class SemFloatingFeature {
    private static final SemFloatingFeature instance = new SemFloatingFeature();

    public static SemFloatingFeature getInstance() {
        return instance;
    }

    public boolean getBoolean(String name) {
        return SystemProperties.getBoolean(name, false);
    }
}
