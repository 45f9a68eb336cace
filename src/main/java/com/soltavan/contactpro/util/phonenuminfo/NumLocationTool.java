/*
 * Finds where a phone number belongs: it strips dashes and known dialing prefixes, checks a
 * built-in table of service numbers, then looks up numbers starting with 0 by a 3- or 4-digit area
 * code and longer numbers by their first three digits. Lookups go through native methods from a
 * loaded library, fed with raw resources read from a separate data package whose context is
 * created on first use. GetInstance keeps retrying the header setup until it succeeds, and
 * getNumLocation returns an empty result while setup, the library or the data package is missing.
 * Each mobile prefix file is loaded once and remembered.
 */
package com.soltavan.contactpro.util.phonenuminfo;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.soltavan.contactpro.ui.GoContactApp;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;

public class NumLocationTool {

	private static NumLocationTool sInstance = null;
	private static boolean          mIsLoadLibOk = false; //标识加载NumLocationTool_Contact成功 
	private final String LOG_TAG = "NumLocationTool"; //LOG TAG
	private Context                 mContext     = null;
	/**
	 * Set by GetInstance from initFilesHandler and cleared by getNumLocation when mDbContext is
	 * null; every lookup checks it first.
	 */
	private static boolean          mIsInitFileHeadOk = false;
	/**
	 * Context of the number data package; stays null until initFilesHandler succeeds and is reset
	 * to null when any header file fails, so a later call retries.
	 */
	private Context                 mDbContext          = null;
	
	/**
	 * File type codes passed to initFileHandlerNative to tell which table a file descriptor holds.
	 */
	private final static int		Type_AreaFile		= 0;
	private final static int		Type_CardtypeFile	= 1;
	private final static int		Type_CityFile		= 2;
	private final static int		Type_HaoduanFile	= 3;
	private final static String     NumberDB_PackageName = "com.soltavan.contact.numdb.chs";
	/**
	 * Prefixes whose data file init has already loaded, so initHaoduanData loads each one at most
	 * once.
	 */
	private ArrayList<Integer>      mInitedHaoduanList   = null;
	
	//特殊服务号码及其描述
	private String[] mSpecialNumber = {"10086","1008611","10000","10010","10011","10050","10060","103","108","112","110","119","114","11185","12315","12358","12365","12310","12369","120","122","12395","121","12117","12318","12366","12345","12348","13800138000","16800666","16893999","16893800","17900","17911","17951","95119","999","95598","95588","95533","95559","95566","95599","95500","96116"};	
	/**
	 * Parallel to mSpecialNumber: the description at index i belongs to the number at index i.
	 */
	private String[] mSpecialNumber_Describe = {"中国移动通信","中国移动话费查询","中国电信综合服务","中国联通客服热线","中国联通话费查询","中国铁通客服热线","中国网通客服热线","国际人工长途电话","国际直拨受话人付费电话","市话障碍自动受理","匪警","火警","号码百事通","国内邮政特快专递查询","消费者申诉举报电话","价格监督举报","质量监督电话","机构编制违规举报热线","环保局监督电话","急救中心","道路交通事故报警","水上求救专用电话","天气预报","报时服务","文化市场综合执法","税务局通用电话","市长热线","法律服务","中国移动通信","家家乐","公积金查询","医疗保险查询","中国电信IP电话卡","中国联通IP号码","中国移动IP号码","森林火警","红十字会急救台","供电局","工商银行","建设银行","交通银行","中国银行","农业银行","太平洋保险","城管热线"};	
	
	//具体城市名称
	private String[] mSpecialCity = {"北京", "上海", "天津", "重庆"};
	
	static {
		// Both Exception and Error are caught so a missing library leaves mIsLoadLibOk false
		// instead of failing class initialization.
		try {
			System.loadLibrary("NumLocationTool_Contact");
			mIsLoadLibOk = true;
		} catch (Exception e) {
			e.printStackTrace();
			mIsLoadLibOk = false;
		} catch (Error e) {
			e.printStackTrace();
			mIsLoadLibOk = false;
		}
	}

	private NumLocationTool() {
		mContext = GoContactApp.getInstances().getApplicationContext();
	}

	/**
	 * Creates the singleton on the first call; later calls rerun initFilesHandler only while the
	 * headers are not yet set up.
	 */
	public static NumLocationTool GetInstance() {
		if (sInstance != null) {
			if(mIsInitFileHeadOk == false)
				mIsInitFileHeadOk = sInstance.initFilesHandler();
			return sInstance;
		}
		sInstance = new NumLocationTool();
		if (sInstance.initFilesHandler() == false) //初始化3个数据文件头：地区 卡类型 城市
			mIsInitFileHeadOk = false;
		else
			mIsInitFileHeadOk = true;
		return sInstance;
	}
	
	/**
	 * Removes every '-' and then at most one leading prefix: "+86" when the number is longer than
	 * 3 characters, otherwise one of four 5-digit prefixes when it is longer than 5. For example
	 * "+86-138-0000-0000" becomes "13800000000", while "17951" alone stays as is because it is not
	 * longer than 5.
	 */
	private String CutSpecialPreFix(String aNum) {
		String strNum = null;
		if (aNum == null)
			return null;
		else
			strNum = aNum;
		
		if (aNum.contains("-")) { //去掉'-'
			StringBuffer strBuf = new StringBuffer();
			for (int j = 0; j < aNum.length(); j++) {
				char c = aNum.charAt(j);
				if (c != '-') {
					strBuf.append(c);
				}
			}
			strNum = strBuf.toString();
		}
		
		//去掉特殊前缀
		if (strNum.length() > 3) {
			if (strNum.substring(0, 3).compareTo("+86") == 0) {
				strNum = strNum.substring(3, strNum.length());
			}
			else if (strNum.length() > 5) { //去掉 12593 17951 12520 17909
				String subStr = strNum.substring(0, 5);
				if (subStr.compareTo("12593") == 0 || subStr.compareTo("17951") == 0 || subStr.compareTo("12520") == 0 || subStr.compareTo("17909") == 0) {
					strNum = strNum.substring(5, strNum.length());
				}
			}
		}
		return strNum;
	}
	
	/**
	 * Exact match against mSpecialNumber, tried only when the number starts with '1' or '9'; "110"
	 * yields its description while "0110" yields null.
	 */
	public String SearchInSpecialPhoneNumber(String aNum) {
		if (aNum == null || aNum.length() <= 0)
			return null;

		int iSpecialNumCnt = mSpecialNumber.length;
		char iFirst = aNum.charAt(0);
		if (iFirst == '1' || iFirst == '9') {
			for (int i = 0; i < iSpecialNumCnt; i++) {
				if (aNum.compareTo(mSpecialNumber[i]) == 0) {
					return mSpecialNumber_Describe[i];
				}
			}
		}
		return null;
	}

	/**
	 * Always returns a StructNumLocation for aNum whose fields stay empty strings when no rule
	 * matches; service numbers and landlines fill mArea, mobiles fill mCardType and mPrvAndcity.
	 */
	public StructNumLocation getNumLocation(String aNum) {
		StructNumLocation numLocation = new StructNumLocation(aNum);
		// Clears the ready flag when the data package context is gone so the next GetInstance call
		// retries setup.
		if (mIsInitFileHeadOk == false || aNum == null || aNum.length() <= 0) {
			if (mDbContext == null)
				mIsInitFileHeadOk = false;
			return numLocation;
		} else if (mDbContext == null) {
			mIsInitFileHeadOk = false;
			return numLocation;
		} else if (mIsLoadLibOk == false) {
			return numLocation;
		}

		String newNum = CutSpecialPreFix(aNum); //去掉前缀
		int numLen = newNum.length();
		// Fewer than 3 digits after prefix removal is too short for any area code or prefix
		// lookup.
		if (numLen < 3) {
			return numLocation;
		}
		
		String areaOfSpecialPhone = SearchInSpecialPhoneNumber(newNum); //搜索客服电话库
		if (areaOfSpecialPhone != null) {
			numLocation.mArea = areaOfSpecialPhone;
			numLocation.mPrvAndcity = null;
			return numLocation;
		}
		
		boolean bIsTelephone = false; //是否为固话标志
		// A leading 0 marks a landline unless the next three digits form a mobile prefix; for
		// "013812345678" preNum is 138, so the 0 is dropped and the rest is looked up as a mobile.
		if (numLen > 0 && newNum.charAt(0) == '0') {
			bIsTelephone = true; //0打头，可能为固话
			if (numLen >= 4) {
				String preNum = newNum.substring(1, 4);
				Integer intvalue = 0;
				try {
					// A non-numeric preNum leaves intvalue at 0, which matches no mobile range, so
					// the number stays a landline.
					intvalue = new Integer(preNum);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				//0后面接手机号段时不是固话
				if (intvalue >= 130 && intvalue <= 139) {
					bIsTelephone = false;
				} else if (intvalue >= 150 && intvalue <= 159) {
					bIsTelephone = false;
				} else if (intvalue >= 186 && intvalue <= 189) {
					bIsTelephone = false;
				} else if (intvalue == 145 || intvalue == 147) {
					bIsTelephone = false;
				}
				if (bIsTelephone == false) {  //去掉0
					newNum = newNum.substring(1, numLen);
					numLen = newNum.length();
				}
			}
		}
		
		String areaCode = null; //区号
		String areaOfPhone = null; //区域
		//获取固定电话信息
		if (bIsTelephone && numLen >= 3) {
			// Tries a 3-character code such as "010" first and falls back to 4 characters such as
			// "0755" when the native search returns an empty string.
			areaCode = newNum.substring(0, 3);
			areaOfPhone = seachPhoneNumNative(areaCode);
			if (areaOfPhone.length() == 0 && newNum.length() >= 4) {
				areaCode = newNum.substring(0, 4);
				areaOfPhone = seachPhoneNumNative(areaCode);
			}
			// When the area text contains one of the four names in mSpecialCity, the area is cut
			// down to just that name.
			for (int i=0; i<mSpecialCity.length; i++) {
				if (areaOfPhone.contains(mSpecialCity[i])) {
					areaOfPhone = mSpecialCity[i];
					break;
				}
			}
			numLocation.mArea = areaOfPhone;
			numLocation.mPrvAndcity = null;
			return numLocation;
		}
		
		//获取移动号码信息
		if (numLen >= 11) {
			// The first three digits select the prefix data file, which must be loaded before
			// seachMobileNumNative runs; its result is read as [0] card type and [1] province and
			// city.
			String numSub = newNum.substring(0, 3);
			try {
				int iHaoduanNum = Integer.parseInt(numSub);
				if (initHaoduanData(iHaoduanNum)) {
					String []numInfo = seachMobileNumNative(newNum, iHaoduanNum);
					numLocation.mCardType = numInfo[0];
					numLocation.mPrvAndcity = numInfo[1];
					for (int i=0; i<mSpecialCity.length; i++) {
						if (numLocation.mPrvAndcity.contains(mSpecialCity[i])) {
							numLocation.mPrvAndcity = mSpecialCity[i];
							break;
						}
					}
					return numLocation;
				}
			} catch (NumberFormatException e) {
			}
		}
		return numLocation;
	}
	
	//初始化号段数据
	private boolean initHaoduanData(int aHaoduan) {
		// On a cache miss the prefix is passed as aParam to init and cached only when init
		// succeeds, so a failed prefix is retried on the next lookup.
		boolean bIsInitOk = false;
		if (mInitedHaoduanList == null) {
			mInitedHaoduanList = new ArrayList<Integer>();
		}
		for (Integer ihaoduan : mInitedHaoduanList) {
			if (ihaoduan == aHaoduan) {
				bIsInitOk = true;
				break;
			}
		}
		if (bIsInitOk == false) {
			int iResId = GetHaoduanResId(aHaoduan);
			if (iResId != -1 && init(iResId, Type_HaoduanFile, aHaoduan) != -1) {
				bIsInitOk = true;
				Integer intObject = new Integer(aHaoduan);
				mInitedHaoduanList.add(intObject);
			}
		}
		return bIsInitOk;
	}
	
	//根据号段获取res id
	private int GetHaoduanResId(int aHaoduan) {
		String resName = GetHaoduanResFileName(aHaoduan);
		return getNumberResId(resName);
	}
	//根据号段获取res资源名称,实际存储在res/raw中
	private String GetHaoduanResFileName(int aHaoduan) {
		// Maps each prefix in the switch to "n" plus its digits, e.g. 186 to "n186"; any other
		// prefix, such as 154, gives an empty string.
		StringBuffer buff = new StringBuffer();
		switch (aHaoduan) {
			case 130:
				buff.append("n130");
				break;
			case 131:
				buff.append("n131");
				break;
			case 132:
				buff.append("n132");
				break;
			case 133:
				buff.append("n133");
				break;
			case 134:
				buff.append("n134");
				break;
			case 135:
				buff.append("n135");
				break;
			case 136:
				buff.append("n136");
				break;
			case 137:
				buff.append("n137");
				break;
			case 138:
				buff.append("n138");
				break;
			case 139:
				buff.append("n139");
				break;
			case 145:
				buff.append("n145");
				break;
			case 147:
				buff.append("n147");
				break;
			case 150:
				buff.append("n150");
				break;
			case 151:
				buff.append("n151");
				break;
			case 152:
				buff.append("n152");
				break;
			case 153:
				buff.append("n153");
				break;
			case 155:
				buff.append("n155");
				break;
			case 156:
				buff.append("n156");
				break;
			case 157:
				buff.append("n157");
				break;
			case 158:
				buff.append("n158");
				break;
			case 159:
				buff.append("n159");
				break;
			case 186:
				buff.append("n186");
				break;
			case 187:
				buff.append("n187");
				break;
			case 188:
				buff.append("n188");
				break;
			case 189:
				buff.append("n189");
				break;
			default:
				break;
		}
		return buff.toString();
	}
	/**
	 * True only when the native library loaded and a context for the number data package can be
	 * created; exceptions are caught and give false.
	 */
	public static boolean IsInstall(Context aContext) {
		if (mIsLoadLibOk && aContext != null) {
			try {
				if (aContext.createPackageContext(NumberDB_PackageName, Context.CONTEXT_IGNORE_SECURITY) != null)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	//初始化3个数据文件：区号、卡类型、城市
	private boolean initFilesHandler() {
		if (mIsLoadLibOk == false) {
			return false;
		}
		// A non-null mDbContext means all three header files were already loaded, so setup runs at
		// most once after success.
		if (mDbContext == null) {
			try {
				mDbContext = mContext.createPackageContext(NumberDB_PackageName, Context.CONTEXT_IGNORE_SECURITY);
				if (mDbContext == null)
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
			int id_area = getNumberResId("areafile");
			int id_card = getNumberResId("cardtype");
			int id_city = getNumberResId("cityfile");
			// Resetting mDbContext on any missing or failed file makes the next call start again
			// from the package context.
			if (id_area == -1 || id_card == -1 || id_city == -1) {
				mDbContext = null;
				return false;
			}
			if (init(id_area, Type_AreaFile, 0) < 0 || init(id_card, Type_CardtypeFile, 0) < 0 || init(id_city, Type_CityFile, 0) < 0) {
				mDbContext = null;
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Resolves a raw resource name inside the number data package, so mDbContext must be set
	 * first.
	 */
	private int getNumberResId(String aResName) {
		return mDbContext.getResources().getIdentifier(aResName, "raw",NumberDB_PackageName);
	}
	
	/**
	 * Opens the raw resource as a descriptor with its offset and length, hands them to native
	 * code, then closes it; returns -1 when the resource cannot be opened, otherwise the native
	 * result.
	 */
	private int init(int id, int fileType, int aParam) {
		AssetFileDescriptor afd = null;
		try {
			afd = mDbContext.getResources().openRawResourceFd(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int res = -1;
		if (afd != null) {
			FileDescriptor fd = afd.getFileDescriptor();
			long off = afd.getStartOffset();
			long len = afd.getLength();
			res = initFileHandlerNative(fileType, fd, off, len, aParam);
			try {
				afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	public void Release(){ //释放native资源
		ReleaseNative();
	}
	
	/**
	 * getNumLocation treats an empty string from seachPhoneNumNative as no match and reads two
	 * elements from seachMobileNumNative's array.
	 */
	private native int initFileHandlerNative(int fileType, FileDescriptor fd, long offset, long length,int aParam);
	private native String seachPhoneNumNative(String num);
	private native String[] seachMobileNumNative(String num,int haoduan);
	private native void ReleaseNative();
}
