/*
 * Squeezes each screen into the part of the viewport it still covers during a swipe, by
 * translating to that part's start and scaling its width or height to fit.
 */
package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

class BulldozeEffector extends MScreenEffector {

	public BulldozeEffector() {
		// Turns off per-screen background drawing here and in the scroller.
		mEnableBackgroundEffect = false;
	}

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		// When the flag is true the screen spans 0 to offset+mScreenSize, otherwise offset to
		// mScreenSize; e.g. size 480 and offset -120 gives 0 to 360.
		final int clip_in = !isMoveToRight ? offset : 0;
		final int clip_out = !isMoveToRight ? mScreenSize : offset
				+ mScreenSize;
		if (mOrientation == 0) {
			canvas.translate(mScroll + clip_in, 0);
			// Scale 360/480 = 0.75 in that example.
			canvas.scale((float) (clip_out - clip_in) / mWidth, 1f);
		} else {
			canvas.translate(0, mScroll + clip_in);
			canvas.scale(1f, (float) (clip_out - clip_in) / mHeight);
		}
		return true;
	}

}
