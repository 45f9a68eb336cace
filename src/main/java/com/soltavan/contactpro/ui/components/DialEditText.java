/*
 * EditText that runs the default context-menu handling, then forwards each menu item id to an
 * optional listener, and leaves onTextChanged empty.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DialEditText extends EditText{
	IEditTextMenuClickListener mMenuClickListener = null;

	public DialEditText(Context context) {
		super(context);
	}

	public DialEditText(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public DialEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTextContextMenuItem(int id) {
		// The default result is ignored and true is always returned, after the listener (if one is
		// set) has been told the id.
		super.onTextContextMenuItem(id);
		if(mMenuClickListener != null) {
			mMenuClickListener.onTextContextMenuItem(id);
		}
		return true;
	}
	
	/**
	 * Overridden without calling super, so this class does nothing when text changes.
	 */
	@Override
	public void onTextChanged(CharSequence text, int start, int lengthBefore,
			int lengthAfter) {
	}
	
	public void SetMenuClickListener(IEditTextMenuClickListener l) {
		mMenuClickListener = l;
	}
}
