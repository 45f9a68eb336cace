package com.soltavan.contactpro.util.SpecialCharMgr;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.DialerDataDef;
import com.soltavan.contactpro.util.JbLog;

/**
 * Recognises the special codes typed on the dial pad. The only code handled is
 * DialerDataDef.MMI_IMEI_DISPLAY, which shows the device id.
 */
public class SpecialCharSequenceMgr {

	private static final String TAG = "SpecialCharSequenceMgr";

	/**
	 * Returns true when input is a special code and it was handled, so the caller can clear the
	 * digits. Any other input, including null, returns false.
	 */
	public static boolean handleChars(Context context, String input, EditText textField) {
		if (context == null || input == null) {
			return false;
		}
		if (DialerDataDef.MMI_IMEI_DISPLAY.equals(input)) {
			showDeviceId(context);
			return true;
		}
		return false;
	}

	/**
	 * Shows the device id exactly as TelephonyManager reports it. When it cannot be read (no
	 * telephony, or the platform refuses it), the unknown label is shown instead.
	 */
	private static void showDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				deviceId = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			JbLog.w(TAG, "device id not readable: " + e.getMessage());
		}
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = context.getString(R.string.unknown);
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.dialer_imei_title)
				.setMessage(deviceId)
				.setPositiveButton(R.string.dialog_confirme, null)
				.setCancelable(true)
				.show();
	}
}
