/*
 * Opens a row of the contacts data table in a profile screen of another installed app. Each method
 * builds a content URI from the data row id, names one explicit activity class in that app's
 * package, and starts it. If the start fails, for example because the app is missing, the
 * exception is printed and not thrown.
 */
package com.soltavan.contactpro.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FunctionActivity {
	
	public static void openFacebookContact(Context context, int dataid) {
		// dataid is appended in decimal, so the URI points at one data row, not at a whole
		// contact.
		Uri contactUri = Uri.parse("content://com.android.contacts/data/" + dataid);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(contactUri);
		// Naming the package and class makes the intent explicit, so the system does not let the
		// user choose among other viewers.
		intent.setClassName("com.facebook.katana", "com.facebook.katana.ProfileTabHostActivity");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void openTwitterContact(Context context, int dataid) {
		Uri contactUri = Uri.parse("content://com.android.contacts/data/" + dataid);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(contactUri);
		intent.setClassName("com.twitter.android", "com.twitter.android.ProfileTabActivity");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void openWhatsAppContact(Context context, int dataid) {
		Uri contactUri = Uri.parse("content://com.android.contacts/data/" + dataid);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(contactUri);
		intent.setClassName("com.whatsapp", "com.whatsapp.accountsync.ProfileActivity");
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
