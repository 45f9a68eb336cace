package com.soltavan.contactpro.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Helpers for app-store and browser links.
 */
public class AppUtils {
	private static final String LOG_TAG = "AppUtils";
	/**
	 * Mobile country code of mainland China.
	 */
	private static final String CN_MCC = "460";

	/**
	 * True for a user in mainland China: by the SIM's operator (country code 460) when a SIM is
	 * ready, otherwise by the device locale's country.
	 */
	public static boolean isCnUser(Context context) {
		String simOperator = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				simOperator = tm.getSimOperator();
			}
		} catch (SecurityException e) {
			JbLog.w(LOG_TAG, "isCnUser: no access to the SIM");
		}
		if (simOperator != null && simOperator.length() >= 3) {
			return simOperator.startsWith(CN_MCC);
		}
		Locale locale = context.getResources().getConfiguration().locale;
		return locale != null && "CN".equalsIgnoreCase(locale.getCountry());
	}

	/**
	 * True when an installed app handles market:// links.
	 */
	public static boolean isMarketExist(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	/**
	 * Opens a market:// link in the store. Returns false when nothing handles it.
	 */
	public static boolean gotoMarket(Context context, String marketUri) {
		return startView(context, marketUri);
	}

	/**
	 * Opens a web address in the browser. Returns false when nothing handles it.
	 */
	public static boolean gotoBrowser(Context context, String url) {
		return startView(context, url);
	}

	/**
	 * Opens the store page of a package: in the market app, or the store's web page in the browser
	 * when no app handles market:// links.
	 */
	public static boolean viewAppDetail(Context context, String packageName) {
		String details = "details?id=" + packageName;
		if (isMarketExist(context)) {
			return gotoMarket(context, "market://" + details);
		}
		return gotoBrowser(context, "https://play.google.com/store/apps/" + details);
	}

	private static boolean startView(Context context, String uri) {
		if (uri == null) {
			return false;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Callers pass the application context as well as activities.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return start(context, intent);
	}

	private static boolean start(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			JbLog.w(LOG_TAG, "no activity for " + intent);
			return false;
		}
	}
}
