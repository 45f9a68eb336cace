package com.soltavan.contactpro.util;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Download button of AdShowController.showAdDialog: like the download text of the browser ad in
 * AdShowActivity, it opens the browser download and sends the task to the back.
 */
public class AdShowPositiveListener implements DialogInterface.OnClickListener {

	private AdShowController mController;

	public AdShowPositiveListener(AdShowController controller) {
		mController = controller;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Util.downLoadNextBrowser(((Dialog) dialog).getContext());
		mController.moveToBack();
	}
}
