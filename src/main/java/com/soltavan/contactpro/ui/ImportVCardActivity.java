/*
 * Imports contacts from the SIM card or from .vcf files on external storage, optionally tagging
 * each imported contact with a chosen account. onCreate reads the source from the "import_source"
 * intent extra and may first show an account chooser. For SIM it starts an import thread; for
 * storage it runs a scan thread, shows a multi-select list of the files found, then starts an
 * import thread for the checked files. Each worker thread is started from onCreateDialog when its
 * progress dialog is created, and posts follow-up dialogs through a Handler. A worker stops when
 * its volatile mCanceled flag is set by a dialog listener or by finish(). mImportSum counts
 * contacts added across the whole run and becomes the activity result.
 */
package com.soltavan.contactpro.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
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
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.AccountInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.ui.widget.MyProgressDialog;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.VDataBuilder;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.VNode;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardException;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public class ImportVCardActivity extends Activity {
	private static final String TAG = "ImportVCardActivity";
	private static final int IMPORT_FROM_SIM = 0;
	private static final int IMPORT_FROM_SDCARD = 1;
	private static final int IMPORT_FROM_GMAIL = 2;

	/**
	 * Set in onCreate and read by ImportingThread.run and by the account dialog's OK button to
	 * choose which import path runs.
	 */
	private int mImportSource = IMPORT_FROM_SDCARD;

	/**
	 * Filled by the scan thread and read on the UI thread to build the selection list; list
	 * positions double as the dialog item indexes. It is set to null when a scan is cancelled.
	 */
	private List<VCardFile> mAllVCardFileList = new Vector<VCardFile>();

	private VCardScanThread mVCardScanThread = null;
	private MyProgressDialog mPrDlgForScanVCard;

	private ImportingThread mVCardImportingThread = null;
	private MyProgressDialog mPgDlgForImporting;

	private CancelListener mCancelListener = new CancelListener();

	/**
	 * Set true on the UI thread before an import thread is created, and false at the end of that
	 * thread's run().
	 */
	private boolean mIsImporting = false;
	
	/**
	 * Cumulative across the SIM loop and every selected file, never reset per file; finish()
	 * passes it to setResult.
	 */
	private int mImportSum = 0;
	
	/**
	 * Both markers are matched with contains(), so any line holding the text anywhere counts, not
	 * only a line equal to it.
	 */
	private static final String MARK_BEGIN = "BEGIN:VCARD";
	private static final String MARK_END = "END:VCARD";

	private Handler mHandler = new Handler();
	
	/**
	 * mHandler is created when the activity object is constructed on the main thread, so runnables
	 * posted here from worker threads run on the UI thread. A null handler only logs and drops the
	 * runnable.
	 */
	private void runOnUIThread(Runnable runnable) {
		if (mHandler == null) {
			JbLog.w(TAG, "Handler object is null. No dialog is shown.");
		} else {
			mHandler.post(runnable);
		}
	}
	
	/**
	 * Both stay null to mean the phone itself (no account); the account chooser fills them and
	 * every imported contact's AccountInfo copies them.
	 */
	private String mAccount_Name = null;
    private String mAccount_Type = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JbLog.i(TAG, "onCreate");
		// The caller must supply this extra, because the equals() calls below are made on it
		// directly.
		final String import_source = getIntent().getStringExtra("import_source");
		
		if(mIsImporting)
		{
			finish();
		}
		
		//首先检查是否有google账户
		int count = getGoogleAccountNum();		
		// When at least one matching account exists, the account chooser runs first and its OK
		// button starts the import; otherwise the import starts at once with mAccount_Name and
		// mAccount_Type left null.
		if (import_source.equals("import_from_sim")) {
			mImportSource = IMPORT_FROM_SIM;
			TelephonyManager tm = (TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
			int simState = tm.getSimState();
			// Any SIM state other than absent or ready, such as a PIN-locked card, gets the
			// unknown-state alert. Both alerts end the activity on OK or cancel through
			// mCancelListener.
			if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_READY) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.import_from_sim)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.fail_reason_sim_state_unknown)
				.setOnCancelListener(mCancelListener)
				.setPositiveButton(android.R.string.ok, mCancelListener)
				.create().show();
			} else if (simState == TelephonyManager.SIM_STATE_ABSENT) {
				new AlertDialog.Builder(this)
				.setTitle(R.string.import_from_sim)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.fail_reason_sim_state_absent)
				.setOnCancelListener(mCancelListener)
				.setPositiveButton(android.R.string.ok, mCancelListener)
				.create().show();
			} else if (simState == TelephonyManager.SIM_STATE_READY) {
				if(count>0)
				{
					showDialog(R.id.dialog_choose_account);					
				}
				else
					importFromSIM();				
			}		
		} else if (import_source.equals("import_from_sdcard")){
			mImportSource = IMPORT_FROM_SDCARD;
			if(count>0)
			{
				showDialog(R.id.dialog_choose_account);				
			}
			else
				doScanVCard();
		} else if (import_source.equals("import_from_gmail")) {
			mImportSource = IMPORT_FROM_GMAIL;
		} else {
			finish();
		}		
		GoContactApp.sImportVCardActivity = this;
	}
	
	@Override
	protected void onDestroy() {		
		GoContactApp.sImportVCardActivity = null;
		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Posting keeps the work on the UI thread even when called from a dialog click. The thread is
	 * only created here; onCreateDialog for dialog_importing_sim starts it after
	 * mPgDlgForImporting exists, which run() relies on.
	 */
	private void importFromSIM() {
		runOnUIThread(new Runnable () {
			public void run() {
				mIsImporting = true;				
				mVCardImportingThread = new ImportingThread();
				mVCardImportingThread.setName("VCardImportingThread");
				showDialog(R.id.dialog_importing_sim);
			}
		});
		
	}
	
	/**
	 * Back on a progress dialog ends the activity, and finish() sets the workers' cancel flags.
	 * onKey fires for both key down and key up, and the isFinishing() check keeps the second event
	 * from finishing twice. Returning false lets the dialog still handle the key itself.
	 */
	private DialogInterface.OnKeyListener mOnKeyListenernew = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){
			switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                {
					JbLog.i(TAG, "tip back");
					if(!isFinishing())
						finish();
                }
            }
            }
            return false;
		}
	};
	
	/**
	 * The storage root must exist, be a directory and be readable. Otherwise the not-found alert
	 * is shown, and it finishes the activity when closed.
	 */
	private void doScanVCard() {
		final File file = Environment.getExternalStorageDirectory();
		if (file.exists() && file.isDirectory() && file.canRead()) {
			mVCardScanThread = new VCardScanThread(file);
			mVCardScanThread.setName("VCardScanThread");
			showDialog(R.id.dialog_searching_vcard);
		} else {
			showDialog(R.id.dialog_sdcard_not_found);
		}
	}
	
	/**
	 * vcardFiles is the user's checked selection, in list order.
	 */
	private void importMulVCardFromSD(final List<VCardFile> vcardFiles){
		runOnUIThread(new Runnable () {
			public void run() {
				mIsImporting = true;
				mVCardImportingThread = new ImportingThread(vcardFiles);
				mVCardImportingThread.setName("VCardImportingThread");
				showDialog(R.id.dialog_reading_vcard);
			}
		});
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Two of the cases start a worker thread while building its dialog. Activity caches a
		// created dialog per id, so these bodies normally run once per id.
		switch (id) {
			case R.id.dialog_importing_sim: {
				// Without a prepared thread no dialog is built, so start() below is never reached
				// on null.
				if (mVCardImportingThread == null) {
					return null;
				}
				// One MyProgressDialog instance serves both the SIM and the vCard import variants.
				if (mPgDlgForImporting == null) {
					mPgDlgForImporting = new MyProgressDialog(this);
				}
				final String title = getString(R.string.reading_sim_title);
				final String message = getString(R.string.reading_sim_message);
				mPgDlgForImporting.setTitle(title);
				mPgDlgForImporting.setMessage(message);
				mPgDlgForImporting.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPgDlgForImporting.setOnCancelListener(mVCardImportingThread);
				mPgDlgForImporting.setOnKeyListener(mOnKeyListenernew);
				// The bar stays indeterminate with max 0 until run() knows how many contacts there
				// are and switches it to determinate.
				mPgDlgForImporting.setIndeterminate(true);
				mPgDlgForImporting.setMax(0);
				// The listeners are attached before start(), so a cancel during the run reaches
				// the thread's flag.
				mVCardImportingThread.start();
				return mPgDlgForImporting;				
			}
			case R.id.dialog_searching_vcard: {
				if (mVCardScanThread == null) {
					return null;
				}
				// Built and started only once. The scan thread sets this field back to null when
				// it ends.
				if (mPrDlgForScanVCard == null) {
					final String title = getString(R.string.searching_vcard_title);
					final String message = getString(R.string.searching_vcard_message);
					mPrDlgForScanVCard = MyProgressDialog.show(this, title, message, true, false);
					mPrDlgForScanVCard.setOnCancelListener(mVCardScanThread);
					// The scan thread dismisses this dialog itself only after reading mCanceled,
					// so that self-dismissal does not turn a finished scan into a cancelled one.
					mPrDlgForScanVCard.setOnDismissListener(mVCardScanThread);					
					mPrDlgForScanVCard.setOnKeyListener(mOnKeyListenernew);
					mVCardScanThread.start();
				}
				return mPrDlgForScanVCard;
			}
			case R.id.dialog_sdcard_not_found: {
				final AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.scanning_sdcard_failed_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(R.string.fail_reason_not_found_sdCard)
						.setOnCancelListener(mCancelListener)
						.setPositiveButton(android.R.string.ok, mCancelListener);
				return builder.create();
			}
			case R.id.dialog_io_exception: {
				// Both storage failure alerts put a reason string into the shared
				// scanning_sdcard_failed_message format.
				final String message = getString(
						R.string.scanning_sdcard_failed_message,
						getString(R.string.fail_reason_io_error));
				final AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.scanning_sdcard_failed_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(message)
						.setOnCancelListener(mCancelListener)
						.setPositiveButton(android.R.string.ok, mCancelListener);
				return builder.create();
			}
			case R.id.dialog_vcard_not_found: {
				final String message = getString(
						R.string.scanning_sdcard_failed_message,
						getString(R.string.fail_reason_not_found_vcard));
				final AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.scanning_sdcard_failed_title)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(message)
						.setOnCancelListener(mCancelListener)
						.setPositiveButton(android.R.string.ok, mCancelListener);
				return builder.create();
			}
			case R.id.dialog_select_multiple_vcard: {
				return getVCardFileSelectDialog();
			}
			case R.id.dialog_reading_vcard: {
				if (mVCardImportingThread == null) {
					return null;
				}
				if (mPgDlgForImporting == null) {
					mPgDlgForImporting = new MyProgressDialog(this);
				}
				mPgDlgForImporting.setTitle(getString(R.string.reading_vcard_title));
				mPgDlgForImporting.setMessage(getString(R.string.reading_vcard_message));
				mPgDlgForImporting.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mPgDlgForImporting.setOnCancelListener(mVCardImportingThread);
				// run() dismisses this dialog after its work is done, so the cancel set by
				// onDismiss at that point has nothing left to stop.
				mPgDlgForImporting.setOnDismissListener(mVCardImportingThread);				
				mPgDlgForImporting.setOnKeyListener(mOnKeyListenernew);
				mPgDlgForImporting.setMax(0);
				mPgDlgForImporting.setIndeterminate(true);
				mVCardImportingThread.start();
				return mPgDlgForImporting;
			}
			case R.id.dialog_choose_account:{
				return getAccountArray();
			}
			case R.id.dialog_sim_not_contacts:{
				final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(R.string.fail_reason_sim_hasno_contacts)
						.setOnCancelListener(mCancelListener)
						.setPositiveButton(android.R.string.ok, mCancelListener);
				return builder.create();
			}
			default: {
				return super.onCreateDialog(id);
			}
		}
	}

	/**
	 * Every OK or cancel on the error alerts ends the activity.
	 */
	private class CancelListener implements DialogInterface.OnClickListener,
			DialogInterface.OnCancelListener {
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}

		public void onCancel(DialogInterface dialog) {
			finish();
		}
	}

	/**
	 * Walks the storage tree on a background thread, collecting readable .vcf files into
	 * mAllVCardFileList. It is also the progress dialog's cancel, click and dismiss listener, and
	 * each of those sets mCanceled.
	 */
	private class VCardScanThread extends Thread implements
			DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
			DialogInterface.OnDismissListener {

		/**
		 * Keeps the screen dimly on during the walk; acquired in run() and released in its finally
		 * block.
		 */
		private PowerManager.WakeLock mWakeLock;
		/**
		 * Volatile so that writes from UI-thread listeners and finish() are seen by the walk loop.
		 */
		public volatile boolean mCanceled = false;
		private boolean mGotIOException = false;
		private File mRootDirectory;
		/**
		 * Canonical paths already visited. Two routes to the same file or folder, for example
		 * through a symbolic link, are handled once, and a link back to a parent cannot recurse
		 * forever.
		 */
		private Set<String> mCheckedPaths;

		public VCardScanThread(File sdcardDirectory) {
			mRootDirectory = sdcardDirectory;
			mCheckedPaths = new HashSet<String>();
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, TAG);
		}

		@Override
		public void run() {
			// Cleared at the start, so only cancellations that arrive during the walk count.
			mCanceled = false;
			try {
				mWakeLock.acquire();
				getVCardFileRecursion(mRootDirectory);
			} catch (CanceledException e) {
				JbLog.i(TAG,"CanceledException");
				mCanceled = true;
			} catch (IOException e) {
				JbLog.i(TAG,"IOException");
				mGotIOException = true;
			} catch (Exception e) {
				JbLog.i(TAG,"Exception");
				e.printStackTrace();
			} finally {
				mWakeLock.release();
				JbLog.i(TAG,"ScanVCard:run,finally"+mCanceled);
			}

			// Cancelled scans drop the list and end the activity from this thread. An I/O failure
			// shows the error alert. Otherwise the not-found alert or the file chooser is posted
			// to the UI thread.
			if (mCanceled) {
				mAllVCardFileList = null;
				finish();
			} else if (mGotIOException) {
				runOnUIThread(new DialogDisplayer(R.id.dialog_io_exception));
			} else {
				int size = mAllVCardFileList.size();
				if (size == 0) {
					runOnUIThread(new DialogDisplayer(R.id.dialog_vcard_not_found));
				} else {
					runOnUIThread(new DialogDisplayer(R.id.dialog_select_multiple_vcard));
				}
			}
			// Wrapped so that an exception from dismissing cannot escape the thread.
			try {
				mPrDlgForScanVCard.dismiss();
			} catch (Exception ex){
				ex.printStackTrace();
			}
			mPrDlgForScanVCard = null;
		}

		/**
		 * Depth-first walk that checks cancellation before listing a folder and before each entry.
		 * A null from listFiles(), which happens for an unreadable or non-directory path, skips
		 * that folder without error.
		 */
		private void getVCardFileRecursion(File directory) throws CanceledException,
				IOException, OutOfMemoryError {
			if (mCanceled) {
				throw new CanceledException();
			}
			File[] files = directory.listFiles();
			if (files == null) {
				JbLog.w(TAG, "listFiles() returned null (directory: " + directory + ")");
				return;
			}
			for (final File file : files) {
				if (mCanceled) {
					throw new CanceledException();
				}

				// getCanonicalPath() can throw IOException, which aborts the whole walk and leads
				// to the I/O error alert. Resolving links here means that if /sdcard/a links to
				// /sdcard/b, the second visit finds b's path in the set and is skipped.
				final String canonicalPath = file.getCanonicalPath();
				if (mCheckedPaths.contains(canonicalPath)) {
					continue;
				}
				mCheckedPaths.add(canonicalPath);

				if (file.isDirectory()) {
					getVCardFileRecursion(file);
				} else if (canonicalPath.toLowerCase().endsWith(".vcf") && file.canRead()) {
					String fileName = file.getName();
					VCardFile vcardFile = new VCardFile(fileName, canonicalPath, file.lastModified());
					mAllVCardFileList.add(vcardFile);
				}
			}
		}

		public void onCancel(DialogInterface dialog) {
			mCanceled = true;
		}

		/**
		 * Only the negative button cancels; other buttons leave the scan running.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				mCanceled = true;
			}
		}

		public void onDismiss(DialogInterface dialog) {
			JbLog.i(TAG,"onDismiss");
			// It is not necessary but possible that the dialog is dismissed by some reason.
			// We *assume* such situation means the user wants to stop the process.
			mCanceled = true;
		}

		private class CanceledException extends Exception {
			private static final long serialVersionUID = 1L;
		}
	}

	/**
	 * Performs the import for mImportSource on a background thread, holding a dim wake lock.
	 * Cancelling or dismissing its progress dialog sets mCanceled, which is polled between
	 * contacts.
	 */
	private class ImportingThread extends Thread implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
		private PowerManager.WakeLock mWakeLock;
		public volatile boolean mCanceled = false;
		List<VCardFile> mVcardFiles = null;

		/**
		 * Used for SIM imports, so mVcardFiles stays null.
		 */
		public ImportingThread() {
			wakeLock();
			mCanceled = false;			
		}
		
		public ImportingThread(List<VCardFile> vcardFiles) {
			mCanceled = false;
			mVcardFiles = vcardFiles;
			wakeLock();
		}
		
		private void wakeLock() {//申请手机对系统的锁屏时间等的控制权限
			mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, TAG);
		}
		
		@Override
		public void run() {			
			// Stops sensor-driven rotation while importing; the end of run() restores sensor
			// orientation.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			// Cleared only when the SIM has no contacts, so the no-contacts alert stays up and
			// ends the activity through its own listener.
			boolean shouldCallFinish = true;

			mCanceled = false;
			mWakeLock.acquire();

			switch (mImportSource) {
			case IMPORT_FROM_SIM:
				List<ContactStruct> contactsSim = GoContactApp.getInstances().GetContactLogic().getSimContact();
				if(contactsSim.size()<1)
				{
					runOnUIThread(new DialogDisplayer(R.id.dialog_sim_not_contacts));
					shouldCallFinish = false;
					break;
				}
				// The bar becomes determinate with one step per contact; for example, 120 SIM
				// contacts give max 120 and the loop adds 1 for each.
				mPgDlgForImporting.setIndeterminate(false);
				mPgDlgForImporting
				.setMax(contactsSim.size());
				mPgDlgForImporting.setProgress(0);
				// Filter mode is switched on only around the add loop and switched back right
				// after it.
				GoContactApp.getInstances().GetContactLogic().setFilterDB(true);//设置不重复读
				for (ContactStruct contact : contactsSim) {
					if (mCanceled) {
						break;
					}
					contact.contactType = 4;//设备手机
					// Each contact gets a fresh one-entry accountMap carrying the chosen account
					// (null name and type for the phone) and the contact's type.
					AccountInfo accountInfo=new AccountInfo();
					accountInfo.accountName = mAccount_Name;
					accountInfo.accountType = mAccount_Type;
					contact.accountMap = new ArrayList<AccountInfo>();
					accountInfo.type = contact.contactType;
					contact.accountMap.add(accountInfo);					
					
					// Only successful adds are counted, but the bar advances for every contact
					// either way.
					if(GoContactApp.getInstances().GetContactLogic().addContact(contact))
					{
						mImportSum ++;
					}					
					mPgDlgForImporting.incrementProgressBy(1);
				}
				GoContactApp.getInstances().GetContactLogic().setFilterDB(false);//恢复重复读
				break;
				
			case IMPORT_FROM_SDCARD:
				// Files are imported in selection order; each file resets the progress bar to its
				// own count.
				if(mVcardFiles != null)
				{
					for(VCardFile vcardFile : mVcardFiles)
					{
						importContactsFromFile(vcardFile.getCanonicalPath());
					}
				}
				break;

			case IMPORT_FROM_GMAIL:
				break;

			default:
				break;
			}

			 // Cleanup runs for every source: orientation is restored, the wake lock is released
			 // and the dialog is dismissed, which fires onDismiss after the work is done. Then the
			 // activity finishes unless the empty-SIM alert is showing.
			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			 mWakeLock.release();
			 mPgDlgForImporting.dismiss();
			mIsImporting = false;
			if (shouldCallFinish) {
				if (!ImportVCardActivity.this.isFinishing()) {
					JbLog.i(TAG, "import activity finish!");
					ImportVCardActivity.this.finish();
				}
			}
		}
		
		/**
		 * Files over 256000 bytes are streamed card by card; smaller ones are parsed whole. A
		 * missing file, an earlier cancel or any exception gives false.
		 */
		private boolean importContactsFromFile(String filename) {
			boolean result = false;
			if (!mCanceled) {
				File myFile = new File(filename);
				if (myFile.exists()) {
					try {
						if (myFile.length() > 256000) {
							JbLog.i(TAG, "import big file");
							result = importLargeFile(myFile);
						} else {
							JbLog.i(TAG, "import small file");
							result = importSmallFile(myFile);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
		
		/**
		 * Parses the whole file into VNodes, then converts and adds each one. Cancellation is
		 * checked after each contact, so once the loop starts at least one contact is processed.
		 * Because mImportSum is cumulative, false here means nothing has been added so far in the
		 * entire run, not just from this file.
		 */
		private boolean importSmallFile(File file) throws Exception {
			List<VNode> vcards;
			boolean result = true;
			boolean hasData = false;

			vcards = parseFile(file);
			if (vcards != null && vcards.size() >= 1) {
				hasData = true;
			}
			if (hasData) {
				int sz = vcards.size();
				mPgDlgForImporting.setIndeterminate(false);
				mPgDlgForImporting.setProgress(0);
				mPgDlgForImporting.setMax(sz);				
				GoContactApp.getInstances().GetContactLogic().setFilterDB(true);//设置不重复读
				// The finally block switches filter mode off even if converting or adding a
				// contact throws.
				try {
				for (VNode vCard : vcards) {
					ContactStruct contact = ContactStruct
							.constructContactFromVNode(vCard, 0);
					contact.contactType = 4;//设备手机
					AccountInfo accountInfo=new AccountInfo();
					accountInfo.accountName = mAccount_Name;
					accountInfo.accountType = mAccount_Type;
					contact.accountMap = new ArrayList<AccountInfo>();
					accountInfo.type = contact.contactType;
					contact.accountMap.add(accountInfo);					
					
					if(GoContactApp.getInstances().GetContactLogic().addContact(contact))
					{
						mImportSum ++;
					}								
					mPgDlgForImporting.incrementProgressBy(1);	
					// Gives other threads, such as the UI thread, a chance to run between
					// contacts.
					yield();
					if (mCanceled) {
						break;
					}
				}
				} finally {
					GoContactApp.getInstances().GetContactLogic().setFilterDB(false);//恢复重复读
				}
				// Returns the bar to indeterminate between files, until the next file sets its own
				// max.
				mPgDlgForImporting.setIndeterminate(true);

				if (mImportSum == 0) {
					result = false;
				}
			} else {
				result = false;
			}
			return result;
		}
		
		/**
		 * A first pass counts the cards to size the bar. The second pass reads line by line and
		 * parses each BEGIN..END block on its own, so only one card's text is buffered at a time.
		 */
		private boolean importLargeFile(File file) throws Exception {
			boolean result = true;
			int sz = scanContactsNumInVard(file);

			mPgDlgForImporting.setMax(sz);
			mPgDlgForImporting.setIndeterminate(false);
			mPgDlgForImporting.setProgress(0);			

			GoContactApp.getInstances().GetContactLogic().setFilterDB(true);//设置不重复写

			BufferedReader in = null;
			try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			String lineTxt = null;				
			boolean seekEnd = false;
			StringBuffer vcardString = new StringBuffer();
			while((lineTxt = in.readLine()) != null)
			{
				if(mCanceled) {
					break;
				}
				
				// A BEGIN line clears the buffer, so text before it, or an earlier card that never
				// reached END, is discarded.
				if(lineTxt.contains(MARK_BEGIN))
				{
					seekEnd = true;
					vcardString.delete(0, vcardString.length());
				}
				
				if(seekEnd)
				{					
					vcardString.append(lineTxt +"\n");
				}
				
				// The END line was already appended above, because seekEnd was still true. For
				// example, "BEGIN:VCARD", "FN:A", "END:VCARD" leaves all three lines in the buffer
				// before parsing.
				if(lineTxt.contains(MARK_END))
				{
					seekEnd = false;
					if(vcardString.length() >= 1)
					{
						VCardParser parser = new VCardParser();
						VDataBuilder builder = new VDataBuilder();
						// Only the first VNode of each parse is used. The bar advances only when
						// parsing succeeds, so it can stop short of the counted max.
						if (parser.parse(vcardString.toString(), "UTF-8", builder) && builder != null && builder.vNodeList != null) {				
							ContactStruct contact = ContactStruct.constructContactFromVNode(builder.vNodeList.get(0), 0);
							contact.contactType = 4;//设备手机
							AccountInfo accountInfo=new AccountInfo();
							accountInfo.accountName = mAccount_Name;
							accountInfo.accountType = mAccount_Type;
							contact.accountMap = new ArrayList<AccountInfo>();
							accountInfo.type = contact.contactType;
							contact.accountMap.add(accountInfo);	

							if(GoContactApp.getInstances().GetContactLogic().addContact(contact))
							{
								mImportSum ++;
							}									
							mPgDlgForImporting.incrementProgressBy(1);	
							yield();
						}
					}
				}

			}					

			} finally {
				GoContactApp.getInstances().GetContactLogic().setFilterDB(false);//恢复重复读
				if (in != null) {
					in.close();
				}
			}

			mPgDlgForImporting.setIndeterminate(true);

			if(mImportSum == 0) {
				result = false;
			} else {
				result = true;
			}

			return result;

		}
		/**
		 * Counts END lines that follow a BEGIN. For example, BEGIN, END, END counts 1. It returns
		 * 0 if the file cannot be opened, and the count so far if reading fails.
		 */
		private int scanContactsNumInVard(File myFile) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(myFile)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (in == null) {
				return 0;
			}

			String lineTxt = null;
			boolean seekEnd = false;
			int num = 0;

			try {
				while ((lineTxt = in.readLine()) != null) {
					if (lineTxt.contains(MARK_BEGIN)) {
						seekEnd = true;
					}
					
					if (lineTxt.contains(MARK_END)) {
						if (seekEnd) {
							num++;
						}
						seekEnd = false;
					}
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return num;
		}
		
		/**
		 * Joins every line with "\n" and parses the text in one call, passing "UTF-8" as the
		 * charset name. A failed parse is only logged, and whatever builder.vNodeList then holds
		 * is returned. An unopenable or empty file gives null.
		 */
		private List<VNode> parseFile(File myFile) {
			BufferedReader in = null;
			try {
				in = new BufferedReader(new InputStreamReader(new FileInputStream(myFile)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (null != in) {
				String lineTxt = null;
				StringBuffer vcardString = new StringBuffer();
				
				try {
					while ((lineTxt = in.readLine()) != null) {
						vcardString.append(lineTxt + "\n");
					}
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(vcardString.length() >= 1)
				{
					VCardParser parser = new VCardParser();
					VDataBuilder builder = new VDataBuilder();
					try {
						if (!parser.parse(vcardString.toString(), "UTF-8", builder)) {
							try {
								throw new VCardException("Could not parse vCard file: " + myFile.getName());
							} catch (VCardException e) {
								e.printStackTrace();
							}
						}
					} catch (VCardException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					List<VNode> list = builder.vNodeList;
					return list;
				}
			}	    	
			return null;
		} 
		
		public void onCancel(DialogInterface dialog) {
			cancel();
		}

		@Override
		public void finalize() {
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		public void cancel() {
			mCanceled = true;
		}

		public void onDismiss(DialogInterface dialog) {
			// It is not necessary but possible that the dialog is dismissed by some reason.
			// We *assume* such situation means the user wants to stop the process.
			cancel();
		}
	}

	/**
	 * Holds one found file: the name and date for display in the chooser, and the canonical path
	 * used to read it.
	 */
	public class VCardFile {
		private String mName;
		private String mCanonicalPath;
		private long mLastModified;

		public VCardFile(String name, String canonicalPath, long lastModified) {
			mName = name;
			mCanonicalPath = canonicalPath;
			mLastModified = lastModified;
		}

		public String getName() {
			return mName;
		}

		public String getCanonicalPath() {
			return mCanonicalPath;
		}

		public long getLastModified() {
			return mLastModified;
		}
	}

	/**
	 * Builds one item per file, in list order: the name, a newline, then the modification time in
	 * brackets using the pattern yyyy-MM-dd HH:mm:ss. No items start checked, and item indexes
	 * match mAllVCardFileList positions, which the listener relies on.
	 */
	private Dialog getVCardFileSelectDialog() {
		int size = mAllVCardFileList.size();
		final CharSequence[] items = new CharSequence[size];
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < size; i++) {//日期时间格式 
			VCardFile vcardFile = mAllVCardFileList.get(i);
			SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
			stringBuilder.append(vcardFile.getName());
			stringBuilder.append('\n');
			// The span starts after the newline, so only the bracketed date is drawn at 70% size.
			final int indexToBeSpanned = stringBuilder.length();
			// Smaller text for the date.
			stringBuilder.append("(" + dateFormat.format(new Date(vcardFile.getLastModified())) + ")");
			stringBuilder.setSpan(
					new RelativeSizeSpan((float) 0.7), indexToBeSpanned,
					stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			items[i] = stringBuilder;
		}
		VCardSelectedListener listener = new VCardSelectedListener();
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.select_vcard_title)
				.setOnCancelListener(mCancelListener)
				.setNegativeButton(android.R.string.cancel, mCancelListener)
				.setPositiveButton(android.R.string.ok, listener)
				.setMultiChoiceItems(items, null, listener);
		return builder.create();
	}

	/**
	 * Tracks which item indexes are checked and, on OK, imports the matching files in list order.
	 */
	private class VCardSelectedListener implements DialogInterface.OnClickListener, DialogInterface.OnMultiChoiceClickListener {
		private Set<Integer> mSelectedIndexSet;

		public VCardSelectedListener() {
			mSelectedIndexSet = new HashSet<Integer>();
		}

		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
				if (mSelectedIndexSet != null) {
					List<VCardFile> selectedVCardFileList = new ArrayList<VCardFile>();
					int size = mAllVCardFileList.size();
					for (int i = 0; i < size; i++) {
						if(mSelectedIndexSet.contains(i)){
							selectedVCardFileList.add(mAllVCardFileList.get(i));
						}
					}

					// OK with nothing checked ends the activity without importing.
					if (selectedVCardFileList.size() > 0) {
						importMulVCardFromSD(selectedVCardFileList);
					} else {
						finish();
					}
				}
			} else { // Toggle the item at index "which"
				// Reached through the three-argument callback, which calls this method to flip one
				// index in or out of the set.
				if (mSelectedIndexSet != null) {
					if (mSelectedIndexSet.contains(which)) {
						mSelectedIndexSet.remove(which);
					} else {
						mSelectedIndexSet.add(which);
					}
				}
			}
		}

		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			// Toggles only when the stored state differs from the new one; for example, index 2
			// missing from the set with isChecked true adds 2. A match means the set and the list
			// are out of step, and it is logged instead.
			if (mSelectedIndexSet != null && mSelectedIndexSet.contains(which) != isChecked) {
				onClick(dialog, which);
			} else {
				JbLog.e(TAG,
						String.format("Inconsist state in index %d (%s)",
								which, mAllVCardFileList.get(which).getCanonicalPath()));
			}
		}
	}

	/**
	 * Posted from worker threads so that showDialog runs on the UI thread; any exception it throws
	 * is logged, not propagated.
	 */
	private class DialogDisplayer implements Runnable {
		private final int mResId;

		public DialogDisplayer(int resId) {
			mResId = resId;
		}
		public void run() {
			JbLog.i(TAG, "DialogDisplayer:run");
			try {
				showDialog(mResId);
			} catch (Exception e) {
				JbLog.e(TAG, "BadTokenException?");
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		try {
			  if(mVCardScanThread != null && mVCardScanThread.mCanceled == false) { 
				  JbLog.i(TAG, "mVCardScanThread:canceled");
				  mVCardScanThread.mCanceled=true;
			  } 
			  
			  if(mVCardImportingThread != null && mVCardImportingThread.mCanceled == false) { 
				  JbLog.i(TAG, "mVCardReadThread:canceled");
				  mVCardImportingThread.mCanceled=true;
			  }
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		
		if (mImportSum > 0) {
			GoContactApp.getInstances().GetContactLogic().setUpdateContact(true);
		}
		// The result code is the imported count; for example, 37 contacts give resultCode 37,
		// while zero equals Activity.RESULT_CANCELED.
		setResult(mImportSum);
		JbLog.i(TAG, "finish");
		GoContactApp.sImportVCardActivity = null;
		super.finish();		
	}
	
	/**
	 * Counts accounts whose type contains the substring "google"; getAccountArray applies the same
	 * filter.
	 */
	private int getGoogleAccountNum() {
		final AccountManager mgr = AccountManager.get(this);
		Account[] acArray = mgr.getAccounts();
		int size = acArray.length;
		ArrayList<Account> ar = new ArrayList<Account>();
		Account actmp;
		for (int i = 0; i < size; i++) {
			actmp = acArray[i];
			if (actmp.type.contains("google")) {
				ar.add(actmp);
			}
		}
		
		
		int google_size = ar.size();
		return google_size;
	}

	/**
	 * Lists the matching account names plus a last entry for the phone, with item 0 preselected.
	 * For example, with two accounts the items are [first, second, phone] and google_size is 2;
	 * choosing index 2 sets both account fields to null.
	 */
	private Dialog getAccountArray() {
		final AccountManager mgr = AccountManager.get(this);
		Account[] acArray = mgr.getAccounts();
		int size = acArray.length;
		ArrayList<Account> ar = new ArrayList<Account>();
		Account actmp;
		for (int i = 0; i < size; i++) {
			actmp = acArray[i];
			if (actmp.type.contains("google")) {
				ar.add(actmp);
			}
		}
		
		
		int google_size = ar.size();
		// The last entry stands for the phone itself (no account).
		String[] StrArray = new String[google_size + 1];
		for(int i = 0; i < google_size; i++)
		{
			Account ac = ar.get(i);
			StrArray[i] = ac.name;
		}
		
         // Presets the fields to match the preselected item 0, so pressing OK without touching the
         // list uses the first account.
         if(google_size > 0)
         {
	         mAccount_Name = ar.get(0).name;
	         mAccount_Type = ar.get(0).type;
         }
         
		StrArray[google_size] = getString(R.string.import_phone_account);
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.import_create_account).setSingleChoiceItems(
				StrArray, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (whichButton < google_size) {
							mAccount_Name = ar.get(whichButton).name;
							mAccount_Type = ar.get(whichButton).type;
						}
						else{
							mAccount_Name = null;
							mAccount_Type = null;
						}
						JbLog.i(TAG, "mAccount_Name = " + mAccount_Name);
						JbLog.i(TAG, "mAccount_Type = " + mAccount_Type);
					}
				}).setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK continues with the source chosen in onCreate; any other source does
						// nothing here.
						if (mImportSource == IMPORT_FROM_SIM) {
							importFromSIM();
						} else if (mImportSource == IMPORT_FROM_SDCARD) {
							doScanVCard();
						}
					}
				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						finish();
					}
				}).setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Back ends the activity and returns true, consuming the key so the dialog
					// does not handle it again.
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							finish();
							return true;
						default:
							break;
						}
						return false;
					}
				});
		AlertDialog alert = builder.create();
		return alert;

	}
}
