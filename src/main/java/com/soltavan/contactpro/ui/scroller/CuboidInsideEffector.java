package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * The screens are the walls of a box seen from inside, and a switch turns the box: the corner the
 * two screens share goes away from the viewer.
 */
class CuboidInsideEffector extends MScreenEffector {
	private final ScreenProjector mProjector = new ScreenProjector();
	private final Matrix mMatrix = new Matrix();

	public CuboidInsideEffector() {
		mEnableBackgroundEffect = true;
	}

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		// The box's axis is half a screen in front of the view; a wall a whole screen away is
		// turned by 90 degrees.
		final float degrees = -90f * offset / mScreenSize;
		if (!mProjector.turn(mMatrix, mOrientation, mWidth, mHeight, 0, mScreenSize * 0.5f,
				-mScreenSize * 0.5f, degrees)) {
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
