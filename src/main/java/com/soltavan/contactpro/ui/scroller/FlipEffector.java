package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The two screens are the faces of a card that turns over about its middle: the first half of a
 * switch turns the old screen away, the second half turns the new one in.
 */
class FlipEffector extends MScreenEffector {
	private final ScreenProjector mProjector = new ScreenProjector();
	private final Matrix mMatrix = new Matrix();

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
		if (!mProjector.turn(mMatrix, mOrientation, mWidth, mHeight, 0, mScreenSize * 0.5f, 0,
				degrees)) {
			return false;
		}
		if (mOrientation == 0) {
			canvas.translate(mScroll, 0);
		} else {
			canvas.translate(0, mScroll);
		}
		canvas.concat(mMatrix);
		return true;
	}
}
