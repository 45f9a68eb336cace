package com.soltavan.contactpro.ui.scroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import java.util.ArrayList;

/**
 * Switches between the screens of a view group laid out side by side, one screen size apart.
 * The finger drags the screens, a release flings them to the nearest screen or, when fast
 * enough, to the next one in the direction of the fling, and the owner's draw goes through
 * drawViews, which draws the one or two visible screens, through the effector when one is set.
 * <p>
 * mScroll is the scroll position along the scroll axis, in pixels from the left (or top) of
 * screen 0, and the view group is kept scrolled to it, so its children stay where touches find
 * them. The drawing and the touch handling run on the UI thread.
 */
public class ScreenScroller extends MScroller {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	/** Duration of a fling across one whole screen. */
	static final int DEFAULT_DURATION = 500;
	/** Part of a screen the first and last screens can be dragged past. */
	static final float DEFAULT_PADDING_FACTOR = 0.5f;
	/** Release speed, in dip per second, from which a release turns to the next screen. */
	private static final int FLING_VELOCITY_DIP = 400;

	private static final DrawFilter LOW_QUALITY = new PaintFlagsDrawFilter(
			Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG, 0);
	private static final DrawFilter MEDIUM_QUALITY = new PaintFlagsDrawFilter(0,
			Paint.FILTER_BITMAP_FLAG);
	private static final DrawFilter HIGH_QUALITY = new PaintFlagsDrawFilter(0,
			Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

	/**
	 * The view group whose screens are scrolled. A View already has getContext, invalidate and
	 * scrollTo.
	 */
	public interface ScreenScrollerListener {
		Context getContext();

		void invalidate();

		void scrollTo(int x, int y);

		/**
		 * The screen at index, or null if there is none to draw.
		 */
		SubScreen getSubScreen(int index);

		/** The finger started dragging the screens. */
		void onScrollStart();

		/** The screens were released and move to the destination screen. */
		void onFlingStart();

		/** The screen nearest the scroll position changed while the screens move. */
		void onScrollChanged(int dstScreen, int oldScreen);

		/** The destination screen changed. */
		void onScreenChanged(int dstScreen, int oldScreen);

		/** The screens came to rest on currentScreen. */
		void onScrollFinish(int currentScreen);
	}

	/**
	 * Draws the two screens visible during a switch with a transition of its own.
	 */
	public interface ScreenEffector {
		/**
		 * first is the screen at index screen and second the one after it; either may be null.
		 * offset is where first starts along the scroll axis, from -screen size (exclusive) to 0,
		 * so second starts at screen size + offset. restored tells that the background has
		 * already been drawn.
		 * 
		 * @return false to have the scroller draw the screens plainly instead
		 */
		boolean drawViews(Canvas canvas, ScreenScroller scroller, boolean restored,
				SubScreen first, SubScreen second, int screen, int offset);

		/** Called when the effector is set and whenever the screen size changes. */
		void onViewGroupSizeChanged(ScreenScroller scroller);

		int getMaxOvershootPercent();
	}

	ScreenScrollerListener mListener;
	/** True for a scroller that wraps from the last screen to the first. */
	boolean mCycloid = false;
	ScreenEffector mEffector;
	/** The pool ScrollerUtil.setEffector picks from at random. */
	ScreenEffector[] mRandomEffectors;

	int mScroll;
	/** Top of the screens in the window, so the background lines up with the window. */
	int mScreenOffsetY;
	float mPaddingFactor = DEFAULT_PADDING_FACTOR;
	int mScreenCount;
	int mOrientation = HORIZONTAL;
	int mScreenWidth, mScreenHeight;
	int mScrollingDuration = DEFAULT_DURATION;

	Drawable mBackgroundDrawable;
	/** Draw the background at rest too, not only while the screens move. */
	boolean mBgAlwaysDrawn;
	/** 0 draws moving screens without filtering, 1 filters bitmaps, 2 also anti-aliases. */
	int mMaxDrawingQuality = 1;
	int mMaxOverShootPercent;
	/** A background wider (or taller) than a screen moves by part of its size with the scroll. */
	boolean mBackgroundScrollEnabled;

	private int mScreenSize;
	private int mCurrentScreen;
	/** Destination of the current fling; a cycloid scroller may hold it one past either end. */
	private int mDstScreen;
	/** The effector draws the background on each screen itself. */
	private boolean mBackgroundEffect;
	private int mOvershootPercent;
	private Interpolator mInterpolator = DEFAULT_INTERPOLATOR;

	private VelocityTracker mVelocityTracker;
	private float mLastTouchPos;
	private final int mFlingVelocity;
	private final int mMaxFlingVelocity;
	/** The screens whose children draw from caches while the screens move. */
	private final ArrayList<SubScreen> mCachedScreens = new ArrayList<SubScreen>(2);

	public ScreenScroller(ScreenScrollerListener listener) {
		mListener = listener;
		final Context context = listener.getContext();
		mFlingVelocity = (int) (FLING_VELOCITY_DIP
				* context.getResources().getDisplayMetrics().density + 0.5f);
		mMaxFlingVelocity = android.view.ViewConfiguration.get(context)
				.getScaledMaximumFlingVelocity();
	}

	/**
	 * Drops what the scroller holds. It must not be used afterwards.
	 */
	public void recycle() {
		mState = FINISHED;
		releaseVelocityTracker();
		releaseDrawingCaches();
		mEffector = null;
		mRandomEffectors = null;
		mBackgroundDrawable = null;
		mListener = null;
	}

	// ------------------------------------------------------------------ getters

	public int getCurrentScreen() {
		return mCurrentScreen;
	}

	/**
	 * The screen the screens move to, or the current one at rest.
	 */
	public int getDstScreen() {
		return limitScreen(mDstScreen);
	}

	public int getScroll() {
		return mScroll;
	}

	public int getScreenSize() {
		return mScreenSize;
	}

	public int getScreenWidth() {
		return mScreenWidth;
	}

	public int getScreenHeight() {
		return mScreenHeight;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public Interpolator getInterpolator() {
		return mInterpolator;
	}

	// ------------------------------------------------------------------ setters

	public void setScreenOffsetY(int offsetY) {
		mScreenOffsetY = offsetY;
	}

	public void setScreenCount(int count) {
		mScreenCount = count;
		if (count > 0 && mCurrentScreen >= count) {
			setCurrentScreen(count - 1);
		}
	}

	/**
	 * Sets the size of one screen. A switch in progress ends on its destination screen.
	 */
	public void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
		mScreenSize = mOrientation == HORIZONTAL ? width : height;

		final boolean wasMoving = mState != FINISHED;
		final int screen = getDstScreen();
		mState = FINISHED;
		releaseDrawingCaches();
		mDstScreen = screen;
		mCurrentScreen = screen;
		setScroll(screen * mScreenSize);
		if (mEffector != null) {
			mEffector.onViewGroupSizeChanged(this);
		}
		if (wasMoving && mListener != null) {
			mListener.onScrollFinish(screen);
		}
	}

	/**
	 * Shows the screen at once, without a switch.
	 */
	public void setCurrentScreen(int screen) {
		screen = limitScreen(screen);
		final int oldDst = getDstScreen();
		mState = FINISHED;
		releaseDrawingCaches();
		mDstScreen = screen;
		setScroll(screen * mScreenSize);
		mCurrentScreen = screen;
		if (oldDst != screen && mListener != null) {
			mListener.onScreenChanged(screen, oldDst);
		}
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator != null ? interpolator : DEFAULT_INTERPOLATOR;
	}

	/**
	 * Sets the time of a switch across one whole screen, in milliseconds.
	 */
	public void setDuration(int duration) {
		mScrollingDuration = Math.max(0, duration);
	}

	/**
	 * Sets the transition; null slides the screens plainly.
	 */
	public void setEffector(ScreenEffector effector) {
		mEffector = effector;
		if (effector != null) {
			effector.onViewGroupSizeChanged(this);
		} else {
			mBackgroundEffect = false;
			setOvershootPercent(0);
		}
		if (mListener != null) {
			mListener.invalidate();
		}
	}

	public void setBackground(Drawable drawable) {
		mBackgroundDrawable = drawable;
		if (mListener != null) {
			mListener.invalidate();
		}
	}

	public void setBackgroundAlwaysDrawn(boolean drawn) {
		mBgAlwaysDrawn = drawn;
	}

	public void setBackgroundScrollEnabled(boolean enabled) {
		mBackgroundScrollEnabled = enabled;
	}

	public void setMaxDrawingQuality(int quality) {
		mMaxDrawingQuality = quality;
	}

	/**
	 * Caps how far, in percent, a switch may overshoot its destination. The effector's wish is
	 * applied again within the new cap.
	 */
	public void setMaxOvershootPercent(int percent) {
		mMaxOverShootPercent = Math.max(0, percent);
		setOvershootPercent(mEffector != null ? mEffector.getMaxOvershootPercent() : 0);
	}

	/**
	 * Sets the overshoot of a switch, within the cap of setMaxOvershootPercent. 0 stops without
	 * overshooting.
	 */
	public void setOvershootPercent(int percent) {
		mOvershootPercent = Math.max(0, Math.min(percent, mMaxOverShootPercent));
		if (mOvershootPercent > 0) {
			mInterpolator = new OvershootInterpolator(
					solveOvershootInterpolatorTension(mOvershootPercent));
		} else {
			mInterpolator = DEFAULT_INTERPOLATOR;
		}
	}

	/**
	 * Set by an effector that draws the background on each screen (drawBackgroundOnScreen), so
	 * the scroller does not draw it behind the screens while they move.
	 */
	public void EnableBackgroundEffect(boolean enable) {
		mBackgroundEffect = enable;
	}

	// ------------------------------------------------------------------ wrapping

	/**
	 * The screen an index of the endless row of screens stands for, or -1 when none does.
	 */
	protected int toScreenIndex(int screen) {
		return screen >= 0 && screen < mScreenCount ? screen : -1;
	}

	/**
	 * Brings a screen index into 0..count-1.
	 */
	protected int limitScreen(int screen) {
		return Math.max(0, Math.min(screen, mScreenCount - 1));
	}

	/**
	 * Limits a dragged scroll position: up to the padding past the first and last screens.
	 */
	protected int limitDragScroll(int scroll) {
		final int padding = (int) (mScreenSize * mPaddingFactor);
		final int max = Math.max(0, mScreenCount - 1) * mScreenSize;
		return Math.max(-padding, Math.min(scroll, max + padding));
	}

	/**
	 * The screen a fling that chose dst goes to.
	 */
	protected int limitDstScreen(int dst) {
		return limitScreen(dst);
	}

	/**
	 * The scroll position kept for a position reached by dragging or flinging.
	 */
	protected int normalizeScroll(int scroll) {
		return scroll;
	}

	// ------------------------------------------------------------------ moving

	private void setScroll(int scroll) {
		mScroll = normalizeScroll(scroll);
		if (mListener == null) {
			return;
		}
		if (mOrientation == HORIZONTAL) {
			mListener.scrollTo(mScroll, 0);
		} else {
			mListener.scrollTo(0, mScroll);
		}
		updateCurrentScreen();
		mListener.invalidate();
	}

	private void updateCurrentScreen() {
		if (mScreenSize <= 0 || mScreenCount <= 0) {
			return;
		}
		int nearest = toScreenIndex(floorDiv(mScroll + mScreenSize / 2, mScreenSize));
		if (nearest < 0) {
			nearest = mScroll < 0 ? 0 : mScreenCount - 1;
		}
		if (nearest != mCurrentScreen) {
			final int old = mCurrentScreen;
			mCurrentScreen = nearest;
			mListener.onScrollChanged(nearest, old);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, int action) {
		if (mListener == null || mScreenSize <= 0) {
			return false;
		}
		final float pos = mOrientation == HORIZONTAL ? event.getX() : event.getY();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mVelocityTracker.clear();
			mVelocityTracker.addMovement(event);
			mLastTouchPos = pos;
			// A finger on moving screens holds them where they are and drags them on.
			if (mState == ON_FLING) {
				mState = ON_SCROLL;
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			mVelocityTracker.addMovement(event);
			if (mState != ON_SCROLL) {
				mState = ON_SCROLL;
				mListener.onScrollStart();
			}
			final int delta = (int) (mLastTouchPos - pos);
			// The fraction left over is kept for the next move.
			mLastTouchPos -= delta;
			onScroll(delta);
			break;
		}
		case MotionEvent.ACTION_UP:
			mVelocityTracker.addMovement(event);
			if (mState == ON_SCROLL) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				final float velocity = mOrientation == HORIZONTAL ? mVelocityTracker
						.getXVelocity() : mVelocityTracker.getYVelocity();
				flingToScreen(chooseDstScreen((int) velocity));
			}
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mState == ON_SCROLL) {
				flingToScreen(chooseDstScreen(0));
			}
			releaseVelocityTracker();
			break;
		}
		return true;
	}

	@Override
	protected void onScroll(int deltaScrollOffset) {
		setScroll(limitDragScroll(mScroll + deltaScrollOffset));
	}

	/**
	 * A fast release goes on to the screen the screens move toward, a slow one to the nearest.
	 * velocity is positive when the finger moves right (or down), toward the screens before.
	 */
	private int chooseDstScreen(int velocity) {
		final int screen = floorDiv(mScroll, mScreenSize);
		int dst;
		if (velocity > mFlingVelocity) {
			dst = screen;
		} else if (velocity < -mFlingVelocity) {
			dst = screen + 1;
		} else {
			dst = floorDiv(mScroll + mScreenSize / 2, mScreenSize);
		}
		return limitDstScreen(dst);
	}

	/**
	 * Moves the screens to dst, which may lie one past either end of a cycloid scroller; the
	 * time is the scrolling duration in proportion to the distance.
	 */
	private void flingToScreen(int dst) {
		final int oldDst = getDstScreen();
		mDstScreen = dst;
		final int delta = dst * mScreenSize - mScroll;
		final int duration = (int) ((long) mScrollingDuration * Math.abs(delta) / mScreenSize);
		onFling(mScroll, 0, delta, 0, duration);
		mListener.onFlingStart();
		final int newDst = getDstScreen();
		if (newDst != oldDst) {
			mListener.onScreenChanged(newDst, oldDst);
		}
		mListener.invalidate();
	}

	@Override
	protected void onComputeScrollOffset(int passedTime) {
		if (mListener == null) {
			return;
		}
		if (mState == FINISHED) {
			mCurrX = mFinalX;
		} else {
			mCurrX = mStartX
					+ Math.round(mInterpolator.getInterpolation(passedTime
							* mDurationReciprocal) * mDeltaX);
		}
		setScroll(mCurrX);
		if (mState == FINISHED) {
			mDstScreen = getDstScreen();
			mCurrentScreen = mDstScreen;
			releaseDrawingCaches();
			mListener.onScrollFinish(mCurrentScreen);
		}
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// ------------------------------------------------------------------ drawing

	@Override
	public boolean drawViews(Canvas canvas) {
		if (mListener == null || mScreenSize <= 0 || mScreenCount <= 0) {
			return false;
		}
		final int scroll = mScroll;
		final int screen = floorDiv(scroll, mScreenSize);
		final int offset = screen * mScreenSize - scroll;
		final boolean moving = mState != FINISHED || offset != 0;

		boolean restored = false;
		if (mBackgroundDrawable != null && (moving || mBgAlwaysDrawn)
				&& !(moving && mBackgroundEffect && mEffector != null)) {
			// The view is scrolled to mScroll; the background stays on the visible area.
			final int saveCount = canvas.save();
			translate(canvas, scroll);
			drawBackground(canvas, scroll);
			canvas.restoreToCount(saveCount);
			restored = true;
		}

		if (!moving) {
			drawScreen(canvas, getSubScreen(screen), 0);
			return true;
		}

		final SubScreen first = getSubScreen(screen);
		final SubScreen second = getSubScreen(screen + 1);
		buildDrawingCache(first);
		buildDrawingCache(second);

		final DrawFilter oldFilter = canvas.getDrawFilter();
		canvas.setDrawFilter(getDrawFilter());
		if (mEffector == null
				|| !mEffector.drawViews(canvas, this, restored, first, second, screen, offset)) {
			drawScreen(canvas, first, offset);
			drawScreen(canvas, second, offset + mScreenSize);
		}
		canvas.setDrawFilter(oldFilter);
		return true;
	}

	/**
	 * Draws a screen's background in the screen's own frame, as it shows when that screen is the
	 * current one. Effectors call it for the screens they transform.
	 */
	public void drawBackgroundOnScreen(Canvas canvas, int screen) {
		if (mBackgroundDrawable == null || mScreenCount <= 0) {
			return;
		}
		int index = toScreenIndex(screen);
		if (index < 0) {
			index = screen < 0 ? 0 : mScreenCount - 1;
		}
		drawBackground(canvas, index * mScreenSize);
	}

	/**
	 * Draws the background over the visible area for a scroll position, reaching up to the top
	 * of the window.
	 */
	private void drawBackground(Canvas canvas, int scroll) {
		final Drawable bg = mBackgroundDrawable;
		int left = 0;
		int top = -mScreenOffsetY;
		int width = mScreenWidth;
		int height = mScreenHeight + mScreenOffsetY;
		if (mBackgroundScrollEnabled && mScreenCount > 1) {
			final int total = (mScreenCount - 1) * mScreenSize;
			final float progress = Math.max(0f, Math.min(1f, (float) scroll / total));
			if (mOrientation == HORIZONTAL) {
				width = Math.max(width, bg.getIntrinsicWidth());
				left = -(int) ((width - mScreenWidth) * progress);
			} else {
				height = Math.max(height, bg.getIntrinsicHeight());
				top -= (int) ((height - mScreenHeight - mScreenOffsetY) * progress);
			}
		}
		bg.setBounds(left, top, left + width, top + height);
		bg.draw(canvas);
	}

	private void drawScreen(Canvas canvas, SubScreen subScreen, int offset) {
		if (subScreen == null) {
			return;
		}
		final int saveCount = canvas.save();
		translate(canvas, mScroll + offset);
		canvas.clipRect(0, 0, mScreenWidth, mScreenHeight);
		subScreen.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	private void translate(Canvas canvas, int distance) {
		if (mOrientation == HORIZONTAL) {
			canvas.translate(distance, 0);
		} else {
			canvas.translate(0, distance);
		}
	}

	/**
	 * The visible screen for an index of the endless row, or null.
	 */
	private SubScreen getSubScreen(int screen) {
		final int index = toScreenIndex(screen);
		if (index < 0) {
			return null;
		}
		final SubScreen subScreen = mListener.getSubScreen(index);
		if (subScreen == null || subScreen.getVisibility() != View.VISIBLE) {
			return null;
		}
		return subScreen;
	}

	private DrawFilter getDrawFilter() {
		switch (mMaxDrawingQuality) {
		case 0:
			return LOW_QUALITY;
		case 1:
			return MEDIUM_QUALITY;
		default:
			return HIGH_QUALITY;
		}
	}

	/**
	 * The children of a moving screen draw from caches until the screens come to rest.
	 */
	private void buildDrawingCache(SubScreen subScreen) {
		if (subScreen != null && !mCachedScreens.contains(subScreen)) {
			subScreen.setChildrenDrawnWithCacheEnabled(true);
			subScreen.buildChildrenDrawingCache();
			mCachedScreens.add(subScreen);
		}
	}

	private void releaseDrawingCaches() {
		for (int i = 0; i < mCachedScreens.size(); i++) {
			final SubScreen subScreen = mCachedScreens.get(i);
			subScreen.destroyChildrenDrawingCache();
			subScreen.setChildrenDrawnWithCacheEnabled(false);
		}
		mCachedScreens.clear();
	}

	/**
	 * Division rounding toward negative infinity (Math.floorDiv needs API 24).
	 */
	static int floorDiv(int a, int b) {
		final int q = a / b;
		return (a % b != 0 && ((a ^ b) < 0)) ? q - 1 : q;
	}
}
