/*
 * Turns raw touch events into callbacks on one listener method. Registered as a view's touch
 * listener, it stores the touched view and passes each event to a GestureDetector, which calls
 * back into this object. Down, show-press, scroll and long-press are forwarded as they are. A
 * fling is reported as up, down, left or right only if it passes the distance and velocity
 * thresholds and lies within the deflection angle of an axis. Every callback carries mView, the
 * last view seen by onTouch, so events fed through onTouchEvent carry that earlier view or null.
 */
package com.soltavan.contactpro.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class MyGesture implements GestureDetector.OnGestureListener, View.OnTouchListener {
	//have 4 events
	public static final int FLING_EVENT_UP = 1;
	public static final int FLING_EVENT_DOWN = 2;
	public static final int FLING_EVENT_RIGHT = 3;
	public static final int FLING_EVENT_LEFT = 4;
	//touch events
	public static final int TOUCH_EVENT_DOWN = 5;
	public static final int TOUCH_EVENT_SHOWPRESS = 6;
	public static final int TOUCH_EVENT_lONGPRESS = 7;
	public static final int TOUCH_EVENT_SCROLL = 8;
	/**
	 * Distance and velocity are in dp and are converted to pixels at each fling, while the
	 * deflection limit is in degrees.
	 */
	private static final int FLING_MIN_DISTANCE = 120;
	private static final int FLING_MIN_VELOCITY = 500;
	private static final int FLING_MAX_DEFLECTION = 20;  //degrees
	
	private int mMinDistance = FLING_MIN_DISTANCE;
	private int mMinVelocity = FLING_MIN_VELOCITY;
	private int mMaxDeflection = FLING_MAX_DEFLECTION; 
	private GestureDetector mGestureDetector = null;
	private MyGestureListener mListenerer = null;
	private Context mContext = null;
	/**
	 * Returned by onFling whenever a fling passes the thresholds, whether or not it matched a
	 * direction.
	 */
	private boolean mConsume = false;
	private View mView = null;
	
	public MyGesture(Context context, MyGestureListener observer) {
		mGestureDetector = new GestureDetector(this);
		mGestureDetector.setIsLongpressEnabled(true);
		mListenerer = observer;
		mContext = context;
	} 
	public interface MyGestureListener {
		public void onFlingEvent(View view, int eventId, MotionEvent e);
	}
	
	public void setOnEventObserver(MyGestureListener observer) {
		mListenerer = observer;
	}
	public void setConsumeEvent(boolean isConsume) {
		mConsume = isConsume;
	}
	
	/**
	 * minDistance and minVelocity are in dp, and maxDeflection is in degrees.
	 */
	public void setSensitivity(int minDistance, 
							   int minVelocity, 
							   int maxDeflection) {
		mMinDistance = minDistance;
		mMinVelocity = minVelocity;
		mMaxDeflection = maxDeflection;	
	}
	
	public boolean onTouchEvent(MotionEvent e) {
		return mGestureDetector.onTouchEvent(e);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		if(mListenerer != null) {
			mListenerer.onFlingEvent(mView, TOUCH_EVENT_DOWN, e);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if(mListenerer != null) {
			mListenerer.onFlingEvent(mView, TOUCH_EVENT_SHOWPRESS, e);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		//don't handle
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(mListenerer != null) {
			// Forwards e2, the current move event, not the starting down event.
			mListenerer.onFlingEvent(mView, TOUCH_EVENT_SCROLL, e2);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if(mListenerer != null) {
			mListenerer.onFlingEvent(mView, TOUCH_EVENT_lONGPRESS, e);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(e1 == null || e2 == null) {
			return false;
		}
		if(mListenerer == null) {
			return false;
		}

		float dX = e2.getX() - e1.getX();
		// The y difference is inverted so that upward movement is positive, which makes atan2 give
		// about 90 for up and about -90 for down.
		float dY = e1.getY() - e2.getY();
		int min_distance = dip2Pix(mMinDistance);
		int min_velocity = dip2Pix(mMinVelocity);
		// && binds tighter than ||, so the horizontal pair or the vertical pair must each pass
		// both thresholds. At density 2 the defaults are 240 px and 1000 px/s.
		if (Math.abs(velocityX) > min_velocity && Math.abs(dX) > min_distance
		|| Math.abs(velocityY) > min_velocity && Math.abs(dY) > min_distance) {
			// Calculate the degree
			double degree = Math.toDegrees(Math.atan2(dY, dX));
			// Example: dX 300 and dY 20 give about 3.8 degrees, so the fling is reported as RIGHT.
			// With the default limit of 20, a 45-degree fling matches no direction and gets no
			// callback, but mConsume is still returned.
			if (Math.abs(degree) < mMaxDeflection) {
				mListenerer.onFlingEvent(mView, FLING_EVENT_RIGHT, e1);
			} else if (Math.abs(degree - 90) < mMaxDeflection) {
				mListenerer.onFlingEvent(mView, FLING_EVENT_UP, e1);
			} else if (Math.abs(degree) > 180 - mMaxDeflection){
				mListenerer.onFlingEvent(mView, FLING_EVENT_LEFT, e1);
			} else if (Math.abs(90 + degree) < mMaxDeflection) {
				mListenerer.onFlingEvent(mView, FLING_EVENT_DOWN, e1);
			}
			return mConsume;
		}
		return false;
	}
	/**
	 * Reads display metrics on each call and truncates the result; for example, 120 dip at density
	 * 1.5 gives 180.
	 */
	public final int dip2Pix(int dip) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);

		int r =  (int)(dip * dm.density);
		return r;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stores the view so the GestureDetector callbacks that follow can report it.
		mView = v;
		return mGestureDetector.onTouchEvent(event);
	}
	public void registerTouchEvent(View view) {
		if(null != view) {
			view.setOnTouchListener(this);
		}
	}
}
