/*
 * Shows a single modal dialog with sound and vibration toggles and reports the user's choice to an
 * IDialDialogHandler. The static mIsShowing flag makes a call return without effect while a dialog
 * is up, and the static mDialogType is the type passed back in every callback.
 * showDialPrefernceBox inflates the layout and presets the toggles, then showBox attaches the
 * buttons and shows the dialog. Confirm reports button 0 with the toggles' states; cancel reports
 * button 1 with both set to false.
 */
package com.soltavan.contactpro.ui.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ToggleButton;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.interfaces.IDialDialogHandler;

public class DialDialog {
	static boolean mIsShowing = false;
	static int mDialogType = 0;

	/**
	 * Returns without showing anything if a dialog is already up or the layout lacks either
	 * toggle; in the second case mDialogType has already been updated.
	 */
	public static void showDialPrefernceBox(final IDialDialogHandler observer
			, int titleResource, int dialogType, int layout, boolean aVibOn, boolean aSoundOn) {
		if (isShowing()) {
			return;
		}

		// The button callbacks read this static field rather than the parameter, and it cannot
		// change while a dialog is up because further calls return early.
		DialDialog.mDialogType = dialogType;
		final Context context = observer.onGetContext();
		final View textEntryView = LayoutInflater.from(context).inflate(
				layout, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The dialog is not cancelable, so only the two buttons close it. The showing flag is
		// cleared by both buttons and, from API 12, when the dialog's view leaves its window.
		builder.setCancelable(false);
		builder.setTitle(titleResource);
		builder.setView(textEntryView);
		final ToggleButton soundButton = (ToggleButton) textEntryView
				.findViewById(R.id.button_toggle_sound);
		final ToggleButton vibrationButton = (ToggleButton) textEntryView
				.findViewById(R.id.button_toggle_vibration);
		if (soundButton == null || vibrationButton == null) {
			return;
		}
		soundButton.setChecked(aSoundOn);
		vibrationButton.setChecked(aVibOn);
		// Below this API level, the flag is cleared only by the two buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			textEntryView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					DialDialog.setIsShowing(false);
				}
			});
		}
		
		showBox(observer, builder, soundButton, vibrationButton);
		// The flag is set after builder.show() returns, so it is true while the dialog is
		// displayed.
		setIsShowing(true);
	}

	private static void showBox(final IDialDialogHandler observer, AlertDialog.Builder builder
        , final ToggleButton soundButton
		, final ToggleButton vibrationButton) {
		builder.setPositiveButton(R.string.dialog_confirme,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DialDialog.setIsShowing(false);
						boolean isSoundOn = soundButton
								.isChecked();
						boolean isVirbOn = vibrationButton.isChecked();

						observer.onDialog_PressBTN(mDialogType, 0, isVirbOn, isSoundOn);
					}
				});

		builder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						DialDialog.setIsShowing(false);
						observer.onDialog_PressBTN(mDialogType, 1, false, false);
					}
				});
		builder.show();
	}

	private static boolean isShowing() {
		return mIsShowing;
	}

	private static void setIsShowing(boolean showing) {
		DialDialog.mIsShowing = showing;
	}
}
