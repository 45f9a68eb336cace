/*
 * Top-level settings screen that inflates the main preference XML against a named
 * shared-preferences file. Clicks are routed by preference key to child settings activities, the
 * app recommendation, an update check or exit. An update check is held in mCheck and reports back
 * through OnUpdateCheckResult, the IUpdateToolsHandle callback. It is cancelled when a new check
 * starts or the screen stops.
 */
package com.soltavan.contactpro.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.IUpdateToolsHandle;
import com.soltavan.contactpro.ui.childsetting.BackupPreference;
import com.soltavan.contactpro.ui.childsetting.ContactPreference;
import com.soltavan.contactpro.ui.childsetting.DialPreference;
import com.soltavan.contactpro.ui.childsetting.DisplayPreference;
import com.soltavan.contactpro.ui.childsetting.LanguagePreference;
import com.soltavan.contactpro.update.UpdateReportDialog;
import com.soltavan.contactpro.update.UpdateTools;
import com.soltavan.contactpro.update.VersionUpdate;
import com.soltavan.contactpro.util.GoRecommend;

public class GoContactPreference extends PreferenceActivity implements
		IUpdateToolsHandle {

	/**
	 * Holds at most one check at a time. It is replaced on each update click and cleared in
	 * onStop.
	 */
	private UpdateTools mCheck = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ContactSettings.getInstances(this);
		{
			// The name is set before the XML is inflated, so the inflated preferences read and
			// store values in this named file instead of the default one.
			getPreferenceManager().setSharedPreferencesName(getString(R.string.gocontact_preference));		
		}
		
		addPreferencesFromResource(R.xml.mainpreference);

		// A transparent cache colour hint keeps the list from drawing a solid background while it
		// scrolls.
		getListView().setCacheColorHint(0x00000000);
		getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_default));
		getListView().setDividerHeight(1);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		String strKey = preference.getKey();
		// A preference without a key skips all routing and only reaches the super call.
		if (strKey != null) {
			if (strKey
					.equals(getString(R.string.key_preference_contactsetting))) {
				Intent jumpIntent = new Intent(this, ContactPreference.class);
				startActivity(jumpIntent);
			} else if (strKey
					.equals(getString(R.string.key_preference_languagesetting))) {
				Intent jumpIntent = new Intent(this, LanguagePreference.class);
				startActivity(jumpIntent);
			} else if (strKey
					.equals(getString(R.string.key_preference_displaysetting))) {
				Intent jumpIntent = new Intent(this, DisplayPreference.class);
				startActivity(jumpIntent);
			} else if (strKey
					.equals(getString(R.string.key_preference_dialsetting))) {
				Intent jumpIntent = new Intent(this, DialPreference.class);
				startActivity(jumpIntent);
			} else if (strKey
					.equals(getString(R.string.key_preference_backuprecovery))) {
				Intent jumpIntent = new Intent(this, BackupPreference.class);
				startActivity(jumpIntent);
			} else if (strKey
					.equals(getString(R.string.key_preference_moreapp))) {
				GoRecommend.recommend(this,
						getString(R.string.publish_id));
			} else if (strKey
					.equals(getString(R.string.key_preference_update))) {
				// Cancels any earlier check before starting a new one, so repeated clicks leave
				// only one check held.
				if (mCheck != null) {
					mCheck.Cancel();
					mCheck = null;
				}
				mCheck = new UpdateTools();
				mCheck.CheckVersion(this, this, false);
			} else if (strKey
					.equals(getString(R.string.key_preference_exit))) {

				// Exit closes this screen, and also the main entry activity if it is still open.
				finish();

				if (GoContactApp.sMainEntry != null
						&& !GoContactApp.sMainEntry.isFinishing())
					GoContactApp.sMainEntry.finish();
			}
		}

		// The super method is called for every click, handled or not.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public void OnUpdateCheckResult(int error) {
		// Code 0 shows a no-update dialog when mAction equals NORMAL_VERSON, and
		// UpdateReportDialog otherwise. Code 2 shows the check-failed message. Any other code
		// shows nothing.
		if (error == 0) {
			if (VersionUpdate.VersionInfo.mAction == VersionUpdate.VersionInfo.NORMAL_VERSON) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.check_update)
						.setMessage(R.string.no_update)
						.setPositiveButton(R.string.dialog_confirme, null)
						.show();
			} else {
				 UpdateReportDialog.show(this);
			}
		} else if (error == 2) {
			new AlertDialog.Builder(this).setTitle(R.string.check_update)
					.setMessage(R.string.check_failed)
					.setPositiveButton(R.string.dialog_confirme, null).show();
		}

	}

	@Override
	protected void onStop() {
		// Cancels a pending check when the screen stops and drops the reference, so the next
		// update click starts fresh.
		if (mCheck != null) {
			mCheck.Cancel();
			mCheck = null;
		}

		super.onStop();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Reapplies the screen orientation each time this screen resumes. This depends on
		// GoContactApp.getInstances being non-null, which holds once the Application's onCreate
		// has run.
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
	}

}
