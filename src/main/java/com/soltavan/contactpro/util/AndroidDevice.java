/*
 * Static helpers that read device state through Android system services: telephony ids, display
 * sizes from the default display's DisplayMetrics, storage sizes via StatFs, network and location
 * info, the soft keyboard, vibration and package version. The display methods share one rule,
 * stated in isMetricsScalar and repeated in getPhysicalMetrics, getPhysicalMetricsForSonsor,
 * getPixFromDip, getDipFromPix and getDocorHeight: a screen whose shorter side reads 320 at high
 * or low density counts as scaled, so sizes are multiplied or divided by the density there.
 * isLandScapeMode builds on getPhysicalMetricsForSonsor. The listen and register helpers are
 * undone by unListenChanged and unRegistStateChanged, called with the same listener or receiver.
 */
package com.soltavan.contactpro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class AndroidDevice {
	public static final String PLATVERSION = Build.VERSION.RELEASE;
	/**
	 * Holds the device model string, not a user id.
	 */
	public static final String UID = Build.MODEL;
	
	public static final String getSDKVer() {
		return Build.VERSION.SDK;
	}
	
	/**
	 * Parses the SDK string and returns 0 if it is not a number, so an unparsable value compares
	 * as lower than any real API level.
	 */
	public static int getSDKVersionNumber(){
		int sdkVersion=0;
		try{
			 sdkVersion = Integer.valueOf(Build.VERSION.SDK);
		}catch(NumberFormatException e){
		}
		return sdkVersion;
	}
	
	/**
	 * Each call queries TelephonyManager again; nothing is cached.
	 */
	public static final String getIMEI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	
	public static final String getIMSI(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
	
	public static final String getSimSerialNum(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}
	
	
	public static final  ScreenMetrics getMetrics(Context context){
		
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		// Reports the pixel size as given by the display, e.g. 480x800 px at density 1.5 stays
		// 480x800.
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		return new ScreenMetrics(width,height);

	}
	
	/**
	 * Returns (shorter side, longer side) whatever the orientation, scaling to physical pixels
	 * only when the short side is 320 at high or low density. For example, high density 1.5 with
	 * 320x533 gives ceil(479.9)=480 and ceil(799.4)=800. The -0.1 stops a float product that lands
	 * just above a whole number from rounding up by one.
	 */
	public static final ScreenMetrics getPhysicalMetrics(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);		
		
		int smaller = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);
		int bigger = (dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels);
		
		// Turns the density factor back into dpi so it can match the constants: 1.5*160=240 is
		// DENSITY_HIGH, 0.75*160=120 is DENSITY_LOW, 1.0 gives 160, DENSITY_MEDIUM.
		int densityCorrected = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);
		
		switch(densityCorrected){
		case DisplayMetrics.DENSITY_HIGH: {
			if(smaller == 320){
				return new ScreenMetrics((int) Math.ceil(smaller * dm.density - 0.1),
						(int) Math.ceil(bigger * dm.density - 0.1));
			}
			
			if(smaller == 480){
				return new ScreenMetrics(smaller,bigger);
			}
			
		} break;
		
		case DisplayMetrics.DENSITY_LOW: {
			if(smaller == 320){
				return new ScreenMetrics((int) Math.ceil(smaller * dm.density - 0.1),
						(int) Math.ceil(bigger * dm.density - 1.0F));
			}
			
			if(smaller == 240){
				return new ScreenMetrics(smaller,bigger);
			}
			
		} break;
		
		case DisplayMetrics.DENSITY_MEDIUM: {
			if(smaller == 320){
				return new ScreenMetrics(smaller,bigger);
			}
		} break;
		
		default: {
			return new ScreenMetrics(smaller,bigger);
		}
		
		}
		// Reached when a density case matched but the short side did not, giving the unscaled
		// sizes like the default branch.
		return new ScreenMetrics(smaller,bigger);
	}
	
	
	/**
	 * Applies the same scaling as getPhysicalMetrics but keeps the display's orientation: tran
	 * records that width exceeds height, and the final step swaps the sorted sides back so X is
	 * the width. Medium density falls to the default and is not scaled here. For example, 800x480
	 * at high density sets tran, tranX=480, tranY=800, and returns (800, 480).
	 */
	public static final ScreenMetrics getPhysicalMetricsForSonsor(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);		
		boolean tran = false;
		
		int smaller = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);
		int bigger = (dm.widthPixels < dm.heightPixels ? dm.heightPixels : dm.widthPixels);
		int tranX = smaller;
		int tranY = bigger;
		if(dm.widthPixels > dm.heightPixels) tran = true;
		
		int densityCorrected = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);
		
		switch(densityCorrected){
		case DisplayMetrics.DENSITY_HIGH: {
			if(smaller == 320){
				tranX = (int) Math.ceil(smaller * dm.density - 0.1);
				tranY = (int) Math.ceil(bigger * dm.density - 0.1);
			}
			
		} break;
		
		case DisplayMetrics.DENSITY_LOW: {
			if(smaller == 320){
				tranX = (int) Math.ceil(smaller * dm.density - 0.1);
				tranY = (int) Math.ceil(bigger * dm.density - 1.0F);
			}
					
		} break;
		
		default: ;
		
		}
		
		if(tran) return new ScreenMetrics(tranY, tranX);
		return new ScreenMetrics(tranX,tranY);
	}
/*对像素进行转换*/
	public  static final int getPixFromDip(int aDipValue,Context context) {
		// Divides by density only on a scaled screen (short side 320 at high or low density);
		// every other screen returns the input unchanged. At density 1.5, 30 becomes
		// ceil(20.0-0.1)=20.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);		
		
		int smaller = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);
		
		int densityCorrected = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);
		switch(densityCorrected) {
		case DisplayMetrics.DENSITY_HIGH: {
			if(smaller == 320){
				aDipValue = (int) Math.ceil((float)aDipValue / dm.density - 0.1);
			}
			
		}break;
		case DisplayMetrics.DENSITY_LOW: {
			if(smaller == 320){
				aDipValue = (int) Math.ceil((float)aDipValue / dm.density - 0.1);
			}
		}break;
		
		default: ;
		}
		
		return aDipValue;
	}
/*对像素进行逆转换*/
	public static final int getDipFromPix(int aPixValue,Context context){
		// Uses the opposite condition: the value is multiplied by density only at high or low
		// density when the short side is not 320; medium and other densities return it unchanged.
		// At density 0.75 with a 240 short side, 40 becomes ceil(30.0-0.1)=30.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);		
		
		int smaller = (dm.widthPixels > dm.heightPixels ? dm.heightPixels : dm.widthPixels);
		
		int densityCorrected = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);
		switch(densityCorrected) {
		case DisplayMetrics.DENSITY_HIGH: {
			if(smaller != 320)
				aPixValue = (int) Math.ceil((float)aPixValue * dm.density - 0.1);
		}break;
		
		case DisplayMetrics.DENSITY_LOW: {
			if(smaller != 320){
				aPixValue = (int) Math.ceil((float)aPixValue * dm.density - 0.1);
			}
			
		}break;
		
		default: ;
		}
		
		return aPixValue;
		
	}
	
	/**
	 * Returns 25 on a scaled screen and otherwise 25 times the density rounded up, e.g.
	 * 25*1.5=37.5 gives 38.
	 */
	public static final int getDocorHeight(Context context) {
		final int STANDAR_DORCOR_HEIGHT = 25;
		if (!isMetricsScalar(context)) {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wMgr = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wMgr.getDefaultDisplay().getMetrics(dm);
			return (int) Math.ceil(STANDAR_DORCOR_HEIGHT * dm.density);
		}
		return STANDAR_DORCOR_HEIGHT;
		
	}

	/**
	 * True only for a short side of exactly 320 at high (240 dpi) or low (120 dpi) density; medium
	 * and all other densities return false.
	 */
	public static final boolean isMetricsScalar(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);

		int smaller = (dm.widthPixels > dm.heightPixels ? dm.heightPixels
				: dm.widthPixels);
		
		int densityCorrected = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);

		switch (densityCorrected) {
		case DisplayMetrics.DENSITY_HIGH: {
			if (smaller == 320) {
				return true;
			}

		}
			break;

		case DisplayMetrics.DENSITY_LOW: {
			if (smaller == 320) {
				return true;
			}

		}
			break;

		default:
			return false;
		}

		return false;
	}
	
	/**
	 * Measures the system partition at the root directory. The block size and count are held as
	 * long before multiplying, so large partitions do not overflow int.
	 */
	public static final long getMemoryTotalSize(Context context){
		final File root = Environment.getRootDirectory();
		final StatFs sf = new StatFs(root.getPath());
		
		final long blockSize = sf.getBlockSize();
		final long blockCount = sf.getBlockCount();
		
		return blockSize * blockCount;
	}
	
	
	public static final long getMemoryAvailable(Context context){
		final File root = Environment.getRootDirectory();
		final StatFs sf = new StatFs(root.getPath());
		
		final long blockSize = sf.getBlockSize();
		final long availCount = sf.getAvailableBlocks();
		return blockSize * availCount;
	}
	
	
	/**
	 * Returns 0 when external storage is neither mounted nor mounted read-only, because the path
	 * lookup then gives null.
	 */
	public static final long getSDCardTotalSize() {
		final String filePath = getExternalStoragePath();
		
		if (filePath == null)
			return 0;
		
		StatFs statFs = new StatFs(filePath);
		
		final long blocSize = statFs.getBlockSize();
		final long totalBlocks = statFs.getBlockCount();
		
		return totalBlocks * blocSize;
	}
	
	
	public static final long getSDCardCurSize() {
		final String filePath = getExternalStoragePath();
		
		if (filePath == null)
			return 0;
		
		StatFs statFs = new StatFs(filePath);
		
		final long blocSize = statFs.getBlockSize();
		final long availaBlock = statFs.getAvailableBlocks();
		
		return availaBlock * blocSize;
	}
	
	
	/*得到SD卡的路径*/
	public static final String getExternalStoragePath() {
		final String state = Environment.getExternalStorageState();
		
		// Read-only media still yield a path, so callers may get storage they cannot write to.
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){
			return Environment.getExternalStorageDirectory().getPath();
		} else {
			return null;
		}
	}
	
	
	/**
	 * Returns null when storage is absent or the directory cannot be listed. Otherwise it returns
	 * the names, not full paths, of top-level entries ending with ext, and directories are
	 * included.
	 */
	public static final List<String> getSDCardRootFilesList(String ext) {
		final String sdCardPath = getExternalStoragePath();
		if (sdCardPath == null) {
			return null;
		}
		final File[] files = (new File(sdCardPath)).listFiles();
		
		if (files == null) {
			return null;
		} else {
			final List<String> resultList = new ArrayList<String>();
			
			for(final File f : files){
				if(f.getName().endsWith(ext)){
					resultList.add(f.getName());	
				}
				
			}
			return resultList;
		}
	}
	
	
	/**
	 * Looks the type up directly; nothing here checks that the network is connected or active.
	 */
	public static final NetworkInfo getActiveNetStateInfo(Context context, int networkType){
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm.getNetworkInfo(networkType);
		
		return info;
	}
	
	public static final void listenCallStateChanged(Context context, PhoneStateListener listener){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	
	
	/**
	 * TelephonyManager keeps one event mask per listener, so using the same listener here and in
	 * listenCallStateChanged leaves only the later mask in force.
	 */
	public static final void listenLocationChanged(Context context, PhoneStateListener listener){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		tm.listen(listener, PhoneStateListener.LISTEN_CELL_LOCATION);
	}
	
	public static final void unListenChanged(Context context, PhoneStateListener listener){
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// LISTEN_NONE clears every event for this listener, undoing either listen helper.
		tm.listen(listener, PhoneStateListener.LISTEN_NONE);
	}
	
	/**
	 * 电池状态监听
	 * @param context
	 * @param receiver
	 */
	public static final void registBatteryChanged(Context context, BroadcastReceiver receiver){
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	public static final void registScreenChanged(Context context, BroadcastReceiver receiver){
		// One receiver gets two registrations; a single unRegistStateChanged call removes both.
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
	}
   public static final void registSearchChanged(Context context, BroadcastReceiver receiver){
		context.registerReceiver(receiver, new IntentFilter("android.intent.action.WEB_SEARCH"));
	}
	
	public static final void unRegistStateChanged(Context context, BroadcastReceiver receiver){
		// Removes every filter the receiver was registered with; unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		context.unregisterReceiver(receiver);
		
	}
	
	
	/**
	 * GPS
	 */
	public static class GPS {
		/**
		 * Both stay 0.0 when getGPS finds no fix, so 0,0 means no location.
		 */
		public double latitude  = 0.0D;
		public double longitude = 0.0D;
	}
	
	/**
	 * Tries the last GPS fix first. If GPS is off or has none, it registers a listener on the best
	 * enabled provider, reads that provider's last known location, and removes the listener at
	 * once. No new fix is awaited, so the result is only what the provider already cached.
	 */
	public static GPS getGPS(Context context) {
		
		boolean getGPS = false;
		double latitude = 0.0D;
		double longitude = 0.0D;
		
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
		if (locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				getGPS = true;
			}
		}

		if (!getGPS) {
			LocationListener locationListener = new LocationListener() {
				public void onLocationChanged(Location location) {
					if (location != null) {
						JbLog.i("HttpHelper",
								"Location changed : Lat: "
										+ location.getLatitude() + " Lng: "
										+ location.getLongitude());
					}
				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}
			};
			// using
			// network
			Criteria criteria = new Criteria();
			// Empty Criteria with enabledOnly true accepts any enabled provider; null means none
			// is enabled, so the network provider is tried anyway.
			String best = locationManager.getBestProvider(criteria, true);
			if (best == null) {
				best = LocationManager.NETWORK_PROVIDER;
			}
			try {
				// 60000 ms and 1 m are the minimum time and distance between updates; an unknown
				// provider throws IllegalArgumentException, which is printed while the lookup
				// continues.
				locationManager.requestLocationUpdates(best, 60000, 1,
						locationListener);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			Location location = locationManager.getLastKnownLocation(best);
			locationManager.removeUpdates(locationListener);
			if(location != null){
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}

		GPS gps = new GPS();
		gps.latitude = latitude;
		gps.longitude = longitude;
		// Latitude and longitude are concatenated with no separator in this log line.
		JbLog.d("HttpHelper", "GPS " + latitude + longitude);
	
		return gps;
	}
	
	/**
	 * A fixed pair of sizes whose meaning depends on the producer: getPhysicalMetrics gives
	 * shorter then longer side, while getMetrics and getPhysicalMetricsForSonsor give width then
	 * height.
	 */
	public static class ScreenMetrics {
		private int mMetricsX;
		private int mMetricsY;
		
		
		public ScreenMetrics(int mx, int my) {
			mMetricsX = mx;
			mMetricsY = my;
		}
		
		
		public int getMetricsX() {
			return mMetricsX;
		}
		
		
		public int getMetricsY() {
			return mMetricsY;
		}
	}
	
	
	/**
	 * 隐藏虚拟键盘，并降键盘隐藏
	 * @param at
	 */
    public static void hideInputMethod(Activity at) {
    	InputMethodManager imm = (InputMethodManager) at.getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm != null) {
    		try {
                	// Hiding needs the focused view's window token; with no focused view nothing
                	// happens.
                	if(at.getCurrentFocus() != null) {
                		// Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS.
                		imm.hideSoftInputFromWindow(at.getCurrentFocus().getWindowToken(), 2);//软键盘消失
                	}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    public static boolean showInputMethodForQuery(Context at, View fcView) {
    	boolean isSuccess = false;
    	InputMethodManager imm = (InputMethodManager) at.getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (imm != null) {
    		try {
                // SHOW_IMPLICIT requests the keyboard without an explicit user action; the result
                // stays false if the manager is missing or the call throws.
                isSuccess = imm.showSoftInput(fcView, InputMethodManager.SHOW_IMPLICIT);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
        return isSuccess;
    }
    
    
    /**
     * 切换虚拟键盘
     * @param at
     */
    public static void toggleSoftInput(Context at) {
        InputMethodManager imm = (InputMethodManager) at.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            try {
                // Shows the keyboard when hidden and hides it when shown; HIDE_NOT_ALWAYS keeps a
                // keyboard the user forced open.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);//软键盘切换
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 振动器
     * @param context
     */
    public static void vibrate(Context context) {
    	if (context == null) {
    		return;
    	}
    	
    	Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	    	if (vibrator != null) {
		        // Waits 10 ms, buzzes for 50 ms, and -1 plays the pattern once.
		        long[] patter = {10, 50};
		        vibrator.vibrate(patter, -1);
	    	}
    }
    
    public static void vibrate(Context context, int vibStrength) {
        if (context == null) {
        	return;
        }
        
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
    		// vibStrength is the on time in milliseconds, not an intensity.
    		long[] patter = {10, vibStrength};
            vibrator.vibrate(patter, -1);
        }
    }

    /**
	 * versionCode of JBContact
	 * @return
	 */
    public static String getVersionCode(Context context){
		String ver = "unknown";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// Any failure, including a missing package, leaves the result as "unknown".
				ver = pi.versionCode + "";
			}
		} catch(Exception e) {
		}
		
		return ver;
	}
    
    /**
	 * version of jbc
	 * @return
	 */
    public static String getVersionName(Context context){
    	String ver = "unknown";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName becomes the string "null" through the concatenation.
				ver = pi.versionName + "";
			}
		}catch(Exception e) {
		}
		
		return ver;
	}
    
    /**
     * get active class name , like "com.jb.contactapp.ui.DialActivity" . 
     * @return
     */
	public static String GetTopActivityPackageName(Context aContext) {
    	 ActivityManager mActivityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
    	 // Asks only for the front task and returns the class of its root activity (baseActivity),
    	 // not necessarily the activity on top; it returns null when no task is reported.
    	 List<ActivityManager.RunningTaskInfo> mRunningTaskList = mActivityManager.getRunningTasks(1);
    	 Iterator<ActivityManager.RunningTaskInfo> mIterator = mRunningTaskList.iterator();
    	 if (mIterator.hasNext()) {
    	  ActivityManager.RunningTaskInfo mRunningTask = mIterator.next();
    	  if (mRunningTask != null) {
    	 
    	   ComponentName runningTaskComponent = mRunningTask.baseActivity;
    	   return runningTaskComponent.getClassName();
    	   
    	  }

    	 }
    	 return null;
    	}
    
    public static void goHome(Context ct){
		// Does nothing until GoContactApp.sMainEntry has been set.
		if(GoContactApp.sMainEntry != null){
			GoContactApp.sMainEntry.moveAppToBack();
		}
	}
    
    public static void goHome_desktop(Context ct) {
		// To escape, simulate the HOME button to go back to previous screen.
		Intent in = new Intent(Intent.ACTION_MAIN);
		in.addCategory(Intent.CATEGORY_HOME);
		try {
			// If no home screen can be started, the main entry activity is finished instead.
			ct.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
			if(GoContactApp.sMainEntry != null && !GoContactApp.sMainEntry.isFinishing())
				GoContactApp.sMainEntry.finish();
		}
	}
    
    
    public static boolean isSimChinese(Context context) {
    	boolean bIsSimChinese = false;
        Resources res = context.getResources();  
        Configuration conf = res.getConfiguration();
        
    	// Compares the configured locale, not the SIM, with zh_CN exactly, so plain "zh" or other
    	// Chinese regions give false.
    	bIsSimChinese = conf.locale.equals(Locale.SIMPLIFIED_CHINESE);
    	
    	return bIsSimChinese;
    }
    
    public static boolean needShowLocation(Context context) {
    	// The && chain stops at the first false, so the install check runs only after the locale
    	// and setting checks pass.
    	return 	AndroidDevice.isSimChinese(context)
			&& ContactSettings.SettingStruct.mDisplayPlace
			&& NumLocationTool.IsInstall(context);
    }
    
    /**
     * 判断横竖屏。
     * @param context
     * @return
     */
    public static boolean isLandScapeMode(Context context) {
    	ScreenMetrics sMetric = AndroidDevice.getPhysicalMetricsForSonsor(context);
    	// Uses the orientation-preserving metrics, so width greater than height means landscape.
    	return sMetric.getMetricsX() > sMetric.getMetricsY();
    }
    
    public static void OnOutofMemory() {
		// Only requests a garbage collection; nothing is freed here directly.
		System.gc();
	}
	
}
