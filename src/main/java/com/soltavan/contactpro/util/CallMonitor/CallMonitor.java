/*
 * Process-wide singleton that turns call-state callbacks into commands for the popup-window
 * service: event 1 with the number's location text shows the panel, and event 2 hides it. Outgoing
 * and incoming calls show the panel and start a timer of 10 s or 15 s whose timeout hides it. An
 * incoming call also hides the panel when it connects, and idle always hides it. mIsCalling
 * records that a call was seen, so only the idle that follows a call triggers the optional hang-up
 * vibration.
 */
package com.soltavan.contactpro.util.CallMonitor;

import android.content.Context;
import android.content.Intent;

import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.GoTimer.GoTimer;
import com.soltavan.contactpro.util.GoTimer.ITimerHandler;
import com.soltavan.contactpro.util.JbLog;

public class CallMonitor implements ITimerHandler {

	public final static String LOG_TAG = "CallMonitor";
	private final static int CONSTANT_DISPLAY_TIME = 10000;
	private final static int CONSTANT_MAX_DISPLAY_TIME = 15000;
	/**
	 * Static and replaced on every getInstance call, so the latest caller's context is used by all
	 * later service starts and settings lookups.
	 */
	private static Context mContext;
	private static CallMonitor mInstance;

	private boolean mIsIncomming;
	private GoTimer mTimer;
	private boolean mIsCalling;

	/**
	 * hidePanel and showPanel dereference mContext, so getInstance has to be called before any
	 * event method.
	 */
	public static CallMonitor getInstance(Context aContext) {
		JbLog.i( LOG_TAG, "CallMonitor getInstance");
		if (mInstance == null) {
			mInstance = new CallMonitor();
		}
		mContext = aContext;
		return mInstance;
	}

	public void onOutGoing(String aNum) {
		JbLog.i(LOG_TAG, " CallMonitor onOutGoing = " + aNum);
		mIsIncomming = false;
		showPanel(aNum);
		startTimer(CONSTANT_DISPLAY_TIME);
		mIsCalling = true;

	}

	public void onIncomming(String aNum) {
		JbLog.i(LOG_TAG, " CallMonitor onIncomming = " + aNum);
		mIsIncomming = true;
		showPanel(aNum);
		startTimer(CONSTANT_MAX_DISPLAY_TIME);
		mIsCalling = true;
	}

	public void onConnected() {
		// Outgoing panels stay up after connecting, until the timer or idle hides them; only
		// incoming ones are hidden on answer.
		if (mIsIncomming) {
			hidePanel();
		}
		JbLog.i(LOG_TAG, " CallMonitor onConnected");
	}

	public void onIdle() {
		JbLog.i(LOG_TAG, " CallMonitor onIdle");
		hidePanel();
		if( mIsCalling == true ){
			doHandleHangupVibrate();	
		}
		mIsCalling = false;
	}

	private void hidePanel() {
		Intent lIntent = new Intent("com.soltavan.action.ACTION_POPWIN_SERVICE");
		lIntent.setPackage(mContext.getPackageName());
		
		lIntent.putExtra("event", 2);
		
		mContext.startService(lIntent);
	}

	private void showPanel(String aNum) {	
		// Nothing is shown for an empty number or when no location text is found, but the callers
		// still start the timer.
		if( aNum == null || aNum.length() < 1 )return;
		String lLocation = CallAndSmsUtil.getNumLocation(aNum);

		if( lLocation == null || lLocation.length()==0 )return;
		// Carriage returns are removed from the location text before it is sent to the service.
		lLocation = lLocation.replace("\r", "");
		
		JbLog.i(LOG_TAG, lLocation);
		
		Intent lIntent = new Intent("com.soltavan.action.ACTION_POPWIN_SERVICE");		
		lIntent.setPackage(mContext.getPackageName());
		
		lIntent.putExtra("event", 1);// 1 is call event
		lIntent.putExtra("num", lLocation);
		mContext.startService(lIntent);
		
	}
	
	private void doHandleHangupVibrate(){
		JbLog.i(LOG_TAG, " CallMonitor doHandleHangupVibrate");
		if( mContext != null ){
			boolean isVib = ContactSettings.getInstances(mContext).getIsVibHangup();
			if( isVib ){
				long interval = ContactSettings.getInstances(mContext).getCallVibStrength();
				// The strength setting is narrowed to int before it is passed to the vibrate
				// helper.
				AndroidDevice.vibrate(mContext, (int)interval);
			}
		}
	}

	private void startTimer(int aTime) {		
		// The timer is created once with this monitor as its handler, so onTimeOut below runs
		// whenever it fires.
		if ( mTimer == null) {
			mTimer = new GoTimer( this );
		}
		mTimer.startTimer(aTime);
	}
	
	
	@Override
	public void onTimeOut(int aTimerId) {
		hidePanel();
	}

}
