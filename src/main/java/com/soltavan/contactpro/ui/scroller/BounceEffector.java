/*
 * Draws each screen shifted sideways by its scroll offset and also across the other axis in
 * proportion to it, so screens slide diagonally.
 */
package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

class BounceEffector extends MScreenEffector {
	float mRatio;

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		// Uses the opposite sign for each screen; e.g. horizontal 480x800 gives mRatio 1.667, so
		// offset -240 with the flag true shifts Y by -400.
		float offsetY = mRatio * offset * (isMoveToRight ? 1 : -1);
		if (mOrientation == 0) {
			canvas.translate(mScroll + offset, offsetY);
		} else {
			canvas.translate(offsetY, mScroll + offset);
		}
		return true;
	}

	@Override
	public void onViewGroupSizeChanged(ScreenScroller scroller) {
		super.onViewGroupSizeChanged(scroller);

		if (mOrientation == 0) {
			// With this ratio, a shift of one full screen width moves the screen one full height.
			mRatio = (float) mHeight / mWidth;
		} else {
			mRatio = (float) mWidth / mHeight;
		}
	}
}
