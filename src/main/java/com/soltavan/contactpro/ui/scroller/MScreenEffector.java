/*
 * Base for screen transition effects. onViewGroupSizeChanged must run first: it stores the
 * scroller and sizes that drawing reads. drawViews fills the background, then draws two adjacent
 * sub-screens through drawView. drawView lets the subclass's onDrawScreen transform the canvas for
 * one screen, then clips to the screen size and draws it.
 */
package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;
import android.graphics.Color;

abstract class MScreenEffector implements ScreenScroller.ScreenEffector {
	protected int mBackgroundColor = Color.BLACK;
	protected int mOvershootPercent;
	protected int mOrientation, mScreenSize, mWidth, mHeight;
	protected ScreenScroller mScroller;
	protected boolean mEnableBackgroundEffect;
	protected int mFirstScreen, mCurrentScreen, mScroll;
	protected float mCenterX, mCenterY;

	@Override
	public boolean drawViews(Canvas canvas, ScreenScroller scroller,
			boolean restored, SubScreen first, SubScreen second, int screen,
			int offset) {
		mFirstScreen = screen;
		mCurrentScreen = mScroller.getCurrentScreen();
		// A restored canvas is not filled again.
		if (!restored) {
			canvas.drawColor(mBackgroundColor);
		}
		mScroll = mScroller.getScroll();
		// The screen drawn second ends up on top, and toReverse lets a subclass draw the first
		// screen over the second.
		if (!toReverse()) {
			drawView(canvas, mFirstScreen, offset, true, restored, first);
			// The next screen sits one screen size past the first screen's offset.
			drawView(canvas, mFirstScreen + 1, mScreenSize + offset, false,
					restored, second);
		} else {
			drawView(canvas, mFirstScreen + 1, mScreenSize + offset, false,
					restored, second);
			drawView(canvas, mFirstScreen, offset, true, restored, first);
		}
		return true;
	}

	protected boolean toReverse() {
		return false;
	}

	protected void drawView(Canvas canvas, int screen, int offset,
			boolean toLeft, boolean restored, SubScreen sub_screen) {
		if (sub_screen == null) {
			return;
		}
		// Save and restore keep one screen's transform from carrying into the other screen.
		int saveCount = canvas.save();
		// A false result skips drawing this screen.
		if (onDrawScreen(canvas, screen, offset, toLeft)) {
			// The clip comes after the subclass transform, so it is in the screen's own
			// coordinates.
			canvas.clipRect(0, 0, mWidth, mHeight);
			if (mEnableBackgroundEffect) {
				mScroller.drawBackgroundOnScreen(canvas, screen);
			}
			sub_screen.draw(canvas);
		}
		canvas.restoreToCount(saveCount);
	}

	@Override
	public void onViewGroupSizeChanged(ScreenScroller scroller) {
		mScroller = scroller;
		mScreenSize = mScroller.getScreenSize();
		mOrientation = mScroller.getOrientation();
		mWidth = mScroller.getScreenWidth();
		mHeight = mScroller.getScreenHeight();
		mCenterX = mWidth * 0.5f;
		mCenterY = mHeight * 0.5f;
		// Passes the effect's settings to the scroller each time the size changes.
		mScroller.EnableBackgroundEffect(mEnableBackgroundEffect);
		scroller.setMaxDrawingQuality(2);
		scroller.setOvershootPercent(mOvershootPercent);
	}

	protected abstract boolean onDrawScreen(Canvas canvas, int screen,
			int offset, boolean toLeft);

	@Override
	public int getMaxOvershootPercent() {
		return mOvershootPercent;
	}

}
