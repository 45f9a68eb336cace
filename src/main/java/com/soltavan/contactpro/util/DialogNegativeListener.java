package com.soltavan.contactpro.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on the negative button of a CustomDialog: hands it to the builder's negative listener as
 * DialogInterface.BUTTON_NEGATIVE, then dismisses the dialog, as an AlertDialog button does.
 */
public class DialogNegativeListener implements View.OnClickListener {

	private CustomDialog.Builder mBuilder;
	private CustomDialog mDialog;

	public DialogNegativeListener(CustomDialog.Builder builder, CustomDialog dialog) {
		mBuilder = builder;
		mDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		mBuilder.negativeListener.onClick(mDialog, DialogInterface.BUTTON_NEGATIVE);
		mDialog.dismiss();
	}
}
