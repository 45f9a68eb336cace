/*
 * Settings screen with checkboxes that pick which contact sources are shown and whether only
 * contacts with a number are listed. On create, initPreferences copies each value from the shared
 * ContactSettings into its checkbox and registers this activity as the change listener. Each
 * toggle then flows through onPreferenceChange into the matching ContactSettings setter, asks the
 * contact logic to rebuild everything, and saves. onDestroy saves once more when the screen
 * closes.
 */
package com.soltavan.contactpro.ui.childsetting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.ui.GoContactApp;

import java.io.IOException;

public class ContactPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener,Preference.OnPreferenceClickListener{

	private ContactSettings mSet = null;
	/**
	 * Set by any recognised key in onPreferenceChange and cleared in the same call, so it never
	 * carries over between changes.
	 */
	private boolean mContactTypeChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
		mSet=ContactSettings.getInstances(this);
		addPreferencesFromResource(R.xml.contactpreference);
		
		getListView().setCacheColorHint(0);
	    getListView().setDivider(this.getResources().getDrawable(R.drawable.list_divider_default));
	    getListView().setDividerHeight(1);
	    
	    // Must run after addPreferencesFromResource, because findPreference returns null until the
	    // XML has been inflated.
	    initPreferences();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	private void initPreferences(){
		
		// Each checkbox is overwritten with the ContactSettings value, so ContactSettings rather
		// than the checkbox's own stored state decides what is shown. A key missing from the XML
		// is skipped by the null check.
		CheckBoxPreference preference_display5 = (CheckBoxPreference) findPreference(getString(R.string.key_preference_display5));
		if(preference_display5 != null){
			preference_display5.setOnPreferenceChangeListener(this);
			boolean value = mSet.getShowContactWithNum();
			preference_display5.setChecked(value);
		}
		CheckBoxPreference preference_acount1 = (CheckBoxPreference) findPreference(getString(R.string.key_preference_acount1));
		if(preference_acount1 != null){
			preference_acount1.setOnPreferenceChangeListener(this);
			boolean value = mSet.getShowPhonecontact();
			preference_acount1.setChecked(value);
		}
		
		CheckBoxPreference preference_acount2 = (CheckBoxPreference) findPreference(getString(R.string.key_preference_acount2));
		if(preference_acount2 != null){
			preference_acount2.setOnPreferenceChangeListener(this);
			boolean value = mSet.getShowGmailContact();
			preference_acount2.setChecked(value);
		}
		
		CheckBoxPreference preference_acount3 = (CheckBoxPreference) findPreference(getString(R.string.key_preference_acount3));
		if(preference_acount3 != null){
			preference_acount3.setOnPreferenceChangeListener(this);
			boolean value = mSet.getShowSimContact();
			preference_acount3.setChecked(value);
		}
		
		CheckBoxPreference preference_acount4 = (CheckBoxPreference) findPreference(getString(R.string.key_preference_acount4));
		if(preference_acount4 != null){
			preference_acount4.setOnPreferenceChangeListener(this);
			boolean value = mSet.getShowFacebookContact();
			preference_acount4.setChecked(value);
		}
		
		CheckBoxPreference preference_acount5 = (CheckBoxPreference) findPreference(getString(R.string.key_preference_acount5));
		if(preference_acount5 != null){
			preference_acount5.setOnPreferenceChangeListener(this);
			boolean value = mSet.getShowTwitterContact();
			preference_acount5.setChecked(value);
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// A failed save is only logged, so the activity is still destroyed normally.
			mSet.saveData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String strKey = preference.getKey();
		if (strKey != null) {	
			if(strKey.equals(getString(R.string.key_preference_acount1))){
				// newValue is the checkbox's Boolean; converting it through toString and
				// Boolean.valueOf gives true only for "true".
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setShowPhonecontact(value);
				mContactTypeChanged = true;
			}
			else if(strKey.equals(getString(R.string.key_preference_acount2))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setShowGmailContact(value);
				mContactTypeChanged = true;
			}
			else if(strKey.equals(getString(R.string.key_preference_acount3))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setShowSimContact(value);
				mContactTypeChanged = true;
			}
			else if(strKey.equals(getString(R.string.key_preference_acount4))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setShowFacebookContact(value);
				mContactTypeChanged = true;
			}			
			else if(strKey.equals(getString(R.string.key_preference_acount5))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setShowTwitterContact(value);
				mContactTypeChanged = true;
			}
			else if(strKey.equals(getString(R.string.key_preference_display5))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setShowContactWithNum(value);
				mContactTypeChanged = true;
			}
			
			// Every recognised key sets the flag, so each such toggle ends up calling
			// setUpdateAll(true) exactly once. An unrecognised key skips this but is still saved
			// and accepted.
			if(mContactTypeChanged){
				mContactTypeChanged = false;
				GoContactApp.getInstances().GetContactLogic().setUpdateAll(true);	
			}
			
			try {
				// Saving after every change keeps the stored settings current even if onDestroy
				// never runs.
				mSet.saveData();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Returning true lets the checkbox keep its new state; a preference without a key
	        // returns false and the toggle is rejected.
	        return true;
		}
		else
			return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public boolean onPreferenceClick(Preference preference) {
		return true;
	}
}
