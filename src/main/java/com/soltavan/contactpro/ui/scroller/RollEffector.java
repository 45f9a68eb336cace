package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

/**
 * The screens roll over as they slide: each tips about the middle of its bottom edge (its right
 * edge when the screens scroll vertically), a quarter turn over a whole screen, the way a wheel
 * rolling in that direction turns. Tipped that way a screen stays clear of its neighbour's place.
 */
class RollEffector extends MScreenEffector {

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		final float degrees = 90f * offset / mScreenSize;
		if (mOrientation == 0) {
			canvas.translate(mScroll + offset, 0);
			canvas.rotate(degrees, mCenterX, mHeight);
		} else {
			canvas.translate(0, mScroll + offset);
			canvas.rotate(-degrees, mWidth, mCenterY);
		}
		return true;
	}
}
