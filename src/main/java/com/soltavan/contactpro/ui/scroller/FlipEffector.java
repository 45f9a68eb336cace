package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

/**
 * The two screens are the faces of a card that turns over about its middle: the first half of a
 * switch turns the old screen away, the second half turns the new one in.
 */
class FlipEffector extends MScreenEffector {
	private final ScreenProjector mProjector = new ScreenProjector();

	public FlipEffector() {
		mEnableBackgroundEffect = true;
	}

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		// Half a screen away a face is edge-on; only the face less than 90 degrees turned shows.
		final float degrees = 180f * offset / mScreenSize;
		if (Math.abs(degrees) >= 90f) {
			return false;
		}
		return mProjector.drawTurned(canvas, this, 0, degrees);
	}
}
