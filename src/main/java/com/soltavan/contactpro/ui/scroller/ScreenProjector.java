package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Perspective for the effectors that turn screens in depth. The view is the plane z = 0, z grows
 * away from the viewer, and the eye looks at the centre of the view from two screen sizes in
 * front of it.
 */
final class ScreenProjector {
	private final float[] mSrc = new float[8];
	private final float[] mDst = new float[8];
	private final Matrix mMatrix = new Matrix();

	/**
	 * Draws the effector's screen turned by degrees about the axis half a screen along the scroll
	 * axis at depth depth, scrolled into place.
	 * 
	 * @return false when the screen can't be drawn (see turn)
	 */
	boolean drawTurned(Canvas canvas, MScreenEffector effector, float depth, float degrees) {
		if (!turn(mMatrix, effector.mOrientation, effector.mWidth, effector.mHeight, 0,
				effector.mScreenSize * 0.5f, depth, degrees)) {
			return false;
		}
		if (effector.mOrientation == 0) {
			canvas.translate(effector.mScroll, 0);
		} else {
			canvas.translate(0, effector.mScroll);
		}
		canvas.concat(mMatrix);
		return true;
	}

	/**
	 * Sets matrix to map a screen (0, 0)-(width, height) into the view: the screen is placed at
	 * pos along the scroll axis, then turned by degrees about an axis across the scroll direction
	 * that lies at axis along the scroll axis and at depth depth, and seen in perspective. Positive
	 * degrees move the part past the axis away from the viewer.
	 * 
	 * @return false when the screen is seen edge-on or reaches the eye, and can't be drawn
	 */
	private boolean turn(Matrix matrix, int orientation, float width, float height, float pos,
			float axis, float depth, float degrees) {
		final boolean horizontal = orientation == ScreenScroller.HORIZONTAL;
		final float size = horizontal ? width : height;
		final float eye = 2 * size;
		final float center = size / 2;
		final float crossCenter = (horizontal ? height : width) / 2;
		final double radians = Math.toRadians(degrees);
		final float cos = (float) Math.cos(radians);
		final float sin = (float) Math.sin(radians);
		if (Math.abs(cos) < 0.01f) {
			return false;
		}

		mSrc[0] = 0;
		mSrc[1] = 0;
		mSrc[2] = width;
		mSrc[3] = 0;
		mSrc[4] = width;
		mSrc[5] = height;
		mSrc[6] = 0;
		mSrc[7] = height;
		for (int i = 0; i < 8; i += 2) {
			final float along = horizontal ? mSrc[i] : mSrc[i + 1];
			final float cross = horizontal ? mSrc[i + 1] : mSrc[i];
			// Turn the corner (along, 0) about (axis, depth).
			final float rel = pos + along - axis;
			final float turnedAlong = axis + rel * cos + depth * sin;
			final float turnedZ = depth + rel * sin - depth * cos;
			if (eye + turnedZ < 1) {
				return false;
			}
			final float scale = eye / (eye + turnedZ);
			final float projAlong = center + (turnedAlong - center) * scale;
			final float projCross = crossCenter + (cross - crossCenter) * scale;
			mDst[i] = horizontal ? projAlong : projCross;
			mDst[i + 1] = horizontal ? projCross : projAlong;
		}
		return matrix.setPolyToPoly(mSrc, 0, mDst, 0, 4);
	}
}
