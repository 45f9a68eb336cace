package com.soltavan.contactpro.ui.scroller;

import android.graphics.Canvas;

/**
 * The screens ride a wave as they slide: halfway through a switch the leaving screen dips to
 * one side of the scroll axis and the coming one rises on the other, both shrunk, and both level
 * out again as they reach their places.
 */
class WaveEffector extends MScreenEffector {
	/** Greatest shift across the scroll axis, as a part of the screen's cross size. */
	private static final float AMPLITUDE = 0.125f;
	/** Greatest shrinking, halfway through a switch. */
	private static final float SHRINK = 0.3f;

	@Override
	protected boolean onDrawScreen(Canvas canvas, int screen, int offset,
			boolean isMoveToRight) {
		final float wave = (float) Math.sin(Math.PI * offset / mScreenSize);
		final float scale = 1f - SHRINK * Math.abs(wave);
		if (mOrientation == 0) {
			canvas.translate(mScroll + offset, -wave * AMPLITUDE * mHeight);
		} else {
			canvas.translate(-wave * AMPLITUDE * mWidth, mScroll + offset);
		}
		canvas.scale(scale, scale, mCenterX, mCenterY);
		return true;
	}
}
