/*
 * Settings screen for display options. It inflates preferences into the app's named
 * shared-preferences file, loads each control's current value from ContactSettings in
 * initPreferences, and registers itself as the change listener. onPreferenceChange maps each
 * accepted choice to a ContactSettings setter, updates the summary text and saves, and onDestroy
 * saves once more. List choices are stored as their position in the entry list, not as the entry
 * value string. The location checkbox also depends on the location database being installed, and a
 * dialog offers to fetch it when it is not.
 */
package com.soltavan.contactpro.ui.childsetting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.NumLocationSettingActivity;
import com.soltavan.contactpro.update.VersionUpdate;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;

import java.io.IOException;

public class DisplayPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener 
{
  /**
   * Settings object used by every handler here; each handler writes into it and then calls
   * saveData, and onDestroy saves it again.
   */
  private ContactSettings mSet = null;
  /**
   * Set only by the sort-order branch and cleared in the same onPreferenceChange call, after it
   * has asked the contact logic to refresh all contacts.
   */
  private boolean mContactTypeChanged = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);

    mSet = ContactSettings.getInstances(this);
    // Must come before addPreferencesFromResource so the inflated preferences read and persist
    // into this named file rather than the default one.
    getPreferenceManager().setSharedPreferencesName(getString(R.string.gocontact_preference));
    addPreferencesFromResource(R.xml.displaypreference);

    // A zero cache color hint is transparent, so the list keeps its background while scrolling
    // instead of drawing a solid fill.
    getListView().setCacheColorHint(0);
    getListView().setDivider(getResources().getDrawable(R.drawable.list_divider_default)); 
    getListView().setDividerHeight(1);

    // Runs after inflation because it looks up preferences by key in the loaded hierarchy.
    initPreferences();
  }

  @Override
  public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    // Preferences without a key fall straight through to the default handling.
    String strKey = preference.getKey();
    if(strKey != null) {
      if(strKey.equals(getString(R.string.key_preference_numlocation_pos))) {
        Intent jumpIntent = new Intent(this, NumLocationSettingActivity.class);
        startActivity(jumpIntent);
      }

      else if(strKey.equals(getString(R.string.key_preference_display3))) {
        // When the tree click arrives the checkbox already shows its new state, so isChecked being
        // true means the user has just turned it on.
        CheckBoxPreference checkboxShowLocal = (CheckBoxPreference)preference;	
        if(checkboxShowLocal.isChecked()){//选中状态
          if(!NumLocationTool.IsInstall(this)){//号码归属地库不存在，默认不显示归属地
            // Both the settings object and the checkbox are reset, because setChecked alone does
            // not go through onPreferenceChange.
            mSet.setDisplayPlace(false);
            checkboxShowLocal.setChecked(false);
            // Offers to download the location database; the box stays unchecked whichever button
            // the user picks.
            updateNumLocation(checkboxShowLocal);
          }//end if
        }//end if
      }//end else if
    }

    return super.onPreferenceTreeClick(preferenceScreen, preference);
  }

  public boolean onPreferenceChange(Preference preference, Object newValue) {

    // Returning false from this listener rejects the change, so the framework neither stores the
    // new value nor updates the control.
    String key = preference.getKey();
    if(key == null) return false;

    if(key.equals(getString(R.string.key_preference_display1))) {
      ListPreference preference_display1 = (ListPreference)findPreference(getString(R.string.key_preference_display1));
      // findIndexOfValue gives -1 when the new value matches no entry value; ContactSettings keeps
      // the index, not the value string, so choosing the third entry stores 2.
      int index = preference_display1.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_display1.getEntries().length) {
        preference.setSummary(preference_display1.getEntries()[index]);
        mSet.setFirstpage(index);
      }
      else {
        return false;
      }
    }//end if

    // These first two checks are separate ifs, not part of the else-if chain below; the keys
    // differ, so at most one branch still matches.
    if(key.equals(getString(R.string.key_preference_switch_effect))) {
      ListPreference preference_switch_effect = (ListPreference)findPreference(getString(R.string.key_preference_switch_effect));
      int index = preference_switch_effect.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_switch_effect.getEntries().length) {
        preference.setSummary(preference_switch_effect.getEntries()[index]);
        mSet.setSwitchEffect(index);
      }
      else {
        return false;
      }
    }//end if

    if(key.equals(getString(R.string.key_preference_switch_mode))) {	
      ListPreference preference_switch_mode = (ListPreference)findPreference(getString(R.string.key_preference_switch_mode));
      int index = preference_switch_mode.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_switch_mode.getEntries().length) {
        preference.setSummary(preference_switch_mode.getEntries()[index]);
        mSet.setSwitchMode(index);
        // Switch mode index 1 disables the switch-effect list, and any other mode re-enables it;
        // initPreferences applies the same rule at startup.
        if (index == 1) {
          findPreference(getString(R.string.key_preference_switch_effect)).setEnabled(false);
        } else {
          findPreference(getString(R.string.key_preference_switch_effect)).setEnabled(true);
        }
      }
      else {
        return false;
      }
    }
    else if(key.equals(getString(R.string.key_preference_landscreen))) {	
      // Check boxes deliver a Boolean, which is read here through its string form.
      boolean value = Boolean.valueOf(newValue.toString());
      mSet.setLandScreen(value);
    }
    else if(key.equals(getString(R.string.key_preference_detail_settings))) {	
      ListPreference preference_detail = (ListPreference)findPreference(getString(R.string.key_preference_detail_settings));
      int index = preference_detail.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_detail.getEntries().length) {
        preference.setSummary(preference_detail.getEntries()[index]);
        mSet.setDetailType(index);
      }
      else {
        return false;
      }
    }
    else if(key.equals(getString(R.string.key_preference_display6))) {	
      ListPreference preference_display6 = (ListPreference)findPreference(getString(R.string.key_preference_display6));
      int index = preference_display6.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_display6.getEntries().length) {
        preference.setSummary(preference_display6.getEntries()[index]);
        mSet.setSortType(index);
        // Only the sort order marks the contact data as needing a full reload.
        mContactTypeChanged = true;
      }
      else {
        return false;
      }
    }
    else if(key.equals(getString(R.string.key_preference_display2))) {	
      boolean value = Boolean.valueOf(newValue.toString());
      mSet.setDisplayHead(value);
    }
    else if(key.equals(getString(R.string.key_preference_display3))) {	
      boolean value = Boolean.valueOf(newValue.toString());
      mSet.setDisplayPlace(value);
    }
    else if(key.equals(getString(R.string.key_preference_time1))) {	
      ListPreference preference_time1 = (ListPreference)findPreference(getString(R.string.key_preference_time1));
      int index = preference_time1.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_time1.getEntries().length) {
        preference.setSummary(preference_time1.getEntries()[index]);
        mSet.setTimeFormat(index);
      }
      else {
        return false;
      }
    }
    else if(key.equals(getString(R.string.key_preference_time2))) {	
      ListPreference preference_time2 = (ListPreference)findPreference(getString(R.string.key_preference_time2));
      int index = preference_time2.findIndexOfValue(newValue.toString());
      if(-1 != index && index < preference_time2.getEntries().length) {
        preference.setSummary(preference_time2.getEntries()[index]);
        mSet.setDateFormat(index);
      }
      else {
        return false;
      }
    }

    // Reached for every accepted change, including keys not matched above, which are saved and
    // accepted as they are.
    if(mContactTypeChanged)	{
      mContactTypeChanged = false;
      GoContactApp.getInstances().GetContactLogic().setUpdateAll(true);
    }		

    // A failed save is only printed; the change is still accepted and stays in mSet until the next
    // save, such as the one in onDestroy.
    try{
      mSet.saveData();
    }catch(IOException e) {e.printStackTrace();}

    return true;
  }	// end onPreferenceChange

  /**
   * Each block skips a preference missing from the layout, attaches this listener, and replaces a
   * stored index outside the entry range with a default that is written back. The defaults are 0
   * for first page, switch effect, switch mode and date format, 2 for sort and detail type, and 1
   * for time format. For example, a stored sort type of 5 with three entries becomes 2. The bound
   * uses the entry-value count while the summary reads the entries array, so the two arrays are
   * expected to have the same length.
   */
  private void initPreferences() {
    ListPreference preference;
    preference = (ListPreference)findPreference(getString(R.string.key_preference_display1));
    if(preference != null)	{
      preference.setOnPreferenceChangeListener(this);
      int index = (int) mSet.getFirstpage();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 0;
        mSet.setFirstpage(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
    }

    preference = (ListPreference)findPreference(getString(R.string.key_preference_switch_effect));
    if(preference != null) {
      preference.setOnPreferenceChangeListener(this);
      int index = (int)mSet.getSwitchEffect();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 0;
        mSet.setSwitchEffect(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
    }

    preference = (ListPreference)findPreference(getString(R.string.key_preference_switch_mode));
    if(preference != null) {
      preference.setOnPreferenceChangeListener(this);
      int index = (int)mSet.getSwitchMode();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 0;
        mSet.setSwitchMode(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
      if (index == 1) {
        // Unlike the outer lookups, this one has no null check, so the switch-effect preference is
        // expected to exist whenever switch mode does.
        findPreference(getString(R.string.key_preference_switch_effect)).setEnabled(false);
      } else {
        findPreference(getString(R.string.key_preference_switch_effect)).setEnabled(true);
      }
    }

    CheckBoxPreference checkboxPre;
    checkboxPre = (CheckBoxPreference)findPreference(getString(R.string.key_preference_landscreen));
    if(checkboxPre != null) {
      checkboxPre.setOnPreferenceChangeListener(this);
      boolean value = mSet.getLandScreen();
      checkboxPre.setChecked(value);
    }
 
    preference = (ListPreference)findPreference(getString(R.string.key_preference_display6));
    if(preference != null) {
      preference.setOnPreferenceChangeListener(this);
      int index = mSet.getSortType();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 2;
        mSet.setSortType(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
    }
    
    preference = (ListPreference)findPreference(getString(R.string.key_preference_detail_settings));
    if(preference != null) {
      preference.setOnPreferenceChangeListener(this);
      int index = mSet.getDetailType();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 2;
        mSet.setDetailType(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
    }
    
    checkboxPre = (CheckBoxPreference)findPreference(getString(R.string.key_preference_display2));
    if(checkboxPre != null)	{
      checkboxPre.setOnPreferenceChangeListener(this);
      boolean value = mSet.getDisplayHead();
      checkboxPre.setChecked(value);
    }

    checkboxPre = (CheckBoxPreference)findPreference(getString(R.string.key_preference_display3));
    if(checkboxPre != null)	{
      checkboxPre.setOnPreferenceChangeListener(this);
      boolean value = mSet.getDisplayPlace();
      // Without the location database the box is shown unchecked with an error summary, but the
      // display-place value stored in mSet is left as it was.
      if(!NumLocationTool.IsInstall(this)){
        value = false;
        checkboxPre.setSummary(getString(R.string.preference_display3sum_err));
      }		
      checkboxPre.setChecked(value);
    }

    preference = (ListPreference)findPreference(getString(R.string.key_preference_time1));
    if(preference != null)	{
      preference.setOnPreferenceChangeListener(this);
      int index = (int) mSet.getTimeFormat();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 1;
        mSet.setTimeFormat(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
    }

    preference = (ListPreference)findPreference(getString(R.string.key_preference_time2));
    if(preference != null) {
      preference.setOnPreferenceChangeListener(this);
      int index = (int)mSet.getDateFormat();
      if(index < 0 || index >= preference.getEntryValues().length) {
        index = 0;
        mSet.setDateFormat(index);
      }
      preference.setValueIndex(index);
      preference.setSummary(preference.getEntries()[index]);
    }
  }

  /**
   * Saves again on exit, so changes made outside onPreferenceChange, such as the reset in
   * onPreferenceTreeClick, are also written.
   */
  protected void onDestroy() {
    try {
      mSet.saveData();
    }catch(IOException e) {e.printStackTrace();}
    super.onDestroy();
  }

  /**
   * Confirmation dialog whose positive button passes the download address and the package name to
   * VersionUpdate.Update; the negative button has no listener and just closes the dialog.
   */
  private void updateNumLocation(final CheckBoxPreference checkboxShowLocal){
    new AlertDialog.Builder(this)
        .setTitle(R.string.info)
        .setMessage(R.string.update_numlocationdb_info)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
            
            public void onClick(DialogInterface dialog, int whichButton)
            {                     
                 VersionUpdate.Update("https://files.example/soft/gocontact/plugins/GOContactNumlocation_chs.apk", DisplayPreference.this, "com.soltavan.contact.numdb.chs");
            }
        })
        .setNegativeButton(R.string.back, null)
        .show(); 
  }

}
