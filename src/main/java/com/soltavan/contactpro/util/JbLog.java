/*
 * Each level maps to the Log method with the same letter, and the three-argument e also logs the
 * throwable's stack trace; none of them filter or change the message.
 */
package com.soltavan.contactpro.util;

import android.util.Log;

/**
 * The app's logger: each call passes to android.util.Log.
 */
public class JbLog {
	public static void v(String tag, String message) {
		Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable tr) {
		Log.e(tag, message, tr);
	}
}
