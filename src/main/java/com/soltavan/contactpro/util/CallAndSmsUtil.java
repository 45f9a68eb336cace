/*
 * Starts calls, text messages and emails for contacts through Android intents and dialogs, and
 * holds static helpers for IP-prefix dialing, number location lookup, reflective telephony calls
 * and opening web links. The contact-level methods act on a single entry directly, or pass a list
 * of several to dealMultipleNumber. That method removes duplicates and lets the user pick, then
 * routes to the dialing, IP-dial, SMS, email or edit-before-call method. A single static instance
 * is shared, and its context is replaced on every getInstances call, so activity starts and
 * dialogs use the most recent caller's context. IP prefixes are read from
 * ContactSettings.SettingStruct, and a newly typed prefix is pushed onto its three stored slots
 * before dialing.
 */
package com.soltavan.contactpro.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.IDialHandle;
import com.soltavan.contactpro.logic.interfaces.ISmsHandle;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.widget.NumberInputDialog;
import com.soltavan.contactpro.util.CallMonitor.CallReceiver;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;
import com.soltavan.contactpro.util.phonenuminfo.StructNumLocation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CallAndSmsUtil implements ISmsHandle, IDialHandle {
	
	/**
	 * Context used for every startActivity call, every dialog and every string lookup made by
	 * instance methods; getInstances overwrites it.
	 */
	private Context mContext = null;
	
	private static CallAndSmsUtil mInstance = null;
	
	public CallAndSmsUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * Lazily creates the shared instance on first call, and on every call rebinds it to the given
	 * context, so later dialogs attach to the caller's context rather than the first one.
	 */
	public static CallAndSmsUtil getInstances(Context context) {
		if (mInstance == null) {
			mInstance = new CallAndSmsUtil(context);
		}
		mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * 发送短信
	 */
	@Override
	public int sendSms(String phoneNumber, String content) {
		try {
			// ActivityNotFoundException is caught and only printed, so a device without an SMS app
			// gets no launch and no visible error; the method still returns 0.
			mContext.startActivity(getSendSmsIntent(phoneNumber, content));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns -1 when the contact has no phone list or it is empty; with two or more numbers the
	 * user picks via dealMultipleNumber, otherwise the only number opens the SMS composer with an
	 * empty body.
	 */
	public int sendSms_contact(ContactInfo contact) {
		if (contact == null || (contact.m_PhoneList == null)
				|| contact.m_PhoneList.size() < 1) {
			return -1;
		}
		int pNum = contact.m_PhoneList.size();
		if (pNum > 1) {
			dealMultipleNumber(contact.m_PhoneList,DEAL_CODE_SMS);
		}else{
			String number = contact.m_PhoneList.get(0).m_Value;
			sendSms(number, null);
		}
		return 0;
	}
	
	/**
	 * Null number and body become empty strings, so the intent always has an sms: URI and an
	 * sms_body extra, which messaging apps read as the prefilled text.
	 */
	public Intent getSendSmsIntent(String phoneNumber, String content) {
		if (phoneNumber == null) {
			phoneNumber = "";
		}
		if (content == null) {
			content = "";
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms",
				phoneNumber, null));
		intent.putExtra("sms_body", content);
		return intent;
	}
	
	/**
	 * 发邮件通用接口
	 */
	
	public void sendEmail(String[] mailAddress_to, String[] mailAddress_cc,
			String subject, String content, String fileName) {
		try {
			mContext.startActivity(getSendEmailIntent(mailAddress_to, mailAddress_cc, subject, content, fileName));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mirrors sendSms_contact for email: -1 for a missing or empty mail list, a picker for several
	 * addresses, otherwise a direct mailto for the one address.
	 */
	public int sendEmail_contact(ContactInfo contact) {
		if (contact == null || (contact.m_MailList == null)
				|| contact.m_MailList.size() < 1) {
			return -1;
		}
		int pNum = contact.m_MailList.size();
		if (pNum > 1) {
			dealMultipleNumber(contact.m_MailList,DEAL_CODE_MAIL);
		}else{
			String mail = contact.m_MailList.get(0).m_Value;
			sendEmail(new String[]{mail}, null, null, null, null);
		}
		return 0;
	}
	
	public Intent getSendEmailIntent(String[] mailAddress_to,
			String[] mailAddress_cc, String subject, String content,
			String fileName) {
		Intent intent = null;
		// Exactly one recipient takes the mailto path, and that path ignores cc, subject, content
		// and the attachment; zero or several recipients take the ACTION_SEND path below.
		if(mailAddress_to != null && mailAddress_to.length ==1){
			Uri uri = Uri.parse("mailto:"+mailAddress_to[0]);
			intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
		}else{
			if (mailAddress_to == null) {
				mailAddress_to = new String[] { "" };
			}
			if (mailAddress_cc == null) {
				mailAddress_cc = new String[] { "" };
			}
			if (subject == null) {
				subject = "";
			}
			if (content == null) {
				content = "";
			}
			// The message/rfc822 type limits the chooser to apps that handle email messages, and
			// each null text argument was replaced by an empty value above.
			intent = new Intent(
					android.content.Intent.ACTION_SEND).setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL, mailAddress_to);
			intent.putExtra(Intent.EXTRA_CC, mailAddress_cc);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			if (fileName != null && fileName.length() > 0) {
				File file = new File(fileName);
				// A file is attached only when the path is non-empty and the file exists;
				// otherwise the mail goes out without EXTRA_STREAM.
				if (file.exists()) {
					intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
				}
			}
			intent = Intent.createChooser(intent, "Choose Email Client");
		}
		
		return intent;
	}

	@Override
	public int sendSmsByNumber(String phoneNumber) {
		return 0;
	}
	
	@Override
	public int sendSmsByContent(String content) {
		return 0;
	}
	
	@Override
	public int sendSmsByGroup(ArrayList<Integer> contactList) {
		return 0;
	}
	
	/**
	 * 直接拨打手机号码
	 * @param phoneNumber
	 */
	@Override
	public int dialSingleNumber(String phoneNumber) {
		if(phoneNumber != null){
			// ACTION_CALL places the call without showing the dialer, which needs the CALL_PHONE
			// permission; any failure, including a missing permission, is caught and printed
			// below.
			Intent intent=new Intent(Intent.ACTION_CALL,Uri.fromParts("tel", phoneNumber.toLowerCase(), null));  
			try {
				mContext.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Action codes passed to dealMultipleNumber; they pick both the final action and the dialog
	 * style, where dial-like codes use a single-choice list and SMS or mail use a multi-choice
	 * list.
	 */
	private static final int DEAL_CODE_SMS=2;
	private static final int DEAL_CODE_MAIL=3;
	private static final int DEAL_CODE_DIAL=1;
	private static final int DEAL_CODE_IPDIAL=4;
	private static final int DEAL_CODE_EDIT_BEFCALL=5;
	
	/**
	 * Works on the caller's list in place, so duplicates removed here are also gone from the
	 * contact's own list afterwards.
	 */
	public void dealMultipleNumber(final ArrayList<ContactField> list,final int dealcode){
		for(int i=0;i<list.size();i++){
			String number = list.get(i).m_Value;
			// Scans from the end toward i, so removing index j never shifts an entry not yet
			// checked; for values [a, b, a], i=0 removes index 2, leaving [a, b].
			for(int j = list.size() -1; j >i;j--){
				if(list.get(j).m_Value.equals(number)){
					list.remove(j);
				}
			}
		}
		if(list == null || list.isEmpty()){
			return;
		}
		// If deduplication left one entry, the action runs directly with no dialog, using the same
		// routing as a dialog pick.
		if(list.size() == 1){
			String number = list.get(0).m_Value;
			switch(dealcode){
    		case DEAL_CODE_DIAL:
    			dialSingleNumber(number);
    			break;
    		case DEAL_CODE_IPDIAL:
    			showIpDial(mContext, number);
    			break;
    		case DEAL_CODE_SMS:
    			sendSms(number,null);
    			break;
    		case DEAL_CODE_MAIL:
    			sendEmail(new String[]{number}, null, null, null, null);
    			break;
    		case DEAL_CODE_EDIT_BEFCALL:
    			editNumberBeforeCall(number);
    			break;
			}
			return;
		}
		int selectNum = list.size();
		final CharSequence[] items = new CharSequence[selectNum];
    	final boolean[] checkItems = new boolean[selectNum];
    	for(int i=0;i<selectNum;i++){
    		String phoneTag = "";
    		//邮件单独设置
    		if(dealcode != DEAL_CODE_MAIL){
    			phoneTag = NumberType.getNumberType(mContext, (list.get(i).m_Type));
    			if(phoneTag == null){
        			phoneTag =  NumberType.getNumberType(mContext, 7);
        		}
    			items[i] = phoneTag + " " + list.get(i).m_Value;
    		}else{
    			phoneTag = NumberType.getNumberType(mContext, (list.get(i).m_Type + 100));
    			if(phoneTag == null){
        			phoneTag =  NumberType.getNumberType(mContext, 7);
        		}
    			items[i] = phoneTag + " " + list.get(i).m_Value;
    		}
    		// Primary entries start checked in the multi-choice dialog, so confirming immediately
    		// sends to the primary numbers or addresses.
    		checkItems[i] = list.get(i).m_IsPrimary;
    	}
    	String title = null;
    	if(dealcode == DEAL_CODE_MAIL){
    		title = mContext.getString(R.string.multiple_number_selectEmail);
    	}else{
    		title = mContext.getString(R.string.multiple_number_selectNumber);
    	}
    	switch(dealcode){
		case DEAL_CODE_IPDIAL:
		case DEAL_CODE_DIAL:
		case DEAL_CODE_EDIT_BEFCALL:
			 new AlertDialog.Builder(mContext).setTitle(title)
			 .setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					 dialog.dismiss();
					 // which is the row index in items, and items was built in list order, so it
					 // indexes the deduplicated list directly.
					 String number = list.get(which).m_Value;
					 switch(dealcode){
			    		case DEAL_CODE_DIAL:
			    			dialSingleNumber(number);
			    			break;
			    		case DEAL_CODE_IPDIAL:
			    			showIpDial(mContext, number);
			    			break;
			    		case DEAL_CODE_EDIT_BEFCALL:
			    			editNumberBeforeCall(number);
			    			break;
					 }
				}
			}).show();
			 break;
		case DEAL_CODE_SMS:
		case DEAL_CODE_MAIL:
			 new AlertDialog.Builder(mContext).setTitle(title)
			 .setPositiveButton(mContext.getString(R.string.dialog_confirme), 
					 new DialogInterface.OnClickListener() {
				 @Override
				public void onClick(DialogInterface dialog, int which) {
					 // Counts checked rows first so the result array is sized exactly; confirming
					 // with nothing checked closes the dialog without sending.
					 int selCn = 0;
		    		 for(int i=0;i<checkItems.length;i++){
		    			 if(checkItems[i]){
		    				 selCn ++;
		    			 }
		    		 }
		    		 if(selCn == 0){
		    			 return;
		    		 }
		    		 String checkItemStr[] = new String[selCn];
		    		 int loc=0;
		    		 for(int i=0;i<checkItems.length;i++){
		    			 if(checkItems[i]){
		    				 checkItemStr[loc++] = list.get(i).m_Value;
		    			 }
					}
		    		 switch(dealcode){
			    		case DEAL_CODE_SMS:
			    			// Numbers are joined with a trailing semicolon, e.g. checked 1 and 2
			    			// give the recipient string 1;2; for the SMS URI.
			    			StringBuffer numberString = new StringBuffer();
			    			for(int i=0;i<checkItemStr.length;i++){
			    				numberString.append(checkItemStr[i]).append(";");
			    			}
			    			sendSms(numberString.toString(), "");
			    			break;
			    		case DEAL_CODE_MAIL:
			    			sendEmail(checkItemStr, null, null, null, null);
			    			break;
		    		 }
				}
			})
			 .setMultiChoiceItems(items, checkItems, new DialogInterface.OnMultiChoiceClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					// Keeps checkItems in step with the dialog's ticks, because the confirm
					// handler reads this array rather than the dialog state.
					checkItems[which] = isChecked;
				}
			})
			 .show();
			 break;
    	}
	}
	
	/**
	 * CallReceiver.suspend() is called before either path, so it runs even when the user later
	 * cancels the number picker.
	 */
	public int dial_contact(ContactInfo contact) {
		if (contact == null || (contact.m_PhoneList == null)
				|| contact.m_PhoneList.size() < 1) {
			return -1;
		}
		CallReceiver.suspend();
		int pNum = contact.m_PhoneList.size();
		if(pNum >1){
			dealMultipleNumber(contact.m_PhoneList,DEAL_CODE_DIAL);
		}else{
			String number = contact.m_PhoneList.get(0).m_Value;
			dialSingleNumber(number);
		}
		return 0;
	}
	
	/**
	 * String.valueOf turns a null name into the text null; the number is passed as null, so the
	 * composer opens with no recipient.
	 */
	public void callSendContact(String displayName, String telNo) {
		 String content = (new StringBuilder(String.valueOf(displayName)))
				 .append("\nTel:").append(telNo).toString();
		 sendSms(null, content);
	}
	
	/**
	 * Builds a text card such as Ann, a newline, Tel:1;2 for name Ann and phones 1 and 2. When
	 * sendDirect is true it opens the composer and returns null; otherwise it returns the intent
	 * without starting it.
	 */
	public Intent callSendContact(ContactInfo conInfo, boolean sendDirect) {
		StringBuffer content = new StringBuffer();
		if(conInfo.m_Name != null)
			content.append(conInfo.m_Name.m_Value);
		if(conInfo.m_PhoneList != null && conInfo.m_PhoneList.size() > 0){
			content.append("\nTel:");
			for (ContactField item : conInfo.m_PhoneList) {
				if(item.m_Value != null){
					content.append((new StringBuilder(String.valueOf(item.m_Value)))
							.append(";").toString());
				}
			}
			// Drops the semicolon appended after the last value so the list does not end with a
			// separator.
			content.deleteCharAt(content.length()-1);
		}else{
			// Used only when the phone list is missing or empty; the single m_Number is written in
			// its place.
			if(conInfo.m_Number!=null && conInfo.m_Number.m_Value.length()>0){
				content.append("\nTel:");
				content.append(conInfo.m_Number.m_Value);
			}
		}
		if(conInfo.m_MailList != null && conInfo.m_MailList.size()>0){
			content.append("\nEmail:");
			for (ContactField item : conInfo.m_MailList) {
				if(item.m_Value != null){
					content.append((new StringBuilder(String.valueOf(item.m_Value)))
							.append(";").toString());
				}
			}
			content.deleteCharAt(content.length()-1);
		}
		if(conInfo.m_AddrList != null && conInfo.m_AddrList.size()>0){
			content.append("\nAddress:");
			for (ContactField item : conInfo.m_AddrList) {
				if(item.m_Value != null){
					content.append((new StringBuilder(String.valueOf(item.m_Value)))
							.append(";").toString());
				}
			}
			content.deleteCharAt(content.length()-1);
		}
		 if(sendDirect){
			 sendSms("", content.toString());
			 return null;
		 }else{
			 return getSendSmsIntent("", content.toString());
		 }
	}
	
	/**
	 * Same card format as the ContactInfo overload, but read from the ContactStruct that the app's
	 * contact logic returns for cid; if that lookup gives null, nothing is sent and null is
	 * returned.
	 */
	public Intent callSendContact(int cid,boolean sendDirect) {
		StringBuffer content = new StringBuffer();
		ContactStruct cStruct = GoContactApp.getInstances().GetContactLogic().getContactStruct(cid);
		if(cStruct != null){
			if(cStruct.mDisplayName != null)
				content.append(cStruct.mDisplayName);
			if(cStruct.phoneList != null && cStruct.phoneList.size() > 0){
				content.append("\nTel:");
				for (ContactStruct.PhoneData item : cStruct.phoneList) {
					content.append((new StringBuilder(String.valueOf(item.data)))
							.append(";").toString());
				}
				content.deleteCharAt(content.length()-1);
			}
			if(cStruct.contactmethodList != null && cStruct.contactmethodList.size() > 0){
				StringBuffer emailStr = new StringBuffer();
				StringBuffer postalStr = new StringBuffer();
				StringBuffer imStr = new StringBuffer();
				StringBuffer orgStr = new StringBuffer();
				// Kinds 1, 2, 3 and 8 go into separate buffers, and other kinds are skipped;
				// sections are then written in the order Mail, Postal, IM, Org, whatever order the
				// entries came in.
				for (ContactStruct.ContactMethod item : cStruct.contactmethodList) {
					switch(item.kind){
					case 1:
						emailStr.append((new StringBuilder(String.valueOf(item.data)))
								.append(";").toString());
						break;
					case 2:
						imStr.append((new StringBuilder(String.valueOf(item.data)))
								.append(";").toString());
						break;
					case 3:
						postalStr.append((new StringBuilder(String.valueOf(item.data)))
								.append(";").toString());
						break;
					case 8:
						orgStr.append((new StringBuilder(String.valueOf(item.data)))
								.append(";").toString());
						break;
					}
				}
				
				if(emailStr.length() > 0){
					content.append("\nMail:");
					emailStr.deleteCharAt(emailStr.length()-1);
					content.append(emailStr);
				}
				if(postalStr.length() > 0){
					content.append("\nPostal:");
					postalStr.deleteCharAt(postalStr.length()-1);
					content.append(postalStr);
				}
				if(imStr.length() > 0){
					content.append("\nIM:");
					imStr.deleteCharAt(imStr.length()-1);
					content.append(imStr);
				}
				if(orgStr.length() > 0){
					content.append("\nOrg:");
					orgStr.deleteCharAt(orgStr.length()-1);
					content.append(orgStr);
				}
			}
			 if(sendDirect){
				 sendSms("", content.toString());
				 return null;
			 }else{
				 return getSendSmsIntent("", content.toString());
			 }
		}
		return null;
	}
	
	/**
	 * With several phone numbers the user picks one first; otherwise the single m_Number is used,
	 * and a null m_Number does nothing. Always returns 0.
	 */
	public int editNumberBeforeCall_contact(ContactInfo contact) {
		if(contact.m_PhoneList != null && contact.m_PhoneList.size()>1){
			dealMultipleNumber(contact.m_PhoneList,DEAL_CODE_EDIT_BEFCALL);
		}else{
			if(contact.m_Number != null){
				String number = contact.m_Number.m_Value;
				editNumberBeforeCall(number);
			}
		}
		return 0;
	}
	
	/**
	 * Null or empty numbers open no dialog; an edited number shorter than one character is not
	 * dialled.
	 */
	public void editNumberBeforeCall(String telNo) {
		if(telNo != null && telNo.length() > 0){
			NumberInputDialog numberInput = new NumberInputDialog(mContext, telNo);
			numberInput.setOnDialerListener(new  NumberInputDialog.IDialerListener() {
				@Override
				public void onDialer(String number) {
					if(number.length() >= 1){
						CallReceiver.suspend();
						dialSingleNumber(number);
					}
				}
			});
			numberInput.show();
		}
	}
	
	// 清除未接来电通知
	public static void CleanMissedCallNotify(Context context) {
		// Gets the hidden ITelephony object by calling TelephonyManager's private getITelephony
		// through reflection, then calls cancelMissedCallsNotification on it by name.
		try {
			Class<TelephonyManager> c = TelephonyManager.class;
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method mthEndCall = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			mthEndCall.setAccessible(true);
			ITelephony iTelephony = (ITelephony) mthEndCall.invoke(
					mTelephonyMgr, (Object[]) null);
			ITelephony.class.getMethod("cancelMissedCallsNotification").invoke(iTelephony);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (VerifyError e) {

		}
	}

	// 挂断电话
	public static void endCall(Context context) {
		// Uses the same reflective route as CleanMissedCallNotify to reach ITelephony, then calls
		// its endCall; failures are printed or ignored.
		try {
			Class<TelephonyManager> c = TelephonyManager.class;
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			Method mthEndCall = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			mthEndCall.setAccessible(true);
			ITelephony iTelephony = (ITelephony) mthEndCall.invoke(
					mTelephonyMgr, (Object[]) null);
			ITelephony.class.getMethod("endCall").invoke(iTelephony);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (VerifyError e) {

		}
	}

	/**
	 * mIpExcept is a semicolon-separated list, and only exact string matches count, so +86123 and
	 * 123 are different entries.
	 */
	public static boolean isExceptNum(String pNum) {
		String numArray[] = ContactSettings.SettingStruct.mIpExcept.split(";");
		for (int i = 0; i < numArray.length; i++) {
			if (numArray[i].equals(pNum))
				return true;
		}
		return false;
	}

	/**
	 * Returns true only when AndroidDevice.isSimChinese is true, the number is not found by
	 * isSpecialNum, it does not begin with mIpNum, and after removing +86 it does not begin with
	 * any of the three stored prefixes.
	 */
	public static boolean needIPMenu(Context context, String strTel) {
		boolean flag = false;
		if (AndroidDevice.isSimChinese(context))
			if (isSpecialNum(strTel)) {
				flag = false;
			} else {
				String ipNum = ContactSettings.SettingStruct.mIpNum;
				if (ipNum != null && ipNum.length() > 0 && strTel.startsWith(ipNum))
					flag = false;
				else {
					// Every +86 is removed before comparing, so +86123 is checked as 123 against
					// the stored prefixes.
					String tmpNum = strTel.replace("+86", "");
					if (tmpNum.startsWith(ContactSettings.SettingStruct.mIpNumA) || tmpNum.startsWith(ContactSettings.SettingStruct.mIpNumB) || tmpNum.startsWith(ContactSettings.SettingStruct.mIpNumC))
						flag = false;
					else
						flag = true;
				}
			}
		return flag;
	}

	/**
	 * Prefers the province-and-city text, falls back to the area text, and returns null when the
	 * lookup fails or both are empty.
	 */
	public static String getNumLocation(String strNum) {
		StructNumLocation struct = NumLocationTool.GetInstance().getNumLocation(strNum);
		String strLocation = null;

		if (struct == null)
			strLocation = null;
		else {
			String str = struct.mArea;

			strLocation = struct.mPrvAndcity;
			if (strLocation == null || strLocation.length() <= 0) {
				if (str != null && str.length() > 0)
					strLocation = str;
				else
					strLocation = null;
			}
		}
		return strLocation;
	}

	/**
	 * A number counts as special whenever the special-number search returns any non-null string.
	 */
	public static boolean isSpecialNum(String strNum) {
		String tmp = NumLocationTool.GetInstance().SearchInSpecialPhoneNumber(strNum);
		return tmp != null;
	}

	/**
	 * Returns -1 for a missing or empty phone list; otherwise the single number, or the one the
	 * user picks, goes to the IP-prefix dialog.
	 */
	public int IPdial_contact(ContactInfo contact) {
		if (contact == null || (contact.m_PhoneList == null)
				|| (contact.m_PhoneList.size() < 1)) {
			return -1;
		}
		int pNum = contact.m_PhoneList.size();
		if(pNum >1){
			dealMultipleNumber(contact.m_PhoneList,DEAL_CODE_IPDIAL);
		}else{
			String number = contact.m_PhoneList.get(0).m_Value;
			showIpDial(mContext, number);
		}
		return 0;
	}
	
	/**
	 * Lists the three stored prefixes plus a fixed fourth entry that opens manual input. Choosing
	 * a stored prefix removes +86 from the number and dials prefix plus number, so prefix P with
	 * +86123 dials P123.
	 */
	public static void showIpDial(final Context context,final String number){
		final String ipnum[] = {ContactSettings.SettingStruct.mIpNumA, ContactSettings.SettingStruct.mIpNumB, ContactSettings.SettingStruct.mIpNumC, "手动输入"};
		new AlertDialog.Builder(context)
		.setTitle("请选择IP前缀号码")
		.setItems(ipnum, 
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					// Each prefix choice calls CallReceiver.suspend() right before dialing,
					// matching the other dialing paths in this class.
					CallReceiver.suspend();
					String phoneNum = number.replace("+86", "");
					// getInstances is used because this method is static, and it also rebinds the
					// shared instance to this dialog's context.
					CallAndSmsUtil.getInstances(context).dialSingleNumber(new StringBuilder(String.valueOf(ipnum[0])).append(phoneNum).toString());
					break;
				case 1:
					CallReceiver.suspend();
					phoneNum = number.replace("+86", "");
					CallAndSmsUtil.getInstances(context).dialSingleNumber(new StringBuilder(String.valueOf(ipnum[1])).append(phoneNum).toString());
					break;
				case 2:
					CallReceiver.suspend();
					phoneNum = number.replace("+86", "");
					CallAndSmsUtil.getInstances(context).dialSingleNumber(new StringBuilder(String.valueOf(ipnum[2])).append(phoneNum).toString());
					break;
				case 3:
					showIPInput(context, number);
					break;
				}			
			}
		}).setNegativeButton(android.R.string.cancel, null).create().show();
	}
	
	/**
	 * Prompts for a custom prefix from the ipnum_input layout. Empty input shows a toast and does
	 * not dial; otherwise the prefix is saved to the recent list and dialled in front of the
	 * number with +86 removed.
	 */
	private static void showIPInput(final Context context, final String number){
		LayoutInflater inflater = LayoutInflater.from(context);
		View edtView = inflater.inflate(R.layout.ipnum_input, null);
		final EditText edtText = (EditText)edtView.findViewById(R.id.edt_ip_input);
		new AlertDialog.Builder(context)
		.setTitle("请输入IP前缀号码")
		.setView(edtView)
		.setPositiveButton(android.R.string.ok,
		new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int whichButton) {
			   String ipNum = edtText.getText().toString();
			   if(ipNum == null || ipNum.length() <= 0){
				   Toast.makeText(context, "您的输入有误", Toast.LENGTH_SHORT).show();
			   } else {
				   // Saving happens before dialing, so the typed prefix becomes the first stored
				   // prefix the next time showIpDial opens.
				   saveIpNumSet(context, ipNum);
				   CallReceiver.suspend();
				   String phoneNum = number.replace("+86", "");
				   CallAndSmsUtil.getInstances(context).dialSingleNumber(new StringBuilder(String.valueOf(ipNum)).append(phoneNum).toString());
			   }
		   }
		}).setNegativeButton(android.R.string.cancel, null).create().show();
		// The keyboard is requested 500 ms later, after the dialog has been shown. The timer
		// is cancelled after one run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				AndroidDevice.showInputMethodForQuery(context, edtText);
				timer.cancel();
			}
		}, 500);
	}
	
	/**
	 * Keeps the three prefixes in most-recent-first order: with A=p1, B=p2, C=p3, saving p4 gives
	 * A=p4, B=p1, C=p2 and drops p3. A prefix already stored leaves the order unchanged.
	 */
	private static void saveIpNumSet(Context context,String newNum){
		if(newNum.equals(ContactSettings.SettingStruct.mIpNumA) || newNum.equals(ContactSettings.SettingStruct.mIpNumB) || newNum.equals(ContactSettings.SettingStruct.mIpNumC))
			return;

		ContactSettings.SettingStruct.mIpNumC = ContactSettings.SettingStruct.mIpNumB;
		ContactSettings.SettingStruct.mIpNumB = ContactSettings.SettingStruct.mIpNumA;
		ContactSettings.SettingStruct.mIpNumA = newNum;
		try {
			// Persists the rotated prefixes; an IOException is swallowed, so the change stays in
			// memory for this session.
			ContactSettings.getInstances(context).saveData();
		} catch (IOException e) {
		}
	}

	/**
	 * Null URLs are ignored, and any failure to start the viewer is swallowed.
	 */
	public static void linkWebSite(Context context, String url){
		if(url != null){
			Uri uri;
			if(url.toLowerCase().indexOf("http://") < 0 && url.toLowerCase().indexOf("https://") < 0){
				uri = Uri.parse("http://" + url);
			}else{
				uri = Uri.parse(url);
			}
	    	Intent intent=new Intent(Intent.ACTION_VIEW,uri);  
	    	try {
	    		context.startActivity(intent);
			} catch (Exception e) {}
		}
    }
}
