/*
 * Static helpers shared across the app: a device-info string, XOR-plus-Base64 string encoding, MD5
 * hex digests, external-storage file writing and deletion, stream and bitmap byte conversion,
 * phone-number normalisation, date parsing and display, connectivity and package checks, and
 * opening store pages or a download service. Where the helpers catch exceptions, they fall back to
 * null, false, zero, a default name or the unchanged input, or they simply do nothing, rather than
 * rethrowing. PaserStringToDateStr hands its parsed Date to GetDateDisplayString and reports it
 * through a FunResult. The download methods end in AppUtils calls or in gotoDownloadFileDirectly.
 */
package com.soltavan.contactpro.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.format.DateUtils;

import com.soltavan.contactpro.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Util {
	/**
	 * Joins platform version, UID, IMEI, the two getPhysicalMetrics values (as X_Y) and IMSI with
	 * '#' and fixed fields. The result is then URL-encoded as UTF-8, so each '#' becomes %23.
	 */
	public static String getVps(Context con) {
		AndroidDevice.ScreenMetrics s = AndroidDevice.getPhysicalMetrics(con);
		 String vpsStr = "1#" + AndroidDevice.PLATVERSION + "#" + AndroidDevice.UID + "#"
		 + AndroidDevice.getIMEI(con) + "#10#" +
		 s.getMetricsX()
		 + "_" + s.getMetricsY() + "#01.01.00#" + AndroidDevice.getIMSI(con);

		try {
			return URLEncoder.encode(vpsStr, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return vpsStr;
	}

	private static byte[] xor(byte[] orig, byte key) {
		byte ret[] = new byte[orig.length];

		for (int i = 0; i < orig.length; i++) {
			ret[i] = (byte) (orig[i] ^ key);
		}
		return ret;
	}

	/**
	 * Applies the single-byte xor once per key byte in order, which equals one pass with all key
	 * bytes XOR-ed together. For example, key bytes 0x61 and 0x62 act as 0x03.
	 */
	private static byte[] xor(byte[] orig, byte key[]) {
		byte ret[] = orig;
		for (int i = 0; i < key.length; i++)
			ret = xor(ret, key[i]);
		return ret;
	}

	/**
	 * Both strings are UTF-8 encoded, XOR-ed and passed to Base64.encodeBytes; any exception
	 * leaves res null.
	 */
	public static String encrypt(String orig, String key) {
		if (orig == null) {
			return null;
		}

		// 没有密钥时原样返回
		if (key == null) {
			return orig;
		}

		String res = null;
		try {
			byte[] t = xor(orig.getBytes("utf-8"), key.getBytes("utf-8"));
			res = Base64.encodeBytes(t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	private static String to32BitString(final String initStr,
			final String inChar) {

		try {
			final MessageDigest md = MessageDigest
					.getInstance("MD5");
			md.reset();
			// A null inChar uses the platform default charset; an unknown charset name or a null
			// initStr throws inside the try and the method returns null.
			if (inChar != null)
				md.update(initStr.getBytes(inChar));
			else
				md.update(initStr.getBytes());
			final byte byteArray[] = md.digest();
			final StringBuffer md5Buf = new StringBuffer();
			String temp = "";
			for (int i = 0; i < byteArray.length; i++) {
				// Masking with 0xFF turns the signed byte into 0..255, so byte -1 gives "ff". A
				// one-digit result such as "5" is padded to "05", giving two chars per byte and 32
				// for the 16-byte digest.
				temp = Integer.toHexString(byteArray[i] & 0xFF);
				if (temp.length() == 1) {
					md5Buf.append("0").append(temp);
				} else {
					md5Buf.append(temp);
				}
			}
			return md5Buf.toString();
		} catch (final Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 生成32位十六进制的MD5字符串
	public static final String mD5generator(final String initStr) {
		return to32BitString(initStr, null);
	}

	// 生成32位十六进制的MD5字符串，使用指定字符集
	public static final String mD5generator(final String initStr,
			final String inChar) {
		return to32BitString(initStr, inChar);
	}

	public static final void writeLog(String log, String pathName) {
	}

	/**
	 * 删除日志文件
	 * 
	 * @return
	 */
	public boolean delLog(String pathName) {
		// True only when storage is mounted, the file existed and delete succeeded. A null or
		// empty pathName targets the default name in the storage root.
		boolean bState = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				String strPathName = "GoContact_Log.txt";
				if (pathName != null && pathName.length() > 0) {
					strPathName = pathName;
				}
				File logFile = new File(SDFile.getAbsolutePath() + File.separator + strPathName);
				if (logFile.exists()) {
					bState = logFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bState;
	}

	/**
	 * 将流中数据转换成字节流
	 * 
	 * @param is
	 * @return
	 */
	public static byte[] fileConnect(InputStream is) {
		// Reads one byte at a time until -1. On IOException the partial data is dropped, null is
		// returned and only the input stream is closed.
		byte result[] = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int c;
		try {
			while ((c = is.read()) != -1) {
				bos.write(c);
			}
			result = bos.toByteArray();
			bos.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 从字节数组中获取Bitmap图片
	 * 
	 * @param data
	 * @return
	 */
	public static Bitmap getPicFromBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		Bitmap bitmap = null;
		BitmapFactory.Options op = new BitmapFactory.Options();
		// Larger inputs decode smaller. For example, 10,240 bytes is not below 2,048 or 5,120 but
		// is below 30,720, so inSampleSize is 4 and the bitmap is about a quarter of the width and
		// height. Any failed decode, including OutOfMemoryError, returns null.
		if (data.length < 0x02 * 1024) {// 2K
			op.inSampleSize = 1;
		} else if (data.length < 0x05 * 1024) {// 5K
			op.inSampleSize = 2;
		} else if (data.length < 0x1e * 1024) {// 30K
			op.inSampleSize = 4;
		} else if (data.length < 0x50 * 1024) { // 80K
			op.inSampleSize = 6;
		} else if (data.length < 104857) { // 0.1M
			op.inSampleSize = 8;
		} else {
			op.inSampleSize = 60;
		}
		try {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, op);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 图片Bitmap转化为Byte
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 将当前时间按指定格式输出
	 * 
	 * @param strFmt
	 * @param nBeforeHour
	 * @return
	 */
	public static String getCurrentDateTime(String strFmt, int nBeforeHour) {
		SimpleDateFormat formatter = new SimpleDateFormat(strFmt);
		// The long literal keeps the offset in long arithmetic; nBeforeHour 2 moves the time back
		// 7,200,000 ms, and a negative value moves it forward.
		Date curDate = new Date(System.currentTimeMillis() - nBeforeHour * 3600000L);
		return formatter.format(curDate);
	}

	/**
	 * Out-parameter holder; PaserStringToDateStr stores the parsed Date, or null, in mObject.
	 */
	public static class FunResult {
		public int mCode;
		public Object mObject; // 一个返回的结果。
	}

	/**
	 * Deletes and recreates the file before writing, so the append stream only ever appends to an
	 * empty file. It does nothing when storage is not mounted and uses the same default name as
	 * delLog.
	 */
	public static final void writeFile(byte[] data, String pathName) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File SDFile = Environment.getExternalStorageDirectory();
				String strPathName = "GoContact_Log.txt";
				if (pathName != null && pathName.length() > 0) {
					strPathName = pathName;
				}
				File logFile = new File(SDFile.getAbsolutePath() + File.separator + strPathName);
				if (logFile.exists()) {
					logFile.delete();
				}
				logFile.createNewFile();
				FileOutputStream output = new FileOutputStream(logFile, true);
				try {
					output.write(data);
				} finally {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 功能：判断字符串里是否包含中文或韩文字 
	 * @param str
	 * @return
	 */
	public static boolean containCHNOrKOE(String str) {
		if (str != null) {
			int len = str.length();
			for (int i = 0; i < len; i++) {
				char c = str.charAt(i);
				// The ranges are the CJK Unified Ideographs and Hangul Syllables blocks; the first
				// matching char returns true, and null or empty input gives false.
				if (c >= 0x4e00 && c <= 0x9fa5) {
					return true;
				}
				
				if (c >= 0xAC00 && c <=  0xD7A3) {
					return true;
				}
			}
		}
		return false;
	}

	/** 匹配最小长度 */
	public static final int KMin_Match_Len = 7;
	/**
	 * 功能：去除字符串里不必要的字符，
	 * 
	 * @param aNumber
	 * @return
	 */
	public static String trimPhoneNumber(String aNumber) {
		if (aNumber != null) {
			// Strips separators first. For example, "+86 (10) 1234-5678" becomes "+861012345678".
			aNumber = aNumber.replace("-", "").replace("(", "").replace(")", "").replace(" ", "").replace("/", "");

			// Only '+'-prefixed numbers lose a code, and only the first listed code that matches
			// in this order, so the example above becomes "1012345678". Unlisted codes keep their
			// prefix.
			if (aNumber.startsWith("+")) {
				if (aNumber.startsWith("+1")) {
					aNumber = aNumber.replace("+1", "");
				} else if (aNumber.startsWith("+82")) {
					aNumber = aNumber.replace("+82", "");
				} else if (aNumber.startsWith("+86")) {
					aNumber = aNumber.replace("+86", "");
				} else if (aNumber.startsWith("+44")) {
					aNumber = aNumber.replace("+44", "");
				} else if (aNumber.startsWith("+886")) {
					aNumber = aNumber.replace("+886", "");
				} else if (aNumber.startsWith("+7")) {
					aNumber = aNumber.replace("+7", "");
				} else if (aNumber.startsWith("+33") && !aNumber.startsWith("331")) {
					aNumber = aNumber.replace("+33", "");
				} else if (aNumber.startsWith("+49")) {
					aNumber = aNumber.replace("+49", "");
				} else if (aNumber.startsWith("+91")) {
					aNumber = aNumber.replace("+91", "");
				} else if (aNumber.startsWith("+60")) {
					aNumber = aNumber.replace("+60", "");
				} else if (aNumber.startsWith("+43")) {
					aNumber = aNumber.replace("+43", "");
				} else if (aNumber.startsWith("+66")) {
					aNumber = aNumber.replace("+66", "");
				}
			}
		}
		return aNumber;
	}

	/**
	 * 功能：取出用于匹配的最小号码
	 * 
	 * @param aNumber
	 * @return
	 */
	public static String getMin_Match(String aNumber) {
		if (aNumber != null) {
			int len = aNumber.length();
			// Keeps the last seven characters, so "0123456789" becomes "3456789"; seven or fewer
			// chars and null are returned unchanged.
			if (len > KMin_Match_Len) {
				aNumber = aNumber.substring(len - KMin_Match_Len);
			}
		}
		return aNumber;
	}

	/**
	 * 将日期字符串解析并转换成用于显示的日期字符串。
	 * 
	 * @param aCt
	 *            上下文
	 * @param aDateStr
	 *            日期字符串，或以字符串表示的毫秒数。
	 * @param aResult
	 *            输出解析得到的Date.如果为NULL无效。
	 * @return 显示用的字符串；无法解析时返回输入的字符串。
	 */
	public static String PaserStringToDateStr(Context aCt, String aDateStr, FunResult aResult) {
		// aDateStr must be non-null, since its length is read first.
		boolean bIsSaveByTime_t = false;
		boolean isShowYear = true;
		int slen = aDateStr.length();

		Date date = null;
		SimpleDateFormat sdf;
		// A 'T' at index 10 selects the pattern with time, milliseconds and zone offset; anything
		// else is tried as a plain yyyy-MM-dd date.
		if (slen > 10 && aDateStr.charAt(10) == 'T') { // 如果含有 T,第 10
			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		sdf.setTimeZone(TimeZone.getDefault());

		try {
			date = sdf.parse(aDateStr);
		} catch (Exception e) { // sdf.parse的时候抛出的异常。
			// Only strings longer than five chars are retried as epoch milliseconds; the flag
			// later makes the display use UTC.
			if (slen > 5) {
				try {
					Long ObjectLong = new Long(aDateStr);
					date = new Date(ObjectLong.longValue());
					bIsSaveByTime_t = true;
				} catch (NumberFormatException e1) { // 这里返回也有可能是字符串，此时在这里就无法处理了，可以忽略这异常
					e1.printStackTrace();
				}
			}
		}
		// mObject is set even when parsing failed, so a null there tells the caller the input was
		// returned unformatted.
		if (aResult != null) {
			aResult.mObject = date;
		}
		String TimeStr = aDateStr; // 默认为输入的值。
		if (date != null) {
			if (bIsSaveByTime_t && date.getYear() == 0) { // 这里的年份为1900。所以下面作了如下处理了。
				Calendar cd = Calendar.getInstance();
				cd.setTime(date);
				int month = cd.get(Calendar.MONTH);
				int day = cd.get(Calendar.DAY_OF_MONTH);
				int hour = cd.get(Calendar.HOUR_OF_DAY);
				int minte = cd.get(Calendar.MINUTE);
				// 年份改为2000年，且不显示年份。
				date = new Date(100, month, day, hour, minte);
				isShowYear = false;
			}
			TimeStr = GetDateDisplayString(aCt, date, isShowYear, bIsSaveByTime_t);
		}
		return TimeStr;
	}

	/**
	 * 获取去能显示的时间
	 * 
	 * @param aCt
	 * @param aDate
	 * @param bIsShowYear
	 * @param bIsSaveByTime_t
	 * @return
	 */
	public static String GetDateDisplayString(Context aCt, Date aDate, boolean bIsShowYear, boolean bIsSaveByTime_t) {
		// FORMAT_UTC is added for millisecond input so DateUtils shows that instant in UTC instead
		// of the default zone; aDate must be non-null.
		long lTimes = aDate.getTime();
		String strDateDisplay;
		int dateFormat;
		if (bIsShowYear) { // 显示 年月日。
			dateFormat = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
			if (bIsSaveByTime_t) {
				dateFormat = dateFormat | DateUtils.FORMAT_UTC;
			}
			strDateDisplay = DateUtils.formatDateTime(aCt, lTimes, dateFormat);
		} else { // 不显示年份。
			dateFormat = DateUtils.FORMAT_NO_YEAR;
			if (bIsSaveByTime_t) {
				dateFormat = dateFormat | DateUtils.FORMAT_UTC;
			}
			strDateDisplay = DateUtils.formatDateTime(aCt, lTimes, dateFormat);
		}
		return strDateDisplay;
	}

	/**
	 * Copies every char above 0x20, then trims the buffer to the count kept; {' ', 'a', '\t', 'b'}
	 * gives {'a', 'b'}.
	 */
	public static char[] TrimAll(char aStr[]) {
		char newStr[] = new char[aStr.length];
		int iNewStrindex = 0;
		for (int i = 0; i < aStr.length; i++) {
			if (aStr[i] > 0x20) { // 去掉空格及控制字符
				newStr[iNewStrindex++] = aStr[i];
			}
		}

		char newStr2[] = new char[iNewStrindex];
		System.arraycopy(newStr, 0, newStr2, 0, iNewStrindex);

		newStr = null;

		return newStr2;
	}

	/**
	 * A network that is still CONNECTING counts as available; a null context or no active network
	 * gives false.
	 */
	public static boolean isNetAvailable(Context aContext) {
		boolean bActivate = false;
		if (aContext != null) {
			// 1. 获取连接服务
			ConnectivityManager connectivity = (ConnectivityManager) aContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 2. 获取网络的可用信息
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// 3. 正在连接或已连接时返回true
			if (info != null) {
				if (info.getState() == NetworkInfo.State.CONNECTING
						|| info.getState() == NetworkInfo.State.CONNECTED) {
					bActivate = true;
				}
			}
		}
		return bActivate;
	}

	/**
	 * 获取当前时间
	 * 
	 * @return
	 */
	public static Long getCurrentTime() {
		Long Result = new Long(0);
		Date oDate;
		try {
			oDate = new Date();
			return oDate.getTime();
		} catch (Exception e) {
		}
		return Result;
	}

	/**
	 * 判断GO Launcher启动器是否存在
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isExistGO(Context context) {
        // Scans activities that resolve the home intent and returns true when any package name
        // contains packageName as a substring; entries without activity info are skipped.
        String packageName = "com.gau.go.launcherex";
        boolean result = false;
        PackageManager localPackageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> list = localPackageManager.queryIntentActivities(intent, 0);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ResolveInfo info = list.get(i);
            if (info == null ||
                    info.activityInfo == null ||
                    info.activityInfo.packageName == null) {
                continue;
            }
            String packageStr = info.activityInfo.packageName;
            if (packageStr.contains(packageName)) {
                return true;
            }
        }
		return result;
	}

	/**
	 * 到到达下载页面
	 * 
	 * @param ctx
	 * @param type
	 */
	public static boolean downLoadGOLauncher(Context ctx, int type) {
        // Returns false and does nothing unless the Wi-Fi or mobile-data handler reports isOn().
        // True only means that check passed, not that anything opened.
        boolean isHaveNetwork = false;
        WifiSettingHandle wifiHandler = new WifiSettingHandle(ctx);
        GprsHandler gprsHandler = new GprsHandler(ctx);
        if (wifiHandler.isOn() || gprsHandler.isOn()) {
            isHaveNetwork = true;
        	String utmStr = "details?id=com.gau.go.launcherex&referrer=";
        	String buf = null;
        	// Types 1, 2 and 3 each get their own referrer suffix; any other value reuses the
        	// suffix for 1.
        	switch(type) {
        	case 1: //推广通知
        		buf = utmStr + "utm_source%3DGOContact_popupad%26utm_medium%3Dpopupad%26utm_campaign%3DGO%2520Contact";
        		break;
        	case 2: //更多
        		buf = utmStr + "utm_source%3DGOContact_menuLauncher%26utm_medium%3DmenuLauncher%26utm_campaign%3DGO%2520Contact";
        		break;
        	case 3: //推荐窗口
        		buf = utmStr + "utm_source%3DGOContact_recommend%26utm_medium%3Drecommend%26utm_campaign%3DGO%2520Contact";
        		break;
        	default:
        		buf = utmStr + "utm_source%3DGOContact_popupad%26utm_medium%3Dpopupad%26utm_campaign%3DGO%2520Contact";
        		break;
        	}
        	
            String publishID = ctx.getString(R.string.publish_id);
            if (publishID.equalsIgnoreCase("101")) {
            	if (AppUtils.isMarketExist(ctx)) {
            		buf = "market://" + buf;
            		AppUtils.gotoMarket(ctx, buf);
            	} else {
            		buf = "https://play.google.com/store/apps/" + buf;
            		AppUtils.gotoBrowser(ctx, buf);
            	}
            } else {
                if (AppUtils.isCnUser(ctx)) {
                    String url = "https://downloads.example/launcher/launcher_ex.apk";
                    gotoDownloadFileDirectly(url, R.string.server_download_file_name, ctx);
                } else if (AppUtils.isMarketExist(ctx)) {
                    buf = "market://" + buf;
                    AppUtils.gotoMarket(ctx, buf);
                } else {
                    String url = "https://downloads.example/launcher/launcher_ex.apk";
                    gotoDownloadFileDirectly(url, R.string.server_download_file_name, ctx);
                }
            }
        }
        return isHaveNetwork;
	}

	/**
	 * Whether the app with the given package is installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens the store page of the mini launcher (the market app, or the store web page without it).
	 */
	public static void downLoadMiniLauncher(Context ctx) {
		AppUtils.viewAppDetail(ctx, "com.jiubang.go.mini.launcher");
	}

	/**
	 * Opens the store page of the browser (the market app, or the store web page without it).
	 */
	public static void downLoadNextBrowser(Context ctx) {
		AppUtils.viewAppDetail(ctx, AdShowController.PACKAGENAME_BROWSER);
	}

	/**
	 * Does nothing unless isCnUser is true.
	 */
	public static void downLoadGGBook(Context ctx) {
        if (AppUtils.isCnUser(ctx)) {
            String url = "https://downloads.example/soft/ggbook/android/com.jb.ggbook.apk";
            gotoDownloadFileDirectly(url, R.string.ad_ggbook, ctx);
        }
	}
	/**
	 * Starts GoDownloadService with extras downloadUrl and downloadFileName. The name comes from
	 * the nameId resource, keeping the built-in default if that lookup throws.
	 */
	private static void gotoDownloadFileDirectly(
            String url, int nameId, Context ctx) {
        Intent in = new Intent();
        in.setClass(ctx, GoDownloadService.class);
        String filename = "GO Contacts";
        try {
            filename = ctx.getResources().getString(nameId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        in.putExtra("downloadFileName", filename);
        in.putExtra("downloadUrl", url);
        ctx.startService(in);
	}
}
