package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

/**
 * The screens are the sails of a windmill whose hub lies below the view (right of it when the
 * screens scroll vertically), a quarter turn apart, and a switch turns the sails about the hub.
 * The hub is half a screen width beyond the bottom, so a sail a quarter turn away lies wholly
 * outside the view.
 */
class WindmillEffector extends MScreenEffector {

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		final float degrees = 90f * offset / mScreenSize;
		if (mOrientation == 0) {
			canvas.translate(mScroll, 0);
			canvas.rotate(degrees, mCenterX, mHeight + mWidth * 0.5f);
		} else {
			canvas.translate(0, mScroll);
			canvas.rotate(-degrees, mWidth + mHeight * 0.5f, mCenterY);
		}
		return true;
	}
}
