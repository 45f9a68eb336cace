package com.soltavan.contactpro.logic.interfaces;

public interface IDialerTouchHandler {
	public static int DIRECTION_DOWN = 0;
	public static int DIRECTION_LEFT = 0;
	public static int DIRECTION_RIGHT = 0;
	public static int DIRECTION_UP = 0;

	/**
	 * Called on a fling gesture, with direction taken from the DIRECTION_ constants.
	 */
	void onFiling(int direction);
}
