package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.util.JbLog;

import java.io.IOException;

/**
 * Lets the user drag a sample of the in-call number-location overlay up and down, and stores the
 * chosen height. The overlay window is centred horizontally and placed by its top edge in screen
 * pixels, so the position is stored as x 0 and the sample's screen top, together with that top as
 * a percentage of the screen height.
 */
public class NumLocationSettingActivity extends Activity {

	private static final String TAG = "NumLocationSetting";

	private FrameLayout mRoot = null;
	private View mSample = null;
	/**
	 * Top of the sample inside mRoot, in pixels.
	 */
	private int mSampleTop = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.numlocation_setting_title);
		setContentView(R.layout.numlocation_setting);

		mRoot = (FrameLayout) findViewById(R.id.numlocation_setting_main);
		// The sample is the overlay's own layout, so it looks and measures like the real one.
		mSample = LayoutInflater.from(this).inflate(R.layout.number_locationdisplay, mRoot, false);
		if (mSample instanceof TextView) {
			((TextView) mSample).setText(R.string.numlocation_sample);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		mRoot.addView(mSample, 0, lp);

		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						placeAtStoredPosition();
					}
				});

		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					// The sample's middle follows the finger.
					moveSampleTo((int) event.getY() - mSample.getHeight() / 2);
					return true;
				}
				return action == MotionEvent.ACTION_UP;
			}
		});

		findViewById(R.id.numlocation_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePosition();
				finish();
			}
		});
		findViewById(R.id.numlocation_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Shows the sample where the overlay would appear now: at the stored screen top, or, when none
	 * is stored, at the stored percentage of the screen height.
	 */
	private void placeAtStoredPosition() {
		ContactSettings setting = ContactSettings.getInstances(this);
		int screenY = (int) setting.getNumLocationY();
		if (screenY < 0) {
			screenY = (int) (getScreenHeight() * setting.getNumLocationPositionY() / 100);
		}
		moveSampleTo(screenY - getRootScreenTop());
	}

	private void moveSampleTo(int top) {
		int maxTop = mRoot.getHeight() - mSample.getHeight();
		if (top > maxTop) {
			top = maxTop;
		}
		if (top < 0) {
			top = 0;
		}
		mSampleTop = top;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSample.getLayoutParams();
		lp.topMargin = top;
		mSample.setLayoutParams(lp);
	}

	private void savePosition() {
		int screenY = getRootScreenTop() + mSampleTop;
		int screenHeight = getScreenHeight();
		long percent = screenHeight > 0 ? (long) screenY * 100 / screenHeight : 0;

		ContactSettings setting = ContactSettings.getInstances(this);
		setting.setNumLocationPosition(0, screenY);
		setting.setNumLocationPositionY(percent);
		try {
			setting.saveData();
		} catch (IOException e) {
			JbLog.e(TAG, "saving the number location position failed", e);
		}
	}

	private int getRootScreenTop() {
		int[] location = new int[2];
		mRoot.getLocationOnScreen(location);
		return location[1];
	}

	private int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
