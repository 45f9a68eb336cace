/*
 * Static wrappers that read and set an activity's requested screen orientation, passing values
 * straight through.
 */
package com.soltavan.contactpro.util;

import android.app.Activity;

public class OrientationControl
{
	public static int getRequestOrientation(Activity activity)
	{
		return activity.getRequestedOrientation();
	}
	
	public static void setRequestOrientation(Activity activity, int orientation)
	{
		activity.setRequestedOrientation(orientation);
	}
}
