/*
 * Sets up shared state when the process starts. onCreate stores the instance in a static field,
 * initializes settings and theme, starts crash reporting on a background thread, then builds the
 * shared ContactLogic and loads the contact list. Static fields hold activity and popup references
 * that getDataUpdater and dismissQuickDialog consult. The file helpers build a crash log path on
 * external storage from string resources, then read, append to or delete that file. getInstances
 * returns null until onCreate has run.
 */
package com.soltavan.contactpro.ui;

import android.app.Application;
import android.os.Environment;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.report.CrashReport;
import com.soltavan.contactpro.ui.components.quickactionbar.QuickActionBar;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.ui.widget.QuickPopupMenu;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class GoContactApp extends Application {
	/**
	 * Set at the start of onCreate, so getInstances returns null before then.
	 */
	private static GoContactApp mApp = null;

	/**
	 * Created on the first GetContactLogic call and reused afterwards.
	 */
	private static ContactLogic mContactLogic = null;

	// all activities list

	public static CombationActivity sCombationActivity = null;

	public static ContactListActivity sContactListActivity = null;

	public static ExportVCardActivity sExportVCardActivity = null;

	public static FavActivity sFavActivity = null;

	public static GroupActivity sGroupActivity = null;

	public static ImportVCardActivity sImportVCardActivity = null;

	public static RecentCalllistActivity sRecentCalllistActivity = null;

	public static SpeedDialSettingActivity sSpeedDialSettingActivity = null;

	public static ContactSelectionActivity sContactSelectionActivity = null;

	public static AddToExistContact sAddToExistContactActivity = null;

	// quick action bar
	public static QuickActionBar sQuickActionBar = null;

	public static QuickPopupMenu sQuickPopupMenu = null;

	// entry
	public static MainEntry sMainEntry = null;

	// shortcut string
	public static String mShortcutStr = null;

	public boolean mNeedShowUpdate = false;

	/**
	 * Returns the first non-null of four activity fields, checked in a fixed order: speed-dial
	 * settings, contact selection, combination, then add-to-existing. For example, if both
	 * sContactSelectionActivity and sCombationActivity are set, the selection activity is
	 * returned. Returns null when none of the four is set.
	 */
	public IDataUpdate getDataUpdater() {
		JbLog.v("TestSpeed", "GoContactApp getDataUpdater step 1");
		IDataUpdate retObj = null;
		if (sSpeedDialSettingActivity != null) {
			JbLog.v("TestSpeed", "GoContactApp getDataUpdater step 2");
			retObj = sSpeedDialSettingActivity;
		} else if (sContactSelectionActivity != null) {
			JbLog.v("TestSpeed", "GoContactApp getDataUpdater step 3");
			retObj = sContactSelectionActivity;
		} else if (sCombationActivity != null) {
			JbLog.v("TestSpeed", "GoContactApp getDataUpdater step 4");
			retObj = sCombationActivity;
		} else if (sAddToExistContactActivity != null) {
			JbLog.v("TestSpeed", "GoContactApp getDataUpdater step 5");
			retObj = sAddToExistContactActivity;
		} else {
			JbLog.v("TestSpeed", "GoContactApp getDataUpdater step 6");
		}
		return retObj;
	}

	@Override
	public void onTerminate() {
		JbLog.v("TestSpeed", "GoContactApp onTerminate step 1");
		super.onTerminate();
	}

	/**
	 * Called when the application is starting, before any other application
	 * objects have been created. Overriders should call through to the super
	 * method, as this is where we do our own init.
	 */

	@Override
	public void onCreate() {
		JbLog.v("TestSpeed", "GoContactApp onCreate step 1");
		super.onCreate();

		long nstartTime = Util.getCurrentTime();
		JbLog.v("run_time", "app onCreate(...), runtime=" + nstartTime);

		// This must come before the getInstances call at the end of onCreate, which would
		// otherwise get null and throw.
		mApp = this;

		JbLog.v("TestSpeed", "GoContactApp onCreate step 2");

		ContactSettings.initVlue(getApplicationContext());
		ThemeSkin.getInstance(getApplicationContext());
		JbLog.v("TestSpeed", "GoContactApp onCreate step 3");
		
		// start crash reporting off the main thread
		Thread td = new Thread(){

			@Override
			public void run() {
				final CrashReport errReport = new CrashReport();				
				errReport.start(GoContactApp.this);
			}
			
		};		
		td.start();

		JbLog.v("run_time", "app onCreate(...) before getContactList(), runtime="
				+ (Util.getCurrentTime() - nstartTime));
		// Creates ContactLogic on first use and loads the contact list on the main thread before
		// onCreate returns. The two run_time logs bracket this step with the time elapsed since
		// nstartTime.
		GoContactApp.getInstances().GetContactLogic().getContactList();
		
		JbLog.v("run_time", "app onCreate(...) after getContactList(), runtime="
				+ (Util.getCurrentTime() - nstartTime));
	}

	public String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		// Returns null when external storage is not mounted.
		return sdDir == null ? null : sdDir.toString();

	}

	/**
	 * Returns the Application singleton instance.
	 * 
	 * @return GoContactApp
	 */
	public static GoContactApp getInstances() {
		return mApp;
	}

	/**
	 * handle when language changed.
	 */
	public static void onChangeLanguage() {
		GoContactApp app = getInstances();
		if (app != null) {
			ContactLogic logic = app.GetContactLogic();
			if (logic != null) {
				// set logic all the information need update.
				logic.setUpdateAll(true);
				logic.InitLanguage(app.getApplicationContext());
			}
		}
	}

	/**
	 * get or create contact logic if not create create it.
	 * 
	 * @return ContactLogic object
	 */
	public ContactLogic GetContactLogic() {
		if (mContactLogic == null) {
			JbLog.v("TestSpeed", "GoContactApp GetContactLogic step 4");
			mContactLogic = new ContactLogic(getContentResolver());
			JbLog.v("TestSpeed", "GoContactApp GetContactLogic step 5");
			mContactLogic.InitLanguage(getApplicationContext());
		}
		return mContactLogic;
	}

	/**
	 * Reads the file into a buffer sized from File.length() and decodes it with the platform
	 * default charset. A missing file throws FileNotFoundException, and the stream is closed in
	 * finally either way.
	 */
	public String readFile(String fileName) throws IOException {
		File file = new File(fileName);
		FileInputStream is = new FileInputStream(file);
		try {
			long len = file.length();
			byte[] bytes = new byte[(int) len];

			is.read(bytes);
			String res = new String(bytes);

			return res;
		} finally {
			is.close();
		}
	}

	public String readLogFile() {
		// The path is external storage, then app_name_for_save_data, then log, then crash_file,
		// the same path the delete and write methods build. A read error is printed and null is
		// returned.
		String fileName = Environment.getExternalStorageDirectory() + "/";
		fileName += getApplicationContext().getString(
				R.string.app_name_for_save_data)
				+ "/";
		fileName += "log/";
		fileName += getApplicationContext().getString(R.string.crash_file);

		String tmp = null;
		try {
			tmp = readFile(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tmp;
	}

	/**
	 * Creates the log directory if it is missing, then deletes the crash file only when it exists.
	 */
	public void deleteLogFile() throws IOException {
		String fileName = Environment.getExternalStorageDirectory() + "/";
		fileName += getApplicationContext().getString(
				R.string.app_name_for_save_data)
				+ "/";
		fileName += "log/";
		File dir = new File(fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		fileName += getApplicationContext().getString(R.string.crash_file);
		File file = new File(fileName);
		if (file.exists()) {
			FileOutputStream trace = new FileOutputStream(file, true);
			file.delete();
			trace.flush();
			trace.close();
		}
	}

	/**
	 * Appends info, encoded with the default charset, to the crash file after making sure the log
	 * directory exists. Append mode keeps earlier entries.
	 */
	public void writeLogFile(String info) throws IOException {
		String fileName = Environment.getExternalStorageDirectory() + "/";
		fileName += getApplicationContext().getString(
				R.string.app_name_for_save_data)
				+ "/";
		fileName += "log/";
		File dir = new File(fileName);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		fileName += getApplicationContext().getString(R.string.crash_file);
		File file = new File(fileName);
		FileOutputStream trace = new FileOutputStream(file, true);
		try {
			file.createNewFile();
			trace.write(info.getBytes());
			trace.flush();
		} finally {
			trace.close();
		}
	}

	boolean isNeedSlicent(String number) {
		boolean ret = false;

		return ret;
	}

	/**
	 * Dismisses the action bar first, then the popup, each only if it is set. An exception is
	 * printed and swallowed, so if the action bar throws, the popup stays open.
	 */
	public static void dismissQuickDialog() {
		try {
			if (sQuickActionBar != null) {
				sQuickActionBar.dismissQuickActionBar();
			}

			if (sQuickPopupMenu != null)
				sQuickPopupMenu.dismiss();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
