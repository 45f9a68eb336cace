/*
 * Builds a phone-number edit dialog and hands the edited number to a caller-supplied callback. The
 * constructor fills a single-line field with the given number and limits what can be typed to dial
 * characters. The confirm button reads the field and calls the listener registered through
 * setOnDialerListener, while cancel only closes the dialog. show() creates and shows the dialog,
 * then after 500 ms toggles the soft keyboard so it appears for the field.
 */
package com.soltavan.contactpro.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.util.JbLog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 拨号输入框
 */
public class NumberInputDialog extends AlertDialog.Builder {

	private static final String TAG = "InputDialog";
	private Context mContext = null;
	private IDialerListener mListener = null;
	private EditText mEditTel = null;

	public interface IDialerListener {
		void onDialer(String number);
	}

	public NumberInputDialog(Context context,String number) {
		super(context);
		this.mContext = context;
		this.setTitle(R.string.recentCalls_editNumberBeforeCall);
		mEditTel = new EditText(mContext);
		mEditTel.setSingleLine();
		// Ellipsizing at the start keeps the last digits visible when a long number overflows the
		// single line.
		mEditTel.setEllipsize(TextUtils.TruncateAt.START);
		mEditTel.setText(number);
		// Putting the cursor after the last character makes typing append to the prefilled number.
		mEditTel.setSelection(mEditTel.getText().length());
		mEditTel.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_ENTER) {
					JbLog.i("input", "down");
					return false;
				}
				return false;
			}
		});
		// Replacing the key listener limits typed input to the listed dial characters, and
		// getInputType makes the soft keyboard open in its phone layout.
		mEditTel.setKeyListener(new NumberKeyListener() {

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			protected char[] getAcceptedChars() {
				return new char[] { '1', '2', '3', '4', '5', '6', '7', '8',
						'9', '0', 'P', 'p', 'W', 'w', 'N', 'n', '+', '-', '#',
						'*', ';', ',', '(', ')', '.', ' ' };
			}
		});
		this.setView(mEditTel);

		this.setNegativeButton(R.string.dialog_cancel, null);
		this.setPositiveButton(R.string.dialog_confirme,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both the text and mListener are read at click time, so edits made in the
						// dialog are passed on and the listener may be set after construction.
						// With no listener the press only closes the dialog.
						String number = mEditTel.getText().toString();
						if (mListener != null) {
							mListener.onDialer(number);
						}
					}
				});
	}

	@Override
	public AlertDialog show() {
		final AlertDialog dialog = this.create();
		dialog.show();
		// The timer fires once after 500 ms and then cancels itself, which ends its thread.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) mEditTel
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 500);
		return dialog;
	}

	public void setOnDialerListener(IDialerListener listener) {
		this.mListener = listener;
	}
}
