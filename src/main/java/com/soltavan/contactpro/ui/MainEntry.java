/*
 * Hosts four main views (dial, contact, group and favourite) as engine views inside one
 * horizontally scrolling ScrollerContainerView, and passes lifecycle, key, menu and
 * activity-result calls to the engine of the current view. onCreate builds the engines through
 * MainViewFactory, then picks the starting view from the saved state, the launching component or a
 * "startpage" extra that onResume consumes once. A Timer on its own thread posts messages to a
 * main-thread Handler, which checks for a software update and posts usage statistics, keeping its
 * times, user id and last posting day in the SIM_PREF shared preferences. Engines switch views
 * through the functionHandler callback, and static fields expose the live instance and container
 * to other classes.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.ContactSettings.SettingStruct;
import com.soltavan.contactpro.logic.interfaces.ICommonFunctionHandler;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.interfaces.IUpdateToolsHandle;
import com.soltavan.contactpro.stat.Stat;
import com.soltavan.contactpro.ui.noticeservice.NoticeUtils;
import com.soltavan.contactpro.ui.scroller.ScrollerContainerView;
import com.soltavan.contactpro.ui.scroller.ScrollerUtil;
import com.soltavan.contactpro.update.UpdateReportDialog;
import com.soltavan.contactpro.update.UpdateTools;
import com.soltavan.contactpro.update.VersionUpdate;
import com.soltavan.contactpro.update.VersionUpdate.VersionInfo;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Passed to UpdateTools.CheckVersion as its handle, so check results arrive in
 * OnUpdateCheckResult; as an IDataUpdate it sends a data change on to every engine.
 */
public class MainEntry extends Activity implements IUpdateToolsHandle,IDataUpdate {
    /**
     * Fully qualified activity names that IsOnContactPage counts as this app's pages; the top
     * activity matches an entry only by exact string equality.
     */
    private String[] mActivityList={KActivityCombationActivity,
            KContactListLanch,
            KActivityContactListActivity,
            KActivityDialActivity,
            KActivityDialerTabActivity,
            KActivityExportVCardActivity,
            KActivityFavActivity,
            KActivityGroupActivity,
            KActivityHelpActivity,
            KActivityImportVCardActivity,
            KActivityMainEntry,
            KActivityRecentCalllistActivity};

    /**
     * Message codes sent from the timer thread to mMsgHandler; on receipt the theme code is only
     * logged.
     */
    private static final int MSG_TIMER_UPDATESOFT=121;
    private static final int MSG_TIEMR_UPDATETHEME=122;
    private static final int MSG_TIMER_ONEHOUR = 123;
    /**
     * Most recently created instance, returned by getContext; onDestroy clears it only if it still
     * points to the instance being destroyed.
     */
    private static Context mContext;

    /**
     * Holder for one bottom bar entry's background image and title; both start null.
     */
    static public class BottomChildView {
        public ImageView bgImage = null;
        public TextView titleTextView = null;
    }
    /**
     * Class names compared against intent components, the "startpage" extra and the top activity;
     * KContactListLanch is the launch name whose first view follows the first-page setting.
     */
    public static final String KActivityAddToExistContactActivity	 = "com.soltavan.contactpro.ui.AddToExistContact";
    public static final String KActivityCombationActivity	= "com.soltavan.contactpro.ui.CombationActivity";
    public static final String KActivityContactListActivity			= "com.soltavan.contactpro.ui.ContactListActivity";
    public static final String KActivityContactSelectionActivity	= "com.soltavan.contactpro.ui.ContactSelectionActivity";
    public static final String KActivityDialActivity				= "com.soltavan.contactpro.ui.DialActivity";
    public static final String KActivityDialerTabActivity			= "com.soltavan.contactpro.ui.DialerTabActivity";
    public static final String KActivityExportVCardActivity			= "com.soltavan.contactpro.ui.ExportVCardActivity";
    public static final String KActivityFavActivity					= "com.soltavan.contactpro.ui.FavActivity";
    public static final String KActivityGroupActivity				= "com.soltavan.contactpro.ui.GroupActivity";
    public static final String KActivityHelpActivity				= "com.soltavan.contactpro.ui.HelpActivity";
    public static final String KActivityImportVCardActivity			= "com.soltavan.contactpro.ui.ImportVCardActivity";
    public static final String KActivityMainEntry					= "com.soltavan.contactpro.ui.MainEntry";
    public static final String KActivityRecentCalllistActivity		= "com.soltavan.contactpro.ui.RecentCalllistActivity";
    public static final String KActivitySpeedDialSettingActivity    = "com.soltavan.contactpro.ui.SpeedDialSettingActivity";
    public static final String KContactListLanch = "com.soltavan.contactpro.ui.ContactListLaunch";

	private static final String TAG = "MainEntry";
	/**
	 * Tab indexes carry the same values as the VIEW_ID constants below.
	 */
	public static final int TAB_INDEX_DIALER = 0;
    public static final int TAB_INDEX_CONTACTS = 1;
    public static final int TAB_INDEX_GROUP = 2;
    public static final int TAB_INDEX_FAVORITE = 3;
    public static int CURRENT_TAB_INDEX = -1;
    private final static String KCurViewId = "CurViewId";
    /**
     * View ids double as child positions in the container: initUI adds engine i at index i, and
     * getView and setCurView replace the child at index id.
     */
    public final static int VIEW_ID_DIAL = 0;
    public final static int VIEW_ID_CONTACT = 1;
    public final static int VIEW_ID_GROUP = 2;
    public final static int VIEW_ID_FAV = 3;
    /**
     * The value -1 means no view: setCurView and getView ignore it. As the starting mCurViewId it
     * makes the first setCurView call always switch.
     */
    private final static int VIEW_ID_DEFAULT = -1;
    /**
     * Function ids that engines pass to functionHandler to ask for a switch to the matching view.
     */
    public final static int FUNCTION_ID_TAB_DIAL = 8193;
    public final static int FUNCTION_ID_TAB_CONTACT = 8194;
    public final static int FUNCTION_ID_TAB_GROUP = 8195;
    public final static int FUNCTION_ID_TAB_FAV = 8196;

    /**
     * Static so that setAnimationEnabled can reach it without an instance; onDestroy releases it
     * only when it was built with the destroyed activity.
     */
    private static ScrollerContainerView mContainerView = null;

    /**
     * Creation timestamp, used only for the run_time log offsets.
     */
    private Long mlStartTime;
	/**
	 * Preference file and keys for the last update check time, the first-run install time and its
	 * flag, a random user id, and the day of year of the last successful statistics post.
	 */
	private static final String PREF = "SIM_PREF";
	private static final String PREF_LastUpdateTime	  = "LastUpdateTime";
	private static final String PREF_ExperinceInstallTimeset	  = "ExperinceInstallTimeSet";
	private static final String PREF_ExperinceInstallTime	  = "ExperinceInstallTime";
	private static final String PREF_UserId	  = "UserId";
	private static final String PREF_LastPostStatInfo	  = "LastPostStatInfo";

    /**
     * Stays 0 until a check time is recorded, and checkSoftUpdate treats 0 as overdue.
     */
    private long mLastUpdateTime = 0;
	 private boolean mExperinceInstallTimeSeted = false;
	 private long mExperinceInstallTime = 0;
	 /**
	  * The value -1 never equals a day of year, so the first hourly message always tries to post.
	  */
	 private int mLastPostStatDay = -1;
		
	private Timer mTimer = null;
	/**
	 * Tick counter of the update timer; StartCheckUpdateTimes sets it to 71 before scheduling.
	 */
	private int mTimesCnt = 1;
	private Handler mMsgHandler = null;
	private String mUserId = null;
    private View mBottomBar=null;
    private BaseEngine mCurEngine;
    private ArrayList<BaseEngine> mEngineList;
    private UpdateTools mCheck = null;
    /**
     * True from onCreate until the next onStart, which then skips onShow because setCurView
     * already showed the engine during creation.
     */
    private boolean bOnCreate;
    private MainViewFactory mFactory;
    /**
     * Number of main views, matching the four engines that initUI tries to build.
     */
    public final int KTOTAL_SCREEN_NUM = 4;
    private int mCurViewId = VIEW_ID_DEFAULT;
    private ContactSettings mSet = null;
    /**
     * Orientation setting last applied; onResume applies it again only when SettingStruct has
     * changed since.
     */
    private boolean mIsLandScreen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	JbLog.v("TestSpeed", "MainEntry onCreate step 1");    	
        super.onCreate(savedInstanceState);
        
        mlStartTime = Util.getCurrentTime();
        JbLog.v("run_time","MainEntry onCreate(...) start time="+mlStartTime);

        if(getIntent()!=null){
            // Stores the shortcut target for onResume, which switches to the matching view and
            // then clears it.
            GoContactApp.getInstances().mShortcutStr = getIntent().getStringExtra("startpage");
        }
        mIsLandScreen = SettingStruct.mIsLandScreen;
        // Applies the orientation preference before any content is built.
        GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
        
        mContext = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        SettingStruct.mStartLoadTimer++;

        JbLog.v("TestSpeed", "MainEntry onCreate step 2");
        // Preferences are loaded before the timer starts, so the update and statistics checks see
        // the saved times and user id.
        restorePrefs();
        JbLog.v("TestSpeed", "MainEntry onCreate step 2 1");
        // Must come before setContentView in initUI, since Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StartCheckUpdateTimes();
        JbLog.v("TestSpeed", "MainEntry onCreate step 9");
        JbLog.v("run_time","before initUI(...), runtime="+(Util.getCurrentTime()-mlStartTime));

        GoContactApp.sMainEntry=this;
        initUI();
        JbLog.v("run_time","afater initUI(...), runtime="+(Util.getCurrentTime()-mlStartTime));
        // A restored bundle selects the view saved by onSaveInstanceState again; otherwise the
        // launching intent decides the view.
        if (savedInstanceState != null) {
            setCurView(savedInstanceState.getInt(KCurViewId),false);
        } else{
            final Intent intent = getIntent();
            setCurrentTab(intent);
        }
        JbLog.v("run_time","before 保存 curEngine , runtime="+(Util.getCurrentTime()-mlStartTime));
        // Tells onStart that the current engine was already shown during creation.
        bOnCreate = true;
        if (mCurEngine != null) {
            mCurEngine.RestoreInstanceStateSyn(savedInstanceState);
        }

        JbLog.v("run_time","before  ContactSettings.getInstances(this) , runtime="+(Util.getCurrentTime()-mlStartTime));        
        mSet = ContactSettings.getInstances(this);
        
        JbLog.v("run_time","before  saveStatData() , runtime="+(Util.getCurrentTime()-mlStartTime));
        // On a first run the flag is not stored yet, so the current time becomes the install time
        // and is saved together with the new user id.
        if(mExperinceInstallTimeSeted==false){
            Date d2 = new Date();
            Long NewTime = d2.getTime();
             mExperinceInstallTimeSeted=true;
             mExperinceInstallTime=NewTime;
             saveStatData();
        }

        // Snapshots of the display settings; onResume compares them with SettingStruct to detect
        // changes made while the activity was away.
        mDisplayHead = SettingStruct.mDisplayHead;
        mTimeFormat = SettingStruct.mTimeFormat;
        mDateFormat = SettingStruct.mDateFormat;
        JbLog.v("run_time","complete onCreate(...), runtime="+(Util.getCurrentTime()-mlStartTime));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        GoContactApp.sMainEntry = null;

        try {
            // Saves the settings; an IOException is only printed, so the rest of the teardown
            // still runs.
            ContactSettings.getInstances(getApplicationContext()).saveData();
        } catch(IOException ioe) {
            ioe.printStackTrace();
        }
        // Cancelling the timer stops further ticks from posting to this instance's handler.
        if (this.mTimer != null) {
            this.mTimer.cancel();
            this.mTimer = null;
        }
        Iterator<BaseEngine> it = mEngineList.iterator();
        while (it.hasNext()) {
            BaseEngine temp = it.next();
            temp.onDestroySyn();
        }
        // The static references are cleared only while they still belong to this instance, so a
        // newer instance created before this one is destroyed keeps its own references.
        if (mContext == this) {
            mContext = null;
        }
        if (mContainerView != null) {
            mContainerView.removeAllViews();
            if (mContainerView.getContext() == this) {
                mContainerView = null;
            }
        }        
    }

    /**
     * Sends the task to the background when this activity is its root; otherwise it goes to the
     * home screen through AndroidDevice.
     */
    public void moveAppToBack(){
        if(isTaskRoot()){
            moveTaskToBack(false);
        }else{
            AndroidDevice.goHome_desktop(this);
        }
    }
    
    public static Context getContext(){
    	return mContext;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see the new launch, then
        // applies the shortcut and tab choice again, as onCreate does.
        setIntent(intent);
        if(intent!=null){
            GoContactApp.getInstances().mShortcutStr = intent.getStringExtra("startpage");
        }
        setCurrentTab(intent);
    }

    @Override
    protected void onResume() {
        JbLog.i(TAG, "ContactListActivity::onResume");
        super.onResume();
        JbLog.v("run_time","entry onResume(...), runtime="+(Util.getCurrentTime()-mlStartTime));
        // Sets the orientation again only if the setting changed while the activity was not
        // visible.
        if(mIsLandScreen != SettingStruct.mIsLandScreen){
            mIsLandScreen = SettingStruct.mIsLandScreen;
            GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
        }
        if (mCurEngine != null) {
            mCurEngine.onResumeSyn();
        }
        // A change of the head display setting refreshes the engines at list positions 0 to 2.
        // When the factory returned all four engines in initUI, these are the dial, contact and
        // group engines.
        if(mDisplayHead != SettingStruct.mDisplayHead){
            mEngineList.get(0).dataUpdated();
            mEngineList.get(1).dataUpdated();
            mEngineList.get(2).dataUpdated();
            mDisplayHead = SettingStruct.mDisplayHead;
        }
        // A change of the date or time format refreshes only the engine at list position 0.
        if(mDateFormat != SettingStruct.mDateFormat || mTimeFormat != SettingStruct.mTimeFormat ){
            mEngineList.get(0).dataUpdated();
            mDateFormat = SettingStruct.mDateFormat;
            mTimeFormat = SettingStruct.mTimeFormat;
        }
        String strValue = GoContactApp.getInstances().mShortcutStr;
        JbLog.v("shortcut", "MainEntry onResume startpage = "+GoContactApp.getInstances().mShortcutStr);
        // The recent call list name opens the dial view, and names not listed leave the view as it
        // is. The value is cleared either way, so a shortcut applies only once.
        if(strValue != null && strValue.length() > 0){
            if(strValue.equals(KActivityRecentCalllistActivity)){
                setCurView(VIEW_ID_DIAL,false);
            }else if(strValue.equals(KActivityContactListActivity)){
                setCurView(VIEW_ID_CONTACT,false);
            }else if(strValue.equals(KActivityGroupActivity)){
                setCurView(VIEW_ID_GROUP,false);
            }else if(strValue.equals(KActivityFavActivity)){
                setCurView(VIEW_ID_FAV,false);
            }
        }
        GoContactApp.getInstances().mShortcutStr = null;
        
        // Being on the dial view clears the missed call notification.
        if(mCurViewId == VIEW_ID_DIAL){
            CallAndSmsUtil.CleanMissedCallNotify(this);
        }

        NoticeUtils.StartNoticeService(this);
        JbLog.v("run_time","complete onResume(...), runtime="+(Util.getCurrentTime()-mlStartTime));

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        JbLog.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        // Only logs the hardware keyboard state; no layout is rebuilt here.
        if (newConfig.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES)
        {
            JbLog.i(TAG, "onConfigurationChanged:hidden yes");
        }
        else if (newConfig.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
        {
            JbLog.i(TAG, "onConfigurationChanged:hidden no");
        }
    }
	
	private void restorePrefs(){
		// Missing keys fall back to 0, false, 0, null and -1. A missing user id gets a random one
		// from Stat, which is stored only at the next saveStatData.
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);

		mLastUpdateTime = settings.getLong(PREF_LastUpdateTime, 0);
		
		mExperinceInstallTimeSeted =settings.getBoolean(PREF_ExperinceInstallTimeset, false);
		mExperinceInstallTime =settings.getLong(PREF_ExperinceInstallTime, 0);
		mUserId = settings.getString(PREF_UserId, null);
		mLastPostStatDay = settings.getInt(PREF_LastPostStatInfo, -1);
		if(mUserId == null){
			mUserId = Stat.getRandomUserId();
		}
	}	

    @Override
    protected void onStop() {
        if (mCheck != null) {
            mCheck.Cancel();
        }
        super.onStop();

        Iterator<BaseEngine> it = mEngineList.iterator();
        while (it.hasNext()) {
            BaseEngine tempEngine = it.next();
            tempEngine.onStopSyn();
        }

        if (mCurEngine != null) {
            mCurEngine.onDismiss();
        }

    }

	/**
	 * Writes all five preference values in one synchronous commit; an OutOfMemoryError during the
	 * commit goes to AndroidDevice.OnOutofMemory and is not passed on.
	 */
	private void saveStatData(){
		SharedPreferences settings = getSharedPreferences(PREF, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(PREF_LastUpdateTime, this.mLastUpdateTime);
		editor.putBoolean(PREF_ExperinceInstallTimeset, this.mExperinceInstallTimeSeted	);
		editor.putLong(PREF_ExperinceInstallTime, this.mExperinceInstallTime	);
		editor.putString(PREF_UserId, mUserId);
		editor.putInt(PREF_LastPostStatInfo, this.mLastPostStatDay);
		try{			
			editor.commit();
		}catch(OutOfMemoryError oe){
			AndroidDevice.OnOutofMemory();
		}
	}

    // Reads the call key extra but never reports an in-call send key.
    private boolean isSendKeyWhileInCall(Intent intent, boolean dialpadRequested) {
        if (dialpadRequested) {
            intent.getBooleanExtra("call_key", false);
        }
        return false;
    }

    private void setCurrentTab(final Intent intent) {
    	// A calls-directory MIME type or a CALL_BUTTON action asks for the dialer; both branches
    	// below select the dial view.
    	boolean dialpadRequested = "vnd.android.cursor.dir/calls".equals(intent.getType());
    	final boolean sendEndCallRequested = "android.intent.action.CALL_BUTTON".equals(
                intent.getAction());
        // Shows the bottom bar again if showBottomBar(false) hid it, before the view is switched.
        resetBottomBar();
        if (isSendKeyWhileInCall(intent, dialpadRequested)) {
            finish();
            return;
        }
    	closeOptionsMenu();
    	// The component's class name picks the view: this class and any unlisted name give the
    	// dial view, and the group activity name gives the group view.
    	final String componentName = intent.getComponent().getClassName();
    	if(getClass().getName().equals(componentName)) {
    		if (dialpadRequested || sendEndCallRequested) {
        		setCurView(VIEW_ID_DIAL,false);
            } else {
            	setCurView(VIEW_ID_DIAL,false);
            }
    	} else if (KActivityGroupActivity.equals(componentName)) {
    		setCurView(VIEW_ID_GROUP,false);
    	} else if (KContactListLanch.equals(componentName)) {
    		// The launch name follows the first-page setting: 1 gives dial, 2 group, 3 favourite
    		// and any other value contact; for example mFirstpage 3 opens VIEW_ID_FAV.
    		switch((int)SettingStruct.mFirstpage)
    		{
				case 1:
					setCurView(VIEW_ID_DIAL,false);
					break;
				case 2:
					setCurView(VIEW_ID_GROUP,false);
					break;
				case 3:
					setCurView(VIEW_ID_FAV,false);
					break;
				default:
					setCurView(VIEW_ID_CONTACT,false);
					break;
    		}
    	} else {
    		setCurView(VIEW_ID_DIAL,false);
        }
    }

    /**
     * Returns false without trying when no network is available; otherwise it returns
     * Stat.PostStatInfo's result for the stored user id and the publish id string resource.
     */
    private boolean PostStat(){
    	boolean bIsPostSuccess=false;
    	if(!Util.isNetAvailable(this)){
    		return bIsPostSuccess;
    	}
    	final String publishId = getString(R.string.publish_id);
    	bIsPostSuccess=Stat.PostStatInfo(this,mUserId,"3",publishId);
    	JbLog.w("Timer", "%%%%%%%%%%PostS:" + bIsPostSuccess + publishId);
    	return bIsPostSuccess;
    }
    
	// Ticks every 10 minutes after a 2 minute delay; every sixth tick checks for
	// a software update and posts the daily statistics.
	private void StartCheckUpdateTimes(){
		// Created on the thread running onCreate, so handleMessage runs on the main thread even
		// though the timer sends from its own thread.
		mMsgHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_TIMER_UPDATESOFT) {
					JbLog.i("Timer", "MSG_TIMER_UPDATESOFT");
					checkSoftUpdate();
				}
				else if (msg.what == MSG_TIEMR_UPDATETHEME) {
					JbLog.i("Timer", "MSG_TIEMR_UPDATETHEME");
				}else if (msg.what == MSG_TIMER_ONEHOUR){
					// Records at most one successful post per day of year. The day is stored and
					// saved only on success, so a failed post is tried again at the next hourly
					// message.
					Calendar c = Calendar.getInstance();
					int day = c.get(Calendar.DAY_OF_YEAR);
					JbLog.i("Timer", "MSG_TIMER_ONEHOUR day = "+day + "LastDay ="+mLastPostStatDay);
					if(day != mLastPostStatDay){
						if(PostStat()){
							mLastPostStatDay = day;
							saveStatData();
						}
					}		
				}
				
				super.handleMessage(msg);
			}
		};
			
		// Starting at 71 makes the first tick, 2 minutes after start, bring the count to 72, a
		// multiple of 6, so the update check and statistics post run at once.
		this.mTimesCnt = 71;
		this.mTimer=new Timer();
		long iCheckTimes=600*1000;
		this.mTimer.schedule(new TimerTask() {
				public void run() {
					mTimesCnt++;
					JbLog.i("Timer", "times:" + mTimesCnt);

					// Trace: ticks bring the count to 72 (update and stats), 73 (theme message,
					// reset to 0), then 1 to 5, then 6 (update and stats). So the second update
					// comes 70 minutes after the first, later ones follow every 60 minutes, and
					// the theme message repeats every 73 ticks.
					if (mTimesCnt % 6 == 0) {
						Message msg = MainEntry.this.mMsgHandler.obtainMessage(MSG_TIMER_UPDATESOFT);
						MainEntry.this.mMsgHandler.sendMessage(msg);
						Message msg_hour = MainEntry.this.mMsgHandler.obtainMessage(MSG_TIMER_ONEHOUR);
						MainEntry.this.mMsgHandler.sendMessage(msg_hour);
					} else {
						// Only a count of 73 reaches this reset, because 72 is a multiple of 6 and
						// is handled by the branch above.
						if (mTimesCnt >= 72) {
							Message  msg = MainEntry.this.mMsgHandler.obtainMessage(MSG_TIEMR_UPDATETHEME);
							MainEntry.this.mMsgHandler.sendMessage(msg);
							mTimesCnt = 0;
						}
					}
				}
		    
			}, 2 * 60 * 1000, iCheckTimes);
	}
	 /**
	  * Shows a trial-ended dialog when no install time is stored or more than 7 days (604,800,000
	  * ms) have passed. Yes hands a download address to VersionUpdate.Update, and Back finishes
	  * the activity.
	  */
	 private void checkExperinceTime(){
		 Date d2 = new Date();
         Long NewTime = d2.getTime();
         if((mExperinceInstallTime == 0)||((NewTime - mExperinceInstallTime)>7L * 24 * 60 * 60 * 1000)){	         
         	new AlertDialog.Builder(this)
         	.setTitle(R.string.info)
         	.setMessage(R.string.experincefinished)
         	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
     		    @Override
     		    public void onClick(DialogInterface dialog, int whichButton) {
     		    	final String newVersionUrl = "http://downloads.example/soft/gocontact/GOContacts.apk";
     		    	VersionUpdate.Update(newVersionUrl,GoContactApp.getInstances().getApplicationContext(),"com.soltavan.contactpro");
     		    }
     		})
     		 .setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int which) {
				 	MainEntry.this.finish();
			     }
		     }).show();
         }
	 }
	/**
	 * Starts a background check when no check was ever recorded or the last one is more than 5
	 * days (432,000,000 ms) old, and no check is already running. Example: last check 6 days ago
	 * with mCheck idle leads to CheckSoftUpdateEx(true).
	 */
	private void checkSoftUpdate(){
		Date d2 = new Date();
	     Long NewTime = d2.getTime();
	   if ((mLastUpdateTime == 0) || (NewTime - mLastUpdateTime> 5L * 24 * 60 * 60 * 1000)) {
			if ((mCheck == null) || (mCheck.mIsChecking == false)){
				CheckSoftUpdateEx(true);
			}
		}
	 }
	/**
	 * Reuses one UpdateTools and cancels any check in progress before starting a new one;
	 * bIsBackgroud sets the quiet mode that OnUpdateCheckResult reads back from mCheck.
	 */
	public void CheckSoftUpdateEx(boolean bIsBackgroud){
		if (mCheck==null){
			mCheck = new UpdateTools();
		}
		else {
			mCheck.Cancel();
		}
		mCheck.CheckVersion(this, this,bIsBackgroud);
	}
	@Override
	public void OnUpdateCheckResult(int iResult) {
		if (mCheck.mIsOnBackgroud){
			if ((iResult == 0) && (VersionInfo.mAction != VersionInfo.NORMAL_VERSON)){
				SettingStruct.mIsNeedShowUpdateInfo=true;
			}
		}
		else {
			if (iResult == 0){
				if (VersionInfo.mAction != VersionInfo.NORMAL_VERSON){
					UpdateReportDialog.show(this);
				}
				else {
					new AlertDialog.Builder(this)
					.setTitle(R.string.check_update)
					.setMessage(R.string.no_update)
					.setPositiveButton(R.string.dialog_confirme, null)
					.show();
				}
			}else if (iResult == 2){
				new AlertDialog.Builder(this)
				.setTitle(R.string.check_update)
				.setMessage(R.string.check_failed)
				.setPositiveButton(R.string.dialog_confirme, null)
				.show();
			}
		}
	}
	/**
	 * Stores the time of the last check and saves it with the other preference values, which
	 * restarts the 5-day window of checkSoftUpdate.
	 */
	public void SetLastCheckTime(long lTime){
		mLastUpdateTime = lTime;
		saveStatData();
	}
	/**
	 * Returns true only if the top activity name reported by AndroidDevice equals an entry of
	 * mActivityList; a null name gives false.
	 */
	private boolean isReallyOnContactPage(){
         boolean bInContactpage=false;
		 String strComponentName=AndroidDevice.GetTopActivityPackageName(this);
         if (strComponentName!=null){
            int count=mActivityList.length;
            for(int i=0;i<count;i++){
               if (mActivityList[i].compareTo(strComponentName)==0){
            	  bInContactpage=true;
            	  break;
               }      
             }
         }
		 return (bInContactpage);
	}
	public boolean IsOnContactPage(){
      return(isReallyOnContactPage());
	}
	/**
	 * Does nothing before initUI has created the container or after onDestroy has released it.
	 */
	public static void setAnimationEnabled(boolean bEnabled){
		if (mContainerView != null) {
			mContainerView.setUseAnimation(bEnabled);
		}
	}
	@Override
	protected void onStart() {
		JbLog.i(TAG, "onStart");
		super.onStart();
        // Switch mode 1 turns the scroll animation off; any other mode applies the stored
        // transition effect and turns the animation on.
        if(mSet.getSwitchMode() == 1L) {
			mContainerView.setUseAnimation(false);
        } else {
			setTransitionEffect();
        }
        Iterator<BaseEngine> it = mEngineList.iterator();
        while (it.hasNext()) {
            BaseEngine temp = it.next();
            temp.onStartSyn();
        }
        // Skipped right after onCreate, where setCurView already called onShow; later starts show
        // the current engine again.
        if (mCurEngine != null && !bOnCreate) {
            mCurEngine.onShow();
        }
        bOnCreate = false;
	}

    /**
     * Hiding uses GONE, so the bar takes no layout space; a null bar is ignored.
     */
    public void showBottomBar(boolean visible){
        if(mBottomBar != null) {
            if(visible) {
                mBottomBar.setVisibility(View.VISIBLE);
            } else {
                mBottomBar.setVisibility(View.GONE);
            }
        }
    }
    private void resetBottomBar(){
        if((mBottomBar != null) && (mBottomBar.getVisibility() == View.GONE)){
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gets the engine for id and, if its view is not yet a child, swaps it into slot id: addView
     * at id pushes the old child to id+1, which is then removed. For example, id 2 inserts at 2
     * and removes the former child, now at 3. Returns null for VIEW_ID_DEFAULT or a null engine.
     */
    public View getView(int id,boolean aTurnScreen) {
        View childView = null;
        if (VIEW_ID_DEFAULT != id) {
            BaseEngine engine = mFactory.getEngine(id, this, functionHandler);
            if (engine != null) {
            	childView = engine.getView();
                if (mContainerView.indexOfChild(childView) < 0) {
                	engine.onShow();
                    mContainerView.addView(childView,id);
                    mContainerView.removeViewAt(id+1);
                    mEngineList.add(engine);
                    childView.layout(0, 0, mContainerView.getWidth(), mContainerView.getHeight());
                }
            }
        }
        return childView;
    }
    public void setCurView(int id,boolean aTurnScreen) {
        // Does nothing when id is already current or is VIEW_ID_DEFAULT. The previous engine is
        // dismissed before the new one is shown, and the dial view gets a vertical move offset of
        // 60 while the others get 0.
        if(mCurViewId != id) {
            if(VIEW_ID_DEFAULT != id) {
                mCurViewId = id;
                if(mCurEngine != null){
                    mCurEngine.onDismiss();
                }
                mCurEngine = mFactory.getEngine(id, this, functionHandler);
                
                if(mCurEngine != null) {
                    mCurEngine.onShow();
                    if(mCurViewId == VIEW_ID_DIAL){
                        CallAndSmsUtil .CleanMissedCallNotify(this);
                    }
                    if(id == VIEW_ID_DIAL){
                    	mContainerView.SetMoveYOffset(60);
                    }else{
                        mContainerView.SetMoveYOffset(0);
                    }
                    View childView = mCurEngine.getView();

                	if(mContainerView == null){
                		return ;
                	}else{
                		// Swaps the engine's view into slot id the same way getView does, when the
                		// container does not yet hold it.
                		if (mContainerView.indexOfChild(childView) < 0) {
                            mContainerView.addView(childView,id);
                            mContainerView.removeViewAt(id+1);
                            mEngineList.add(mCurEngine);
                            childView.layout(0, 0, mContainerView.getWidth(), mContainerView.getHeight());
                        }
                		// With aTurnScreen true the container's current screen is left unchanged;
                		// every call in this class passes false.
                		if(aTurnScreen == false){
                			mContainerView.setCurScreen(id);
                		}
                	}
                }
            }
        }
    }

    /**
     * Builds engines for ids 0 to 3 and adds their views in order, so child index equals view id
     * when the factory returns all four. The engine list and factory are created only if they do
     * not exist yet.
     */
    private void initUI() {
        JbLog.v("run_time","entry initUI, time="+(Util.getCurrentTime()-mlStartTime));
        if (mEngineList == null) {
            mEngineList = new ArrayList<BaseEngine>(4);
        }

        if(mFactory == null) {
            mFactory = new MainViewFactory();
        }
        mContainerView = new ScrollerContainerView(this);
        
        JbLog.v("run_time","entry initUI, before for(...) time="+(Util.getCurrentTime()-mlStartTime));
        for(int i = 0 ; i < 4 ; ++i) {
           final BaseEngine temp = mFactory.getEngine(i, this,functionHandler);
           if(temp != null) {
	          mContainerView.addView(temp.getView());
              mEngineList.add(temp);
           }
           JbLog.v("run_time","entry initUI, inside for(...) time="+(Util.getCurrentTime()-mlStartTime)+" i="+i);
        }

        setContentView(mContainerView);
        JbLog.v("run_time","leave initUI, time="+(Util.getCurrentTime()-mlStartTime));
    }

	 /**
	  * Passes the IDataUpdate notice on to every engine in the list.
	  */
	 public void dataUpdated() {
		 Iterator<BaseEngine> it = mEngineList.iterator();
		 for(;it.hasNext();){
			 it.next().dataUpdated();
		 }
	 }

	 @Override
	 public boolean onContextItemSelected(MenuItem item) {
		// The engine sees the item first, but its return value does not decide this method's
		// result.
		if(mCurEngine != null) {
			mCurEngine.onContextItemSelectedSyn(item);
		}
		// An item that carries its own intent (send text message, send mail) is started from here.
		if(item.getIntent() != null) {
			startActivity(item.getIntent());
			return true;
		}
		return super.onContextItemSelected(item);
	 }

	 @Override
	 protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        // This view id is what onCreate reads back to select the view again.
	        outState.putInt(KCurViewId, mCurViewId);
	        Iterator<BaseEngine> it = mEngineList.iterator();
	        for(;it.hasNext();){
				 it.next().onSaveInstanceStateSyn(outState);
		    }
	 }

	private void setCurAnimation(int TRANSITIONEFFECT){
		// Values 1 to 9 select an effect; any other value keeps the CUBOID2 default, which is the
		// same as 5.
		int effect = ScrollerUtil.EFFECTOR_TYPE_CUBOID2;
		switch(TRANSITIONEFFECT){
			case 1:
				effect = ScrollerUtil.EFFECTOR_TYPE_RANDOM;
				break;
			case 2:
				effect = ScrollerUtil.EFFECTOR_TYPE_BOUNCE;
				break;
			case 3:
				effect = ScrollerUtil.EFFECTOR_TYPE_BULLDOZE;			
				break;
			case 4:
				effect = ScrollerUtil.EFFECTOR_TYPE_CUBOID1;
				break;
			case 5:
				effect = ScrollerUtil.EFFECTOR_TYPE_CUBOID2;
				break;
			case 6:
				effect = ScrollerUtil.EFFECTOR_TYPE_FLIP;
				break;
			case 7:
				effect = ScrollerUtil.EFFECTOR_TYPE_ROLL;
				break;
			case 8:
				effect = ScrollerUtil.EFFECTOR_TYPE_WAVE;
				break;
			case 9:
				effect = ScrollerUtil.EFFECTOR_TYPE_WINDMILL;
				break;
		}
		if(mContainerView!=null){
			mContainerView.onOptionsItemSelected(effect);
		}
	}

	/**
	 * Handed to each engine the factory builds, so an engine can ask for a view switch by function
	 * id; ids not listed are ignored.
	 */
	private ICommonFunctionHandler functionHandler = new ICommonFunctionHandler() {
        @Override
        public void HandleCommonFunction(int functionId) {
            switch(functionId) {
               case FUNCTION_ID_TAB_DIAL :
                    setCurView(VIEW_ID_DIAL,false);
                    break;
               case FUNCTION_ID_TAB_CONTACT :
                    setCurView(VIEW_ID_CONTACT,false);
                    break;
               case FUNCTION_ID_TAB_GROUP :
                     setCurView(VIEW_ID_GROUP,false);
                     break;
               case FUNCTION_ID_TAB_FAV :
                     setCurView(VIEW_ID_FAV,false);
                     break;
            }
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go only to the current engine.
		if (mCurEngine != null) {
			mCurEngine.onActivityResultSyn(requestCode, resultCode, data);
		}		
	}
	
	private void setTransitionEffect() {
		// Reads the effect number from ContactSettings and maps it through setCurAnimation before
		// turning animation on.
		setCurAnimation((int)mSet.getSwitchEffect());
		mContainerView.setUseAnimation(true);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current engine gets the key first. If it declines, Back at task root moves the task
		// to the background and also passes the key to the engine at list position 0, instead of
		// finishing.
		if ((mCurEngine != null) && (mCurEngine.onKeyDownSyn(keyCode, event))) {
			return true;
		} else {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.isTaskRoot())) {
				this.moveTaskToBack(false);
				mEngineList.get(0).onKeyDownSyn(keyCode, event);
	         	return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Menu key is always consumed here; the current engine's onPrepareOptionsMenuSyn is
		// called with null in place of the system options menu.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (mCurEngine != null) {
				mCurEngine.onPrepareOptionsMenuSyn(null);
			}
			return true;
		}		
		else {
			if ((mCurEngine != null) && mCurEngine.onKeyUpSyn(keyCode, event)) {
				return true;
			}
			return super.onKeyUp(keyCode, event);
		}
	}

    /**
     * Static snapshots shared by all instances; onResume compares them with SettingStruct.
     */
    public static boolean mDisplayHead = true;
    public static long mTimeFormat = 1;
    public static long mDateFormat = 0;
}
