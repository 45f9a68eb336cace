/*
 * Reports whether mobile data is enabled by calling hidden ConnectivityManager and telephony
 * methods through reflection. The constructor fetches the connectivity and telephony services,
 * then calls init. init records which SDK band the device is in and looks up each method once,
 * leaving a field null when its lookup throws a caught exception. isOn invokes the data getter in
 * the way that band requires and reduces its four-state result to a boolean.
 */
package com.soltavan.contactpro.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GprsHandler {
	private boolean isSDKOver7;
	private boolean isSDKOver8;
	private ConnectivityManager mManager;
	private TelephonyManager mTelephonyManager;
    private Object mTelephony;
    
    /**
     * Set by callers. isOn reads it only on the middle SDK band, where true makes enabled data
     * count as off.
     */
    public boolean mIsNoConnectivity;

    /**
     * Internal states inside isOn; only ON becomes true.
     */
    private static final int ON = 1;
    private static final int OFF = 0;
    private static final int DISABLE = -1;
    private static final int DISABLE_BY_SDK = -2;

    private Context mContext = null;
    private Handler mHandler = null;
    
    private Method mSetMobileDataEnabled = null;
    private Method mGetMobileDataEnabled = null;
    private Method mEnableApnType = null;
    private Method mDisableApnType = null;
    private Method mEnableDataConnectivity = null;
    private Method mDisableDataConnectivity = null;
	
	public GprsHandler(Context context) {
		this.mContext = context;
		mManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		init();
	}
	/**
	 * Calls the private getITelephony method on the runtime class of the TelephonyManager.
	 * Accessibility is switched on only for the call and then restored. Any reflection failure
	 * propagates, and init catches it.
	 */
	private Object getTelephony() throws ClassNotFoundException, IllegalArgumentException, 
		IllegalAccessException, InvocationTargetException, SecurityException, NoSuchMethodException {
        Class<?> c = Class.forName(mTelephonyManager.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        boolean b = m.isAccessible();
        m.setAccessible(true);
        Object telephonyObject = m.invoke(mTelephonyManager);
        m.setAccessible(b);
        return telephonyObject;
	}
    private void init() {
    	// FROYO is API 8 and ECLAIR_MR1 is API 7. Above 8 sets isSDKOver8. Exactly 8 sets
    	// isSDKOver7. 7 or below leaves both false.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
    		isSDKOver8 = true;
    	} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
    		isSDKOver8 = false;
    		isSDKOver7 = true;
    	} else {
    		isSDKOver7 = false;
    		isSDKOver8 = false;
    	}
    	
    	// Gets the primitive boolean class from a boolean array, because getMethod needs the
    	// primitive type to match setMobileDataEnabled(boolean).
    	Class<Boolean> booleanClass = (Class<Boolean>) new boolean[0]
                .getClass().getComponentType();
        try {
			mSetMobileDataEnabled = ConnectivityManager.class.getMethod("setMobileDataEnabled", booleanClass);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        try {
			mGetMobileDataEnabled = ConnectivityManager.class.getMethod("getMobileDataEnabled");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        
        try {
			mTelephony = getTelephony();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        Class iTelephony = null;
		try {
			iTelephony = Class.forName("com.android.internal.telephony.ITelephony");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Class[] param = { String.class };
        try {
			mEnableApnType = iTelephony.getDeclaredMethod("enableApnType", param);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        try {
			mDisableApnType = iTelephony.getDeclaredMethod("disableApnType", param);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        try {
			mEnableDataConnectivity = iTelephony.getDeclaredMethod("enableDataConnectivity");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
        try {
			mDisableDataConnectivity = iTelephony.getDeclaredMethod("disableDataConnectivity");
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * On API 9 and above the result is whatever the getter returns. On API 8 it is true only if
     * the getter returns true and mIsNoConnectivity is false. On API 7 and below it is false. A
     * null getter or a failed invoke leaves OFF, which gives false.
     */
    public boolean isOn() {
    	int res = OFF;
    	try{
			if (isSDKOver8) {
				if(mGetMobileDataEnabled != null) {
					boolean retValue = (Boolean) mGetMobileDataEnabled.invoke(mManager);
					res = retValue == true ? ON : OFF;
				}
			} else if (isSDKOver7) {
				if(mGetMobileDataEnabled != null) {
					boolean retValue = (Boolean) mGetMobileDataEnabled.invoke(mManager);
					res = (retValue) ? (!mIsNoConnectivity ? ON : OFF) : DISABLE;
				}
			} else {
				res = DISABLE_BY_SDK;
			}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return res == ON ? true : false;
    }
}
