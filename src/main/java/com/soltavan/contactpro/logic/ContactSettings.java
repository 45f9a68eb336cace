/*
 * Keeps the app's contact, display, dialing and vibration settings in the static fields of
 * SettingStruct, with a lazily created ContactSettings singleton whose getters and setters read
 * and write those shared statics. readData and saveData move all of them, plus the QuickDialNumber
 * strings, to and from config.dat in the app's data directory as one fixed-order binary record
 * that starts with an 8-byte version. readData reads a field only when the stored version is high
 * enough, so fields missing from older files keep their defaults, and then stamps the version as
 * CURRENT_VERSION. saveData always writes the full current layout, so setters change only memory
 * until it runs, and initVlue must run with a Context before loaded values can be read.
 */
package com.soltavan.contactpro.logic;

import android.content.Context;

import com.soltavan.contactpro.util.JbLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ContactSettings {
	
	/**
	 * Maps a stored strength index to the value returned by getCallVibStrength and
	 * getDialVibStrength: index 0 gives 40, 1 gives 30, 2 gives 20.
	 */
	public class VibrateStrength {
		public static final int HIGHT_STRENGTH = 40;
		public static final int MIDDLE_STRENGTH = 30;
		public static final int LOW_STRENGTH = 20;
	}

	/**
	 * All fields are static, so every ContactSettings instance shares them, and the values here
	 * stay in effect whenever the file is absent or too old to hold a field.
	 */
	public static class SettingStruct {

		/**
		 * readData overwrites this with the version read from the file while parsing, then resets
		 * it to CURRENT_VERSION; saveData writes it as the first 8 bytes.
		 */
		public static long mVersion = CURRENT_VERSION; // 记录最高soft_version
		public static long mFirstpage = 0;
		public static long mSoftwareLanguage = 0;
		public static long mT9Language = 0;
		public static long mSwitchEffect = 0;
		public static long mSwitchMode = 2; // 切换模式
		public static boolean mDisplayHead = true;
		public static boolean mDisplayPlace = true;
		public static boolean mShowContactWithNum = false;
		public static boolean mShowPhonecontact = true;
		public static boolean mShowGmailContact = true;
		public static boolean mShowSimContact = true;

		public static boolean mShowFacebookContact = true;
		public static boolean mShowTwitterContact = true;

		public static long mOperator0 = 0;
		public static boolean mCallLogInGroup = false;

		public static long mTimeFormat = 1;// 0--12Hour,1--24Hour
		public static long mDateFormat = 0;// 0--yyyy/MM/dd,1--MM/dd/yyyy,2--dd/MM/yyyy

		public static boolean mNotShowUpdate = false;

		public static boolean mIsNeedShowUpdateInfo = false;

		/**
		 * Persisted as a 4-byte int, and read back only from files whose version is above 3.
		 */
		public static int mStartLoadTimer = 0;
		public static long mLastUpdateFBPicFromNet = 0;

		// 联系人排序方式
		public static int mSortType = 2;

		// 详情页面显示方式
		public static int mDetailType = 2; // 0 this app's details, 1 system contacts, 2 ask

		/**
		 * Stored as a 4-byte length followed by the string's bytes, and must not be null because
		 * saveData calls getBytes on it.
		 */
		public static String mThemeSelect = "default";

		public static boolean mPlaySound = true;

		public static boolean mVirbleAble = false;

		/**
		 * getDialVibStrength turns this index into a strength, and any index other than 0, 1 or 2
		 * gives the middle value.
		 */
		public static long mDialVibrateStrength = 1; // 0 HIGH 1 MIDDLE 2 LOW
		public static boolean mIsHangupVib = true;
		public static boolean mIsConnectVib = false;
		public static long mCallVibStrength = 1; // 0 HIGH 1 MIDDLE 2 LOW
		public static long mNumLocationPositionY = 12;
		public static long mLastUpdateFBPic = 0;

		public static boolean mNeedCallConfirm = false;

		public static boolean mNeedIPDial = false;

		/**
		 * This and the next two strings are written with a length prefix through getBytes in
		 * saveData, so none of them may be null when settings are saved.
		 */
		public static String mAreaCode = "";
		public static String mIpNum = "";
		public static String mIpExcept = "";

		/**
		 * Both coordinates start at -1 and are read back only from files whose version is above
		 * 14.
		 */
		public static long mNumLocation_X = -1;
		public static long mNumLocation_Y = -1;

		/**
		 * These three strings are read back only from files whose version is above 15, so older
		 * files keep the values set here.
		 */
		public static String mIpNumA = "12593";
		public static String mIpNumB = "17951";
		public static String mIpNumC = "17909";
		
		public static boolean mIsLandScreen = true;
	}

	// 当前版本号
	private static final int CURRENT_VERSION = 21;

	/**
	 * Created on the first getInstances call and kept afterward, so it keeps the first Context it
	 * was given.
	 */
	private static ContactSettings mSet = null;

	/**
	 * Set before readData runs, so it becomes true even when reading the file throws.
	 */
	public static boolean mInited = false;
	private Context mContext = null;
	/**
	 * Stays null when the constructor gets a null Context, and then readData and saveData do
	 * nothing.
	 */
	private String mWorkpath = null;

	/**
	 * Gets the singleton and loads the file. A missing config.dat, as on first run, makes
	 * FileInputStream throw FileNotFoundException, which is an IOException. It is printed here and
	 * swallowed, so the defaults stay in place.
	 */
	public static void initVlue(Context context) {
		ContactSettings set = ContactSettings.getInstances(context);
		try {
			ContactSettings.mInited = true;
			set.readData();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the Context from the first call is used; later calls return the cached instance and
	 * ignore their argument.
	 */
	public static ContactSettings getInstances(Context context) {
		if (mSet == null) {
			mSet = new ContactSettings(context);
		}
		return mSet;
	}

	public ContactSettings(Context context) {
		mContext = context;
		if (mContext != null) {
			// Resolves to config.dat directly under the app's private data directory.
			mWorkpath = mContext.getApplicationInfo().dataDir + "/config.dat";
		}
	}

	public long getFirstpage() {
		return SettingStruct.mFirstpage;
	}

	public void setFirstpage(long value) {
		SettingStruct.mFirstpage = value;
	}

	public long getSoftwareLanguage() {
		return SettingStruct.mSoftwareLanguage;
	}

	public void setSoftwareLanguage(long value) {
		SettingStruct.mSoftwareLanguage = value;
	}

	public long getT9Language() {
		return SettingStruct.mT9Language;
	}

	public void setT9Language(long value) {
		SettingStruct.mT9Language = value;
	}

	public long getSwitchEffect() {
		return SettingStruct.mSwitchEffect;
	}

	public void setSwitchEffect(long value) {
		SettingStruct.mSwitchEffect = value;
	}

	public long getSwitchMode() {
		return SettingStruct.mSwitchMode;
	}

	public void setSwitchMode(long value) {
		SettingStruct.mSwitchMode = value;
	}

	public boolean getDisplayHead() {
		return SettingStruct.mDisplayHead;
	}

	public void setDisplayHead(boolean value) {
		SettingStruct.mDisplayHead = value;
	}

	public boolean getDisplayPlace() {
		return SettingStruct.mDisplayPlace;
	}

	public void setDisplayPlace(boolean value) {
		SettingStruct.mDisplayPlace = value;
	}

	public boolean getShowContactWithNum() {
		return SettingStruct.mShowContactWithNum;
	}

	public void setShowContactWithNum(boolean value) {
		SettingStruct.mShowContactWithNum = value;
	}

	public boolean getShowPhonecontact() {
		return SettingStruct.mShowPhonecontact;
	}

	public void setShowPhonecontact(boolean value) {
		SettingStruct.mShowPhonecontact = value;
	}

	public boolean getShowGmailContact() {
		return SettingStruct.mShowGmailContact;
	}

	public void setShowGmailContact(boolean value) {
		SettingStruct.mShowGmailContact = value;
	}

	public boolean getShowSimContact() {
		return SettingStruct.mShowSimContact;
	}

	public void setShowSimContact(boolean value) {
		SettingStruct.mShowSimContact = value;
	}

	public boolean getShowFacebookContact() {
		return SettingStruct.mShowFacebookContact;
	}

	public void setShowFacebookContact(boolean value) {
		SettingStruct.mShowFacebookContact = value;
	}

	public boolean getShowTwitterContact() {
		return SettingStruct.mShowTwitterContact;
	}

	public void setShowTwitterContact(boolean value) {
		SettingStruct.mShowTwitterContact = value;
	}

	public long getOperator0() {
		return SettingStruct.mOperator0;
	}

	public void setOperator0(long value) {
		SettingStruct.mOperator0 = value;
	}

	public boolean getVirbleAble() {
		return SettingStruct.mVirbleAble;
	}

	public void setVirbleAble(boolean bValue) {
		SettingStruct.mVirbleAble = bValue;
	}

	public boolean getPlaySound() {
		return SettingStruct.mPlaySound;
	}

	public void setPlaySound(boolean bValue) {
		SettingStruct.mPlaySound = bValue;
	}

	public boolean getCallLogInGroup() {
		return SettingStruct.mCallLogInGroup;
	}

	public void setCallLogInGroup(boolean value) {
		SettingStruct.mCallLogInGroup = value;
	}

	public long getTimeFormat() {
		return SettingStruct.mTimeFormat;
	}

	public void setTimeFormat(long value) {
		SettingStruct.mTimeFormat = value;
	}

	public long getDateFormat() {
		return SettingStruct.mDateFormat;
	}

	public void setDateFormat(long value) {
		SettingStruct.mDateFormat = value;
	}

	public void setLoadTimes(int aTimes) {
		SettingStruct.mStartLoadTimer = aTimes;
	}

	public int getLoadTimes() {
		return SettingStruct.mStartLoadTimer;
	}

	public void setLastUpdateFBTime(long aTime) {
		SettingStruct.mLastUpdateFBPicFromNet = aTime;
	}

	public long getLastUpdateFBTime() {
		return SettingStruct.mLastUpdateFBPicFromNet;
	}

	/**
	 * Unlike its neighbours this accessor is static, so it can be used without getting the
	 * singleton first.
	 */
	public static long getLastUpdateFBPic() {
		return SettingStruct.mLastUpdateFBPic;
	}

	public static void setLastUpdateFBPic(long lastUpdateFBPic) {
		SettingStruct.mLastUpdateFBPic = lastUpdateFBPic;
	}

	public int getSortType() {
		return SettingStruct.mSortType;
	}

	public void setSortType(int value) {
		SettingStruct.mSortType = value;
	}

	public int getDetailType() {
		return SettingStruct.mDetailType;
	}

	public void setDetailType(int value) {
		SettingStruct.mDetailType = value;
	}

	public boolean getIsVibHangup() {
		return SettingStruct.mIsHangupVib;
	}

	public void setIsVibHangup(boolean bValue) {
		SettingStruct.mIsHangupVib = bValue;
	}

	public boolean getIsVibConnect() {
		return SettingStruct.mIsConnectVib;
	}

	public void setIsVibConnect(boolean bValue) {
		SettingStruct.mIsConnectVib = bValue;
	}

	/**
	 * Returns the raw stored index, while getCallVibStrength returns the strength value that index
	 * maps to.
	 */
	public long getCallVibStrengthIndex() {
		return SettingStruct.mCallVibStrength;
	}

	/**
	 * The long index is cast to int and looked up in VibrateStrength. For example, index 2 gives
	 * 20, and an index such as 5 matches no case and keeps the middle value of 30.
	 */
	public long getCallVibStrength() {
		int currenVibStrengthIndex = (int) SettingStruct.mCallVibStrength;
		long vibStrength = VibrateStrength.MIDDLE_STRENGTH;
		switch (currenVibStrengthIndex) {
		case 0:
			vibStrength = VibrateStrength.HIGHT_STRENGTH;
			break;
		case 1:
			vibStrength = VibrateStrength.MIDDLE_STRENGTH;
			break;
		case 2:
			vibStrength = VibrateStrength.LOW_STRENGTH;
			break;
		}
		return vibStrength;
	}

	public void setCallVibStrength(long value) {
		SettingStruct.mCallVibStrength = value;
	}

	public long getNumLocationPositionY() {
		return SettingStruct.mNumLocationPositionY;
	}

	public void setNumLocationPositionY(long numLocationPositionY) {
		SettingStruct.mNumLocationPositionY = numLocationPositionY;
	}

	public long getNumLocationX() {
		return SettingStruct.mNumLocation_X;
	}

	public long getNumLocationY() {
		return SettingStruct.mNumLocation_Y;
	}

	/**
	 * Sets both coordinates together; saveData writes X then Y as 8-byte values.
	 */
	public void setNumLocationPosition(long posX, long posY) {
		SettingStruct.mNumLocation_X = posX;
		SettingStruct.mNumLocation_Y = posY;
	}

	public long getDialVibStrengthIndex() {
		return SettingStruct.mDialVibrateStrength;
	}

	/**
	 * Uses the same index-to-strength mapping as getCallVibStrength, but reads
	 * mDialVibrateStrength: index 0 gives 40, and anything outside 0 to 2 gives 30.
	 */
	public long getDialVibStrength() {
		int currenVibStrengthIndex = (int) SettingStruct.mDialVibrateStrength;
		long vibStrength = VibrateStrength.MIDDLE_STRENGTH;
		switch (currenVibStrengthIndex) {
		case 0:
			vibStrength = VibrateStrength.HIGHT_STRENGTH;
			break;
		case 1:
			vibStrength = VibrateStrength.MIDDLE_STRENGTH;
			break;
		case 2:
			vibStrength = VibrateStrength.LOW_STRENGTH;
			break;
		}
		return vibStrength;
	}

	public void setDialVibStrength(long value) {
		SettingStruct.mDialVibrateStrength = value;
	}

	public void setNeedCallConfirm(boolean value) {
		SettingStruct.mNeedCallConfirm = value;
	}

	public boolean getNeedCallConfirm() {
		return SettingStruct.mNeedCallConfirm;
	}

	public void setNeedIPDial(boolean value) {
		SettingStruct.mNeedIPDial = value;
	}

	public boolean getNeedIPDial() {
		return SettingStruct.mNeedIPDial;
	}

	public String getAreaCode() {
		return SettingStruct.mAreaCode;
	}

	public void setAreaCode(String mAreaCode) {
		SettingStruct.mAreaCode = mAreaCode;
	}

	public String getIpNum() {
		return SettingStruct.mIpNum;
	}

	public void setIpNum(String mIpNum) {
		SettingStruct.mIpNum = mIpNum;
	}

	public String getIpExcept() {
		return SettingStruct.mIpExcept;
	}

	public void setIpExcept(String mIpExcept) {
		SettingStruct.mIpExcept = mIpExcept;
	}
	
	public boolean getLandScreen() {
		return SettingStruct.mIsLandScreen;
	}
	
	public void setLandScreen(boolean value) {
		SettingStruct.mIsLandScreen = value;
	}
	
	// byte[]转int
	public int byte2int(byte[] res) {
		// 一个byte数据左移24位变成0xaa000000,再右移8位变成0x00aa0000

		int targets = (res[0] & 0xff) | ((res[1] << 8) & 0xff00) // | 表示按位或
				| ((res[2] << 24) >>> 8) | (res[3] << 24);
		// Decodes four little-endian bytes with res[0] as the lowest byte, masking the lower three
		// so sign bits do not spread, which makes it the inverse of int2byte. For example, {44, 1,
		// 0, 0} gives 44 + 1*256 = 300.
		return targets;
	}

	// 字节数组到long的转换
	public static long byte2long(byte[] b) {
		// Decodes the first 8 bytes in big-endian order, the opposite of the 4-byte helpers, by
		// shifting the result left 8 bits and OR-ing in each masked byte. For example,
		// {0,0,0,0,0,0,1,2} gives 1*256 + 2 = 258, and eight 0xff bytes give -1.
		long res = 0;
		for (int i = 0; i < 8; i++) {
			res <<= 8;
			int mask = 0xff;
			long temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	// long 转 byte[]
	public static byte[] long2byte(long num) {
		// Writes the most significant byte first by unsigned-shifting 56, 48 and so on down to 0,
		// which matches byte2long. For example, 21 becomes seven zero bytes followed by 21.
		byte[] b = new byte[8];
		for (int i = 0; i < 8; i++) {
			b[i] = (byte) (num >>> (56 - (i * 8)));
		}
		return b;
	}

	// byte[]转boolean
	public boolean byte2bool(byte[] res) {
		// Any nonzero 4-byte value counts as true; bool2byte only ever writes 1 or 0.
		int value = byte2int(res);
		return value == 0 ? false : true;
	}

	// int转byte[]
	public static byte[] int2byte(int res) {
		// Little-endian, with the lowest byte first, unlike long2byte. For example, 300 becomes
		// {44, 1, 0, 0}.
		byte[] targets = new byte[4];
		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	// boolean转byte[]
	public static byte[] bool2byte(boolean bValue) {
		// Stored in the same 4-byte little-endian layout as int2byte, so true becomes {1, 0, 0, 0}
		// and false becomes four zero bytes.
		int res = bValue ? 1 : 0;
		byte[] targets = new byte[4];
		targets[0] = (byte) (res & 0xff);// 最低位
		targets[1] = (byte) ((res >> 8) & 0xff);// 次低位
		targets[2] = (byte) ((res >> 16) & 0xff);// 次高位
		targets[3] = (byte) (res >>> 24);// 最高位,无符号右移。
		return targets;
	}

	/**
	 * Parses config.dat in the exact order saveData writes it. Fields from the first layout are
	 * read without a check, and each later group is guarded by mVersion > N, using the version
	 * just read from the file.
	 */
	public void readData() throws IOException {
		JbLog.v("TestSpeed","ContactSettings readData step 1");
		if (mWorkpath != null) {
			File file = new File(mWorkpath);
			// Opened before the try block, so a missing file throws to the caller without reaching
			// the finally clause.
			FileInputStream input = new FileInputStream(file);
			try {
			byte[] b = new byte[4];
			byte[] longBytes = new byte[8];

			// Must be read first, because every version check below depends on it.
			input.read(longBytes);
			SettingStruct.mVersion = byte2long(longBytes);

			input.read(longBytes);
			SettingStruct.mFirstpage = byte2long(longBytes);

			input.read(b);
			SettingStruct.mDisplayHead = byte2bool(b);
			input.read(b);
			SettingStruct.mDisplayPlace = byte2bool(b);
			input.read(b);
			SettingStruct.mShowPhonecontact = byte2bool(b);
			input.read(b);
			SettingStruct.mShowGmailContact = byte2bool(b);
			input.read(b);
			SettingStruct.mShowSimContact = byte2bool(b);
			// saveData always writes this slot between the SIM flag and mOperator0, so files
			// stamped with the current version always contain it.
			if (SettingStruct.mVersion > 2) {
				input.read(b);
				SettingStruct.mShowFacebookContact = byte2bool(b);
			}
			input.read(longBytes);
			SettingStruct.mOperator0 = byte2long(longBytes);

			input.read(b);
			SettingStruct.mVirbleAble = byte2bool(b);
			input.read(b);
			SettingStruct.mPlaySound = byte2bool(b);
			input.read(b);
			SettingStruct.mCallLogInGroup = byte2bool(b);

			input.read(longBytes);
			SettingStruct.mTimeFormat = byte2long(longBytes);

			input.read(longBytes);
			SettingStruct.mDateFormat = byte2long(longBytes);

			input.read(b);
			SettingStruct.mNotShowUpdate = byte2bool(b);
			if (SettingStruct.mVersion > 1) {
				input.read(b);
				SettingStruct.mShowContactWithNum = byte2bool(b);
				JbLog.v("TestSpeed","ContactSettings readData SettingStruct.mShowContactWithNum="
						+ SettingStruct.mShowContactWithNum);
			}

			// Each later block reads only the fields added at that version, in write order, so
			// skipping or reordering a read would shift every field after it.
			if (SettingStruct.mVersion > 3) {
				input.read(b);
				SettingStruct.mStartLoadTimer = byte2int(b);
			}

			if (SettingStruct.mVersion > 4) {
				input.read(longBytes);
				SettingStruct.mLastUpdateFBPicFromNet = byte2long(longBytes);
			}

			if (SettingStruct.mVersion > 5) {
				input.read(b);
				SettingStruct.mSortType = byte2int(b);
			}

			if (SettingStruct.mVersion > 6) {
				// Reads one entry per QuickDialNumber slot, each a 4-byte length followed by that
				// many bytes decoded with the platform default charset, the same charset getBytes
				// uses in saveData.
				for (int i = 0; i < QuickDialNumber.number.length; i++) {
					input.read(b);
					byte[] buf = new byte[byte2int(b)];
					input.read(buf);
					QuickDialNumber.number[i] = new String(buf);
				}
			}

			if (SettingStruct.mVersion > 7) {
				input.read(b);
				int nLen = byte2int(b);
				// The length comes from the file; a negative value makes the array allocation
				// throw NegativeArraySizeException, which is not an IOException and is not caught
				// by initVlue.
				byte[] ThemeValue = new byte[nLen];
				input.read(ThemeValue);
				String themeName = new String(ThemeValue);
				SettingStruct.mThemeSelect = themeName;
			}

			if (SettingStruct.mVersion > 8) {
				input.read(b);
				SettingStruct.mIsHangupVib = byte2bool(b);

				input.read(b);
				SettingStruct.mIsConnectVib = byte2bool(b);
				input.read(longBytes);
				SettingStruct.mCallVibStrength = byte2long(longBytes);
			}

			if (SettingStruct.mVersion > 9) {
				input.read(longBytes);
				SettingStruct.mNumLocationPositionY = byte2long(longBytes);
			}
			if (SettingStruct.mVersion > 10) {
				input.read(longBytes);
				SettingStruct.mDialVibrateStrength = byte2long(longBytes);
			}
			if (SettingStruct.mVersion > 11) {
				input.read(longBytes);
				SettingStruct.mLastUpdateFBPic = byte2long(longBytes);
			}
			if (SettingStruct.mVersion > 12) {
				input.read(b);
				SettingStruct.mNeedCallConfirm = byte2bool(b);
			}
			// The IP-dial flag is followed by three length-prefixed strings, in the order area
			// code, IP number, exception list, the same order saveData uses.
			if (SettingStruct.mVersion > 13) {
				input.read(b);
				SettingStruct.mNeedIPDial = byte2bool(b);
				input.read(b);
				int len = byte2int(b);
				byte[] areaCode = new byte[len];
				input.read(areaCode);
				String areaCodeText = new String(areaCode);
				SettingStruct.mAreaCode = areaCodeText;
				input.read(b);
				byte[] ipNum = new byte[byte2int(b)];
				input.read(ipNum);
				String ipNumText = new String(ipNum);
				SettingStruct.mIpNum = ipNumText;
				input.read(b);
				byte[] ipExcept = new byte[byte2int(b)];
				input.read(ipExcept);
				String ipExceptText = new String(ipExcept);
				SettingStruct.mIpExcept = ipExceptText;
			}
			if (SettingStruct.mVersion > 14) {
				input.read(longBytes);
				SettingStruct.mNumLocation_X = byte2long(longBytes);
				input.read(longBytes);
				SettingStruct.mNumLocation_Y = byte2long(longBytes);
			}
			// Three more length-prefixed strings, with the ipNum buffer reallocated for each one's
			// own length.
			if (SettingStruct.mVersion > 15) {
				input.read(b);
				byte[] ipNum = new byte[byte2int(b)];
				input.read(ipNum);
				String ipNumAText = new String(ipNum);
				SettingStruct.mIpNumA = ipNumAText;
				input.read(b);
				ipNum = new byte[byte2int(b)];
				input.read(ipNum);
				String ipNumBText = new String(ipNum);
				SettingStruct.mIpNumB = ipNumBText;
				input.read(b);
				ipNum = new byte[byte2int(b)];
				input.read(ipNum);
				String ipNumCText = new String(ipNum);
				SettingStruct.mIpNumC = ipNumCText;
			}
			
			if (SettingStruct.mVersion > 16) {
				input.read(b);
				SettingStruct.mDetailType = byte2int(b);
			}
			
			if (SettingStruct.mVersion > 17) {
				input.read(b);
				SettingStruct.mIsLandScreen = byte2bool(b);
			}
			
			if (SettingStruct.mVersion > 18) {
				input.read(b);
				SettingStruct.mShowTwitterContact = byte2bool(b);
			}
			
			if (SettingStruct.mVersion > 19) {
				input.read(longBytes);
				SettingStruct.mSoftwareLanguage = byte2long(longBytes);
				
				input.read(longBytes);
				SettingStruct.mT9Language = byte2long(longBytes);
			}
			
			if (SettingStruct.mVersion > 20) {
				input.read(longBytes);
				SettingStruct.mSwitchEffect = byte2long(longBytes);
				
				input.read(longBytes);
				SettingStruct.mSwitchMode = byte2long(longBytes);
			}
			} finally {
				input.close();
			}
			
			// Restamped after parsing so the next saveData writes a header that matches its full
			// layout, which has no version gates.
			SettingStruct.mVersion = CURRENT_VERSION;
			JbLog.v("TestSpeed","ContactSettings readData step 2");
		}
	}

	/**
	 * Writes every field in the layout readData expects for CURRENT_VERSION, with no version
	 * checks. The header comes from mVersion, which is CURRENT_VERSION both from its initializer
	 * and after readData.
	 */
	public void saveData() throws IOException {
		JbLog.v("TestSpeed","ContactSettings saveData step 1");
		if (mWorkpath != null) {
			File file = new File(mWorkpath);
			file.createNewFile();
			// Opening a FileOutputStream without append replaces the previous contents, so each
			// save rewrites the whole record.
			FileOutputStream output = new FileOutputStream(file);
			try {
			// The version goes first because readData needs it before it can decide which later
			// blocks to read.
			byte[] b = long2byte(SettingStruct.mVersion);
			output.write(b);

			b = long2byte(SettingStruct.mFirstpage);
			output.write(b);

			b = bool2byte(SettingStruct.mDisplayHead);
			output.write(b);
			b = bool2byte(SettingStruct.mDisplayPlace);
			output.write(b);
			b = bool2byte(SettingStruct.mShowPhonecontact);
			output.write(b);
			b = bool2byte(SettingStruct.mShowGmailContact);
			output.write(b);
			b = bool2byte(SettingStruct.mShowSimContact);
			output.write(b);
			// Written unconditionally here, in the slot readData reads only when the version is
			// above 2.
			b = bool2byte(SettingStruct.mShowFacebookContact);
			output.write(b);

			b = long2byte(SettingStruct.mOperator0);
			output.write(b);

			b = bool2byte(SettingStruct.mVirbleAble);
			output.write(b);
			b = bool2byte(SettingStruct.mPlaySound);
			output.write(b);
			b = bool2byte(SettingStruct.mCallLogInGroup);
			output.write(b);

			b = long2byte(SettingStruct.mTimeFormat);
			output.write(b);

			b = long2byte(SettingStruct.mDateFormat);
			output.write(b);

			b = bool2byte(SettingStruct.mNotShowUpdate);
			output.write(b);

			b = bool2byte(SettingStruct.mShowContactWithNum);
			output.write(b);

			b = int2byte(SettingStruct.mStartLoadTimer);
			output.write(b);

			b = long2byte(SettingStruct.mLastUpdateFBPicFromNet);
			output.write(b);

			b = int2byte(SettingStruct.mSortType);
			output.write(b);

			// One length-prefixed entry for each array slot; a null entry would throw
			// NullPointerException at getBytes partway through the file.
			for (int i = 0; i < QuickDialNumber.number.length; i++) {
				String num = QuickDialNumber.number[i];
				byte[] buf = num.getBytes();
				b = int2byte(buf.length);
				output.write(b);
				output.write(buf);
			}

			// getBytes is called twice, for the length and for the data; both calls use the
			// default charset, so the prefix matches the bytes written.
			b = int2byte(SettingStruct.mThemeSelect.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mThemeSelect.getBytes());

			b = bool2byte(SettingStruct.mIsHangupVib);
			output.write(b);
			b = bool2byte(SettingStruct.mIsConnectVib);
			output.write(b);
			b = long2byte(SettingStruct.mCallVibStrength);
			output.write(b);

			b = long2byte(SettingStruct.mNumLocationPositionY);
			output.write(b);

			b = long2byte(SettingStruct.mDialVibrateStrength);
			output.write(b);

			b = long2byte(SettingStruct.mLastUpdateFBPic);
			output.write(b);

			b = bool2byte(SettingStruct.mNeedCallConfirm);
			output.write(b);
			// From here the order must stay in step with the version > 13 block of readData: flag,
			// area code, IP number, exception list.
			b = bool2byte(SettingStruct.mNeedIPDial);
			output.write(b);
			b = int2byte(SettingStruct.mAreaCode.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mAreaCode.getBytes());
			b = int2byte(SettingStruct.mIpNum.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mIpNum.getBytes());
			b = int2byte(SettingStruct.mIpExcept.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mIpExcept.getBytes());
			b = long2byte(SettingStruct.mNumLocation_X);
			output.write(b);
			b = long2byte(SettingStruct.mNumLocation_Y);
			output.write(b);
			b = int2byte(SettingStruct.mIpNumA.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mIpNumA.getBytes());
			b = int2byte(SettingStruct.mIpNumB.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mIpNumB.getBytes());
			b = int2byte(SettingStruct.mIpNumC.getBytes().length);
			output.write(b);
			output.write(SettingStruct.mIpNumC.getBytes());
			
			// The remaining fields follow readData's gates above 16, 17, 18, 19 and 20 in turn.
			b = int2byte(SettingStruct.mDetailType);
			output.write(b);
			
			b = bool2byte(SettingStruct.mIsLandScreen);
			output.write(b);
			
			b = bool2byte(SettingStruct.mShowTwitterContact);
			output.write(b);
			
			b = long2byte(SettingStruct.mSoftwareLanguage);
			output.write(b);
			
			b = long2byte(SettingStruct.mT9Language);
			output.write(b);
			
			b = long2byte(SettingStruct.mSwitchEffect);
			output.write(b);
			
			b = long2byte(SettingStruct.mSwitchMode);
			output.write(b);
			} finally {
				output.close();
			}
			JbLog.v("TestSpeed","ContactSettings saveData step 2");
		}
	}

	/**
	 * The array's length, nine slots here, sets how many length-prefixed strings readData and
	 * saveData expect, so changing it shifts the layout of every field written after the
	 * quick-dial block.
	 */
	public static class QuickDialNumber {
		public static String[] number = {
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			"",
			""
		};
	}
}
