package com.soltavan.contactpro.ui.theme;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.soltavan.contactpro.R;

public class ApkDownLoader {

	public static String url = "https://files.example/soft/gocontact/";
    public static final String APK_THEME = "theme";
    public static final String APK_EMOJI = "plugin/face/";
   
    /**
     * Opens the store search for pckName. Without a store it either shows a toast and fails
     * (aMustUseMarket, or no APK name is known) or opens the APK URL in a browser. Returns true
     * once an activity has been started.
     */
    public static boolean DownLoadApk(String apkname,String pckName,String apkSort,Context aContext,boolean aMustUseMarket){
    	if(aContext == null || pckName == null){
    		return false;
    	}
    	String marketuriString = "market://search?q=pname:"+pckName;
    	Uri marketUri = Uri.parse(marketuriString);
        Intent intent = new Intent(Intent.ACTION_VIEW,marketUri);
        intent.setPackage("com.android.vending");
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
        	aContext.startActivity(intent);
        }catch (android.content.ActivityNotFoundException anfe) {
            //没有安装Google Play
        	if(aMustUseMarket || apkname == null){
        		String notfound = aContext.getString(R.string.google_market_not_found);
        		Toast toast = Toast.makeText(aContext, notfound, Toast.LENGTH_LONG);
        		toast.show();
        		return false;
        	}
        	
        	// e.g. apkSort "theme" and apkname "blue" give url + "theme/blue.apk".
        	String purl = url + apkSort + "/"+apkname+".apk";
        	Uri uri = Uri.parse(purl);
        	if(uri != null){
        		Intent browserintent = new Intent(Intent.ACTION_VIEW,uri);
        		browserintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		try {
					aContext.startActivity(browserintent);
				} catch (ActivityNotFoundException ane) {
					ane.printStackTrace();
					return false;
				}
        	}
        } catch (Exception e2) {
			e2.printStackTrace();
			return false;
		}
        
        return true;
    	
    	
    }
    
}
