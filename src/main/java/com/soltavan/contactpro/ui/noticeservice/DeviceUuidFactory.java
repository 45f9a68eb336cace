/*
 * Returns a device id and caches it in the local object file "useid". On the first call it uses
 * ANDROID_ID, or a time-derived hex value when ANDROID_ID equals the known fixed value.
 */
package com.soltavan.contactpro.ui.noticeservice;

import android.content.Context;
import android.provider.Settings;

public class DeviceUuidFactory {

	public static String getDeviceId(Context context) {
		// 获取缓存在本地文件的useid
		String useid = (String)FileUtils.readObjectFile("useid");
		if(useid==null){
			// 未获取到useid
		    String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
		    // Some devices return this fixed ANDROID_ID; fall back to a time-based value

		     if ("9774d56d682e549c".equals(androidID)) {
		         // This value changes from run to run, so it stays stable only through the cached
		         // file written below.
		         String m_szAndroidID = Long.toHexString(System.nanoTime() * 1027L);
		         useid = m_szAndroidID;
		     }else {
		        useid = androidID;
		     }
		     FileUtils.writeObjectFile(useid, "useid");
		}
	     
	     return useid; 
	}
}
