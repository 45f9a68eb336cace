/*
 * Settings screen holding a single list, the T9 input language, which ContactSettings stores as
 * the chosen entry's index. initPreferences loads and clamps the stored index, onPreferenceChange
 * records a valid choice, tells the app the language changed and saves, and onDestroy saves again.
 */
package com.soltavan.contactpro.ui.childsetting;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.ui.GoContactApp;

import java.io.IOException;

public class LanguagePreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	private ContactSettings mSet = null;
	/**
	 * Raised only when a valid language index is stored, and cleared in the same call before
	 * GoContactApp.onChangeLanguage runs.
	 */
	private boolean mDataChanged = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
		mSet = ContactSettings.getInstances(this);
		// Set before inflating so the list persists to the same named file that DisplayPreference
		// uses.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.gocontact_preference));		
		addPreferencesFromResource(R.xml.languagepreference);
        
        getListView().setCacheColorHint(0);
    	getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_default)); 
    	getListView().setDividerHeight(1);         
		initPreferences();
	}

	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {

		boolean result = false;
		String key = preference.getKey();
		if(key == null) return result;
		
		if(key.equals(getString(R.string.key_preference_t9language)))
		{
			ListPreference preference_t9language = (ListPreference)findPreference(getString(R.string.key_preference_t9language));
			// -1 means the value is not one of the entry values; such a change is rejected by
			// returning false, and nothing is saved.
			int index = preference_t9language.findIndexOfValue(newValue.toString());
			if(-1 != index && index < preference_t9language.getEntries().length) {
				preference.setSummary(preference_t9language.getEntries()[index]);
				mSet.setT9Language(index);	
				mDataChanged = true;
			}
			else {
				return result;
			}	
		}//end if
		
		if(mDataChanged) {
			mDataChanged = false;
			GoContactApp.onChangeLanguage();
		}
		
		// An IOException is printed and ignored, so the change still returns true.
		try{
			mSet.saveData();
		}catch(IOException e) { e.printStackTrace(); }
		
		result = true;	
		
		return result;
	}
	
	private void initPreferences() {
		ListPreference preference;
		
		preference = (ListPreference)findPreference(getString(R.string.key_preference_t9language));
		if(preference != null)	{
			preference.setOnPreferenceChangeListener(this);
			int value = (int) mSet.getT9Language();
			// A stored index outside the list, such as 4 with three entries, is reset to 0 and
			// written back before it is used to pick the summary.
			if(value < 0 || value >= preference.getEntryValues().length) {
				value = 0;
				mSet.setT9Language(value);
			}
			preference.setValueIndex(value);
			preference.setSummary(preference.getEntries()[value]);
		}		
	}

	
	/**
	 * Saves once more on exit, whether or not any change happened.
	 */
	protected void onDestroy() {
		try{
			mSet.saveData();
		    }catch(IOException e) { e.printStackTrace(); }
		super.onDestroy();
	}
	
}
