/*
 * Shows a confirmation dialog for an outgoing call whose number arrives in the "number" extra,
 * with the matched contact's photo and name, or a fallback string when no contact matches. The
 * checkbox writes the inverse of its state into the settings as the need-confirm flag and saves at
 * once. Confirming calls CallReceiver.suspend() before starting ACTION_CALL, so the receiver lets
 * the re-dialed call through without showing this dialog again. Cancel, back and confirm all
 * finish the activity.
 */
package com.soltavan.contactpro.util.CallMonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.JbLog;

import java.io.IOException;

public class CallConfirm extends Activity{

	
	ContactSettings mSet;
	
	public CallConfirm() {
		// Settings are fetched in the constructor with the activity as context, before onCreate
		// runs; the checkbox listener below depends on this field being set.
		mSet = ContactSettings.getInstances(this);
	}
	
	private OnCheckedChangeListener mChecklistener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			JbLog.v("CallConfirmCheckBox","isChecked = "+ isChecked);
			// Checked means "don't ask again", so the stored flag is the negation: checking the
			// box stores false.
			mSet.setNeedCallConfirm(!isChecked);
			try {
				mSet.saveData();
			} catch (IOException e) {
				// A failed save only prints the trace; the in-memory flag stays changed for this
				// process.
				e.printStackTrace();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		Intent in = getIntent();
		final String number = in.getStringExtra("number"); 
		LayoutInflater factory = getLayoutInflater();
		final View textEntryView = factory.inflate(R.layout.alert_call_confirm, null);
		
		ContactInfo info = GoContactApp.getInstances().GetContactLogic().getContactInfoByPhone(number,null);
		//deal with the IP number.
		String ipNum = ContactSettings.SettingStruct.mIpNum;
		// If the full number matched no contact and it begins with the configured IP prefix, the
		// lookup is retried without the prefix, so "prefix" + "local number" is looked up as
		// "local number".
		if( info==null && ipNum != null && ipNum.length()>0 && number.startsWith(ipNum)){
			String tNum = number.substring(ipNum.length());
			info = GoContactApp.getInstances().GetContactLogic().getContactInfoByPhone(tNum, null);
		}
		ImageView head = (ImageView) textEntryView.findViewById(R.id.alert_photo);
		// The photo is loaded asynchronously only when the contact has a photo id; -1 means none,
		// and the layout's default image stays.
		if( info != null && -1l != info.m_PhotoId )
			GoContactApp.getInstances().GetContactLogic().asynLoadPhoto(head, info.m_PhotoId);
		
		TextView name = (TextView) textEntryView.findViewById(R.id.alert_name);
		if(info == null || info.m_Name == null || info.m_Name.m_Value == null){
			name.setText( getString( R.string.unknown ) );
		}else{
			name.setText(info.m_Name.m_Value);
		}
		//if checked the confirm call will not be showed when make the call(default call will showed)  
		CheckBox isChecked = (CheckBox) textEntryView.findViewById(R.id.checkbox_call_confirm);
		// The null check lets a layout without the checkbox still work.
		if(isChecked!=null)
			isChecked.setOnCheckedChangeListener(mChecklistener);
		
		TextView numText = (TextView) textEntryView.findViewById(R.id.alert_number);
		numText.setText(number);
		
		new AlertDialog.Builder(this) 
		.setTitle(getString(R.string.call_confirm_title))
		.setIcon(R.drawable.call_confirm_alert)
		.setView(textEntryView)
		.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
			
		})
		.setNegativeButton(getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}			
		})
		.setPositiveButton(getString(R.string.confirm_call),new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) 
			{
				// This must run before startActivity: the new ACTION_CALL produces another
				// outgoing-call broadcast, and the receiver skips the dialog while needBlock is
				// false and then resets it.
				CallReceiver.suspend();
				Uri dialUri = Uri.parse("tel:"+number);
				
				Intent pstnReceiverIntent = new Intent(Intent.ACTION_CALL, dialUri);
				startActivity(pstnReceiverIntent);
				finish();
			}
		})
		.create().show();
	}
}
