/*
 * Shared singleton wrapping window operations for whichever Activity last called getInstance.
 * getInstance rebinds mActivity on every call, so fetching the instance from the Activity to be
 * changed must precede each use, and the previous Activity stays referenced until then. It sets
 * the title feature, reads and flips FLAG_FULLSCREEN, and expands the status bar by reflection.
 */
package com.soltavan.contactpro.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 窗口控制类
 */
public class WindowControl {
    /**
     * 实例
     */
    private static WindowControl mInstance = null;

    /**
     * 当前视图Activity
     */
    private Activity mActivity = null;

    /**
     * 获取实例对象
     * @param activity 当前视图
     * @return WindowControl 窗口控制对象
     */
    synchronized public static WindowControl getInstance(Activity activity) {
        if (null == mInstance) {
            mInstance = new WindowControl(activity);
        }
        mInstance.mActivity = activity;
        return mInstance;
    }

    /**
     * 构造函数
     */
    private WindowControl(Activity activity) {
        mActivity = activity;
    }

    /**
     * 设置窗口是否隐藏标题栏
     *
     * @param bhasTitle boolean是否显示标题，false：隐藏；true：使用自定义标题
     */
    public void setHasTitle(boolean bhasTitle) {
        // requestWindowFeature has to run before the Activity sets its content view, otherwise
        // Android throws.
        if (bhasTitle) {
            mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        } else {
            mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * 检查窗口是否全屏
     *
     * @return boolean 窗口是否全屏
     */
    public boolean getIsFullScreen() {
        WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
        return ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * 设置窗口是否全屏
     *
     * @param bisFullScreen boolean 窗口是否全屏
     */
    public void setIsFullScreen(boolean bisFullScreen) {
        if (bisFullScreen) {
            // Reads the current attributes, sets or clears only the fullscreen bit and writes them
            // back, so the other flags are kept and the change is applied.
            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            mActivity.getWindow().setAttributes(attrs);
        } else {
            WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().setAttributes(attrs);
        }
    }

    /**
     * 展开下拉通知栏
     *
     * @throws Exception
     */
    public void expendNotification() throws Exception {
        Object service = mActivity.getSystemService("statusbar");
        if (service != null) {
            // A service class without a public no-argument expand method makes getMethod throw,
            // and that exception reaches the caller through the throws clause.
            Method expand = service.getClass().getMethod("expand");
            expand.invoke(service);
        }
    }

}
