package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Base for time-driven scrolling. Only ON_FLING advances with time, and subclasses turn elapsed
 * time into positions in onComputeScrollOffset.
 */
abstract class MScroller {
	protected static final int FINISHED = 0;
	protected static final int ON_FLING = 1;
	protected static final int ON_SCROLL = 2;
	protected final static Interpolator VISCOUS_FLUID_INTERPOLATOR = new ViscousFluidInterpolater();
	protected final static Interpolator DEFAULT_INTERPOLATOR = new OvershootInterpolator(
			0);
	protected int mState = FINISHED;
	protected float mDeltaY, mDeltaX;
	protected int mDuration;
	protected float mDurationReciprocal;
	protected int mFinalX, mFinalY, mCurrX, mCurrY;
	protected int mStartX, mStartY;
	protected long mStartTime;

	/**
	 * Returns whether the scroller is finished scrolling.
	 * 
	 * @return True if the scroller is finished, false otherwise.
	 */
	public final boolean isFinished() {
		return mState == FINISHED;
	}

	/**
	 * Returns the current X offset in the scroll.
	 * 
	 * @return The new X offset as an absolute distance from the origin.
	 */
	public int getCurrX() {
		return mCurrX;
	}

	/**
	 * Returns the current Y offset in the scroll.
	 * 
	 * @return The new Y offset as an absolute distance from the origin.
	 */
	public int getCurrY() {
		return mCurrY;
	}

	public final int timePassed() {
		final int timePassed;
		// -1 marks a fling not yet sampled, so elapsed time counts from the first
		// computeScrollOffset rather than from onFling.
		if (mStartTime == -1) {
			mStartTime = AnimationUtils.currentAnimationTimeMillis();
			timePassed = 0;
		} else {
			timePassed = (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
		}
		return timePassed;
	}

	public void abortAnimation() {
		mCurrX = mFinalX;
		mCurrY = mFinalY;
		mState = FINISHED;
	}

	protected int mPassedTime;

	/**
	 * Call this when you want to know the new location. Returns true if a
	 * fling was in progress when called.
	 */
	public boolean computeScrollOffset() {
		boolean result = false;
		switch (mState) {
		case ON_FLING: {
			mPassedTime = timePassed();
			// Elapsed time is clamped so the final callback sees exactly mDuration. The call still
			// returns true for that last frame.
			if (mPassedTime >= mDuration) {
				mPassedTime = mDuration;
				mState = FINISHED;
			}
			onComputeScrollOffset(mPassedTime);
			result = true;
			break;
		}
		case ON_SCROLL: {
			break;
		}
		case FINISHED: {
			break;
		}
		}
		return result;
	}

	protected void onFling(int start_x, int start_y, int delta_x, int delta_y,
			int duration) {
		mState = ON_FLING;
		mDuration = duration;
		mStartTime = -1;
		mStartX = start_x;
		mStartY = start_y;
		mFinalX = start_x + delta_x;
		mFinalY = start_y + delta_y;
		mDeltaX = delta_x;
		mDeltaY = delta_y;
		// A duration of 0 makes this Infinity; the next computeScrollOffset then finishes at once
		// with passedTime 0.
		mDurationReciprocal = 1.0f / mDuration;
	}

	protected void onComputeScrollOffset(int passedTime) {
		// nothing to do
	}

	public boolean onTouchEvent(MotionEvent event, int viewScroll) {
		// nothing to do
		return false;
	}

	protected void onScroll(int deltaScrollOffset) {
		// nothing to do
	}

	public boolean drawViews(Canvas canvas) {
		// nothing to do
		return false;
	}

	static class ViscousFluidInterpolater implements Interpolator {
		float mViscousFluidScale = 8f;
		float mViscousFluidNormalize = 1f;

		public ViscousFluidInterpolater() {
			// mViscousFluidNormalize is still 1 here, so the raw value at 1 is measured and the
			// curve is scaled to end at 1.
			mViscousFluidNormalize = 1f / viscousFluid(1f);
		}

		private float viscousFluid(float x) {
			x *= mViscousFluidScale;
			if (x < 1.0f) {
				x -= (1.0f - (float) Math.exp(-x));
			} else {
				// Both branches give e^-1 at x = 1, so the curve has no jump.
				float start = 0.36787945f;// e^-1
				x = start + (1.0f - (float) Math.exp(1.0f - x)) * (1.0f - start);
			}
			return x * mViscousFluidNormalize;
		}

		@Override
		public float getInterpolation(float input) {
			return viscousFluid(input);
		}
	}

	static float solveOvershootInterpolatorTension(int percent) {
		float tensions[] = { 0, 1.1652954f, 1.7015402f, 2.1642938f,
				2.5923889f, 3f, 3.3940518f, 3.7784798f, 4.155745f, 4.5274878f,
				4.8948593f

		};
		// Clamping to 0..49 keeps sub_index + 1 within the 11 entries. Values between multiples of
		// 5 are interpolated: 12 gives 1.7015402 + 0.4627536 * 0.4 ≈ 1.8866.
		int pServ = Math.min(percent, 49);
		pServ = Math.max(0, pServ);
		int sub_index = pServ / 5;
		return tensions[sub_index] + (tensions[sub_index + 1] - tensions[sub_index])
				* (pServ / 5f - sub_index);
	}
}
