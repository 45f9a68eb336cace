package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

/**
 * The screens are the walls of a box seen from inside, and a switch turns the box: the corner the
 * two screens share goes away from the viewer.
 */
class CuboidInsideEffector extends MScreenEffector {
	private final ScreenProjector mProjector = new ScreenProjector();

	public CuboidInsideEffector() {
		mEnableBackgroundEffect = true;
	}

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		// The box's axis is half a screen in front of the view; a wall a whole screen away is
		// turned by 90 degrees.
		final float degrees = -90f * offset / mScreenSize;
		return mProjector.drawTurned(canvas, this, -mScreenSize * 0.5f, degrees);
	}
}
