/*
 * Broadcast receiver for two system actions. After boot it asks the app's contact logic to load
 * the contact list, but only if the app instance exists. After a locale change it resets the
 * cached number formatting type and tells the app the language changed.
 */
package com.soltavan.contactpro.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.RecentCallsAdapter;
import com.soltavan.contactpro.util.JbLog;

public class JbContactReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with no action are ignored, so the equals calls below never run on null.
		if(intent != null && intent.getAction() != null){
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
			{
				JbLog.v("TestSpeed", "JbContactReceiver onReceive step 1");
				if (GoContactApp.getInstances() != null)
					GoContactApp.getInstances().GetContactLogic().getContactList();
				JbLog.v("TestSpeed", "JbContactReceiver onReceive step 3");
			}
			else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)){
				JbLog.v("TestSpeed", "JbContactReceiver onReceive step 2");
				// invalidate the cached number formatting type
				RecentCallsAdapter.sFormattingType = -1;
				GoContactApp.onChangeLanguage();
			}
		}
	}
	
}
