/*
 * Decides on each showAd call whether to launch AdShowActivity, using counters kept in one
 * preferences file and mirrored in fields of a process-wide singleton. On SDK 14 and up there are
 * two stages. The mini launcher ad comes on the 3rd, 10th and 20th counted exit. Once
 * miniShowCount reaches 3, the browser ad comes up to four times, spaced by showIntervals. Below
 * SDK 14, only the browser ad shows, on the same exit schedule. Each record method bumps its
 * field, puts it on the shared editor and saves through SharedPreferencesSave.
 */
package com.soltavan.contactpro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.AdShowActivity;

/**
 * 展示广告
 */
public class AdShowController {
   
    /**
     * Intent extra key; AdShowActivity reads it to choose its layout.
     */
    public static final String AD_SHOW_TYPE = "ad_show_type";
    
    public static final int TYPE_MINI_LAUNCHER = 1;
    
    public static final int TYPE_BROWSER = 2;

    public static final String PACKAGENAME_BROWSER = "com.jiubang.browser";
    
    /**
     * 广告显示的时间间隔
     */
    private static final long[] showIntervals = {
        24 * 3600 * 1000, 48 * 3600 * 1000, 48 * 3600 * 1000, 48 * 3600 * 1000
    };
    
    /**
     * 广告显示的次数控制
     */
    private static final int[] showCountLimits = {
        3, 10, 20
    };
   
    /**
     * Created by the first getInstance call and kept for the whole process.
     */
    private static AdShowController instance = null;
    
    private SharedPreferences prefs = null;
    
    /**
     * One editor shared by every record method; each save writes it through SharedPreferencesSave.
     */
    private SharedPreferences.Editor editor = null;
    
    /**
     * Comes from the first getInstance caller only; moveToBack needs it to be an Activity.
     */
    private Context context = null;
    
    /**
     * First-stage ads shown so far; 3 closes the first stage and opens the browser stage.
     */
    private int miniShowCount = 0;
    
    /**
     * Time of the last browser ad in milliseconds; it is also set on the 20th exit, so the first
     * browser interval counts from there.
     */
    private long browserLastShowTime = 0;
    
    /**
     * Browser ads shown so far, also used as the index into showIntervals; reaching 4 ends browser
     * ads.
     */
    private int browserShowCount = 0;
    
    /**
     * Counted exits; once above 20, both first-stage checks return false at once.
     */
    private int contactExitCount = 0;
    
    /**
     * 构造函数
     */
    private AdShowController(Context ctx) {
        context = ctx;
        prefs = context.getSharedPreferences("SHAREDPREFERENCES_AD_SHOW_INDEX", Context.MODE_PRIVATE);
        editor = prefs.edit();
        miniShowCount = prefs.getInt("MINI_SHOW_COUNT", 0);
        browserLastShowTime = prefs.getLong("BROWSER_LAST_SHOW_TIME", 0);
        browserShowCount = prefs.getInt("BROWSER_SHOW_COUNT", 0);
        contactExitCount = prefs.getInt("CONTACT_EXIT_COUNT", 0);
    }
    
    /**
     * 获取唯一实例
     */
    public static AdShowController getInstance(Context ctx) {
        // Later calls reuse the existing instance and ignore their ctx argument.
        if (instance == null) {
            instance = new AdShowController(ctx);
        }
        return instance;
    }
    
    /**
     * 判断是否展示小启动器
     */
    public boolean isShowMiniLauncher() {
        boolean isShow = false;
        // cutOffIndex - 1 selects the last limit, 20.
        int cutOffIndex = showCountLimits.length;
        //是否到显示次数的限制
        if (miniShowCount >= 3 ||  contactExitCount > showCountLimits[cutOffIndex - 1]) {
            return isShow;
        }
        // Counted before the install check, so every call that passes the guard adds one exit,
        // with or without an ad.
        recordContactExit();//记录退出次数
        //是否是已安装miniLauncher
        if (!Util.isAppInstalled(context, "com.jiubang.go.mini.launcher")) {
            // On the 20th exit the browser clock starts, so the first browser ad waits 24 h from
            // the last mini ad.
            if (contactExitCount == showCountLimits[cutOffIndex - 1]) {
                recordBrowserShowTime();
            }
            int length = showCountLimits.length;
            //退出次数为3、10、20次时显示广告
            for (int i = 0; i < length; ++i) {
                if (showCountLimits[i] == contactExitCount) {
                    isShow = true;
                    break;
                }
            }
        } else { 
            // Example: exits become 20, then 21 after recordContactExit, and mini goes from 2 to
            // 3, so both guards close this stage and isShowBrowser can run, timed from now. No ad
            // is shown on this call.
            contactExitCount = showCountLimits[cutOffIndex - 1];
            miniShowCount = 2;
            recordMiniShown();
            recordContactExit();
            recordBrowserShowTime();
        }
        return isShow;
    }
    
    /**
     * 判断是否是展示浏览器广告——低版本系统
     */
    public boolean isShowBrowserLowSdk() {
        boolean isShow = false;
        int cutOffIndex = showCountLimits.length;
        if (miniShowCount >= 3 || contactExitCount > showCountLimits[cutOffIndex - 1]) {
            return isShow;
        }
        recordContactExit();
        // The low-SDK path advertises the browser itself, so the browser package is what is
        // checked.
        if (!Util.isAppInstalled(context, PACKAGENAME_BROWSER)) {
            if (contactExitCount == showCountLimits[cutOffIndex - 1]) {
                recordBrowserShowTime();
            }
            int length = showCountLimits.length;
            for (int i = 0; i < length; ++i) {
                if (showCountLimits[i] == contactExitCount) {
                    isShow = true;
                    break;
                }
            }
        } else { 
            
            contactExitCount = showCountLimits[cutOffIndex - 1];
            miniShowCount = 2;
            recordMiniShown();
            recordContactExit();
            recordBrowserShowTime();
        }
        return isShow;
    }
    
    /**
     * 判断是否是展示浏览器广告
     */
    public boolean isShowBrowser() {
        boolean isShow = false; 
        long currentTime = System.currentTimeMillis();
        // Browser ads wait until the first stage has ended.
        if (miniShowCount < 3) {
            return false;
        }
        if (browserShowCount < 4) {
            if (Util.isAppInstalled(context, PACKAGENAME_BROWSER)) {
                // The browser is already installed: the count goes to 3, then 4 after
                // recordBrowserShown, which stops browser ads for good.
                browserShowCount = 3;
                recordBrowserShown();
            } else if (currentTime - browserLastShowTime >= showIntervals[browserShowCount]) { 
                isShow = true;
            }
        }
        return isShow;
    }
    
    /**
     * 展示广告
     */
    public boolean showAd() {
        boolean isShow = true;
        // Below SDK 14 only the browser ad is offered, and its shows are counted in miniShowCount
        // so the same three-show limit applies.
        if (Build.VERSION.SDK_INT < 14) {
            if (isShowBrowserLowSdk()) {
                recordMiniShown();
                startAdActivity(TYPE_BROWSER);
            } else {
                isShow = false;
            }
            return isShow;
        }
        // The mini check runs first and counts an exit while the first stage is open, so showAd
        // should be called once per exit.
        if (isShowMiniLauncher()) {
            recordMiniShown();
            startAdActivity(TYPE_MINI_LAUNCHER);
        } else if (isShowBrowser()) {
            // Resetting the clock after the count goes up makes the next ad wait showIntervals[new
            // count].
            recordBrowserShowTime();
            recordBrowserShown();
            startAdActivity(TYPE_BROWSER);
        } else {
            isShow = false;
        }
        return isShow;
    }
    
    /**
     * 将时间保存至SharedPreferences
     */
    private void recordBrowserShowTime() {
        browserLastShowTime = System.currentTimeMillis();
        editor.putLong("BROWSER_LAST_SHOW_TIME", browserLastShowTime);
        SharedPreferencesSave.getInstance().save(editor);
    }

    /**
     * 将退出次数保存至SharedPreferences
     */
    private void recordContactExit() {
        contactExitCount++;
        editor.putInt("CONTACT_EXIT_COUNT", contactExitCount);
        SharedPreferencesSave.getInstance().save(editor);
    }
    
    /**
     * 记录浏览器展现次数至SharedPreferences
     */
    private void recordBrowserShown() {
        browserShowCount = browserShowCount + 1;
        editor.putInt("BROWSER_SHOW_COUNT", browserShowCount);
        SharedPreferencesSave.getInstance().save(editor);
    }
    
    /**
     * 记录miniLauncher展现次数至SharedPreferences
     */
    private void recordMiniShown() {
        miniShowCount = miniShowCount + 1;
        editor.putInt("MINI_SHOW_COUNT", miniShowCount);
        SharedPreferencesSave.getInstance().save(editor);
    }
    
    /**
     * 展示广告
     */
    private void startAdActivity(int type) {
        // The intent targets the application context, but it is started from the stored
        // first-caller context.
        if (context != null) {
            Intent intent = new Intent(context.getApplicationContext(),AdShowActivity.class);
            intent.putExtra(AD_SHOW_TYPE, type);
            context.startActivity(intent);
        }
    }
    
    /**
     * moveto back
     */
    public void moveToBack() {
        if (context != null) {
            ((Activity) context).moveTaskToBack(false);
        }
    }

    /**
     * 收藏下载提示框
     */
    public void showAdDialog(Context context) {
        // Uses the context argument, not the stored one; the two listeners get this controller.
        CustomDialog dialog = new CustomDialog.Builder(context)
                .setTitle(R.string.download)
                .setMessage(R.string.download_appstore)
                .setNegativeButton(R.string.download_cancel, new AdShowNegativeListener(this))
                .setPositiveButton(R.string.download_go, new AdShowPositiveListener(this)).create();
        dialog.show();
    }
}
