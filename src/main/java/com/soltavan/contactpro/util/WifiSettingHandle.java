package com.soltavan.contactpro.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reads whether Wi-Fi is switched on.
 */
public class WifiSettingHandle {
	private WifiManager mWifiManager;

	public WifiSettingHandle(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Returns true only when Wi-Fi is enabled. Without a Wi-Fi service, or when its state cannot
	 * be read, it returns false.
	 */
	public boolean isOn() {
		if (mWifiManager == null) {
			return false;
		}
		try {
			return mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
