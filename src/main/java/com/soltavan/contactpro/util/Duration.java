package com.soltavan.contactpro.util;

import android.os.SystemClock;

/**
 * Measures how long a step takes: setStart and setEnd mark its ends, getDuration gives the
 * milliseconds between them.
 */
public class Duration {
	private static long sStart = 0;
	private static long sEnd = 0;

	public static void setStart() {
		sStart = SystemClock.elapsedRealtime();
	}

	public static void setEnd() {
		sEnd = SystemClock.elapsedRealtime();
	}

	public static long getDuration() {
		return sEnd - sStart;
	}
}
