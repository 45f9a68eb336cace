package com.soltavan.contactpro.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * ProgressDialog whose progress setters may be called from a worker thread: off the main thread
 * each call is posted to the main thread, in call order, instead of touching the views directly.
 */
public class MyProgressDialog extends ProgressDialog {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public MyProgressDialog(Context context) {
		super(context);
	}

	/**
	 * Creates and shows a dialog, as ProgressDialog.show does.
	 */
	public static MyProgressDialog show(Context context, CharSequence title,
			CharSequence message, boolean indeterminate, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	private static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	@Override
	public void setProgress(final int value) {
		if (isMainThread()) {
			super.setProgress(value);
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					MyProgressDialog.super.setProgress(value);
				}
			});
		}
	}

	@Override
	public void setMax(final int max) {
		if (isMainThread()) {
			super.setMax(max);
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					MyProgressDialog.super.setMax(max);
				}
			});
		}
	}

	@Override
	public void incrementProgressBy(final int diff) {
		if (isMainThread()) {
			super.incrementProgressBy(diff);
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					MyProgressDialog.super.incrementProgressBy(diff);
				}
			});
		}
	}

	@Override
	public void setIndeterminate(final boolean indeterminate) {
		if (isMainThread()) {
			super.setIndeterminate(indeterminate);
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					MyProgressDialog.super.setIndeterminate(indeterminate);
				}
			});
		}
	}
}
