package com.soltavan.contactpro.util;

import android.content.SharedPreferences;

public class HighSharedPreferencesSave extends SharedPreferencesSave {

	@Override
	public void save(SharedPreferences.Editor editor) {
		// Asynchronous write. Chosen from API 9, where Editor.apply exists.
		editor.apply();
	}
}
