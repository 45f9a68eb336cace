package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

/**
 * The screens are the sides of a box seen from outside, and a switch turns the box: the edge the
 * two screens share comes toward the viewer.
 */
class CuboidOutsideEffector extends MScreenEffector {
	private final ScreenProjector mProjector = new ScreenProjector();

	public CuboidOutsideEffector() {
		mEnableBackgroundEffect = true;
	}

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		// The box's axis is half a screen behind the view; a side a whole screen away is turned
		// by 90 degrees.
		final float degrees = 90f * offset / mScreenSize;
		return mProjector.drawTurned(canvas, this, mScreenSize * 0.5f, degrees);
	}
}
