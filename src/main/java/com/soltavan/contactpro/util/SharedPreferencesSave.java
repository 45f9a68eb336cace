/*
 * Lazily creates one process-wide saver chosen by SDK level: LowSharedPreferencesSave, which
 * commits, below 9, and HighSharedPreferencesSave otherwise. Callers pass any editor to save.
 */
package com.soltavan.contactpro.util;

import android.content.SharedPreferences;
import android.os.Build;

public abstract class SharedPreferencesSave {
    private static SharedPreferencesSave instance;

    public static SharedPreferencesSave getInstance() {
        if (instance == null) {
            if (Build.VERSION.SDK_INT < 9) {
                instance = new LowSharedPreferencesSave();
            } else {
                instance = new HighSharedPreferencesSave();
            }
        }
        return instance;
    }
    public abstract void save(SharedPreferences.Editor editor);
}
