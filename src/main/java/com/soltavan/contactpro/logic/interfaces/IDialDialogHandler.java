/*
 * Handles button presses in dial dialogs and supplies the Context to show them in.
 */
package com.soltavan.contactpro.logic.interfaces;

import android.content.Context;

public interface IDialDialogHandler {
	public static final int TYPE_DIALOG_DIAL_PREFERENCE = 0;
	
	/**
	 * Button codes that are passed as pBtnType.
	 */
	public static final int BTN_TYPE_YES = 0;
	public static final int BTN_TYPE_NO  = 1;
	
	public void onDialog_PressBTN(int pDialogType, int pBtnType, boolean pIsClickOutside, boolean pIsCheck);
	public Context onGetContext();
}
