/*
 * Callback for a view event, typed by one of the three constants, with an action code and an
 * untyped parameter.
 */
package com.soltavan.contactpro.ui.components;

import android.view.View;

public interface IViewEventListener {
	public static final int VIEWEVENT_CLICK = 0;
	public static final int VIEWEVENT_LONGPRESS = 1;
    public static final int VIEWEVENT_LONGPRESSMOVING = 2;

	public void onReceiveViewEvent(View view, int viewEventType, int action, Object param);
}
