/*
 * Saver chosen below SDK 9; it writes the editor with commit, which blocks until the data is
 * stored.
 */
package com.soltavan.contactpro.util;

import android.content.SharedPreferences;

public class LowSharedPreferencesSave extends SharedPreferencesSave {

    @Override
    public void save(SharedPreferences.Editor editor) {
        editor.commit();
    }
}
