/*
 * Settings screen for dialing and in-call behavior: vibration on connect, hang-up and dialing,
 * dial sound, call confirmation and IP dialing. initPreferences loads each checkbox from the
 * shared ContactSettings. onPreferenceChange writes plain toggles back and saves.
 * onPreferenceTreeClick opens follow-up dialogs: a vibration-strength picker, or an IP-dial rule
 * editor that keeps the option off until its fields pass validation. Values changed inside those
 * dialogs do not pass through onPreferenceChange, so the saveData call in onDestroy is what writes
 * them out.
 */
package com.soltavan.contactpro.ui.childsetting;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.SpeedDialSettingActivity;
import com.soltavan.contactpro.update.VersionUpdate;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallMonitor.CallReceiver;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;

import java.io.IOException;

public class DialPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener{

	/**
	 * Selects which stored strength showVibrateStrengthSet reads and writes: the call strength is
	 * shared by the connect and hang-up boxes, the dial strength by the dial-vibrate box.
	 */
	private static final int CALL_VIBRATE = 0;
	private static final int DIAL_VIBRATE = 1;
	
	private ContactSettings mSet = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
		mSet=ContactSettings.getInstances(this);
	
		addPreferencesFromResource(R.xml.dialpreference);
		
		getListView().setCacheColorHint(0);
	    getListView().setDivider(this.getResources().getDrawable(R.drawable.list_divider_default));
	    getListView().setDividerHeight(1);
	    
	    initPreferences();
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// The checkbox has already been toggled when this runs, so isChecked being true means the
		// user just turned the option on; turning an option off opens no dialog.
		String strKey = preference.getKey();
		if (strKey != null) {
			if(strKey.equals(getString(R.string.key_preference_ipdial))){
				CheckBoxPreference checkboxIPDial = (CheckBoxPreference)preference;
				if(checkboxIPDial.isChecked()){
					if(!NumLocationTool.IsInstall(this)){
						// IP dialing is forced back off and an update prompt is offered instead of
						// the rule editor while NumLocationTool.IsInstall reports false.
						mSet.setNeedIPDial(false);
						checkboxIPDial.setChecked(false);
						updateNumLocation(checkboxIPDial);
					}
					else
						showIPRuleSet(this, checkboxIPDial);
				}
			}
			else if(strKey.equals(getString(R.string.key_preference_dial_speeddial))){
				try{
					Intent speedDial = new Intent(this,SpeedDialSettingActivity.class);
					startActivity(speedDial);
				}
				catch(ActivityNotFoundException exp){
					exp.printStackTrace();
				}
			}
			else if(strKey.equals(getString(R.string.key_preference_callvibrate_connect))){
				CheckBoxPreference cbp_connect = (CheckBoxPreference)preference;
				if(cbp_connect.isChecked()){
					// The connect and hang-up boxes both open the picker for the one shared
					// call-vibration strength.
					showVibrateStrengthSet(CALL_VIBRATE);
				}
			}
			else if(strKey.equals(getString(R.string.key_preference_callvibrate_hangup))){
				CheckBoxPreference cbp_hangup = (CheckBoxPreference)preference;
				if(cbp_hangup.isChecked()){
					showVibrateStrengthSet(CALL_VIBRATE);
				}
			}
			else if(strKey.equals(getString(R.string.key_preference_dial_vibrate))){
				CheckBoxPreference cbp_dialVibe = (CheckBoxPreference)preference;
				if(cbp_dialVibe.isChecked()){
					showVibrateStrengthSet(DIAL_VIBRATE);
				}
			}
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	/**
	 * Builds a three-option radio dialog preset from the stored strength, where 0 is strong, 1 mid
	 * and 2 weak. Picking a button stores the value and closes the dialog straight away. This
	 * method does not call saveData; onDestroy does.
	 */
	private void showVibrateStrengthSet(final int vibrateType){
		View viewStrenghtSet = getLayoutInflater().inflate(R.layout.vibrate_strengh_set, null);
		RadioGroup strengthBtnGroup = (RadioGroup)viewStrenghtSet.findViewById(R.id.vibtare_set_RadioGroup);
		final RadioButton strong = (RadioButton)viewStrenghtSet.findViewById(R.id.btn_vibrate_strong);
		final RadioButton mid = (RadioButton)viewStrenghtSet.findViewById(R.id.btn_vibrate_mid);
		final RadioButton weak = (RadioButton)viewStrenghtSet.findViewById(R.id.btn_vibrate_weak);
		int vibStrength = 0;
		if(vibrateType == CALL_VIBRATE)
			vibStrength = (int)ContactSettings.SettingStruct.mCallVibStrength;
		else if(vibrateType == DIAL_VIBRATE)
			vibStrength = (int)ContactSettings.SettingStruct.mDialVibrateStrength;
		// A stored value outside 0 to 2 leaves every radio button unchecked.
		switch(vibStrength){
		case 0:
			strong.setChecked(true);
			break;
		case 1:
			mid.setChecked(true);
			break;
		case 2:
			weak.setChecked(true);
			break;
		}
		
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(viewStrenghtSet)
			.setTitle(R.string.preference_call_vibrate_choosestrength)
			.setPositiveButton(R.string.dialog_confirme, null).create();
		
		// The listener is attached only after the preset check above, so preselecting the stored
		// strength does not store a value or close the dialog. Tapping the already-selected button
		// fires no change, so that dialog closes only through the confirm button.
		strengthBtnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 1 is the fallback if checkedId matches none of the three buttons. Example:
				// tapping weak gives strength 2.
				int strength = 1;
				if(checkedId == strong.getId())
					strength = 0;
				else if(checkedId == mid.getId())
					strength = 1;
				else if(checkedId == weak.getId())
					strength = 2;
				
				if(vibrateType == DIAL_VIBRATE)
					mSet.setDialVibStrength(strength);
				else if(vibrateType == CALL_VIBRATE)
					mSet.setCallVibStrength(strength);
				
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

	/**
	 * IP dialing is switched off before the editor opens and switched back on only from a fully
	 * valid confirm. Cancelling, dismissing, or confirming with a bad field therefore leaves it
	 * off, while the fields typed in are still stored.
	 */
	private void showIPRuleSet(final Context context,final CheckBoxPreference checkboxIPDial){
		mSet.setNeedIPDial(false);
		checkboxIPDial.setChecked(false);
		View view = getLayoutInflater().inflate(R.layout.ipdial_rule_set,null);
		final EditText edtAreaCode = (EditText)view.findViewById(R.id.edt_areacode);
		final EditText edtIPNum = (EditText)view.findViewById(R.id.edt_ipnum);
		final EditText edtIPExcept = (EditText)view.findViewById(R.id.edt_ipexcept);
		edtAreaCode.setText(mSet.getAreaCode());
		edtIPNum.setText(mSet.getIpNum());
		edtIPExcept.setText(mSet.getIpExcept());
		new AlertDialog.Builder(this)
			.setTitle(R.string.ipdial_rule_set_title)
			.setView(view)
			.setPositiveButton(R.string.dialog_confirme,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int whichButton)
				    {  
						mSet.setAreaCode(edtAreaCode.getText().toString());
						mSet.setIpNum(edtIPNum.getText().toString());
						mSet.setIpExcept(edtIPExcept.getText().toString());
						// Checks run in order and only the first failure is shown: an empty area
						// code, then an empty IP number, then an except list that fails isValid.
						if(mSet.getAreaCode().length()==0)
						{
							Toast.makeText(context, R.string.ipdial_rule_set_err1, Toast.LENGTH_SHORT).show();
						}
						else if(mSet.getIpNum().length()==0)
						{
							Toast.makeText(context, R.string.ipdial_rule_set_err2, Toast.LENGTH_SHORT).show();
						}				
						else if(!isValid(mSet.getIpExcept())){
							Toast.makeText(context, R.string.ipdial_rule_set_err3, Toast.LENGTH_SHORT).show();
						}
						else
						{
							mSet.setNeedIPDial(true);
							// setChecked does not pass through onPreferenceChange, so mSet is
							// updated directly on the line above.
							checkboxIPDial.setChecked(true);
						}
				     }
				})
			.setNegativeButton(R.string.dialog_cancel, null)
			.setOnCancelListener(null)
			.show();
	}
	
	private boolean isValid(String ipExcept){
		//数字或者分号
		String regularExpression = "[1234567890;]*"; 
		// matches needs the whole string to fit, and * also accepts the empty string. For example
		// "12;34" and "" pass, while "12-34" fails.
		return ipExcept.matches(regularExpression);	
	}
	
	/**
	 * Shown only when IP dialing was turned on without NumLocationTool being installed; answering
	 * yes hands the download and install to VersionUpdate.Update.
	 */
	private void updateNumLocation(final CheckBoxPreference checkboxShowLocal){
		new AlertDialog.Builder(this).setTitle(R.string.info)
        .setMessage(R.string.update_numlocationdb_info)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	VersionUpdate.Update("https://downloads.example/soft/gocontact/plugins/GOContactNumlocation_chs.apk",DialPreference.this,"com.soltavan.contact.numdb.chs");
                }
        })
        .setNegativeButton(R.string.back, null)
        .show();
	}
	
	/**
	 * Runs after the XML is inflated and overwrites each checkbox with its ContactSettings value,
	 * skipping keys not present in the XML.
	 */
	private void initPreferences(){
		CheckBoxPreference preference_callvib_hangup = (CheckBoxPreference) findPreference(getString(R.string.key_preference_callvibrate_hangup));
		if(preference_callvib_hangup != null){
			boolean value = mSet.getIsVibHangup();
			preference_callvib_hangup.setChecked(value);
			preference_callvib_hangup.setOnPreferenceChangeListener(this);
		}
		
		CheckBoxPreference preference_callvib_connect = (CheckBoxPreference) findPreference(getString(R.string.key_preference_callvibrate_connect));
		if(preference_callvib_connect != null){
			boolean value = mSet.getIsVibConnect();
			preference_callvib_connect.setChecked(value);
			preference_callvib_connect.setOnPreferenceChangeListener(this);
		}
		
		CheckBoxPreference preference_callvib_dial_vibrate = (CheckBoxPreference) findPreference(getString(R.string.key_preference_dial_vibrate));
		if(preference_callvib_dial_vibrate != null){
			boolean value = mSet.getVirbleAble();
			preference_callvib_dial_vibrate.setChecked(value);
			preference_callvib_dial_vibrate.setOnPreferenceChangeListener(this);
		}
		
		CheckBoxPreference preference_dial_sound = (CheckBoxPreference) findPreference(getString(R.string.key_preference_dial_sound));
		if(preference_dial_sound != null){
			boolean value = mSet.getPlaySound();
			preference_dial_sound.setChecked(value);
			preference_dial_sound.setOnPreferenceChangeListener(this);
		}
		
		CheckBoxPreference preference_call_confirm = (CheckBoxPreference) findPreference(getString(R.string.key_preference_call_confirm));
		if(preference_call_confirm != null){
			boolean value = mSet.getNeedCallConfirm();
			preference_call_confirm.setChecked(value);
			preference_call_confirm.setOnPreferenceChangeListener(this);
		}
		
		CheckBoxPreference preference_ipdial = (CheckBoxPreference) findPreference(getString(R.string.key_preference_ipdial));
		if(preference_ipdial != null){
			// When AndroidDevice.isSimChinese is false, IP dialing is shown unchecked and
			// disabled, and no change listener is attached.
			if(!AndroidDevice.isSimChinese(this)){
				preference_ipdial.setChecked(false);
				preference_ipdial.setEnabled(false);
			}
			else{
				boolean value = mSet.getNeedIPDial();
				if(NumLocationTool.IsInstall(this)){
					preference_ipdial.setChecked(value);
					preference_ipdial.setOnPreferenceChangeListener(this);
				}
				else{
					// Without NumLocationTool the box is shown unchecked with an error summary,
					// whatever the stored value is; the stored setting itself is left unchanged
					// here.
					value = false;
					preference_ipdial.setSummary(getString(R.string.preference_ipdial_err));
					preference_ipdial.setChecked(value);
					preference_ipdial.setOnPreferenceChangeListener(this);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Writes out values set outside onPreferenceChange, such as vibration strength and the
			// IP-dial rules; a failed save is only logged.
			mSet.saveData();
		} catch (IOException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String strKey = preference.getKey();
		if (strKey != null) {	
			if(strKey.equals(getString(R.string.key_preference_dial_vibrate))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setVirbleAble(value);
			}
			else if(strKey.equals(getString(R.string.key_preference_dial_sound))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setPlaySound(value);
			}
			else if(strKey.equals(getString(R.string.key_preference_callvibrate_hangup))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setIsVibHangup(value);
			}
			else if(strKey.equals(getString(R.string.key_preference_callvibrate_connect))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setIsVibConnect(value);
			}
			else if(strKey.equals(getString(R.string.key_preference_call_confirm))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setNeedCallConfirm(value);
				// Only enabling calls CallReceiver.startCallConfirm; disabling just stores false.
				if(value)
					CallReceiver.startCallConfirm();
			}
			else if(strKey.equals(getString(R.string.key_preference_ipdial))){
				boolean value = Boolean.valueOf(newValue.toString());
				mSet.setNeedIPDial(value);
			}
							
			try {
				mSet.saveData();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Returning true accepts the new checkbox state; a preference without a key returns
	        // false so the toggle is rejected.
	        return true;
		}
		else
			return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
