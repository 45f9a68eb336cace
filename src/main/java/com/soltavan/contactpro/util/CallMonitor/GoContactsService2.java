/*
 * Call-state watching service that each CallReceiver start request turns on. onStart registers the
 * call-state listener and records the broadcast action and number from the extras, and onDestroy
 * unregisters the listener. The listener maps TelephonyManager states to CallMonitor: idle goes to
 * onIdle and ringing to onIncomming. Off-hook goes to onOutGoing when the last recorded action was
 * a new outgoing call with a number, and to onConnected otherwise. The recorded fields persist
 * between starts, so an off-hook is judged by whatever the latest start delivered.
 */
package com.soltavan.contactpro.util.CallMonitor;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.soltavan.contactpro.util.JbLog;

public class GoContactsService2 extends Service{
	public final static String LOG_TAG = "CallMonitor";
	
	public static final String CallListnerService_ACTION ="com.soltavan.action.ACTION_WATCH_CALL_SERVICE";
	private TelephonyManager telephonyManager;
	private MyPhoneStateListener phoneListener;
	
	public static final int STATE_WATCHING=1,STATE_UNWATCH=2;		
	private int mWatchState=STATE_WATCHING;
	private String mOutgoingNumber=null,mPhoneState=null;
	
	public void onCreate() {
		super.onCreate();
		
		JbLog.i(LOG_TAG, "WatchCallState onCreate");
		
		// The manager and listener are created here because onStart and onDestroy use both.
		telephonyManager = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
		phoneListener = new MyPhoneStateListener(this);
		JbLog.i(LOG_TAG,"watchcallstate create");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		JbLog.i(LOG_TAG, "WatchCallState onStart");
		
		// The listener is registered again on every start; listen with the same listener updates
		// its event mask rather than adding a second registration.
		switchWatchState( STATE_WATCHING );
		if(intent != null) {
			// The extras are read only when the intent is non-null; otherwise the previous action
			// and number are kept.
			mPhoneState = intent.getStringExtra(CallReceiver.NANE_PHONE_STATE);
			mOutgoingNumber = intent.getStringExtra(CallReceiver.NANE_PHONE_NUMBER);
		}		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		switchWatchState( STATE_UNWATCH );
		super.onDestroy();
	}
	
	public int getWatchState(){
		return mWatchState;
	}
	
	private void switchWatchState(int watchState) {		
		JbLog.i(LOG_TAG, "WatchCallState switchWatchState watchState=" + watchState);
				
		mWatchState = watchState;
		// With no manager the state field still changes, but no listener is registered or removed.
		if (telephonyManager != null) {
			switch (watchState) {
			case STATE_WATCHING:
				telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
				break;
			case STATE_UNWATCH:			
				telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_NONE);
				break;

			default:
				break;
			}
		}
	}
		
	private class MyPhoneStateListener extends PhoneStateListener {		
		private Context mContext;
		/**
		 * The context is the service itself; it is handed to CallMonitor on every callback and
		 * becomes the monitor's current context.
		 */
		MyPhoneStateListener(Context aContext) {
			this.mContext = aContext;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			JbLog.i(LOG_TAG, "WatchCallState onCallStateChanged state = " + state);
			if( incomingNumber != null ){
				JbLog.i(LOG_TAG, "WatchCallState onCallStateChanged incomingNumber = " + incomingNumber);
			}
			CallMonitor monitor = CallMonitor.getInstance(mContext);
			if(monitor == null)
			{
				JbLog.i(LOG_TAG, "WatchCallState onCallStateChanged return");
				return ;
			}
			
			switch (state) 
			{
			case TelephonyManager.CALL_STATE_IDLE:
				monitor.onIdle();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				monitor.onIncomming( incomingNumber);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:			
				// Off-hook counts as outgoing only when the last start came from a
				// new-outgoing-call broadcast; an answered call whose last start carried the
				// phone-state action goes to onConnected.
				if( mOutgoingNumber != null && mPhoneState != null && mPhoneState.equals(Intent.ACTION_NEW_OUTGOING_CALL) ){					
					monitor.onOutGoing( mOutgoingNumber );
				}else {
					monitor.onConnected();	
				}				
			break;		
			}
			
			super.onCallStateChanged(state, incomingNumber);
		}
		
	}
}
