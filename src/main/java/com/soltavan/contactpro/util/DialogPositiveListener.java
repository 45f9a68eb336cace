package com.soltavan.contactpro.util;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on the positive button of a CustomDialog: hands it to the builder's positive listener as
 * DialogInterface.BUTTON_POSITIVE, then dismisses the dialog, as an AlertDialog button does.
 */
public class DialogPositiveListener implements View.OnClickListener {

	private CustomDialog.Builder mBuilder;
	private CustomDialog mDialog;

	public DialogPositiveListener(CustomDialog.Builder builder, CustomDialog dialog) {
		mBuilder = builder;
		mDialog = dialog;
	}

	@Override
	public void onClick(View v) {
		mBuilder.positiveListener.onClick(mDialog, DialogInterface.BUTTON_POSITIVE);
		mDialog.dismiss();
	}
}
