/*
 * Broadcast receiver for phone-state and new-outgoing-call broadcasts. When connect vibration is
 * enabled, phone-state changes start a logcat watcher thread on an idle-to-offhook transition and
 * stop it on idle. For outgoing calls it may re-dial with the IP prefix, or else divert the call
 * to the CallConfirm dialog. In most cases it then forwards the action and number to the
 * call-watching service. The static fields needBlock and addedIP carry state between broadcasts,
 * because each re-dial started here produces another outgoing-call broadcast.
 */
package com.soltavan.contactpro.util.CallMonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.Duration;
import com.soltavan.contactpro.util.JbLog;

public class CallReceiver extends BroadcastReceiver{
	public final static String LOG_TAG = "CallMonitor";
	public final static String NANE_PHONE_STATE = "PHONE_STATE";
	public final static String NANE_PHONE_NUMBER = "PHONE_NUMBER";
	
	/**
	 * When true, the next outgoing call shows the confirm dialog; CallConfirm clears it through
	 * suspend() just before re-dialing.
	 */
	private static boolean needBlock = true;
	/**
	 * Set when this receiver has just re-dialed with the IP prefix, so the resulting broadcast
	 * isn't prefixed again; the next pass clears it.
	 */
	private static boolean addedIP = false;
	
	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		// Settings are loaded here when needed, because the receiver can run before anything else
		// has initialised them.
		if( !ContactSettings.mInited ){
			ContactSettings.initVlue( aContext );
		}
		if(ContactSettings.SettingStruct.mIsConnectVib){
			if(aIntent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)){
				String state = aIntent.getStringExtra(TelephonyManager.EXTRA_STATE);	
				// The watcher starts only on the first OFFHOOK after idle or after no recorded
				// state, so a repeated OFFHOOK during one call doesn't start it again.
				if(LAST_STATE == null || TelephonyManager.EXTRA_STATE_IDLE.equals(LAST_STATE)){
					if(TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)){
						JbLog.i("Vibrate", "onReceive --> startLogcatWatch");
						startLogcatWatch(aContext);
					}
				}
				if(TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
					JbLog.i("Vibrate","onReceive --> stopWatch");
					stopLogcatWatch();
				}
				LAST_STATE = state; 
			}		
		}
		String action = aIntent.getAction();

		if (action == null || aContext == null){
			JbLog.i(LOG_TAG, "action is null");
			return;
		}
		// The ordered broadcast's result data holds the number as possibly rewritten by earlier
		// receivers; the intent extra is the fallback.
		String phoneNum = getResultData();
		if (phoneNum == null){
			phoneNum = aIntent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		}
		JbLog.i(LOG_TAG, "CallReceiver onReceive phoneNum=" + phoneNum);
		// IP dialing is considered only for outgoing-call broadcasts of non-special numbers, with
		// the setting on and when AndroidDevice.isSimChinese returns true.
		if( AndroidDevice.isSimChinese(aContext) && !CallAndSmsUtil.isSpecialNum(phoneNum) &&
			ContactSettings.SettingStruct.mNeedIPDial && action.equals(Intent.ACTION_NEW_OUTGOING_CALL) ){
			// After a re-dial this pass ends; confirmation and location for that call happen on
			// the broadcast of the re-dialed number.
			if( IPDial( aContext, phoneNum )){
				JbLog.i(LOG_TAG, "CallReceiver IPed");
				return;
			}
		}
		
		if(ContactSettings.SettingStruct.mNeedCallConfirm && action.equals(Intent.ACTION_NEW_OUTGOING_CALL) ){	
			if (needBlock) {
				callConfirm(aContext, phoneNum, action);
			}
			// The broadcast is aborted whether or not the dialog was shown, and needBlock is reset
			// so that a suspension covers only one call.
			abortBroadcast();
			needBlock = true;
		}

		JbLog.i(LOG_TAG, "CallReceiver needShowLocation step 1");

		JbLog.i(LOG_TAG, "CallReceiver needShowLocation step 2");		
		
		// Reached for every broadcast with an action that didn't return early, including
		// phone-state broadcasts, which carry no outgoing number.
		showLocation(aContext, phoneNum, action);
		return;
	}
	
	/**
	 * Returns true only when it has cancelled the original call and started ACTION_CALL with ipNum
	 * prepended; false leaves the call untouched.
	 */
	private boolean IPDial( Context aContext, String aPhoneNum ){
		if( aPhoneNum == null ){
			addedIP = false;
			return false;
		}
				
		String phoneNum = aPhoneNum.replace("+86", "");
		
		String ipNum = ContactSettings.SettingStruct.mIpNum;
		// No prefix is added when this is the broadcast of our own re-dial, when the number
		// already carries the prefix, or when it is an exception number; each case clears addedIP.
		if( addedIP || phoneNum.startsWith(ipNum) || CallAndSmsUtil.isExceptNum( phoneNum ) ){
			addedIP = false;
		}else{			
			// Numbers starting with any of these three prefixes are dialed unchanged.
			if( phoneNum.startsWith("17951") ){
				addedIP = false;
		    }else if( phoneNum.startsWith("12593") ){
				addedIP = false;
			}else if( phoneNum.startsWith("17909") ){
				addedIP = false;
		    }else
		    {
				// prefix the IP number only when the number lies outside the local area
				String areaLocal = CallAndSmsUtil.getNumLocation(ContactSettings.SettingStruct.mAreaCode);
				String numLocal = CallAndSmsUtil.getNumLocation( phoneNum );
				// If either location is unknown, no decision is made and the call goes ahead
				// unprefixed, with addedIP left as it was.
				if( areaLocal == null || numLocal == null )return false;
				
				// Example: the area code resolves to location "A" and the number to "B"; they
				// differ, so the call is re-dialed as ipNum + number.
				if( !areaLocal.equals(numLocal)){
					// Clearing the result data and aborting keep the original call from being
					// placed.
					setResultData(null);
					abortBroadcast();
					addedIP = true;
					phoneNum = ipNum + phoneNum; 
					Uri dialUri = Uri.parse("tel:"+phoneNum);	
					Intent pstnReceiverIntent = new Intent(Intent.ACTION_CALL, dialUri);
					// NEW_TASK is required to start an activity from a receiver's context.
					pstnReceiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					aContext.startActivity(pstnReceiverIntent);
					return true;
				}
		    }
		}
		return false;
	}
	
	private void startMonitorCall(Context aContext, Intent watchIntent){
		// Duration brackets startService only to log how long the start request took.
		Duration.setStart();
		aContext.startService(watchIntent);
		Duration.setEnd();
		JbLog.i(LOG_TAG, "CallReceiver service start duration = " + Duration.getDuration());
	}
	
	private void  callConfirm(Context context, String number, String action){
		// A null result cancels the original outgoing call; the dialog re-dials if the user
		// confirms.
		setResultData(null);
		
		Intent  dialogintent  = new Intent(context, CallConfirm.class);
		dialogintent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		dialogintent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		dialogintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogintent.putExtra("number", number);
				
		context.startActivity(dialogintent);
	}
	
	private void showLocation(Context context, String number, String action ){
		// A null number is only logged; the service is still started with it.
		if( number == null ){
			JbLog.i(LOG_TAG, "WatchCallState showLocation phoneNumber == null");
		}	
		Intent watchIntent = new Intent(GoContactsService2.CallListnerService_ACTION);
		watchIntent.setPackage(context.getPackageName());
		watchIntent.putExtra(NANE_PHONE_STATE, action);
		watchIntent.putExtra(NANE_PHONE_NUMBER, number);
						
		startMonitorCall( context, watchIntent );
	}
	
	public static void startCallConfirm(){
		needBlock = true;
	}
	
	public static void suspend(){
		needBlock = false;
	}
	
	private static LogcatWatchThread logCat = null;
	private static String LAST_STATE =null;
	
	private void startLogcatWatch(Context context){
		// stopLogcatWatch drops the reference, so the next watch after idle creates a fresh
		// thread.
		if(logCat ==null){
			logCat = new LogcatWatchThread(context);
		}	
		logCat.start();
	}
	
	private void stopLogcatWatch(){
		if(logCat != null){
			// Errors from interrupt are swallowed, and the reference is dropped either way.
			try{logCat.interrupt();}catch(Throwable t){}
			logCat = null;
		}
	}
}
