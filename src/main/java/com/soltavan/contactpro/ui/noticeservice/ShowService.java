/*
 * Runs a background service that fetches a notice from a server on a schedule, decides whether to
 * show it as a notification, and records show, click, install and not-shown events for upload. All
 * handler messages run on one HandlerThread through ServiceHandler. MSG_GET_NOTICE_DATA starts a
 * fetch. Message 1001 treats msg.obj as the fetched notice and arg1 as the next fetch delay, and
 * 1002 schedules a retry. Tapping a notification starts this service again with a launch action
 * and the notice as an extra, which counts as a click. For a notice naming a package, it also
 * starts a one-hour watch for that install through PackageReceiver and message 2002. The counters
 * live in showDataHashMap and noShowDataList and are mirrored into stored strings, which message
 * 2001 uploads and onStartCommand parses back in.
 */
package com.soltavan.contactpro.ui.noticeservice;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.soltavan.contactpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ShowService extends Service {
	public static final boolean DEBUG = false;
	public static final String TAG = ShowService.class.getSimpleName();
	public static final String ACITON_START_URL = "com.action.start_url";
	public static final String ACITON_START_MARKET = "com.action.start_market";
	public static final String ACITON_START_ACTIVITY = "com.action.start_activity";
	/**
	 * One hour in milliseconds: the window after a click in which an install of the notice's
	 * package still counts, and the delay before message 2002 checks for it.
	 */
	public static final long CHECK_EFFECTINSTALL_INTERVAL = 60 * 60 * 1000;

	/**
	 * Five minutes: the delay before message 2001 uploads statistics after a new event is
	 * recorded.
	 */
	public static final int UPLOAD_DATA_INTERVAL = 5 * 60 * 1000;

	/**
	 * Fifteen minutes between fetch retries after a failure, also used at start when the stored
	 * failure flag is set.
	 */
	public static final int FAILE_AGAIN_INTERVAL = 15 * 60 * 1000;

	/**
	 * Ten minutes: the shortest wait before the first fetch after a start, so even an overdue
	 * fetch waits this long.
	 */
	public static final int DELAY_TIME_ONCREATE = 10 * 60 * 1000;

	/**
	 * The message code that triggers a fetch; the other codes the handler uses (1001, 1002, 2001,
	 * 2002) are bare numbers.
	 */
	public static final int MSG_GET_NOTICE_DATA = 1000;

	// Reasons why a notice was not shown
	public static final int NOSDCARD = 1;
	public static final int NOBITMAP = 2;
	public static final int HAVEDDIS = 3;
	public static final int HAVEDINSTALL = 4;
	public static final int FILTERPACKAGE = 5;

	/**
	 * Makes the loading and scheduling in onStartCommand run once per service instance; onDestroy
	 * resets it.
	 */
	private boolean isStart = false;
	private Looper mServiceLooper = null;
	private NoticeAdData mNoticeAdData = null;
	/**
	 * Delay in milliseconds for the very first fetch, read from the integer resource
	 * notice_firstInterval.
	 */
	private int mFirstInterval = 0;
	String productId = "";
	private ServiceHandler mServiceHandler;
	private NotificationManager mNotificationManager;
	private final IBinder mBinder = new LocalBinder();
	/**
	 * Keyed by log id; each entry holds shown, clicked and installed flags and is mirrored into
	 * the stored statistics string by buildShowDataStr.
	 */
	HashMap<String, NoticeData> showDataHashMap;
	/**
	 * Clicked notices mapped to their click time in milliseconds, persisted in the file
	 * EffectiveInstallation2 across restarts; access is synchronized on the service.
	 */
	HashMap<NoticeAdData, Long> mEffectiveInstallation;
	/**
	 * One record per notice that was not shown, with a cause code such as NOSDCARD, mirrored into
	 * the stored no-show string.
	 */
	ArrayList<NoShowData> noShowDataList;
	private PackageReceiver packageManReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// Every ServiceHandler message runs on this background thread's looper, so fetch
		// scheduling, show checks and uploads stay off the main thread.
		HandlerThread handlerThread = new HandlerThread(TAG,
				android.os.Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		mServiceLooper = handlerThread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// checkIsStart returns true, and stops this service, when the same service class is
		// running under another package, so only one copy schedules notices.
		if (!isStart && !checkIsStart()) {
			isStart = true;

			// Resources are looked up by name through NoticeUtils.getResourceId, not by generated
			// ids.
			mFirstInterval = getResources().getInteger(
					NoticeUtils.getResourceId(this, "notice_firstInterval", "integer"));
			productId = getResources().getString(
					NoticeUtils.getResourceId(this, "noticead_productId", "string"));

			// The stored statistics must be loaded before any new event is recorded, because the
			// build methods rewrite the stored strings from these collections alone.
			initShowData();
			initNoShowData();
			mEffectiveInstallation = (HashMap<NoticeAdData, Long>) FileUtils
					.readSerializeFile("EffectiveInstallation2", this);
			if (mEffectiveInstallation == null) {
				mEffectiveInstallation = new HashMap<NoticeAdData, Long>();
			}
			// Clicks read from the file that are older than CHECK_EFFECTINSTALL_INTERVAL can no
			// longer count as installs, so they are dropped.
			removeInvalidInstall();
			// The constructor registers this receiver for package-added broadcasts; onDestroy
			// unregisters it.
			packageManReceiver = new PackageReceiver();
			mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);

			// Message 1002 sets this flag and 1001 clears it, so a failed last fetch retries after
			// fifteen minutes.
			boolean failNotice = NoticeUtils.getFailGetNotice(this);
			if (failNotice) {
				mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, FAILE_AGAIN_INTERVAL);
			} else {
				long lastTime = NoticeUtils.getTimeNoticead(this);
				long timeInterval = NoticeUtils.getNextTimeNoticead(this);

				// A next interval of zero means no successful fetch has stored one yet, so the
				// first-run timing applies.
				if (timeInterval == 0) {
					long firstMsgTime = NoticeUtils.getFirstNoticead(this);
					// On the very first start, wait mFirstInterval and store now as the first
					// start time.
					if (firstMsgTime == 0) {
						mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, mFirstInterval);
						NoticeUtils.setFirstNoticead(this, System.currentTimeMillis());
					} else {
						// Example: if the first interval is 24 hours and the first start was 20
						// hours ago, sendTime is 4 hours; at 23h55m it would be 5 minutes and is
						// raised to the 10-minute floor.
						if (System.currentTimeMillis() >= mFirstInterval + firstMsgTime) {
							mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA,
									DELAY_TIME_ONCREATE);
						} else {
							long sendTime = mFirstInterval + firstMsgTime - System.currentTimeMillis();
							if (sendTime < DELAY_TIME_ONCREATE) {
								sendTime = DELAY_TIME_ONCREATE;
							}
							mServiceHandler.sendEmptyMessageDelayed(
									MSG_GET_NOTICE_DATA, sendTime);
						}
					}
				} else {
					// The same rule, measured from the last fetch time plus the stored interval: a
					// fetch 3 hours ago with a 6-hour interval waits 3 hours, and an overdue one
					// waits 10 minutes.
					if (System.currentTimeMillis() >= lastTime + timeInterval) {
						mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA,
								DELAY_TIME_ONCREATE);
					} else {
						long sendTime = lastTime + timeInterval - System.currentTimeMillis();
						if (sendTime < DELAY_TIME_ONCREATE) {
							sendTime = DELAY_TIME_ONCREATE;
						}
						mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, sendTime);
					}
				}
			}
		}
		// After a sticky restart the intent is null; otherwise it may carry a tapped notice and a
		// launch action.
		if (intent != null) {
			NoticeAdData noticeAdData = (NoticeAdData) intent.getSerializableExtra(NoticeAdData.class
					.getSimpleName());
			// showDataHashMap is still null when the start logic above was skipped because another
			// package's copy was found.
			if (noticeAdData != null && showDataHashMap != null) {
				statisticesClickData(noticeAdData);
				// Only notices naming a package are watched for installs. The click is uploaded in
				// five minutes, and 2002 checks for the install in one hour; its obj is this
				// notice so PackageReceiver can cancel it.
				if(noticeAdData.getPackageName()!=null){
					synchronized (this) {
						mEffectiveInstallation.put(noticeAdData, System.currentTimeMillis());
					}
					if (mServiceHandler != null) {
						mServiceHandler.sendEmptyMessageDelayed(2001,
								UPLOAD_DATA_INTERVAL);
						Message msg = Message.obtain();
						msg.what = 2002;
						msg.obj = noticeAdData;
						mServiceHandler.sendMessageDelayed(msg, CHECK_EFFECTINSTALL_INTERVAL);
					}
				}
				
			}
			if (intent.getAction() != null && intent.getAction().equals(ACITON_START_URL)) {
				Intent startIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(startIntent);
			} else if (intent.getAction() != null && intent.getAction().equals(ACITON_START_MARKET)) {
				// Opens the link through the Play Store's context when that package is installed,
				// and otherwise through this service.
				Context outPackage = NoticeUtils.isInstallOuterPackage(this,
						"com.android.vending");
				if (outPackage != null) {
					Intent startIntent = new Intent("android.intent.action.VIEW",
							intent.getData());
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					outPackage.startActivity(startIntent);
				} else {
					Intent startIntent = new Intent(Intent.ACTION_VIEW, intent.getData());
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startIntent);
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, with a null
		// intent.
		return Service.START_STICKY;
	}
	/**
	 * Removes entries through the iterator so the map can change while it is walked. Example: a
	 * click 90 minutes ago gives 5,400,000 > 3,600,000 ms, so it is removed.
	 */
	public void removeInvalidInstall(){
		if(mEffectiveInstallation!=null){
			long curTime = System.currentTimeMillis();
			Set<NoticeAdData> adData = mEffectiveInstallation.keySet();
			Iterator<NoticeAdData> itr = adData.iterator();
			while(itr.hasNext()){
				NoticeAdData data = itr.next();
				long clickTime = mEffectiveInstallation.get(data);
				if(curTime-clickTime>CHECK_EFFECTINSTALL_INTERVAL){
					itr.remove();
				}
			}
		}
	}
	/**
	 * Scans up to 255 running services for this class name under a package other than this one; on
	 * the first match it stops this service and returns true.
	 */
	public boolean checkIsStart() {
		boolean isStarted = false;
		ActivityManager _activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> _listServiceInfo = _activityManager
				.getRunningServices(0xff);
		int listSize = _listServiceInfo.size();
		for (int i = 0; i < listSize; i++) {
			ComponentName _serviceName = _listServiceInfo.get(i).service;
			String _packageName = _serviceName.getPackageName();
			String _serviceStr = _serviceName.getClassName();
			if (!_packageName.equals(getPackageName())
					&& _serviceStr.equals(ShowService.class.getName())) {
				isStarted = true;
				stopSelf();
				break;
			}
		}
		return isStarted;
	}

	@Override
	public void onDestroy() {
		isStart = false;
		if (mNotificationManager != null) {
			// Removes any notice still on screen.
			mNotificationManager.cancelAll();
		}
		// Pending messages are dropped before the looper quits, so no scheduled fetch, upload or
		// install check runs after destruction.
		if (mServiceHandler != null && mServiceHandler.getLooper() != null) {
			mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
			mServiceHandler.removeMessages(1001);
			mServiceHandler.removeMessages(1002);
			mServiceHandler.removeMessages(2001);
			mServiceHandler.removeMessages(2002);
		}
		if (mServiceLooper != null) {
			mServiceLooper.quit();
		}
		if (showDataHashMap != null) {
			showDataHashMap.clear();
		}
		if (noShowDataList != null) {
			noShowDataList.clear();
		}
		if(packageManReceiver!=null){
			unregisterReceiver(packageManReceiver);
		}
		if(mEffectiveInstallation!=null){
			// Saves the click times so a later start can still match installs within the hour.
			FileUtils.writeSerializeFile("EffectiveInstallation2", this, mEffectiveInstallation);
		}
		super.onDestroy();
	}

	/**
	 * Lets a client bound in the same process reach this service object.
	 */
	public class LocalBinder extends Binder {
		ShowService getService() {
			return ShowService.this;
		}
	}

	private class ServiceHandler extends Handler {
		public ServiceHandler() {
		}

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After starting the fetch, the current time is stored through
			// NoticeUtils.saveCurentTime.
			case MSG_GET_NOTICE_DATA:
				getNoticeData();
				NoticeUtils.saveCurentTime(ShowService.this);
				break;
			case 1001:
				NoticeUtils.setFailGetNotice(ShowService.this, false);
				// arg1 becomes the stored interval and replaces any pending fetch, so the server
				// sets the next fetch time.
				NoticeUtils.setNextTimeNoticead(ShowService.this, msg.arg1);
				mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
				mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, msg.arg1);
				mNoticeAdData = (NoticeAdData) msg.obj;

				if (mNoticeAdData != null) {
					NoticeUtils.setServerTimeAnchor(ShowService.this, mNoticeAdData.getNowTime());
					
					String packageName = mNoticeAdData.getPackageName();
					// The object file temp_L holds ids already shown; a repeat is recorded as
					// HAVEDDIS and not shown.
					ArrayList<String> idList = (ArrayList<String>) FileUtils.readObjectFile("temp_L");
					if(idList!=null&&idList.contains(mNoticeAdData.getId())){
						statisticesNoShow(mNoticeAdData, HAVEDDIS);
						break;
					}
					// A notice whose own package is already installed is recorded as HAVEDINSTALL.
					if(packageName!=null){
						Context outContext = NoticeUtils.isInstallOuterPackage(ShowService.this, packageName);
						if(outContext!=null){
							statisticesNoShow(mNoticeAdData, HAVEDINSTALL);
							break;
						}
					}
					// External storage must be mounted, or the notice is recorded as NOSDCARD.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						statisticesNoShow(mNoticeAdData, NOSDCARD);
						break;
					}
					// If any listed filter package is installed, the notice is recorded as
					// FILTERPACKAGE and handling ends.
					List<String> filterPackages = mNoticeAdData.getFilterPackages();
					for (int i = 0; i < filterPackages.size(); i++) {
						String filter = filterPackages.get(i);
						Context outContext = NoticeUtils.isInstallOuterPackage(ShowService.this, filter);
						if (outContext != null) {
							statisticesNoShow(mNoticeAdData, FILTERPACKAGE);
							return;
						}
					}
					if (mNoticeAdData.getPushType() != null) {
						// Push types 0 to 3 load the icon asynchronously; other values show
						// nothing and record nothing.
						final int push_type = Integer.parseInt(mNoticeAdData.getPushType());
						switch (push_type) {
						case 0:
						case 1:
						case 2:
						case 3:
							NoticeUtils.LoadIconTask mLoadIconTask = new NoticeUtils.LoadIconTask(ShowService.this) {
								@Override
								protected void onPostExecute(Bitmap result) {
									// Runs after the icon load; a null bitmap is recorded as
									// NOBITMAP instead of shown.
									super.onPostExecute(result);
									if (result != null) {
										showNotificaiton(push_type, result);
									} else {
										statisticesNoShow(mNoticeAdData, NOBITMAP);
									}
								}
							};
							mLoadIconTask.execute(mNoticeAdData.getAppIcon());
							break;
						}
					}
				} else {
					// A success without a notice just triggers an upload now.
					mServiceHandler.sendEmptyMessage(2001);
				}
				break;
			case 1002:
				// A failure replaces any pending fetch with a retry in fifteen minutes and sets
				// the flag read at the next start.
				mServiceHandler.removeMessages(MSG_GET_NOTICE_DATA);
				mServiceHandler.sendEmptyMessageDelayed(MSG_GET_NOTICE_DATA, FAILE_AGAIN_INTERVAL);
				NoticeUtils.setFailGetNotice(ShowService.this, true);
				break;
			case 2001:
				// Drops other queued uploads, since this run sends everything stored.
				mServiceHandler.removeMessages(2001);
				String uploadShowStr;
				String uploadNoShowStr;
				synchronized (ShowService.this) {
					uploadShowStr = NoticeUtils.getStatisticesNoticead(ShowService.this);
					uploadNoShowStr = NoticeUtils.getStatisticesNoShow(ShowService.this);
				}
				boolean isUploaded = uploadStaticesData(uploadShowStr, uploadNoShowStr);
				// Stored strings and in-memory records are cleared only after a successful upload,
				// and only when nothing was recorded meanwhile. Otherwise they stay and go out with
				// the next 2001.
				if (isUploaded) {
					synchronized (ShowService.this) {
						if (uploadShowStr.equals(NoticeUtils.getStatisticesNoticead(ShowService.this))) {
							NoticeUtils.setStatisticesNoticead(ShowService.this, "");
							if (showDataHashMap != null) {
								showDataHashMap.clear();
							}
						}
						if (uploadNoShowStr.equals(NoticeUtils.getStatisticesNoShow(ShowService.this))) {
							NoticeUtils.setStatisticesNoShow(ShowService.this, "");
							if (noShowDataList != null) {
								noShowDataList.clear();
							}
						}
					}
				}
				break;
			case 2002:
				NoticeAdData data = (NoticeAdData) msg.obj;
				synchronized (ShowService.this) {
					// Only notices still in the map are checked. The entry is removed whether or
					// not the package is now installed, so each click is counted at most once.
					if(data!=null&&data.getPackageName()!=null&&mEffectiveInstallation!=null&&mEffectiveInstallation.containsKey(data)){
						String packageName = data.getPackageName();
						Context outContext = NoticeUtils.isInstallOuterPackage(ShowService.this, packageName);
						if(outContext!=null){
							statisticesInstallData(data);
							if (mServiceHandler != null) {
								mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
							}
						}
						mEffectiveInstallation.remove(data);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The task is given mServiceHandler; the handler's 1001 and 1002 cases deal with its result.
	 */
	public void getNoticeData() {
		NoticeUtils.AdDataTask mAdDataTask = new NoticeUtils.AdDataTask(this, mServiceHandler);
		mAdDataTask.execute(NoticeUtils.URL_GET_DATA);
	}

	/**
	 * Returns the result of NoticeUtils.parseUploadResult; true lets message 2001 clear the
	 * uploaded statistics.
	 */
	public boolean uploadStaticesData(String uploadTime, String failData) {
		return NoticeUtils.parseUploadResult(this, NoticeUtils.URL_UPLOAD_DATA, uploadTime, failData);
	}

	/**
	 * Builds a custom-layout notification for mNoticeAdData. Its tap intent starts this service
	 * with the notice as an extra and a market or URL action, which onStartCommand counts as a
	 * click and opens.
	 */
	public void showNotificaiton(int push_type, Bitmap appIcon) {
		String notificationId = null;
		Notification mNotification = null;
		PendingIntent pendingIntent = null;
		NoticeAdData data = mNoticeAdData;
		switch (push_type) {
		case 0:
			Intent appStoreIntent = new Intent(ShowService.this, ShowService.class);
			appStoreIntent.putExtra(NoticeAdData.class.getSimpleName(), data);
			appStoreIntent.setAction(ACITON_START_MARKET);
			appStoreIntent.setData(Uri.parse(data.getPushUrl()));
			pendingIntent = PendingIntent.getService(ShowService.this, 0, appStoreIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		case 1:
		case 2:
			Intent startUrlIntent = new Intent(this, ShowService.class);
			startUrlIntent.setData(Uri.parse(data.getPushUrl()));
			startUrlIntent.setAction(ACITON_START_URL);
			startUrlIntent.putExtra(NoticeAdData.class.getSimpleName(), data);
			pendingIntent = PendingIntent.getService(this, 0, startUrlIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			break;
		}
		mNotification = new Notification(R.drawable.noticead_nofityicon, data.getNotifyTitle(),
				System.currentTimeMillis());
		mNotification.contentView = new RemoteViews(getPackageName(), R.layout.noticead_layout);
		mNotification.contentView.setBitmap(R.id.app_icon, "setImageBitmap", appIcon);
		mNotification.contentView.setTextViewText(R.id.app_title, data.getAppTitle());
		mNotification.contentView.setTextViewText(R.id.notice_content, data.getNotifyContent());
		Time t = new Time();
		t.setToNow();
		String time = DateUtils.formatDateTime(this, t.toMillis(true),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_AMPM);
		mNotification.contentView.setTextViewText(R.id.notice_time, time);
		mNotification.contentIntent = pendingIntent;
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationId = data.getId();
		// The notification id is the numeric notice id times 1234; for example id "7" gives 8638.
		mNotificationManager.notify(Integer.parseInt(notificationId) * 1234, mNotification);
		statisticesShowData(data);
		// Adds the id to temp_L so case 1001 will not show this notice again.
		ArrayList<String> idList = (ArrayList<String>) FileUtils.readObjectFile("temp_L");
		if(idList!=null){
			idList.add(notificationId);
			FileUtils.writeObjectFile(idList,"temp_L");
		}else{
			idList = new ArrayList<String>();
			idList.add(notificationId);
			FileUtils.writeObjectFile(idList,"temp_L");
		}
		// Uploads the new show record in five minutes.
		mServiceHandler.sendEmptyMessageDelayed(
				2001, UPLOAD_DATA_INTERVAL);
	}

	/**
	 * Flags are set to 1, not incremented, so each log id reports at most one show, click and
	 * install; every call rewrites the whole stored string.
	 */
	public synchronized void statisticesShowData(NoticeAdData notice) {
		String logId = notice.getLogid();
		if (showDataHashMap.containsKey(logId)) {
			NoticeData noticeData = showDataHashMap.get(logId);
			noticeData.showNumber = 1;
		} else {
			NoticeData noticeData = new NoticeData();
			noticeData.nowtime = notice.getNowTime();

			noticeData.id = notice.getId();
			noticeData.logid = notice.getLogid();
			noticeData.showNumber = 1;
			showDataHashMap.put(logId, noticeData);
		}
		buildShowDataStr();
	}

	public synchronized void statisticesClickData(NoticeAdData notice) {
		String logId = notice.getLogid();
		if (showDataHashMap.containsKey(logId)) {
			NoticeData noticeData = showDataHashMap.get(logId);
			noticeData.clickNumber = 1;
		} else {
			NoticeData noticeData = new NoticeData();
			noticeData.nowtime = notice.getNowTime();
			noticeData.id = notice.getId();
			noticeData.logid = notice.getLogid();
			noticeData.clickNumber = 1;
			showDataHashMap.put(logId, noticeData);
		}
		buildShowDataStr();
	}

	public synchronized void statisticesInstallData(NoticeAdData notice) {
		String logId = notice.getLogid();
		if (showDataHashMap.containsKey(logId)) {
			NoticeData noticeData = showDataHashMap.get(logId);
			noticeData.installNumber = 1;
		} else {
			NoticeData noticeData = new NoticeData();
			noticeData.nowtime = notice.getNowTime();
			noticeData.id = notice.getId();
			noticeData.logid = notice.getLogid();
			noticeData.installNumber = 1;
			showDataHashMap.put(logId, noticeData);
		}
		buildShowDataStr();
	}

	/**
	 * Format is nowtime#id#show#click#install#logid, with records joined by "&"; for example
	 * "t#7#1#0#0#L1".
	 */
	public void buildShowDataStr() {
		StringBuilder builder = new StringBuilder();
		Set<String> keys = showDataHashMap.keySet();
		Iterator<String> itr = keys.iterator();
		while (itr.hasNext()) {
			String key = itr.next();
			NoticeData noticeData = showDataHashMap.get(key);
			builder.append(noticeData.nowtime).append("#").append(noticeData.id).append("#")
					.append(noticeData.showNumber).append("#").append(noticeData.clickNumber)
					.append("#").append(noticeData.installNumber).append("#").append(noticeData.logid);
			if (itr.hasNext()) {
				builder.append("&");
			}
		}
		NoticeUtils.setStatisticesNoticead(this, builder.toString());
	}

	/**
	 * Parses the format written by buildShowDataStr, expecting six "#"-separated fields per record
	 * and keying each record by its sixth field.
	 */
	public void initShowData() {
		if (showDataHashMap == null) {
			showDataHashMap = new HashMap<String, NoticeData>();
		}
		String uploadDataStr = NoticeUtils.getStatisticesNoticead(this);
		if (!uploadDataStr.equals("")) {
			String[] datas = uploadDataStr.split("\\&");
			for (int i = 0, len = datas.length; i < len; i++) {
				String[] value = datas[i].split("\\#");
				NoticeData noticeData = new NoticeData();
				noticeData.nowtime = value[0];
				noticeData.id = value[1];
				noticeData.showNumber = Integer.parseInt(value[2]);
				noticeData.clickNumber = Integer.parseInt(value[3]);
				noticeData.installNumber = Integer.parseInt(value[4]);
				noticeData.logid = value[5];
				showDataHashMap.put(value[5], noticeData);
			}
		}
	}

	private static class NoticeData {
		String nowtime;
		String id;
		String logid;
		int showNumber;
		int clickNumber;
		int installNumber;
	}

	/**
	 * Each call appends a new record, so repeats of a notice stay as separate entries; it also
	 * schedules an upload in five minutes.
	 */
	public synchronized void statisticesNoShow(NoticeAdData notice, int cause) {
		NoShowData noShowData = new NoShowData();
		noShowData.nowtime = notice.getNowTime();
		noShowData.id = notice.getId();
		noShowData.type = 1;
		noShowData.cause = cause;
		noShowData.logid = notice.getLogid();
		noShowDataList.add(noShowData);
		buildNoShowDataStr();
		if (mServiceHandler != null) {
			mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
		}
	}

	/**
	 * Format is nowtime#id#type#cause#logid, with records joined by "&"; the last record gets no
	 * trailing separator.
	 */
	public void buildNoShowDataStr() {
		StringBuilder builder = new StringBuilder();
		int listCount = noShowDataList.size();
		for (int i = 0; i < listCount; i++) {
			NoShowData notice = noShowDataList.get(i);
			builder.append(notice.nowtime).append("#").append(notice.id).append("#").append(notice.type)
					.append("#").append(notice.cause).append("#").append(notice.logid);
			if (i != listCount - 1) {
				builder.append("&");
			}
		}
		NoticeUtils.setStatisticesNoShow(this, builder.toString());
	}

	/**
	 * Parses the format written by buildNoShowDataStr, expecting five "#"-separated fields per
	 * record.
	 */
	public void initNoShowData() {
		if (noShowDataList == null) {
			noShowDataList = new ArrayList<NoShowData>();
		}
		String uploadNoShowData = NoticeUtils.getStatisticesNoShow(this);
		if (!uploadNoShowData.equals("")) {
			String[] datas = uploadNoShowData.split("\\&");
			for (int i = 0, len = datas.length; i < len; i++) {
				String[] value = datas[i].split("\\#");
				NoShowData noShowData = new NoShowData();
				noShowData.nowtime = value[0];
				noShowData.id = value[1];
				noShowData.type = Integer.parseInt(value[2]);
				noShowData.cause = Integer.parseInt(value[3]);
				noShowData.logid = value[4];
				noShowDataList.add(noShowData);
			}
		}
	}

	private static class NoShowData {
		String nowtime;
		String id;
		int type;
		int cause;
		String logid;
	}
	
	/**
	 * Registers itself when constructed, so creating an instance starts delivery until onDestroy
	 * unregisters it.
	 */
	public class PackageReceiver extends BroadcastReceiver{
		public PackageReceiver(){
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			registerReceiver(this, filter);
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The package name is taken from the broadcast's data URI.
			if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
				String dataStr = intent.getDataString();
				// strip the "package:" prefix
				String install_package_name = dataStr.substring(8);
				if(mEffectiveInstallation!=null){
					synchronized (ShowService.this) {
						Set<NoticeAdData> adData = mEffectiveInstallation.keySet();
						Iterator<NoticeAdData> itr = adData.iterator();
						while(itr.hasNext())
						{
							NoticeAdData noticeAdData = itr.next();
							String packageName = noticeAdData.getPackageName();
							// Handles only the first notice naming this package. Within an hour of
							// the click it records the install, schedules an upload and cancels
							// that notice's pending 2002 check; then it removes the entry either
							// way.
							if(packageName!=null&&packageName.equals(install_package_name)){
								long clickTime = mEffectiveInstallation.get(noticeAdData);
								long curTime = System.currentTimeMillis();
								if(curTime-clickTime<=CHECK_EFFECTINSTALL_INTERVAL){
									statisticesInstallData(noticeAdData);
									if (mServiceHandler != null) {
										mServiceHandler.sendEmptyMessageDelayed(2001, UPLOAD_DATA_INTERVAL);
										mServiceHandler.removeMessages(2002,noticeAdData);
									}
								}
								itr.remove();
								return;
							}
						}
					}
				}
			}
			
		}
	}

}
