/*
 * Holds one quick-action entry: an icon, a name and the click listener to run. All three are set
 * in the constructor and exposed only through getters.
 */
package com.soltavan.contactpro.ui.components.quickactionbar;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem {
	private Drawable icon;
	private String actionName;
	private View.OnClickListener onClickListener;
	
	public ActionItem(Drawable img, String name, View.OnClickListener listener) {
		icon = img;
		actionName = name;
		onClickListener = listener;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getActionName() {
		return actionName;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
