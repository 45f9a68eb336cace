/*
 * Builds a "||"-separated usage record that describes the device and the app, encrypts it with
 * CryptTool, and uploads it by HTTP POST to a fixed statistics endpoint. PostStatInfo is the entry
 * point. It calls GetStatHeadInfo to collect the time, OS release, model, app version name and
 * locale, then passes the encrypted text to PostData. getRandomUserId stands apart: it hashes the
 * current time and a random int with MD5 to make an identifier that a caller can pass as aUserId.
 * Every member is static, and the only shared state is the log tag.
 */
package com.soltavan.contactpro.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soltavan.contactpro.util.JbLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Stat {

	private static String LOG_TAG = "STAT_LOG";

	// md5 获取 userID
	public static String getRandomUserId() {
		// Joins the millis and the random int as decimal text, so time 1000 and rInt -42 give
		// "1000-42" as the input to hash.
		long time = System.currentTimeMillis();
		Random r = new Random();
		int rInt = r.nextInt();
		StringBuffer rStr = new StringBuffer();
		rStr.append(time);
		rStr.append(rInt);
		return getMD5Str(rStr.toString());
	}

	private static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			JbLog.w(LOG_TAG, e.toString());

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			JbLog.w(LOG_TAG, e.toString());
		}

		// For MD5, digest() yields 16 bytes, which the loop below turns into 32 lowercase hex
		// characters.
		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
			// Masking with 0xFF maps the signed byte to 0..255, so a negative byte does not print
			// as ffffffxx. Values below 16 give one hex digit and get a leading zero, so 0x0A
			// becomes "0a" rather than "a".
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}

		// Keeps characters 8 through 23 of the 32-character hex string, so the id is the middle 16
		// characters, uppercased.
		return md5StrBuff.substring(8, 24).toString().toUpperCase();
	}

	/**
	 * Returns one CRLF-terminated line with eleven fields joined by "||": the time, the user id
	 * (or "0" when null), the constant -1, "android", the OS release, the device model, the public
	 * id, the app id, the app version name, the constant 0 and the language-country tag.
	 */
	private static String GetStatHeadInfo(Context aContext, String aUserId,
			String appId, String aPublicId) {
		StringBuffer buffer = new StringBuffer();

		String sTimeFormat = new String("yyyy-MM-dd HH:mm:ss");
		// The timestamp uses the fixed GMT+8 zone rather than the device zone, so records from
		// every device share one clock.
		SimpleDateFormat sdf = new SimpleDateFormat(sTimeFormat, Locale.CHINA);
		TimeZone tZone = TimeZone.getTimeZone("GMT+8");
		sdf.setTimeZone(tZone);
		String dateStr = sdf.format(new Date());
		buffer.append(dateStr);
		buffer.append("||");
		if (aUserId != null) {
			String id = aUserId;
			buffer.append(id);
		} else {
			buffer.append("0");
		}
		buffer.append("||");
		buffer.append("-1");

		buffer.append("||");
		String os = "android";
		buffer.append(os);

		buffer.append("||");
		String version = android.os.Build.VERSION.RELEASE;
		buffer.append(version);

		buffer.append("||");
		String type = android.os.Build.MODEL;
		buffer.append(type);
		buffer.append("||");

		buffer.append(aPublicId);
		buffer.append("||");
		buffer.append(appId);
		// Stays "unknown" when the package lookup throws (the exception is swallowed) or returns
		// no info.
		String VersionID = new String();
		VersionID = "unknown";
		try {
			PackageManager pm = aContext.getPackageManager();

			PackageInfo pi = pm.getPackageInfo(aContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi == null) {
				VersionID = "unknown";
			} else {
				VersionID = pi.versionName;
			}
		} catch (Exception e) {		
		}
		buffer.append("||");
		buffer.append(VersionID);
		buffer.append("||");
		buffer.append("0");

		String CountryCode = language();
		buffer.append("||");
		buffer.append(CountryCode);
		buffer.append("\r\n");
		return buffer.toString();
	}

	/**
	 * Gives a tag such as "en-US" from the default locale. An empty country yields "en-", and
	 * "error" is returned only if formatting throws.
	 */
	private static String language() {

		String ret = null;
		try {
			ret = String.format("%s-%s", Locale.getDefault().getLanguage(),
					Locale.getDefault().getCountry());
		} catch (Throwable t) {
		}
		if (ret == null)
			ret = "error";
		return ret;
	}

	public static boolean PostStatInfo(Context aContext, String aUserId,
			String appId, String aPublicId) {
		boolean bIsPost = false;
		String rawData = GetStatHeadInfo(aContext, aUserId, appId, aPublicId);
		String iDestHead = CryptTool.encrypt(rawData, "YOUR_SECRET_KEY_");

		// A null result from encryption means nothing is sent and false is returned.
		if (iDestHead == null) {
			return bIsPost;
		} else {
			bIsPost = PostData("https://stat.example/mobileAdv/log_new", iDestHead);
		}

		return bIsPost;
	}

	/**
	 * Sends aData as a UTF-8 body and returns true only for HTTP 200. Any other status, any
	 * exception or an OutOfMemoryError returns false. The call blocks the calling thread until a
	 * response or a failure.
	 */
	private static boolean PostData(String aUrl, String aData) {
		HttpPost postRequest = new HttpPost(aUrl);

		StringEntity requestEntity = null;
		try {
			requestEntity = new StringEntity(aData, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// With chunking off, the fixed-size body goes out with a Content-Length header.
		requestEntity.setChunked(false);
		postRequest.setEntity(requestEntity);

		boolean bIsPostSuc = true;
		HttpResponse response = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			response = httpClient.execute(postRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				bIsPostSuc = true;
				JbLog.i(LOG_TAG, "upload succeed");
			} else {
				bIsPostSuc = false;
				JbLog.e(LOG_TAG, "upload log faile");
			}
		}

		catch (Exception e) {
			bIsPostSuc = false;
			JbLog.e(LOG_TAG, "upload log faile***Exception");
		}

		catch (OutOfMemoryError e) {
			bIsPostSuc = false;
			JbLog.e(LOG_TAG, "upload log faile***OutOfMemoryError");

		} finally {
			// A new client is created per call, so its connection manager is shut down on every
			// path to release its connections.
			httpClient.getConnectionManager().shutdown();
		}
		return bIsPostSuc;
	}

}
