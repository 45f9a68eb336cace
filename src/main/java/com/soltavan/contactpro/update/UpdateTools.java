/*
 * Runs a version check on a worker thread and reports the outcome to an IUpdateToolsHandle
 * observer through a Handler. CheckVersion can show a cancelable progress dialog, then starts a
 * thread that calls VersionUpdate.CheckVerson. The thread posts OK or FAILED with the thread
 * itself as the message obj. The handler ignores any message whose obj is not the current
 * mCheckThread, so results from a cancelled or replaced check are dropped. Cancelling the dialog,
 * or calling Cancel, clears the thread reference; that is how stale results are recognised.
 */
package com.soltavan.contactpro.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.interfaces.IUpdateToolsHandle;
import com.soltavan.contactpro.util.Util;

public class UpdateTools implements DialogInterface.OnCancelListener{
	/**
	 * Result codes passed to OnUpdateCheckResult; OK and FAILED also travel as Message.what.
	 */
	public static final int UPDATE_EVENT_OK = 0;
	public static final int UPDATE_EVENT_CANCEL = 1;
	public static final int UPDATE_EVENT_FAILED = 2;
	
	private Context mContext = null;
	private ProgressDialog mProDlg = null;
	private Thread mCheckThread = null;
	private IUpdateToolsHandle mObserver = null;
	public boolean mIsOnBackgroud = false;
	
	public boolean mIsChecking = false;
	
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		 	// A released thread still posts its result when it finishes, and that message is
		 	// discarded here. mIsChecking is cleared only when no newer check has started since.
		 	if(msg.obj != mCheckThread){
		 		if(mCheckThread == null){
		 			mIsChecking = false;
		 		}
		 		return;
		 	}
		 	if(mProDlg != null){
		 		mProDlg.dismiss();
		 	}	 		
		 	Release();
		 	if (mObserver != null) {
		 		mObserver.OnUpdateCheckResult(msg.what);
		 		// The observer is dropped after one callback, so each check reports at most once.
		 		mObserver = null;
		 	}
		 	mIsChecking = false;
		}
	};
	
	public int CheckVersion(Context aContext, IUpdateToolsHandle aObserver, boolean aIsBackgroud){
		// Only a foreground check creates mProDlg, so this guard rejects a second call only while
		// a foreground dialog exists; background checks are not blocked.
		if(mProDlg != null){
			return -1;
		}
		mContext = aContext;
		mObserver = aObserver;
		mIsOnBackgroud = aIsBackgroud;
		if(!aIsBackgroud){ //foreground
			mProDlg = new ProgressDialog(aContext);
			mProDlg.setTitle(R.string.check_update);
			String strMsg = mContext.getResources().getString(R.string.check_update);
			mProDlg.setMessage(strMsg);
			mProDlg.setCancelable(true);
			mProDlg.setOnCancelListener(this);
			mProDlg.show();
		}
		mCheckThread = new Thread(){
			public void run() {
				Message msg;
				
				if(!Util.isNetAvailable(mContext)){		
					// this is the Thread object, which the handler compares with mCheckThread.
					msg = mHandler.obtainMessage(UpdateTools.UPDATE_EVENT_FAILED, this);
					mHandler.sendMessage(msg);
					return;
				}
				
				if(VersionUpdate.CheckVerson(mContext) == VersionUpdate.CHECKVERSION_SUCCEED){
					msg = mHandler.obtainMessage(UpdateTools.UPDATE_EVENT_OK, this);
				}else {
					msg = mHandler.obtainMessage(UpdateTools.UPDATE_EVENT_FAILED, this);	
				}
				mHandler.sendMessage(msg);
			};
		};
		mIsChecking = true;
		mCheckThread.start();
		return 0;
	}
	
	//取消对话框
	@Override
	public void onCancel(DialogInterface dialog) {
		// After this, the worker's later message no longer matches mCheckThread and is dropped, so
		// the observer hears only CANCEL.
		if(dialog == mProDlg){
			Release();
			if(mObserver != null){
				mObserver.OnUpdateCheckResult(UPDATE_EVENT_CANCEL);
				mObserver = null;
			}	
		}
	}
	
	public void Cancel(){
		if(mProDlg != null){
			mProDlg.dismiss();
			mProDlg = null;
		}
		
		Release();
		mObserver = null;
	}
	
	/**
	 * Clearing the thread reference does not stop the thread; it only makes the handler ignore
	 * that thread's result.
	 */
	private void Release(){
		mProDlg = null; //释放进度对话框
		mCheckThread = null; //释放线程
	}
}
