/*
 * Exports every contact to a timestamped .vcf file on external storage. onCreate checks that the
 * storage root is a readable directory, builds the target path, and startExportVCard loads the
 * contact list and asks for confirmation. Confirming creates an ExportThread and shows the
 * progress dialog; onCreateDialog builds that dialog and starts the thread. The thread writes one
 * vCard per contact while holding the contact list read lock, advancing the progress bar and
 * mExportSum. When it ends it dismisses the dialog and finishes the activity, and finish returns
 * mExportSum as the result code. Cancelling the dialog, dismissing it or stopping the activity all
 * set the thread's cancel flag.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardComposer;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class ExportVCardActivity extends Activity  {
	private static final String TAG = "ExportVCardActivity";
	private ProgressDialog mProgressDialog = null;
	private String mExportingFileName = null;
	private ExportThread mExportThread = null;
	private String mTargetFileName = null;
	private CancelListener mCancelListener = new CancelListener();
	private ArrayList<ContactInfo> mContactList = null;
	private AlertDialog mConfirmDialog = null;
	
	/**
	 * Incremented on the export thread for each contact written and returned by finish through
	 * setResult.
	 */
	private int mExportSum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	File rootDir = Environment.getExternalStorageDirectory();
    	// If the storage root is missing or unreadable, an alert is shown instead, and its OK
    	// button or cancel finishes the activity.
    	if(rootDir.exists() && rootDir.isDirectory() && rootDir.canRead()){
    		mTargetFileName = getAppropriatePath();    	
    		startExportVCard();
    	}else{
    		new AlertDialog.Builder(this)
            .setTitle(R.string.export_to_sdcard)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(R.string.fail_reason_not_found_sdCard)
            .setOnCancelListener(mCancelListener)
            .setPositiveButton(android.R.string.ok, mCancelListener)
            .create()
            .show();    		
    	}
		// This static reference is cleared again in both onDestroy and finish.
		GoContactApp.sExportVCardActivity = this;
	}

	
	@Override
	protected void onDestroy() {
		GoContactApp.sExportVCardActivity = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void startExportVCard(){
	    
        mContactList = GoContactApp.getInstances().GetContactLogic().getContactList();
    	// A null or empty contact list shows a failure alert instead of the confirmation dialog.
    	if(mContactList != null && mContactList.size() >= 1){
    		try{
    			showDialog(R.id.dialog_export_confirmation);   
    		}catch(Exception e){
    			e.printStackTrace();
    		}
        }else{
            // Export failure. Throw an AlertDialog describing the reason.
            new AlertDialog.Builder(this)
                .setTitle(R.string.export_to_sdcard)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.fail_reason_sys_hasno_contacts)
                .setOnCancelListener(mCancelListener)
                .setPositiveButton(android.R.string.ok, mCancelListener)
                .create()
                .show();
        }  	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		    case R.id.dialog_export_confirmation: {
		    	// Built once and cached; the message uses mTargetFileName, which onCreate sets
		    	// before startExportVCard runs.
		    	if(mConfirmDialog == null){
					mConfirmDialog = new AlertDialog.Builder(this)
					        .setTitle(R.string.confirm_export_title)
					        .setMessage(getString(R.string.confirm_export_message, mTargetFileName))
					        .setPositiveButton(android.R.string.ok, new ExportConfirmationListener(mTargetFileName))
					        .setNegativeButton(android.R.string.cancel, mCancelListener)
					        .setOnCancelListener(mCancelListener)
					        .create();	    		
		    	}
		    	return mConfirmDialog;	    	
		    }
		    case R.id.dialog_exporting_vcard: {
		        // The progress dialog is built only after a confirmation has created the thread;
		        // otherwise the id falls through to the superclass.
		        if (mExportThread != null) {
		            if (mProgressDialog == null) {
		                String title = getString(R.string.exporting_contact_list_title);
		                String fileNameItem = mExportingFileName;
		                String message = getString(R.string.exporting_contact_list_message, fileNameItem);
		                mProgressDialog = new ProgressDialog(this);

		                mProgressDialog.setTitle(title);
		                mProgressDialog.setMessage(message);
		                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		                // The thread is both the cancel and the dismiss listener, so either event
		                // stops its loop.
		                mProgressDialog.setOnCancelListener(mExportThread);

		                mProgressDialog.setOnDismissListener(mExportThread);

		                // mProgressDialog is assigned before the thread starts, so run finds it
		                // set.
		                mExportThread.start();
		            }
		            return mProgressDialog;
		        }
		            // Fall through.
		    	}
		    }
		
		return super.onCreateDialog(id);
	}
	
    private class ExportConfirmationListener implements DialogInterface.OnClickListener {
        final private String mFileName;

        public ExportConfirmationListener(String fileName) {
            mFileName = fileName;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
            	// The constructor stores the file name in mExportingFileName, which the progress
            	// dialog message shows.
            	mExportThread = new ExportThread(mFileName);
            	try{
            		showDialog(R.id.dialog_exporting_vcard);
            	}catch (IllegalArgumentException e){
            		e.printStackTrace();
            	}
            }
        }
    }
    
    /**
     * Every cancel route, by button or by back press, simply ends the activity.
     */
    private class CancelListener implements DialogInterface.OnClickListener ,DialogInterface.OnCancelListener{
        public void onClick(DialogInterface dialog, int whichButton) {
        	finish();
        }

        public void onCancel(DialogInterface dialog) {
        	finish();
        }        
    }
    
    /**
     * Builds the path as the storage root, then "/contact_", then year_month_day_hour_minute with
     * no zero padding, then ".vcf". Calendar.MONTH starts at 0, hence the +1. Two exports in the
     * same minute get the same name, and FileOutputStream replaces the earlier file.
     */
    public String getAppropriatePath(){
    	String exportFileStr = Environment.getExternalStorageDirectory().toString();
    	String name = "contact_";
    	String suffix = ".vcf";
    	
    	Calendar c = Calendar.getInstance();
    	int mYear = c.get(Calendar.YEAR); // 获取当前年份
    	int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
    	int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
    	int mHour = c.get(Calendar.HOUR_OF_DAY); //当前24小时时
    	int mMinute = c.get(Calendar.MINUTE); // 当前分钟
    	String Time = new StringBuilder()
	    			.append(mYear).append("_")
	    			.append(mMonth).append("_")
	    			.append(mDay).append("_")
	    			.append(mHour).append("_") 
	    			.append(mMinute)
	    			.toString();
    	exportFileStr = new StringBuilder().append(exportFileStr).append("/").append(name).append(Time).append(suffix).toString();
    	return exportFileStr;
    }
    
    @Override
    public void finish() {
    	// Only raises the cancel flag; the thread stops when it next checks the flag between
    	// contacts.
    	if(mExportThread != null){
    		mExportThread.cancel();
    	}

    	// 回传导出的数量
    	setResult(mExportSum);
    	
    	GoContactApp.sExportVCardActivity = null;
    	super.finish();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();    	
    	// Leaving the foreground during an export finishes the activity, which in turn cancels the
    	// thread.
    	if(mExportThread != null && mExportThread.isAlive()){
    		finish();
    	}
    }


    private class ExportThread extends Thread implements DialogInterface.OnCancelListener,
            DialogInterface.OnDismissListener {
        /**
         * A dim-screen wake lock held from the start of run until its finally block.
         */
        private PowerManager.WakeLock mWakeLock;
        /**
         * Volatile because it is set from the UI thread through the dialog callbacks and read by
         * the export loop.
         */
        private volatile boolean mCancel = false;

        public ExportThread(String fileName) {
            super();
            setName("ExportThread");
            mExportingFileName = fileName;

            final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, TAG);
        }

        @Override
        public void run() {
            // Orientation is pinned for the whole export and set back to sensor-driven in the
            // outer finally.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            boolean shouldCallFinish = true;
            mWakeLock.acquire();

            // The maximum is the full list size, but contacts whose struct is null are skipped
            // without a step, so the bar can stop short of it.
            mProgressDialog.setMax(mContactList.size());
            mProgressDialog.setProgress(0);
            try {
                // The contact list lock is held while writing and released in finally.
                GoContactApp.getInstances().GetContactLogic().readContactListLock(true);
                OutputStreamWriter osw = null;
                try {
                    try {
                        osw = new OutputStreamWriter
                            (new FileOutputStream(mTargetFileName), "UTF-8");
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    // If the file cannot be opened, the thread returns; the outer finally still
                    // releases the lock and wake lock, dismisses the dialog and finishes.
                    if (osw == null) {
                        return;
                    }
                    VCardComposer composer = new VCardComposer();
                    for (ContactInfo contactInfo : mContactList) {
                        // The flag is checked once per contact, so a cancel takes effect only
                        // after the contact being written is done.
                        if (mCancel) {
                            break;
                        }
						ContactStruct ct = GoContactApp.getInstances()
								.GetContactLogic()
								.getContactStruct(contactInfo.m_Contactid);
						if (ct != null) {
							String vcardString = null;
							try {
								// A composer failure skips the contact entirely: no newline is
								// written, no progress step is made and nothing is counted.
								vcardString = composer.createVCard(ct, 2);
							} catch (VCardException vce) {
								JbLog.e(TAG, vce.toString());
								vce.printStackTrace();
								continue;
							}
							if (vcardString != null){
								osw.write(vcardString);
							}
							// The separator and the count are still written when createVCard
							// returns null.
							osw.write("\n");							
							mProgressDialog.incrementProgressBy(1);
							mExportSum++;

							// Yields between contacts so that other threads get time during a long
							// export.
							yield();
							JbLog.e(TAG,"mExportSum: " + mExportSum);
						}
                    }
                    osw.close();
                } catch (IOException e) {
                    JbLog.e(TAG, e.toString());
                    e.printStackTrace();
                } finally {
                    if (osw != null) {
                        try {
                            osw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } finally {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                GoContactApp.getInstances().GetContactLogic().readContactListLock(false);
                mWakeLock.release();
                try {
                	mProgressDialog.dismiss();
                } catch (Exception e) {
                	e.printStackTrace();
                }
                // Ends the activity, which returns mExportSum, unless it is already finishing.
                if (shouldCallFinish && !ExportVCardActivity.this.isFinishing()) {
                    finish();
                }
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mCancel = true;
        }

        @Override
        public void finalize() {
            // Releases the wake lock if it is still held when the thread object is collected.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }

        public void cancel() {
            mCancel = true;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            cancel();
        }
    }	
	
}
