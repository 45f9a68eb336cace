package com.soltavan.contactpro.util;

import android.content.DialogInterface;

/**
 * Cancel button of AdShowController.showAdDialog: like the close text of the browser ad in
 * AdShowActivity, it sends the task to the back.
 */
public class AdShowNegativeListener implements DialogInterface.OnClickListener {

	private AdShowController mController;

	public AdShowNegativeListener(AdShowController controller) {
		mController = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mController.moveToBack();
	}
}
