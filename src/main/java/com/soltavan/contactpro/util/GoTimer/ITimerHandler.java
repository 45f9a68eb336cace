package com.soltavan.contactpro.util.GoTimer;

/**
 * Receives the expiry of a GoTimer.
 */
public interface ITimerHandler {
	/**
	 * Called on the main thread when a countdown ends, with the id of the timer that ran out.
	 */
	void onTimeOut(int aTimerId);
}
