/*
 * Takes a phone number and email handed over by another screen, then either creates a new contact
 * or adds them to an existing one through EditContactActivity. onCreate reads the values from the
 * extras or from a tel: URI. The IsAddToExist flag skips the choice dialog; otherwise the user
 * picks between new contact and add to existing. The add-to-existing path waits for the contact
 * list, launches ContactSelectionActivity, and in onActivityResult opens the chosen contact for
 * editing with the phone and email attached. dataUpdated relaunches selection when contacts arrive
 * later.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.View;
import android.widget.LinearLayout;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.ContactOperater;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.ContactInfo;

import java.util.ArrayList;

public class AddToExistContact  extends Activity implements IDataUpdate{
	private static int KADD_TO_EXIST= 1;
	private static int KADD_TO_NEW= 2;
	private String mPhoneNumbers =null;
	private String mEmail=null;
	LinearLayout mLoadingLayout=null;
	/**
	 * Records which action was picked, KADD_TO_EXIST or KADD_TO_NEW, and stays -1 until a choice
	 * is made; dataUpdated acts only on KADD_TO_EXIST.
	 */
	private int mAddTypeSelected =-1;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_loading_indicator);

		final Intent intent = getIntent();

		boolean isAddToExist =false;
		
		Bundle bd = intent.getExtras();
		// Extras take precedence. When any extras exist the data URI is ignored, and missing keys
		// leave the fields null and the flag false.
		if(bd!=null){
			    mPhoneNumbers = bd.getString("phone");
				mEmail = bd.getString("email");
				isAddToExist = bd.getBoolean("IsAddToExist");
			
		}else{
			 final Uri uri = intent.getData();
		        String scheme = null;
		        String ssp = null;
		        if (uri != null) {
		            scheme = uri.getScheme();
		            ssp = uri.getSchemeSpecificPart();
		        }

		        // For a URI such as tel:12345 the scheme is "tel" and the scheme-specific part
		        // "12345" becomes the number; any other URI, or none, stores "0".
		        if ("tel".equals(scheme)) {
		            mPhoneNumbers = ssp;
		        }
		        else {
		        	mPhoneNumbers="0";
		        }
		}

		if(isAddToExist){
			mAddTypeSelected = KADD_TO_EXIST;
			DoAddToExist();
		}else{
			String strNewContact = getString(R.string.newContact);
			String straAddToExist = getString(R.string.recentCalls_addToContact);
			String[] choices = new String[] { strNewContact, straAddToExist, };
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.app_icon_contact)
					.setTitle("  ")
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					}).setItems(choices, onselect).create();
			dialog.show();
		}
	

	}
	/**
	 * which is the item's index in choices: 0 is the new-contact entry and 1 is the
	 * add-to-existing entry.
	 */
	private DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			switch (which) {
			case 0:
				mAddTypeSelected = KADD_TO_NEW;
				DoNewAction(mPhoneNumbers, mEmail);
				break;
			case 1:
				mAddTypeSelected = KADD_TO_EXIST;
				DoAddToExist();
				break;
			default:
				finish();
				break;
			}
			
		}
		
	};
	
	/**
	 * Opens the editor in insert mode, prefilled with the number as a mobile phone and with the
	 * email, then finishes so this screen drops off the back stack.
	 */
	private void DoNewAction(String aPhoneNumber,String aEmail)
	{
	
		 Intent intentEdit = new Intent(this, EditContactActivity.class);
		 intentEdit.setAction(Intent.ACTION_INSERT);
		 intentEdit.putExtra(Contacts.Intents.Insert.PHONE, mPhoneNumbers);
		 intentEdit.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.Phones.TYPE_MOBILE);
		 intentEdit.putExtra(Contacts.Intents.Insert.EMAIL, aEmail);
		 startActivity(intentEdit); 
		 finish();
	}
	
	/**
	 * Goes ahead only when the contact list is already loaded. While the list is null the loading
	 * indicator stays visible, and dataUpdated launches the selection later.
	 */
	private void DoAddToExist(){
		ArrayList<ContactInfo> list=GoContactApp.getInstances().GetContactLogic().getContactList();
		if(list!=null)
		{
			mLoadingLayout=(LinearLayout)findViewById(R.id.fullscreen_loading_style);
			if(mLoadingLayout!=null)
				mLoadingLayout.setVisibility(View.GONE);
			selectContact();
		}

	}
	
	 private void selectContact() {
	        final Intent intentChoice = new Intent(this, ContactSelectionActivity.class);
	        intentChoice.putExtra("NAME_FILTER", 4);
	        intentChoice.putExtra("NAME_CHOICE_MODE", 1);
	        startActivityForResult(intentChoice, 0);
	  }
	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        mLoadingLayout=(LinearLayout)findViewById(R.id.fullscreen_loading_style);
			if(mLoadingLayout!=null)
				mLoadingLayout.setVisibility(View.GONE);
	        // Only result code 1 is treated as a selection; any other code, including a cancel,
	        // finishes the activity.
	        switch (resultCode) {
	        case 1:
	        {
	            if (data == null) {
	                finish();
	                break;
	            }

	            final ArrayList<Integer> IdList = data.getIntegerArrayListExtra("NAME_RETURN_DATA");
	            if (IdList == null||IdList.size()<1) {
	                finish();
	                break;
	            }

	            // Only the first returned id is used, even when several come back.
	            final int id = IdList.get(0).intValue();
	            final ContactOperater sysOperator = ContactOperater.getInstance(getContentResolver());
	            Uri uri=sysOperator.getPersonUri(id);

	            // The editor is opened on the chosen person's URI, with the id, the phone number
	            // (typed as mobile) and the email passed as extras.
	            Intent intentEdit = new Intent(this, EditContactActivity.class);
	            intentEdit.setAction(Intent.ACTION_EDIT);
	            intentEdit.setData(uri);
	            intentEdit.putExtra("CONTACT_ID", id);
	            intentEdit.putExtra(Contacts.Intents.Insert.PHONE, mPhoneNumbers);
				intentEdit.putExtra(Contacts.Intents.Insert.PHONE_TYPE, Contacts.Phones.TYPE_MOBILE);
				intentEdit.putExtra(Contacts.Intents.Insert.EMAIL, mEmail);
	            startActivity(intentEdit); 

	            finish();

	        }        
	        break;
	        default:
	        {
	        	finish();
				break;
	        }
	            
	        }
	    }
	 
	 @Override
	 protected void onResume() {
	 
	 	super.onResume();
	 	// Stores this activity in a static field of GoContactApp; onDestroy clears it so the
	 	// reference does not outlive the activity.
	 	GoContactApp.sAddToExistContactActivity=this;
	 
	 }
	 
	 @Override
	 protected void onDestroy(){
		 super.onDestroy();
		 GoContactApp.sAddToExistContactActivity=null;
	 }

	/**
	 * Data-change callback that relaunches the selection screen only when the add-to-existing path
	 * was chosen.
	 */
	@Override
	public void dataUpdated() {
		
		if(mAddTypeSelected==KADD_TO_EXIST){
			selectContact();
		}
		
	}
		 
}
