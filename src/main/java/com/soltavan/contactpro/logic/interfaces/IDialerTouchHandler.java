/*
 * Receives fling gestures on the dialer as one of four direction codes, 0 to 3.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface IDialerTouchHandler {
	public static int DIRECTION_DOWN = 0;
	public static int DIRECTION_LEFT = 1;
	public static int DIRECTION_RIGHT = 2;
	public static int DIRECTION_UP = 3;

	void onFiling(int direction);
}
