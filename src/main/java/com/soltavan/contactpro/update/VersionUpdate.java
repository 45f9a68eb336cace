/*
 * Asks an update server whether a newer version exists, and opens a place to download it. The
 * check builds a GET URL from VersionControl's base, a book id chosen by the device locale, and
 * the installed versionName. It then reads the whole body and splits it on '|||' into the static
 * VersionInfo fields that UpdateReportDialog later shows. CheckVerson and UpdateNumberDb differ
 * only in how they pick the id and version text before the same request code, and both return a
 * CHECKVERSION code. Update tries a store app first, then a second store package, then the URL the
 * server supplied.
 */
package com.soltavan.contactpro.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.soltavan.contactpro.util.AndroidDevice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class VersionUpdate {
	private static String Tag = "VersionUpdate";
	
	private static final String REMIND_UPDATE = "pref_key_remind_update_new";
	private static final String REMIND_TIME = "pref_key_remind_time";
	
	/**
	 * SUCCEED is returned only after a 200 response has been parsed. FAILURE covers any other HTTP
	 * status. NORESPOND covers a request, read or parse that throws.
	 */
	public static int CHECKVERSION_SUCCEED	= 	0x00000000;								
	public static int CHECKVERSION_NORESPOND	= 	0x00000001;							
	public static int CHECKVERSION_FAILURE	= 	0x00000002;
	
	public static final String SEARCH_KEY = "com.soltavan.contactpro";
	
	/**
	 * A process-wide holder that the parser writes and the dialog reads. A parse that throws
	 * midway leaves the fields it already set updated and the later fields unchanged.
	 */
	public final static class VersionInfo{	
		public static int COMPULSORY_UPDATE = 0x00000001;		//强制更新						
		public static int REQUEST_UPDATE = 0x00000002;		//最好更新
		public static int NORMAL_VERSON  = 0x00000003;		//正常版本
		public static int  APP_MAINTANCE= 0x00000004;			//维护
		public static int SYSTEM_PROMPT= 0x00000005;			//系统提示
		public static int USER_DEFINE = 0x00000006;			//自定义
		
		/**
		 * Taken from the first response field and compared against the constants above.
		 */
		public static int mAction;								
		public static String mTipInfo = null;
		public static String mUpdateUrl = null;                                 
		public static String mReleaseDate = null;
		public static String mLatestVerson = null;
		public static String mReleaseNote = null;
		public static boolean mIsneedPopUpofNot = false;
		public static boolean mIsneedPopUpThemeUpdate = false;
		public static boolean mIsForceExit = false;
		
	}
		
	public static int CheckVerson(Context context){

		Locale log = Locale.getDefault();
		// Builds a language-country tag; for example, the zh_TW locale gives "zh-TW". A locale
		// with no country gives "zh-", which falls through to the English id.
		String	locale = String.format("%s-%s", log.getLanguage(), log.getCountry());
				
		String CheckVersion = VersionControl.ServiceUrl;
		
		CheckVersion += "bn=";
		if(locale.compareTo("ko-KR") == 0){
			CheckVersion +=VersionControl.BkID_Korean;
		}else if(locale.compareTo("zh-CN") == 0){
			CheckVersion +=VersionControl.BkID_ZH;
		}else if(locale.compareTo("zh-TW") == 0 || locale.compareTo("zh-HK") == 0){
			CheckVersion +=VersionControl.BkID_ZH_TW;
		}else if(locale.compareTo("ja-JP") == 0){
			CheckVersion +=VersionControl.BkID_Japan;
		}else{
			CheckVersion +=VersionControl.BkID_EN;
		}
		
		CheckVersion +="&";
		
		CheckVersion +="v=";
		String VersionID = "unknown";
		// If the lookup throws, VersionID keeps "unknown", because the empty catch leaves it
		// unchanged.
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if(info == null){
				VersionID = "unknown";
			}
			else{
				VersionID = info.versionName;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e){
			VersionID = "unknown";
			AndroidDevice.OnOutofMemory();
		}
		// For example, ko-KR with version 2.1 yields the base URL plus "bn=199&v=2.1".
		CheckVersion += VersionID;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {  
			HttpGet httpRequest = new HttpGet(CheckVersion);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Only a 200 status reaches the parser; any other status returns FAILURE without
			// reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				int ch = 0;
				InputStream in = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] resp =  new byte[64];
				// Reads in 64-byte chunks until end of stream, building up the full body in bos.
				while((ch = in.read(resp))!= -1){
					bos.write(resp,0,ch);
				}
				
				bos.flush();
				// Decodes the body with the platform default charset.
				String httpResult = new String(bos.toByteArray());
				praseCheckVersionByteData(httpResult);				
				return CHECKVERSION_SUCCEED;
			} else {
				return CHECKVERSION_FAILURE;
			}
		}catch (Exception e) {
			return CHECKVERSION_NORESPOND;
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			return CHECKVERSION_NORESPOND;
		} finally {
			// Runs on every path, including the early returns, to release the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Sends the same request as CheckVerson, but sends "0.0" as the version when context is null
	 * or the lookup fails. The URL is built in _CheckVersion.
	 */
	public static int UpdateNumberDb(Context context){
		Locale log = Locale.getDefault();
		String	aStrLanguage = String.format("%s-%s", log.getLanguage(), log.getCountry());
		
		String bid = VersionControl.BkID_EN;
		if(aStrLanguage.compareTo("ko-KR") == 0){
			bid =VersionControl.BkID_Korean;
		}else if(aStrLanguage.compareTo("zh-CN") == 0){
			bid =VersionControl.BkID_ZH;
		}else if(aStrLanguage.compareTo("zh-TW") == 0 || aStrLanguage.compareTo("zh-HK") == 0){
			bid =VersionControl.BkID_ZH_TW;
		}else if(aStrLanguage.compareTo("ja-JP") == 0){
			bid =VersionControl.BkID_Japan;
		}else{
			bid =VersionControl.BkID_EN;
		}
		
		String aStrVersion = "0.0";
		if(context != null){
			try{
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
				if(info != null){
					aStrVersion = info.versionName;
				}
			}catch (Exception e) {
				e.printStackTrace();			
			}
		}
		
		return _CheckVersion(bid,aStrVersion);
	}
	/**
	 * aStrLanguage receives the book id already chosen by UpdateNumberDb, not a language tag.
	 */
	private static int _CheckVersion(String aStrLanguage, String aStrVersion){

		Locale log = Locale.getDefault();
		@SuppressWarnings("unused")
		String	locale = String.format("%s-%s", log.getLanguage(), log.getCountry());
				
		String CheckVersion = VersionControl.ServiceUrl;
		
		CheckVersion += "bn=";
		CheckVersion += aStrLanguage;
		
		CheckVersion +="&";
		
		CheckVersion +="v=";
		CheckVersion += aStrVersion;
		
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {  
			HttpGet httpRequest = new HttpGet(CheckVersion);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				int ch = 0;
				InputStream in = httpResponse.getEntity().getContent();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] resp =  new byte[64];
				while((ch = in.read(resp))!= -1){
					bos.write(resp,0,ch);
				}
				
				bos.flush();
				String httpResult = new String(bos.toByteArray());
				praseCheckVersionByteData(httpResult);				
				return CHECKVERSION_SUCCEED;
			} else {
				return CHECKVERSION_FAILURE;
			}
		}catch (Exception e) {
			return CHECKVERSION_NORESPOND;
		} catch (OutOfMemoryError e){
			e.printStackTrace();
			return CHECKVERSION_NORESPOND;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Expects the format "action|||tip|||url|||date|||latest|||note". For example,
	 * "1|||Hi|||u|||d|||2.0|||n" gives mAction 1, mTipInfo "Hi" and mReleaseNote "n". Each search
	 * starts 3 characters past the previous marker, which is the marker's length. A missing marker
	 * makes indexOf return -1 so substring throws, and a non-numeric action throws
	 * NumberFormatException; the callers turn both into NORESPOND.
	 */
	private static void praseCheckVersionByteData(String Data){
		String mark = "|||";
		int firstIndex = Data.indexOf(mark);
		int secondIndex;
		
		VersionInfo.mAction = Integer.parseInt(Data.substring(0, firstIndex));
		secondIndex = Data.indexOf(mark, firstIndex+3);
		VersionInfo.mTipInfo = Data.substring(firstIndex+3, secondIndex);
		// Turns CRLF line breaks into LF so the dialog's TextView shows plain line breaks.
		VersionInfo.mTipInfo = VersionInfo.mTipInfo.replace("\r\n", "\n");
		firstIndex = secondIndex;
		secondIndex = Data.indexOf(mark, firstIndex+3);
		
		VersionInfo.mUpdateUrl = Data.substring(firstIndex+3, secondIndex);
		firstIndex = secondIndex;
		secondIndex =Data.indexOf(mark, firstIndex+3);
		
		VersionInfo.mReleaseDate = Data.substring(firstIndex+3,secondIndex);
		firstIndex = secondIndex;
		secondIndex = Data.indexOf(mark, firstIndex+3);
		
		VersionInfo.mLatestVerson = Data.substring(firstIndex+3,secondIndex);
		firstIndex = secondIndex;
		
		// The note takes the rest of the body, so it may itself contain "|||".
		VersionInfo.mReleaseNote = Data.substring(firstIndex+3);
	}
	
	/**
	 * Returns true once any activity starts. It first tries a market search for aSearchKey in the
	 * com.android.vending app, then the same search in a second store package, then opens url
	 * directly. Each ActivityNotFoundException moves on to the next option. Any other exception
	 * from the first attempt is printed, and the method returns false.
	 */
	public static boolean Update(String url,Context context, String aSearchKey){
		if(context == null){
			return false;
		}
		boolean isSucess = false;
		Uri marketUri;
		String marketuriString = "market://search?q=" + aSearchKey;
		marketUri = Uri.parse(marketuriString);
		Intent EMarketintent = new Intent(Intent.ACTION_VIEW,marketUri);
		EMarketintent.setPackage("com.android.vending");
		EMarketintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(EMarketintent);
			isSucess = true;
		}catch (ActivityNotFoundException e) {
			try{
				Intent OurMarketintent = new Intent(Intent.ACTION_VIEW,marketUri);
				OurMarketintent.setPackage("com.jiubang.market");
				OurMarketintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(OurMarketintent);
				isSucess = true;
			}catch (ActivityNotFoundException e1) {
				Uri uri = Uri.parse(url); // url为你要链接的地址
				if(uri != null){
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						context.startActivity(intent);
						isSucess = true;
					} catch (ActivityNotFoundException e2) {
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return isSucess;
	}
	
	/**
	 * Returns the installed versionName, or "unknown" when context is null or the lookup throws.
	 */
	public static String getContextVerson(Context context) {

		String version = "unknown";
		if (context == null) {
			return version;
		}
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (info == null) {
				version = "unknown";
			} else {
				version = info.versionName;
			}
		} catch (Exception e) {
		} catch (OutOfMemoryError e){
			version = "unknown";
			AndroidDevice.OnOutofMemory();
		}
		return version;
	}
}
