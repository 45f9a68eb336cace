/*
 * Settings screen for backup and sync that inflates its preferences into a named
 * shared-preferences file and handles clicks in onPreferenceTreeClick. One key opens
 * openExportVcard, a single-choice dialog that starts ImportVCardActivity with an import_source
 * extra or starts ExportVCardActivity. Another key opens the system sync settings screen.
 */
package com.soltavan.contactpro.ui.childsetting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.ui.ExportVCardActivity;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.ImportVCardActivity;

public class BackupPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	private ContactSettings mSet = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
		mSet=ContactSettings.getInstances(this);
		
		// The name is set before addPreferencesFromResource so the inflated preferences read and
		// persist their values in that named file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.gocontact_preference));
		addPreferencesFromResource(R.xml.backuppreference);
		
		// A cache color hint of 0 keeps the list transparent while it scrolls; the divider is
		// replaced with the app drawable at 1 pixel height.
		getListView().setCacheColorHint(0);
	    getListView().setDivider(this.getResources().getDrawable(R.drawable.list_divider_default));
	    getListView().setDividerHeight(1);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		String strKey = preference.getKey();
		if (strKey != null) {

			if(strKey.equals(getString(R.string.key_preference_backuprecovery))){
				openExportVcard();
			}
			else if(strKey.equals(getString(R.string.key_preference_sync_settings))){
				Intent intit_sync =new Intent("android.settings.SYNC_SETTINGS"); 
				// If no activity answers the sync-settings action, the exception is swallowed and
				// the click has no effect.
				try {
					startActivity(intit_sync);
				} catch (ActivityNotFoundException e) {
				}
			}
		}
		// super runs for every key, including null and unmatched ones, so default click handling
		// still happens after the custom action.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return true;
	}
	
	public void openExportVcard(){

	    // Array order sets the meaning of which in onClick: 0 imports from SIM, 1 imports from SD
	    // card, 2 exports to SD card.
	    String[] StrArray=new String[3];
	    StrArray[0]=getString(R.string.import_from_sim);
	    StrArray[1]=getString(R.string.import_from_sdcard);
	    StrArray[2]=getString(R.string.export_to_sdcard);
	          
	    new AlertDialog.Builder(this)
        .setTitle(R.string.dialog_import_export)
        .setSingleChoiceItems(StrArray, -1, new DialogInterface.OnClickListener() {
                
			// The list starts with -1 (nothing selected), so the first tap fires this at once;
			// each listed index starts one activity, then the dialog is dismissed.
			public void onClick(DialogInterface dialog, int which) {
                
				switch (which) 
				{
					case 0:
					{
						Intent eiIntent = new Intent(BackupPreference.this,ImportVCardActivity.class);
						eiIntent.putExtra("import_source", "import_from_sim");
						BackupPreference.this.startActivity(eiIntent);
						break;
					}
				
					case 1:
					{
						Intent eiIntent = new Intent(BackupPreference.this, ImportVCardActivity.class);
						eiIntent.putExtra("import_source", "import_from_sdcard");
						BackupPreference.this.startActivity(eiIntent);
						
						break;
					}
				
					case 2:
					{
						Intent eiIntent = new Intent(BackupPreference.this, ExportVCardActivity.class);
						BackupPreference.this.startActivity(eiIntent);
						
						break;
					}
				
					default:
					break;
				}
				
				dialog.dismiss();
			}
                
        }).setNegativeButton(android.R.string.cancel, null)
        .create().show();
	}
}
