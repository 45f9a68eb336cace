package com.soltavan.contactpro.data;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.soltavan.contactpro.logic.interfaces.IDialerTouchHandler;
import com.soltavan.contactpro.util.JbLog;

/**
 * Touch listener for the dial pad. A fling that travels more than FLING_MIN_DISTANCE pixels
 * along its main axis, faster than FLING_MIN_VELOCITY pixels per second, is reported to the
 * handler with the matching IDialerTouchHandler direction.
 */
public class DialerTouchNotifier implements View.OnTouchListener {

	private static final String TAG = "DialerTouchNotifier";

	private IDialerTouchHandler mHandler;
	private GestureDetector mDetector;

	public DialerTouchNotifier(IDialerTouchHandler handler) {
		mHandler = handler;
		mDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				return onFlingEvent(e1, e2, velocityX, velocityY);
			}
		});
	}

	private boolean onFlingEvent(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || mHandler == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		int direction;
		if (Math.abs(dx) > Math.abs(dy)) {
			if (Math.abs(dx) <= DialerDataDef.FLING_MIN_DISTANCE
					|| Math.abs(velocityX) <= DialerDataDef.FLING_MIN_VELOCITY) {
				return false;
			}
			direction = dx > 0 ? IDialerTouchHandler.DIRECTION_RIGHT : IDialerTouchHandler.DIRECTION_LEFT;
		} else {
			if (Math.abs(dy) <= DialerDataDef.FLING_MIN_DISTANCE
					|| Math.abs(velocityY) <= DialerDataDef.FLING_MIN_VELOCITY) {
				return false;
			}
			direction = dy > 0 ? IDialerTouchHandler.DIRECTION_DOWN : IDialerTouchHandler.DIRECTION_UP;
		}
		JbLog.i(TAG, "fling dx=" + dx + " dy=" + dy + " direction=" + direction);
		mHandler.onFiling(direction);
		return true;
	}

	/**
	 * Returns true only for the event that completed a reported fling, so the pad keeps its own
	 * press handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mDetector.onTouchEvent(event);
	}
}
