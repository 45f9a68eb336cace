package com.soltavan.contactpro.util.GoTimer;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot countdown that calls its ITimerHandler on the main thread. Starting it again while it
 * runs drops the pending countdown and begins a new one.
 */
public class GoTimer {

	private static int sNextId = 0;

	private final int mTimerId;
	private final ITimerHandler mTimerHandler;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mTimeOut = new Runnable() {
		@Override
		public void run() {
			if (mTimerHandler != null) {
				mTimerHandler.onTimeOut(mTimerId);
			}
		}
	};

	public GoTimer(ITimerHandler aHandler) {
		mTimerHandler = aHandler;
		synchronized (GoTimer.class) {
			mTimerId = sNextId++;
		}
	}

	/**
	 * Starts a countdown of aTime milliseconds.
	 */
	public void startTimer(int aTime) {
		mHandler.removeCallbacks(mTimeOut);
		mHandler.postDelayed(mTimeOut, aTime);
	}
}
