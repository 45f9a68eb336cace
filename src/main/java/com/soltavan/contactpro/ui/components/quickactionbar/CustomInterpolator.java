/*
 * Parabolic easing: about -0.01 at 0, peaks at 1.2 near 0.71, about 0.9975 at 1; logs every input.
 */
package com.soltavan.contactpro.ui.components.quickactionbar;

import android.util.Log;
import android.view.animation.Interpolator;

public class CustomInterpolator implements Interpolator {

	public float getInterpolation(float input) {
		float outputRaw = 1.2f - (1.1f - 1.55f * input) * (1.1f - 1.55f * input);
		Log.d("ANDROID_LAB", "input=" + input);
		return outputRaw;
	}
}
