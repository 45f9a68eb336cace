/*
 * Connects the contact screens to ContactDataMgr: it caches the contact list, groups it into
 * lettered sections for the list view, merges contacts with the call log for the dialer, manages
 * groups, favorites and ringtones, finds contacts by phone number and starts contact-related
 * activities. Three dirty flags control reloading. mUpdateContact makes the next getContactList
 * reload from the manager, mUpdateSearchDial makes getDialList rebuild, and mGroupFilterDB makes
 * getFavContactList reload after group or favorite edits. Content observers and the Facebook photo
 * worker set these flags. MySearchThread sleeps on the mSearch monitor until woken and runs dialer
 * searches under the read side of mContactDataLock. mLocaleLanguage is static and drives sorting,
 * section letters and spelling conversion for every instance.
 */
package com.soltavan.contactpro.logic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jb.util.pylib.Hanzi2Pinyin;
import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.ContactDataMgr;
import com.soltavan.contactpro.data.ContactOperater;
import com.soltavan.contactpro.data.ContactPhotoLoader;
import com.soltavan.contactpro.logic.model.CallLogInfo;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.AddToExistContact;
import com.soltavan.contactpro.ui.ContactDetailActivity;
import com.soltavan.contactpro.ui.EditContactActivity;
import com.soltavan.contactpro.ui.GGMenuData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.GoContactPreference;
import com.soltavan.contactpro.ui.HelpActivity;
import com.soltavan.contactpro.ui.RecentCalllistActivity;
import com.soltavan.contactpro.ui.moreapp.IconListAdapter;
import com.soltavan.contactpro.ui.moreapp.MoreAppTool;
import com.soltavan.contactpro.ui.theme.ThemeSettingTabActivity;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.AppUtils;
import com.soltavan.contactpro.util.ContactsSectionIndexer;
import com.soltavan.contactpro.util.Facebook.FacebookPicDataStruct;
import com.soltavan.contactpro.util.Facebook.FacebookProfileOperator;
import com.soltavan.contactpro.util.Facebook.IFacebookGetterHandler;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;
import com.soltavan.contactpro.util.pinyinlib.HanyulUtil;
import com.soltavan.contactpro.util.pinyinlib.PinyinTool;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implements IFacebookGetterHandler so FacebookProfileOperator can hand thumbnail results back
 * through onFBThumbnailQueryComplete.
 */
public class ContactLogic implements IFacebookGetterHandler {

	/**
	 * Result codes returned by updateGroup; addGroup returns the same -1 and -2 values as plain
	 * literals.
	 */
	public static final int ERROR_CODE_GROUP_REPEAT = -1;
	public static final int ERROR_CODE_GROUP_NORMAL = -2;
	public static final int ERROR_CODE_GROUP_SUCCESS = 0;

	/**
	 * Language codes double as indexes into mLanguage and mCountry. LANGUAGE_SYSTEM means the
	 * device locale decides, and InitLanguage resolves it to a concrete code.
	 */
	public static final int LANGUAGE_SYSTEM = 0;
	public static final int LANGUAGE_EN = 1;
	public static final int LANGUAGE_KOREAN = 2;
	public static final int LANGUAGE_JAPAN = 3;
	public static final int LANGUAGE_ZH_CN = 3;
	public static final int LANGUAGE_ZH_TW = 4;
	public static final int LANGUAGE_RUSSIAN = 5;
	public static final int LANGUAGE_GERMAN = 6;
	public static final int LANGUAGE_FRENCH = 7;
	public static final int LANGUAGE_ITALY = 8;
	public static final int LANGUAGE_PORTUGUESE = 9;
	public static final int LANGUAGE_POLISH = 10;
	public static final int LANGUAGE_DUTCH = 11;
	public static final int LANGUAGE_SPANISH = 12;

	/**
	 * Static, so the resolved language is shared by every instance and by the static helpers
	 * convertToSpell and getSortKey; InitLanguage writes it.
	 */
	public static int mLocaleLanguage = LANGUAGE_SYSTEM;

	/**
	 * Indexed by language code. InitLanguage scans from index 1 and takes the first match, so a
	 * Chinese locale other than simplified or Taiwan resolves to index 3, because "zh" appears
	 * there before index 4.
	 */
	public static final String[] mLanguage = { "", "en", "ko", "zh", "zh",
			"ru", "de", "fr", "it", "pt", "pl", "nl", "es" };
	/**
	 * Parallel to mLanguage; only the two Chinese entries carry a country.
	 */
	public static final String[] mCountry = { "", "", "", "CN", "TW", "", "",
			"", "", "", "", "", "" };

	/**
	 * Section headers for the list view, in display order. "#" comes first and collects every name
	 * whose first letter is not in the array.
	 */
	private static String[] LETTER_EN = { "#", "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	// 当系统语言设置为韩语时，韩语排序为:(#)，ㄱㄲㄴㄷㄸㄹ，ㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ
	private static final String[] LETTER_KOREAN = { "#", "\u3131", "\u3132",
			"\u3134", "\u3137", "\u3138", "\u3139", "\u3141", "\u3142",
			"\u3143", "\u3145", "\u3146", "\u3147", "\u3148", "\u3149",
			"\u314a", "\u314b", "\u314c", "\u314d", "\u314e" };

	// 当系统语言设置为俄语时，俄语排序为: #、A、Б、B、Г、Д、E、Ё、Ж、З、И、Й、К、Л、М、Н、О、П、Р、С、Т、У、Ф、Х、Ц、Ч、Ш、Щ、Ъ、Ы、Ь、Э、Ю、Я
	private static final String[] LETTER_RUSSIAN = { "#", "\u0410", "\u0411",
			"\u0412", "\u0413", "\u0414", "\u0415", "\u0401", "\u0416",
			"\u0417", "\u0418", "\u0419", "\u041a", "\u041b", "\u041c",
			"\u041d", "\u041e", "\u041f", "\u0420", "\u0421", "\u0422",
			"\u0423", "\u0424", "\u0425", "\u0426", "\u0427", "\u0428",
			"\u0429", "\u042a", "\u042b", "\u042c", "\u042d", "\u042e",
			"\u042f" };

	/**
	 * Polish section headers in display order, "#" first, chosen by getSortKey when
	 * mLocaleLanguage is LANGUAGE_POLISH.
	 */
	private static final String[] LETTER_POLISH = { "#", "A", "\u0104", "B",
			"C", "\u0106", "D", "E", "\u0118", "F", "G", "H", "I", "J", "K",
			"L", "\u0141", "M", "N", "\u0143", "O", "\u00d3", "P", "Q", "R",
			"S", "\u015a", "T", "U", "V", "W", "X", "Y", "Z", "\u0179",
			"\u017b" };

	// 2.0以下系统
	public static final Uri CONTENT_URI_OLD = Uri
			.parse("content://contacts/people");
	public static final Uri GROUP_URI_OLD = Uri
			.parse("content://contacts/groups");

	// 2.0及其以上系统
	public static final Uri CONTENT_URI_NEW = Uri
			.parse("content://com.android.contacts/contacts");
	public static final Uri GROUP_URI_NEW = Uri
			.parse("content://com.android.contacts/groups");
	/**
	 * Raw contacts table, queried by queryForContactId to map a raw contact row to its aggregate
	 * contact id.
	 */
	public static final Uri RAW_CONTENT_URI_NEW = Uri
			.parse("content://com.android.contacts/raw_contacts");

	/**
	 * Compared against SystemClock.uptimeMillis in ContactObserver.onChange, so it must hold a
	 * value from that same clock; contact changes within 1200 ms after it are ignored.
	 */
	public static long loadSuccessTime = 0;

	private ContactDataMgr m_ContactMgr = null;
	private ContactObserver m_ContactObserver = null;
	/**
	 * Flattened list for the UI: a header entry with m_Type 0 before each non-empty section, then
	 * that section's contacts. convertToUIList rebuilds this same instance in place, so references
	 * handed out earlier change along with it.
	 */
	private ArrayList<ContactInfo> mUIContactList = null;
	private ContactsSectionIndexer mIndexer = null;
	/**
	 * Scratch map from section letter to its contacts, refilled by each convertToUIList.
	 */
	private Map<String, ArrayList<ContactInfo>> mSortContactList = null;
	/**
	 * Maps a section letter to the index of its header row in mUIContactList, for jumping to a
	 * section.
	 */
	private Map<String, Integer> mSortCharPos = null;
	/**
	 * Refetched from m_ContactMgr on every getGroupMember or getGroupMembersFast call for a real
	 * group id.
	 */
	private Map<Integer, ArrayList<ContactInfo>> mGroupMemberList = null;

	// 当前联系人所有分组
	private ArrayList<GroupInfo> mGroupList = null;

	// 当前用户分组排序Id
	private ArrayList<Integer> mSortGroupList = null;

	// 当前用户所有的分组
	private ArrayList<GroupInfo> mSortGroupInfoList = null;

	// 保存所有的Group： 既用户分组排序列表与未排序列表总和(包括默认分组 + 用户自定义分组)
	private ArrayList<GroupInfo> mAllGroupList = null;

	/**
	 * Contacts with no entry in the manager's member map, built by initNoGroupMemberList and
	 * served for the pseudo group id -2.
	 */
	private ArrayList<ContactInfo> mNoGroupMemberList = null;

	/**
	 * Starred contacts, rebuilt by getFavContactList together with mNoFavMemberList.
	 */
	private ArrayList<ContactInfo> mFavMemberList = null;

	private ArrayList<ContactInfo> mNoFavMemberList = null;

	/**
	 * Member count of the "no group" entry. getGroupList uses it before initNoGroupMemberList
	 * recomputes it, and initNoGroupMemberList then writes the new value into that entry.
	 */
	private int mNoGroupMemberCount = 0;

	/**
	 * Reused by getDialList and returned as is while mUpdateSearchDial is false.
	 */
	private ArrayList<ContactInfo> mDiallist = new ArrayList<ContactInfo>();

	private ContactPhotoLoader mPhotoLoader = null;

	/**
	 * Observer kind given to ContactObserver; onChange acts only for this value.
	 */
	private static final int OBSERVER_CONTACT = 1;

	/**
	 * Operation codes understood by operate.
	 */
	private static final int CONTACTOPER_ADD = 1;

	private static final int CONTACTOPER_VIEW = 3;

	private static final int CONTACTOPER_EDIT = 4;

	private static final int CONTACTOPER_SYS_VIEW = 5;

	/**
	 * The one message myHandler handles; it marks all cached data stale.
	 */
	private static final int MSG_CONTACT_CHANGED = 0;

	/**
	 * Name of the SharedPreferences file that stores group ringtones, keyed by group name.
	 */
	private static final String GROUP_RING_PREF = "GROUP_RING";

	/**
	 * The read side is held during searches; writeContactListLock exposes the write side so other
	 * code can exclude searches while it changes the data.
	 */
	ReentrantReadWriteLock mContactDataLock = null;

	private CallLogObserver mCallLogObserver = null;

	private ContentResolver mContentResolver = null;

	/**
	 * Non-null once the call-log monitor thread exists, which keeps it to one start per instance.
	 */
	private Thread mtd = null;

	/**
	 * Serves as both the worker thread and the monitor it waits on; callers wake it with notify on
	 * this object.
	 */
	public MySearchThread mSearch = null;

	/**
	 * Set to ringtone type only, so it lists ringtones and not notification or alarm sounds.
	 */
	public RingtoneManager mRingtoneManager = null;

	private FacebookProfileOperator mFacebookOperator;

	/**
	 * Built with the looper of the thread that constructs this object, so background work such as
	 * updateFacebookContacts can send a message and have the data marked stale on that thread.
	 */
	private Handler myHandler = new Handler() {// handle框架
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_CONTACT_CHANGED) {
				// Marks the contact list, the dial list and the group state for rebuilding.
				setUpdateAll(true);
			}
		}
	};

	// 此处是为了处理包含此类前缀的IP号码，如17900、17911、12593、17951
	private String[] mSpecialPreFixNumber = new String[] { "12593", "17900",
			"17909", "17911", "17951" };

	/**
	 * While true, ContactObserver ignores change notifications. updateFacebookContacts sets it
	 * around its own database writes so they do not trigger a reload.
	 */
	private boolean mFilterDB = false;
	/**
	 * While false, getDialList returns the cached mDiallist without rebuilding it.
	 */
	private boolean mUpdateSearchDial = true;
	/**
	 * When true, the next getContactList asks the manager for a fresh load and clears this flag.
	 */
	private boolean mUpdateContact = true;

	/**
	 * Set after group or favorite edits. getFavContactList then reloads directly from the manager
	 * and clears it; setUpdateAll also clears it because a full reload covers it.
	 */
	private boolean mGroupFilterDB = false;

	/**
	 * Leaves every field at its default: no data manager, observers, photo loader or lock are
	 * created.
	 */
	@SuppressWarnings("unused")
	public ContactLogic(Parcel source) {
	}

	/**
	 * setUpdateAll runs first so the first getContactList performs a full load. The contacts
	 * observer is registered on the legacy URI on SDK level 4 and below and on the newer provider
	 * URI otherwise. The call-log observer is registered later by a delayed thread.
	 */
	public ContactLogic(ContentResolver cr) {
		setUpdateAll(true);
		mPhotoLoader = new ContactPhotoLoader(GoContactApp.getInstances(),
				R.drawable.ic_contact_type_phone_small);
		m_ContactMgr = new ContactDataMgr(cr);
		m_ContactObserver = new ContactObserver(OBSERVER_CONTACT);
		mRingtoneManager = new RingtoneManager(GoContactApp
				.getInstances().getApplicationContext());
		mRingtoneManager.setType(RingtoneManager.TYPE_RINGTONE);

		if (AndroidDevice.getSDKVersionNumber() <= 4) {
			cr.registerContentObserver(CONTENT_URI_OLD, true,
					m_ContactObserver);
		} else {
			cr.registerContentObserver(CONTENT_URI_NEW, true,
					m_ContactObserver);
		}

		mFacebookOperator = new FacebookProfileOperator(
				GoContactApp.getInstances(), this, cr);

		mContactDataLock = new ReentrantReadWriteLock();

		StartCallLogMonitorThread(cr);
	}

	/**
	 * Does nothing when there is no photo loader; otherwise the loader fills the view
	 * asynchronously.
	 */
	public void asynLoadPhoto(ImageView aview, long aId) {
		if (mPhotoLoader != null)
			mPhotoLoader.loadPhoto(aview, aId);
	}

	public void clearPhoto(long aId) {
		if (mPhotoLoader != null)
			mPhotoLoader.clearPhoto(aId);
	}

	/**
	 * Recreates the loader if it was dropped, then calls stop before resume so loading restarts
	 * from a clean state.
	 */
	public void photoLoaderResume() {
		if (mPhotoLoader == null) {
			mPhotoLoader = new ContactPhotoLoader(GoContactApp.getInstances(),
					R.drawable.ic_contact_type_phone_small);
		}

		mPhotoLoader.stop();
		mPhotoLoader.resume();
	}

	/**
	 * Pauses photo loading during a fling so scrolling is not slowed. Any other state resumes
	 * loading only when contact photos are enabled in settings; otherwise the loader is left as it
	 * is.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mPhotoLoader == null)
			return;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			mPhotoLoader.pause();
		} else if (ContactSettings.SettingStruct.mDisplayHead) {
			mPhotoLoader.resume();
		}
	}

	/**
	 * Holds the read lock across both building the dial list and searching it. A
	 * NullPointerException is only logged: the result is null if getDialList threw, or the
	 * unfiltered dial list if the search itself threw.
	 */
	public ArrayList<ContactInfo> SimpleSearch(String aKey) {
		ArrayList<ContactInfo> ContactList = null;
		readContactListLock(true);
		try {
			try {
				ContactList = getDialList();
				ContactList = ContactSearch.SimpleSearchEx(ContactList, aKey);
			} catch (NullPointerException ne) {
				ne.printStackTrace();
			}
		} finally {
			readContactListLock(false);
		}
		return ContactList;
	}

	/**
	 * Fetches the contact list before taking the read lock; only the search itself runs under the
	 * lock.
	 */
	public ArrayList<ContactInfo> AdvanceSearch(String aKey) {
		ArrayList<ContactInfo> ContactList = getContactList();
		readContactListLock(true);
		try {
			ContactList = ContactSearch.AdvanceSearchEx(ContactList, aKey);
		} finally {
			readContactListLock(false);
		}
		return ContactList;
	}

	/*
	 * 查找联系人列表：若List为null则返回null
	 */
	public ArrayList<ContactInfo> AdvanceSearch(
			ArrayList<ContactInfo> ContactList, String aKey) {
		if (ContactList == null)
			return null;
		readContactListLock(true);
		try {
			ContactList = ContactSearch.AdvanceSearchEx(ContactList, aKey);
		} finally {
			readContactListLock(false);
		}
		return ContactList;
	}

	/**
	 * Rebuilds the sectioned list when asked to or when it has never been built; otherwise returns
	 * the cached mUIContactList.
	 */
	public ArrayList<ContactInfo> GetSortContactList(boolean update) {
		if (update || mUIContactList == null) {
			ArrayList<ContactInfo> ContactList = getContactList();
			convertToUIList(ContactList);
		}
		return mUIContactList;
	}

	/**
	 * 从contactList中查找contactId。找到，则删除
	 */
	public static ArrayList<ContactInfo> filterContactId(
			ArrayList<ContactInfo> contactList, int contactId) {
		if (contactList != null) {
			for (ContactInfo info : contactList) {
				if (info.m_Contactid == contactId) {
					contactList.remove(info);
					break;
				}
			}
		}
		return contactList;
	}

	/**
	 * Sections the caller's list instead of the full contact list, replacing the contents of the
	 * shared mUIContactList.
	 */
	public ArrayList<ContactInfo> GetSortContactList(
			ArrayList<ContactInfo> contactlist) {
		convertToUIList(contactlist);
		return mUIContactList;
	}

	/**
	 * Removes the entry from the list that getContactList returned, then sections what is left.
	 */
	public ArrayList<ContactInfo> GetSortContactListByFilter(int contactId) {
		ArrayList<ContactInfo> ContactList = getContactList();
		ContactList = filterContactId(ContactList, contactId);
		convertToUIList(ContactList);
		return mUIContactList;
	}

	/**
	 * Sends the message through myHandler so the work runs on the handler's thread rather than the
	 * caller's.
	 */
	private void postMessage(int messageID) {
		Message message = new Message();
		message.what = messageID;
		myHandler.sendMessage(message);
	}

	/**
	 * 根据系统当前的语言设置初始化需要的数据类
	 */
	public void InitLanguage(Context aContext) {
		// Does nothing for a null context.
		if (aContext != null) {
			ContactSettings st = ContactSettings.getInstances(aContext);
			// The T9 language setting; LANGUAGE_SYSTEM means follow the device locale.
			int mT9Language = (int) st.getT9Language();

			Configuration conf = aContext.getResources().getConfiguration();
			// Example: a zh_CN locale gives 3 and zh_TW gives 4. A de_DE locale falls through to
			// the scan, which finds "de" at index 6. If no entry matches, mLocaleLanguage keeps
			// its earlier value, and only LANGUAGE_SYSTEM is turned into English.
			if (mT9Language == LANGUAGE_SYSTEM) {
				// 设为自动时，根据设备的默认语言去设定
				if (conf.locale.equals(Locale.SIMPLIFIED_CHINESE)) {
					mLocaleLanguage = LANGUAGE_ZH_CN;
				} else if (conf.locale.equals(Locale.TAIWAN)) {
					mLocaleLanguage = LANGUAGE_ZH_TW;
				} else {
					String strLanguage = conf.locale.getLanguage();
					int count = mLanguage.length;
					for (int i = 1; i < count; i++) {
						if (strLanguage.equals(mLanguage[i])) {
							mLocaleLanguage = i;
							break;
						}
					}
				}
				if (mLocaleLanguage == LANGUAGE_SYSTEM)
					mLocaleLanguage = LANGUAGE_EN;
			} else {
				mLocaleLanguage = mT9Language;
			}

			// The Hanzi2Pinyin table from R.raw.unicode2pinyin is loaded only for the English,
			// Korean and both Chinese codes.
			switch (mLocaleLanguage) {
			case LANGUAGE_EN:
			case LANGUAGE_KOREAN:
			case LANGUAGE_ZH_CN:
			case LANGUAGE_ZH_TW:
				Hanzi2Pinyin.getInstance(aContext, R.raw.unicode2pinyin);
				break;
			default:
				break;
			}
			// Clears the search key table so it is rebuilt for the new language, then tells any
			// open dial pad and contact list to redraw their letters.
			ContactSearch.clearKeyTable();
			if (GoContactApp.sRecentCalllistActivity != null)
				GoContactApp.sRecentCalllistActivity.changeDialpadLanguage();

			if (GoContactApp.sContactListActivity != null)
				GoContactApp.sContactListActivity.changeRulerLanguage();
		}
	}

	/**
	 * 新建联系人或将号码添加到已有联系人
	 */
	public static void callSysAddNewContact(Context ct, String num,
			boolean createNew) {

		Intent intent;
		// When adding to an existing contact, opens the picker with INSERT_OR_EDIT and the number.
		// When creating a new contact, opens the editor in insert mode with the number typed as
		// mobile.
		if (!createNew) {
			intent = new Intent(ct, AddToExistContact.class);
			intent.setAction("android.intent.action.INSERT_OR_EDIT");
			intent.putExtra("phone", num);
			intent.putExtra("IsAddToExist", true);
		} else {
			intent = new Intent(ct, EditContactActivity.class);
			intent.setAction(Intent.ACTION_INSERT);
			intent.putExtra("phone", num);
			intent.putExtra("phone_type", Phone.TYPE_MOBILE);
		}

		intent.putExtra("phone", num);
		try {
			// Records the number on the recent-calls screen before the launch, if that screen
			// exists.
			if (RecentCalllistActivity.getInstance() != null)
				RecentCalllistActivity.getInstance().mUpdateNumber = num;
			ct.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Goes through CONTACTOPER_VIEW, so the detail-type setting decides between this app's detail
	 * screen, the system viewer and the choice dialog.
	 */
	public static void callSysViewContactDetail(Context ct, int personId,
			int contactType) {
		operate(ct, CONTACTOPER_VIEW, personId, contactType);
	}

	/**
	 * Always opens the system contact viewer, whatever the detail setting says.
	 */
	public static void callDefaultViewContactDetail(Context ct, int personId,
			int contactType) {
		operate(ct, CONTACTOPER_SYS_VIEW, personId, contactType);
	}

	public static void callSysEditContact(Context ct, int personId,
			int contactType) {
		operate(ct, CONTACTOPER_EDIT, personId, contactType);
	}

	/**
	 * CONTACTOPER_ADD needs no contact, so it starts the system insert screen and returns before
	 * any URI lookup. Every other code first resolves the person URI through ContactOperater, and
	 * a code with no case does nothing after that lookup. A missing target activity is only
	 * logged.
	 */
	public static void operate(Context ct, int operaCode, int personId,
			int contactType) {
		if (operaCode == CONTACTOPER_ADD) {
			final Intent intent = new Intent(Intent.ACTION_INSERT,
					CONTENT_URI_NEW);
			try {
				ct.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
			return;
		}

		ContactOperater sysOperator = ContactOperater.getInstance(ct
				.getContentResolver());
		Uri uri = sysOperator.getPersonUri(personId);
		switch (operaCode) {
		case CONTACTOPER_SYS_VIEW: {
			final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				ct.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
		}
			break;
		case CONTACTOPER_EDIT: {

			Intent editIntent = new Intent();
			editIntent.setClass(ct, EditContactActivity.class);
			editIntent.setData(uri);
			editIntent.setAction(Intent.ACTION_EDIT);
			editIntent.putExtra("CONTACT_ID", personId);
			try {
				ct.startActivity(editIntent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}

		}
			break;
		case CONTACTOPER_VIEW: {
			// The detail setting (mDetailType, as showDetailSelectDialog stores it): 0 this app's
			// details, 1 the system contacts, 2 ask each time.
			if (ContactSettings.SettingStruct.mDetailType == 1) {
				// The break keeps control from falling through to this app's detail screen once
				// the system viewer or the dialog has been chosen.
				operate(ct, CONTACTOPER_SYS_VIEW, personId, contactType);
				break;
			} else if (ContactSettings.SettingStruct.mDetailType == 2) {
				showDetailSelectDialog(ct, personId, uri);
				break;
			}

			Intent detailIntent = new Intent();
			detailIntent.setClass(ct, ContactDetailActivity.class);
			detailIntent.putExtra("CONTACT_ID", personId);
			try {
				ct.startActivity(detailIntent);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}

		}
			break;
		}

	}

	/**
	 * Returns the aggregate contact id of a raw contact. Example: if raw row 42 has CONTACT_ID 7,
	 * the result is 7; if no row 42 exists, 42 itself is returned. If the query throws, the result
	 * is -1. The cursor is closed in every case.
	 */
	public static long queryForContactId(ContentResolver cr, long rowContactId) {
		Cursor contactIdCursor = null;
		long contactId = -1;
		try {
			contactIdCursor = cr.query(ContactLogic.RAW_CONTENT_URI_NEW,
					new String[] { RawContacts.CONTACT_ID }, RawContacts._ID
							+ "=" + rowContactId, null, null);
			if (contactIdCursor != null && contactIdCursor.moveToFirst()) {
				contactId = contactIdCursor.getLong(0);
			} else {
				contactId = rowContactId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contactIdCursor != null) {
				contactIdCursor.close();
			}
		}
		return contactId;
	}

	/**
	 * Builds mUIContactList in two passes: first into buckets by first letter, then out in section
	 * order with a header entry before each bucket. Example with English sort keys "anna", "bob",
	 * "7x", "alex": the buckets are #:[7x], A:[anna, alex], B:[bob]. The output is [#, 7x, A,
	 * anna, alex, B, bob], mSortCharPos is {#:0, A:2, B:5}, sections are [#, A, B] and counts are
	 * [2, 3, 2].
	 */
	private void convertToUIList(ArrayList<ContactInfo> datalist) {
		JbLog.v("TestSpeed", "ContactLogic convertToUIList step 1");
		String[] letters = getSortKey();
		ContactInfo info = null;

		if (mUIContactList == null) {
			mUIContactList = new ArrayList<ContactInfo>();
		}
		mUIContactList.clear();
		if (mSortContactList == null) {
			mSortContactList = new HashMap<String, ArrayList<ContactInfo>>();
		}
		mSortContactList.clear();
		if (mSortCharPos == null) {
			mSortCharPos = new HashMap<String, Integer>();
		}
		mSortCharPos.clear();

		String strFirst;

		if (datalist != null) {
			int nCount = datalist.size();
			Set<String> letterSet = getSortKeyHashSet();

			for (int i = 0; i < nCount; i++) {
				info = datalist.get(i);
				if (info != null) {
					// A missing or empty sort key files the contact under "#".
					if (info.m_Name == null || info.m_Name.m_SortKey == null
							|| info.m_Name.m_SortKey.length() <= 0) {
						strFirst = "#";
					} else {
						strFirst = GetSortKeyFirstLetter(info.m_Name.m_SortKey);
						// A first letter outside the current section set also goes to "#", for
						// example a Hangul name while sorting in English.
						if (!letterSet.contains(strFirst)) {
							strFirst = "#";
						}
					}
					ArrayList<ContactInfo> tmpList = mSortContactList
							.get(strFirst);
					if (tmpList == null) {
						tmpList = new ArrayList<ContactInfo>();
						mSortContactList.put(strFirst, tmpList);
					}
					tmpList.add(info);
				}
			}
		}

		// Both arrays are sized for every possible letter. Only the first z slots get filled, so
		// letters with no contacts are left out, and the remaining slots stay null and 0 when
		// passed to the indexer.
		String[] sections = new String[letters.length];
		int[] counts = new int[letters.length];
		int z = 0;

		JbLog.v("TestSpeed", "ContactLogic convertToUIList step 2");

		int nPos = 0;
		for (int j = 0; j < letters.length; j++) {
			ArrayList<ContactInfo> tmplist = mSortContactList.get(letters[j]);

			if (tmplist != null) {
				// 分组标题项
				info = new ContactInfo();
				info.m_Type = 0;
				info.m_Name = new ContactField();

				info.m_Name.m_Value = letters[j];
				mUIContactList.add(info);
				mSortCharPos.put(info.m_Name.m_Value, nPos);

				sections[z] = letters[j];
				// The count includes the header row, which is why it is the bucket size plus one.
				counts[z] = tmplist.size() + 1;
				z++;
				nPos++;

				for (int k = 0; k < tmplist.size(); k++) {
					nPos++;
					mUIContactList.add(tmplist.get(k));
				}
			}
		}

		// If the indexer cannot be built, the error is only logged and mIndexer keeps its previous
		// value.
		try {
			mIndexer = new ContactsSectionIndexer(sections, counts);
		} catch (Exception e) {
			e.printStackTrace();
		}

		JbLog.v("TestSpeed", "ContactLogic convertToUIList step 3");
	}

	/**
	 * Expects a non-empty key; convertToUIList checks this first. The first character is
	 * upper-cased, and for French or Portuguese accented capitals are folded to their base letter
	 * so they land in the plain sections. Example: "élodie" gives "É", which becomes "E".
	 */
	private String GetSortKeyFirstLetter(String aSortKey) {
		String strFirst = aSortKey.substring(0, 1).toUpperCase();
		if (mLocaleLanguage == LANGUAGE_FRENCH) {
			switch (strFirst.charAt(0)) {
			case 'À':
				strFirst = "A";
				break;
			case 'Â':
				strFirst = "A";
				break;
			case 'Ç':
				strFirst = "C";
				break;
			case 'È':
				strFirst = "E";
				break;
			case 'É':
				strFirst = "E";
				break;
			case 'Ê':
				strFirst = "E";
				break;
			case 'Ë':
				strFirst = "E";
				break;
			case 'Î':
				strFirst = "I";
				break;
			case 'Ï':
				strFirst = "I";
				break;
			case 'Ô':
				strFirst = "O";
				break;
			case 'Œ':
				strFirst = "O";
				break;
			case 'Ù':
				strFirst = "U";
				break;
			case 'Û':
				strFirst = "U";
				break;
			}
		} else if (mLocaleLanguage == LANGUAGE_PORTUGUESE) {
			switch (strFirst.charAt(0)) {
			case 'À':
				strFirst = "A";
				break;
			case 'Á':
				strFirst = "A";
				break;
			case 'Ã':
				strFirst = "A";
				break;
			case 'Ç':
				strFirst = "C";
				break;
			case 'É':
				strFirst = "E";
				break;
			case 'Ê':
				strFirst = "E";
				break;
			case 'Í':
				strFirst = "I";
				break;
			case 'Ú':
				strFirst = "U";
				break;
			}
		}
		return strFirst;
	}

	/**
	 * Returns the indexer from the last convertToUIList, or null before the first one.
	 */
	public ContactsSectionIndexer getKeysIndexer() {
		return mIndexer;
	}

	/**
	 * get the specified position of group in contact list.
	 * */
	public int getSortCharPos(String sortChar) {
		// Returns -1 when the letter has no section or no list has been built yet.
		if (mSortCharPos != null) {
			Integer pos = mSortCharPos.get(sortChar);
			if (pos != null) {
				return pos;
			}
		}
		return -1;
	}

	/**
	 * Id -1 means all contacts and -2 means the no-group list, which is filled only after
	 * getGroupList has run. Any other id reads a freshly fetched member map. The result is
	 * name-sorted before it is returned.
	 */
	public ArrayList<ContactInfo> getGroupMember(GroupInfo groupInfo) {
		ArrayList<ContactInfo> contactList = null;
		if (groupInfo.nGroupId == -1)
			contactList = getContactList();
		else if (groupInfo.nGroupId == -2)
			contactList = getNoGroupMember();
		else {
			mGroupMemberList = m_ContactMgr.getGroupMember();
			if (mGroupMemberList != null)
				contactList = mGroupMemberList.get(groupInfo.nGroupId);
		}
		m_ContactMgr.sortByName(contactList);
		return contactList;
	}

	/**
	 * Same lookup as getGroupMember but without sorting by name.
	 */
	public ArrayList<ContactInfo> getGroupMembersFast(int groupID) {
		ArrayList<ContactInfo> contactList = null;
		if (groupID == -1)
			contactList = getContactList();
		else if (groupID == -2)
			contactList = getNoGroupMember();
		else {
			mGroupMemberList = m_ContactMgr.getGroupMember();
			if (mGroupMemberList != null)
				contactList = mGroupMemberList.get(groupID);
		}

		return contactList;
	}

	/**
	 * One entry per group name, so two groups with the same name share one ringtone. An
	 * OutOfMemoryError during commit is passed to AndroidDevice.OnOutofMemory.
	 */
	public void setGroupRing(Context ctx, String aGroupName, String aRingName) {
		SharedPreferences spf = ctx.getSharedPreferences(GROUP_RING_PREF,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		edit.putString(aGroupName, aRingName);
		try {
			edit.commit();
		} catch (OutOfMemoryError e) {
			AndroidDevice.OnOutofMemory();
		}
	}

	/**
	 * Returns null when no ringtone has been stored for the group.
	 */
	public String getGroupRing(Context ctx, String aGroupName) {
		SharedPreferences spf = ctx.getSharedPreferences(GROUP_RING_PREF,
				Context.MODE_PRIVATE);
		return spf.getString(aGroupName, null);
	}

	/**
	 * Copies the no-group list and drops header rows (m_Type 0). Returns null if that list has not
	 * been built.
	 */
	public ArrayList<ContactInfo> getNoGroupMemberWithNoSort() {
		ArrayList<ContactInfo> mNoSortList = new ArrayList<ContactInfo>();
		ArrayList<ContactInfo> contactlist = getNoGroupMember();
		ContactInfo info = null;
		if (mNoSortList == null || contactlist == null) {
			mNoSortList = null;
			return mNoSortList;
		}

		int nCnt = contactlist.size();
		for (int i = 0; i < nCnt; i++) {
			info = contactlist.get(i);
			if (info != null && info.m_Type != 0)
				mNoSortList.add(info);
		}

		return mNoSortList;
	}

	/**
	 * A contact counts as ungrouped when its id has no entry in the manager's member map, or
	 * always when the map is null or empty. Entries with m_Type 2 or 8 are skipped here and in
	 * getNotInGroupList.
	 */
	private void initNoGroupMemberList() {
		ArrayList<GroupInfo> groupList = null;
		ArrayList<ContactInfo> contactlist = null;

		if (mNoGroupMemberList == null)
			mNoGroupMemberList = new ArrayList<ContactInfo>();
		else
			mNoGroupMemberList.clear();

		contactlist = getContactList();
		int nCnt = 0;
		boolean bAllMember = false;
		Map<Integer, Integer> groupMap = m_ContactMgr.getMemberMap();
		if (contactlist != null) {
			nCnt = contactlist.size();
			ContactInfo info = null;
			if (groupMap == null || groupMap.size() == 0) {
				bAllMember = true;
			}

			for (int i = 0; i < nCnt; i++) {
				info = contactlist.get(i);
				if (info != null && info.m_Type != 2 && info.m_Type != 8) {
					if (bAllMember)
						mNoGroupMemberList.add(info);
					else {
						if (groupMap.get(info.m_Contactid) == null)
							mNoGroupMemberList.add(info);
					}
				}
			}

			// Writes the count into the last entry of mGroupList, so this must run after
			// getGroupList has appended the "no group" entry. If the contact list is null, the
			// list stays cleared and the count is not touched.
			mNoGroupMemberCount = mNoGroupMemberList.size();
			groupList = mGroupList;
			groupList.get(groupList.size() - 1).nMemberCnt = mNoGroupMemberCount;
		}
	}

	public ArrayList<ContactInfo> getNoGroupMember() {
		return mNoGroupMemberList;
	}

	/**
	 * The built-in ids -1 and -2 are refused with -1. Success returns ERROR_CODE_GROUP_SUCCESS and
	 * marks group data for reload; a failed delete returns 1.
	 */
	public int delGroup(GroupInfo info) {
		// 默认分组不可删除
		if (info.nGroupId == -1 || info.nGroupId == -2)
			return -1;

		if (m_ContactMgr.delGroup(info.nGroupId)) {
			setGroupOperFlag(true);
			return ERROR_CODE_GROUP_SUCCESS;
		}

		return 1;
	}

	/**
	 * The new name is trimmed and then compared with every loaded group, including the one being
	 * renamed and the "no group" entry. Keeping the current name therefore returns
	 * ERROR_CODE_GROUP_REPEAT. mGroupList must already be loaded by getGroupList.
	 */
	public int updateGroup(GroupInfo info, String newGroupName) {
		String strNewName = newGroupName.trim();
		// 判断是否有重复组名称存在
		for (GroupInfo groupinfo : mGroupList) {
			if (groupinfo != null && groupinfo.strGroupName.equals(strNewName)) {
				return ERROR_CODE_GROUP_REPEAT;
			}
		}

		boolean bRet = m_ContactMgr.updateGroup(info.nGroupId, strNewName);
		if (bRet) {
			setGroupOperFlag(true);
			return ERROR_CODE_GROUP_SUCCESS;
		} else
			return ERROR_CODE_GROUP_NORMAL;
	}

	/**
	 * Returns -1 when an existing group has exactly this untrimmed name. Returns -2 when groups
	 * have not been loaded or the manager reports a negative id. Otherwise returns the new group
	 * id and marks group data for reload.
	 */
	public long addGroup(String groupName, String groupAccountName) {
		/* 判断重复 */
		if (mGroupList != null) {
			for (GroupInfo info : mGroupList) {
				if (info.strGroupName != null
						&& info.strGroupName.equals(groupName))
					return -1;
			}
		} else {
			return -2;
		}
		long nGroupId;
		nGroupId = m_ContactMgr.addGroup(groupName, groupAccountName);

		if (nGroupId < 0)
			return -2;
		setGroupOperFlag(true);

		return nGroupId;
	}

	/**
	 * Skips raw contact ids already in the group. Each isExistGroup call refetches and sorts the
	 * group's members, so the cost grows with contacts times members. A null or empty input
	 * returns false without touching the manager.
	 */
	public boolean addContactToGroup(GroupInfo groupInfo,
			ArrayList<ContactInfo> contactList) {
		int nCnt = 0;
		if (contactList != null)
			nCnt = contactList.size();
		if (nCnt > 0) {
			ArrayList<Integer> idArray = new ArrayList<Integer>();

			for (int i = 0; i < nCnt; i++) {
				int nId = contactList.get(i).m_RawContactId;
				if (!isExistGroup(nId, groupInfo))
					idArray.add(nId);

			}
			boolean ret = m_ContactMgr.addContactToGroup(groupInfo.nGroupId,
					idArray);
			if (ret)
				setGroupOperFlag(true);
			return ret;
		}

		return false;
	}

	/**
	 * add contact from contact activity
	 */
	public boolean addContactToGroupById(GroupInfo groupInfo,
			ArrayList<Integer> rawContactId) {
		boolean ret;
		if ((rawContactId != null) && (rawContactId.size() >= 1)) {
			ret = m_ContactMgr.addContactToGroup(groupInfo.nGroupId,
					rawContactId);
			if (ret)
				setGroupOperFlag(true);
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean addContactToGroupById(int nGroupId,
			ArrayList<Integer> rawContactId) {
		boolean ret;
		if ((rawContactId != null) && (rawContactId.size() >= 1)) {
			ret = m_ContactMgr.addContactToGroup(nGroupId, rawContactId);
			if (ret)
				setGroupOperFlag(true);
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Empty or null input returns false. A successful removal marks group data for reload.
	 */
	public boolean delContactFromGroup(ArrayList<ContactInfo> contactList,
			int nGroupId) {
		boolean ret;
		if ((contactList != null) && (contactList.size() > 0)) {
			ret = m_ContactMgr.delContactFromGroup(contactList, nGroupId);
			if (ret)
				setGroupOperFlag(true);
		} else {
			ret = false;
		}
		return ret;
	}

	public boolean delContactFromGroup(int contactId, int groupId) {
		boolean ret = m_ContactMgr.delContactFromGroup(contactId, groupId);

		if (ret)
			setGroupOperFlag(true);
		return ret;
	}
	/*
	 * 联系人从A组到B组。从UI上看就是移动联系人
	 */

	public boolean movContactFromAToB(GroupInfo groupA, GroupInfo groupB,
			ArrayList<ContactInfo> contactList) {
		// Adds to B only the contacts B lacks, then removes all of them from A only if the add
		// succeeded. If the removal fails, the contacts stay in both groups, and the reload flag
		// is set only when both steps succeed.
		if (contactList != null && contactList.size() > 0) {
			ArrayList<Integer> contactIdArray = new ArrayList<Integer>();
			for (ContactInfo info : contactList) {
				if (!isExistGroup(info.m_RawContactId, groupB))
					contactIdArray.add(info.m_RawContactId);
			}
			boolean bRet = m_ContactMgr.addContactToGroup(groupB.nGroupId,
					contactIdArray);
			if (bRet) {
				bRet = m_ContactMgr.delContactFromGroup(contactList,
						groupA.nGroupId);
				if (bRet)
					setGroupOperFlag(true);
			}
			return bRet;
		}
		return false;
	}

	/**
	 * Matches on raw contact id, the same id the add methods send to the manager.
	 */
	private boolean isExistGroup(int nContactId, GroupInfo info) {
		ArrayList<ContactInfo> contactList = getGroupMember(info);
		boolean bFlag = false;
		if (contactList != null) {
			for (ContactInfo memberInfo : contactList) {
				if (memberInfo.m_RawContactId == nContactId) {
					bFlag = true;
					break;
				}
			}
		}
		return bFlag;
	}

	public ContactInfo getContactInfo(int nContactID) {
		return m_ContactMgr.getContactInfo(nContactID);
	}

	public ContactStruct getContactStruct(int nContactID) {
		return m_ContactMgr.getContactStruct(nContactID);
	}

	public boolean delContact(int nContactID) {
		return m_ContactMgr.delContact(nContactID);
	}

	public boolean addContact(ContactStruct aContactStruct) {
		return m_ContactMgr.addContact(aContactStruct);
	}

	public ArrayList<ContactStruct> getSimContact() {
		return m_ContactMgr.getSimContact();
	}

	/**
	 * Unlike delFromFavorites, neither this method nor delFromFav marks group data for reload.
	 */
	public boolean add2Favorites(int id) {
		return m_ContactMgr.add2Favorites(id);
	}

	public boolean delFromFav(int id) {
		return m_ContactMgr.delFromFavorites(id);
	}

	public boolean delFromFavorites(int contactId) {
		boolean ret = m_ContactMgr.delFromFavorites(contactId);
		if (ret)
			setGroupOperFlag(true);

		return ret;
	}

	public ArrayList<ContactInfo> getNoFavContactList() {
		return mNoFavMemberList;
	}

	/**
	 * The reload flag is set only when the caller asks for it and the batch succeeded, so several
	 * batches can run before a single refresh.
	 */
	public boolean batAddFavMember(ArrayList<Integer> contactIdList,
			boolean bRefresh) {
		boolean ret = m_ContactMgr.batAddFavMember(contactIdList);

		if (bRefresh && ret)
			setGroupOperFlag(true);

		return ret;
	}

	public boolean batDelFavMember(ArrayList<Integer> contactIdList) {
		boolean ret = m_ContactMgr.batDelFavMember(contactIdList);

		if (ret)
			setGroupOperFlag(true);

		return ret;
	}

	/**
	 * Returns null for a null group or when no contacts are loaded. When the group has no member
	 * list, the whole contact list comes back unfiltered. Otherwise each contact is compared by
	 * m_Contactid against every member, and bFind is reset for each contact.
	 */
	public ArrayList<ContactInfo> getNotInGroupList(GroupInfo groupinfo) {
		if (groupinfo == null)
			return null;

		ArrayList<ContactInfo> allContactList = getContactList();
		if (allContactList == null) {
			return null;
		}

		ArrayList<ContactInfo> contactList = getGroupMember(groupinfo);
		if (contactList == null)
			return allContactList;

		ArrayList<ContactInfo> NotInGroupList = new ArrayList<ContactInfo>();

		int nCnt = allContactList.size();
		boolean bFind = false;
		for (int i = 0; i < nCnt; i++) {
			ContactInfo contactinfo = allContactList.get(i);
			ContactInfo currinfo = null;
			if (contactinfo == null || contactinfo.m_Type == 2
					|| contactinfo.m_Type == 8) {
				continue;
			}
			for (int j = 0; j < contactList.size(); j++) {
				currinfo = contactList.get(j);
				if (currinfo == null)
					continue;
				if (currinfo.m_Contactid == contactinfo.m_Contactid) {
					bFind = true;
					break;
				}
			}

			if (!bFind)
				NotInGroupList.add(contactinfo);

			bFind = false;
		}

		return NotInGroupList;
	}

	/**
	 * The sort key is set to "" before conversion because the converters append to it. English
	 * goes through converterToSpellForEnglish, the Chinese codes through PinyinTool and Korean
	 * through HanyulUtil. Any other language uses the display name as the sort key and has no
	 * spelling list.
	 */
	public static void convertToSpell(ContactField aName) {
		if (aName != null) {
			if (aName.m_SortKey == null)
				aName.m_SortKey = "";
			if (mLocaleLanguage == LANGUAGE_EN)
				converterToSpellForEnglish(aName);
			else if (mLocaleLanguage == LANGUAGE_ZH_CN)
				PinyinTool.converterToSpell(aName);
			else if (mLocaleLanguage == LANGUAGE_ZH_TW)
				PinyinTool.converterToSpell(aName);
			else if (mLocaleLanguage == LANGUAGE_ZH_CN) {
				aName.m_SortKey = aName.m_Value;
			} else if (mLocaleLanguage == LANGUAGE_KOREAN) {
				HanyulUtil.converterToSpell(aName);
			} else {
				aName.m_pyList = null;
				aName.m_SortKey = aName.m_Value;
			}
		}
	}

	/**
	 * Appends to the existing m_SortKey and needs a non-null m_Value. Each character adds one
	 * entry to the spelling list. A CJK ideograph from 0x4E00 to 0x9FA5 adds its first PinyinTool
	 * reading followed by the character itself. A Hangul syllable from 0xAC00 to 0xD7A3 adds the
	 * value from HanyulUtil.getFirstByHanyul. Anything else adds itself in lower case. Example:
	 * "Bo" gives sort key "bo" and list [["b"], ["o"]].
	 */
	public static ArrayList<String[]> converterToSpellForEnglish(
			ContactField aName) {
		String chs = aName.m_Value;
		String strTemp = "";
		String[] value = null;

		int chs_len = chs.length();
		ArrayList<String[]> pyList = new ArrayList<String[]>(chs_len);
		try {
			pyList.ensureCapacity(chs_len);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this returns the empty list without setting m_pyList.
			return pyList;
		}
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			if (c >= 0x4e00 && c <= 0x9fa5) {
				value = PinyinTool.converterToSpell(c);
				if (value != null) {
					pyList.add(value);
					aName.m_SortKey += value[0];
					aName.m_SortKey += c;
				} else {
					strTemp = chs.substring(i, i + 1);
					value = new String[1];
					value[0] = strTemp;

					pyList.add(value);
					aName.m_SortKey += strTemp;
				}
			} else if (c >= 0xAC00 && c <= 0xD7A3) {
				strTemp = HanyulUtil.getFirstByHanyul(c);
				value = new String[1];
				value[0] = strTemp;
				pyList.add(value);
				aName.m_SortKey += strTemp;
			} else {
				strTemp = chs.substring(i, i + 1).toLowerCase();
				value = new String[1];
				value[0] = strTemp;
				pyList.add(value);
				aName.m_SortKey += strTemp;
			}
		}

		aName.m_pyList = pyList;
		return pyList;
	}

	/**
	 * Returns the shared static array itself, so callers must not change its elements.
	 */
	public static String[] getSortKey() {
		return (mLocaleLanguage == LANGUAGE_KOREAN) ? LETTER_KOREAN
				: ((mLocaleLanguage == LANGUAGE_RUSSIAN) ? LETTER_RUSSIAN
						: ((mLocaleLanguage == LANGUAGE_POLISH) ? LETTER_POLISH
								: LETTER_EN));
	}

	/**
	 * Builds a new set on each call so that convertToUIList can test letter membership quickly.
	 */
	public static Set<String> getSortKeyHashSet() {
		String[] letter = getSortKey();
		if (letter == null) {
			return null;
		}
		Set<String> set = new HashSet<String>();
		for (int i = 0; i < letter.length; i++) {
			set.add(letter[i]);
		}
		return set;
	}

	/**
	 * Tries the full trimmed number first and falls back to the minimum-match form only when that
	 * finds nothing.
	 */
	public ContactInfo getContactInfoByPhone(String strPhone, String name) {
		ContactInfo info = null;
		info = getContactInfoByPhoneTotle(strPhone, name);
		if (info == null) {
			info = getContactInfoByPhoneMin(strPhone, name);
		}
		return info;
	}

	/**
	 * 最小位匹配
	 */
	private ContactInfo getContactInfoByPhoneMin(String strPhone, String name) {
		if (strPhone == null || strPhone.length() < 1) {
			return null;
		}
		Map<String, ArrayList<ContactInfo>> numberMap = m_ContactMgr.getNumberMap();
		if (numberMap == null) {
			return null;
		}

		strPhone = Util.getMin_Match(strPhone);

		if (strPhone.length() < 1) {
			return null;
		}

		String ipstr = ContactSettings.SettingStruct.mIpNum;

		// The user's IP dialing prefix from settings is removed first. Then at most one built-in
		// prefix is removed, the first in array order that matches. Example: "1791112345", with an
		// IP prefix it does not start with, loses "17911" and becomes "12345".
		if (strPhone.startsWith(ipstr)) {
			try {
				strPhone = strPhone.substring(ipstr.length());
			} catch (StringIndexOutOfBoundsException e) {

			}
		}

		int count = mSpecialPreFixNumber.length;
		String prefix;
		for (int i = 0; i < count; i++) {
			prefix = mSpecialPreFixNumber[i];
			if (strPhone.startsWith(prefix)) {
				try {
					strPhone = strPhone.substring(prefix.length());
				} catch (StringIndexOutOfBoundsException e) {
				}
				break;
			}
		}

		// Among the contacts sharing the number, the one whose display name equals name wins;
		// otherwise the first is returned.
		ArrayList<ContactInfo> tmpList = numberMap.get(strPhone);
		if (tmpList == null) {
			return null;
		}
		ContactInfo ret = null;
		int size = tmpList.size();
		for (int i = 0; i < size; i++) {
			ret = tmpList.get(i);
			if (ret != null && ret.m_Name != null && ret.m_Name.m_Value != null
					&& ret.m_Name.m_Value.equals(name)) {
				return ret;
			}
		}
		if (size > 0) {
			ret = tmpList.get(0);
			return ret;
		}
		return null;
	}

	/**
	 * 获取联系人信息
	 */
	private ContactInfo getContactInfoByPhoneTotle(String strPhone, String name) {
		// Looks up the number after Util.trimPhoneNumber, with the same prefix stripping and name
		// preference as the minimum-match version.
		if (strPhone == null || strPhone.length() < 1) {
			return null;
		}

		Map<String, ArrayList<ContactInfo>> numberMap = m_ContactMgr.getNumberMap();
		if (numberMap == null) {
			return null;
		}

		strPhone = Util.trimPhoneNumber(strPhone);

		if (strPhone.length() < 1) {
			return null;
		}

		String ipstr = ContactSettings.SettingStruct.mIpNum;

		if (strPhone.startsWith(ipstr)) {
			try {
				strPhone = strPhone.substring(ipstr.length());
			} catch (StringIndexOutOfBoundsException e) {

			}
		}

		int count = mSpecialPreFixNumber.length;
		String prefix;
		for (int i = 0; i < count; i++) {
			prefix = mSpecialPreFixNumber[i];
			if (strPhone.startsWith(prefix)) {
				try {
					strPhone = strPhone.substring(prefix.length());
				} catch (StringIndexOutOfBoundsException e) {
				}
				break;
			}
		}

		ArrayList<ContactInfo> tmpList = numberMap.get(strPhone);
		if (tmpList == null) {
			return null;
		}
		ContactInfo ret = null;
		int size = tmpList.size();
		for (int i = 0; i < size; i++) {
			ret = tmpList.get(i);
			if (ret != null && ret.m_Name != null && ret.m_Name.m_Value != null
					&& ret.m_Name.m_Value.equals(name)) {
				return ret;
			}
		}
		if (size > 0) {
			ret = tmpList.get(0);
			return ret;
		}
		return null;
	}

	@Override
	public void onFBThumbnailQueryComplete(ArrayList<FacebookPicDataStruct> aFacebookDataList, int aRet) {
		// Result 1 is passed on with isAdd true and results 2 and 3 with isAdd false. Any other
		// code is ignored.
		if ((aRet == 2) || (aRet == 3)) {
			updateFacebookContacts(false, aFacebookDataList);
		} else if (aRet == 1) {
			updateFacebookContacts(true, aFacebookDataList);
		}
	}

	public void startGetFacebookPhoto(ArrayList<ContactInfo> aContactList) {
		boolean showFacebook = ContactSettings.SettingStruct.mShowFacebookContact;
		// Only asks for thumbnails when showing Facebook contacts is enabled in settings.
		if (showFacebook && mFacebookOperator != null) {
			mFacebookOperator.startGetThumbnailData(aContactList);
		}
	}

	// 在后台线程中保存Facebook联系人的图片信息，保存成功后通知数据更新

	private void updateFacebookContacts(final boolean isAdd, final ArrayList<FacebookPicDataStruct> aFacebookDataList) {
		// A null or empty result list starts no thread.
		if (aFacebookDataList == null || aFacebookDataList.size() <= 0) {
			return;
		}
		final ArrayList<FacebookPicDataStruct> dataList = aFacebookDataList;
		Runnable runable = new Runnable() {
			@Override
			public void run() {
				// mFilterDB stops ContactObserver from reloading because of this thread's own
				// photo writes, and the Facebook read lock is held while they happen. The data is
				// marked stale only after a successful write, through the handler.
				setFilterDB(true);
				mFacebookOperator.readFacebookLock(true);
				boolean isAdded = m_ContactMgr.addFacebookContactPhoto(dataList);
				mFacebookOperator.readFacebookLock(false);
				setFilterDB(false);
				if (isAdded) {
					postMessage(MSG_CONTACT_CHANGED);
				}
			}

		};

		Thread dataHandler = new Thread(runable);
		if (dataHandler != null) {
			dataHandler.start();
		}
	}

	public void setGroupOperFlag(boolean bFlag) {
		mGroupFilterDB = bFlag;
	}

	/**
	 * 当检测到update数据库数据时，系统为了防止频繁刷新数据库，采此种方法
	 */
	public void setFilterDB(boolean aUpdate) {
		JbLog.i("TestSpeed", "setFilterDB aUpdate = " + aUpdate);
		mFilterDB = aUpdate;
	}

	/**
	 * Synchronized so observer and handler threads set the flags together. The argument is not
	 * used: the contact and dial flags are always set and the group flag is always cleared,
	 * because a full reload already covers group edits.
	 */
	public synchronized void setUpdateAll(boolean aUpdate) {
		JbLog.e("update", "setUpdateAll");
		setUpdateSearchDial(true);
		setUpdateContact(true);
		setGroupOperFlag(false);
	}

	/**
	 * 若数据变化，则通知Dialer界面更新
	 */
	public void setUpdateSearchDial(boolean aUpdate) {
		mUpdateSearchDial = aUpdate;
	}

	public boolean getUpdateSearchDial() {
		return mUpdateSearchDial;
	}

	/**
	 * 主要用于检测数据库更新
	 */
	public void setUpdateContact(boolean aUpdate) {
		mUpdateContact = aUpdate;
	}

	/**
	 * 描述：获取拨号列表信息，包括联系人和通话记录
	 */
	public ArrayList<ContactInfo> getDialList() {

		// A clean dial list is returned without rebuilding.
		if (mUpdateSearchDial == false)
			return mDiallist;

		ArrayList<ContactInfo> ContactList = getContactList();

		// While the manager is still loading, the previous list is returned and the flag stays
		// set, so the next call tries again.
		if (ContactDataMgr.mLoadingContact == true)
			return mDiallist;

		// The flag is cleared only once a contact list has been obtained.
		if (ContactList != null) {
			setUpdateSearchDial(false);
		}

		ArrayList<CallLogInfo> sourceCallLogList = m_ContactMgr.getCallLogHandle()
				.GetCalllogList();
		ArrayList<CallLogInfo> desCallLogList = null;

		if (sourceCallLogList != null) {
			desCallLogList = new ArrayList<CallLogInfo>();
		} else {
			// Without a call log this returns null and leaves mDiallist untouched; if the flag was
			// just cleared, later calls return that cached list.
			return null;
		}

		int sourceArraySize = sourceCallLogList.size();
		int desArraySize;
		CallLogInfo loginfo = null;
		CallLogInfo temploginfo = null;
		String num = null;
		boolean isContains = false;

		// Removes duplicate call-log numbers by exact string match and keeps the first entry in
		// list order for each number. The check is quadratic in the number of distinct numbers.
		for (int i = 0; i < sourceArraySize; i++) {
			loginfo = sourceCallLogList.get(i);
			if (loginfo == null || loginfo.number == null) {
				continue;
			}
			num = loginfo.number;
			isContains = false;
			desArraySize = desCallLogList.size();
			for (int j = 0; j < desArraySize; j++) {
				temploginfo = desCallLogList.get(j);
				if (temploginfo != null
						&& temploginfo.number != null
						&& temploginfo.number.equals(num)) {
					isContains = true;
					break;
				}
			}

			if (isContains == false)
				desCallLogList.add(loginfo);
		}

		// Empties the list obtained from GetCalllogList once its entries have been copied.
		sourceCallLogList.clear();

		mDiallist.clear();

		ContactInfo contactInfo = null;
		// Only contacts with at least one phone number enter the dial list.
		if (ContactList != null) {
			int nContactList = ContactList.size();
			for (int i = 0; i < nContactList; i++) {
				contactInfo = ContactList.get(i);
				if (contactInfo.m_PhoneList != null
						&& contactInfo.m_PhoneList.size() > 0) {
					mDiallist.add(contactInfo);
				}
			}
		}
		int nCount = 0;
		if (desCallLogList != null) {
			nCount = desCallLogList.size();
		}
		int dailCount;
		CallLogInfo callLogInfo = null;
		ContactField contact = null;
		// Walks the unique log backwards and moves each match, or a new entry, to the front, so
		// the front ends up in log order. Example: log [n1, n2], contacts [A with n2, B]. n2 moves
		// A to the front, giving [A, B]; n1 matches nobody and adds a number-only entry X, giving
		// [X, A, B].
		for (int i = nCount - 1; i >= 0; i--) {
			isContains = false;
			callLogInfo = desCallLogList.get(i);
			dailCount = mDiallist.size();
			contactInfo = null;
			int j;
			for (j = 0; j < dailCount; j++) {
				contactInfo = mDiallist.get(j);
				// The contact's current m_Number is tried first, then every phone. A match in the
				// phone list becomes m_Number so the row shows the number that was actually
				// called.
				if (contactInfo.m_Number != null && callLogInfo != null
						&& callLogInfo.number != null
						&& callLogInfo.number.equals(contactInfo.m_Number.m_Value)) {
					isContains = true;
				} else if ((contactInfo.m_PhoneList != null && contactInfo.m_PhoneList
						.size() > 0)) {

					int nPhoneCount = contactInfo.m_PhoneList.size();
					for (int k = 0; k < nPhoneCount; k++) {
						contact = contactInfo.m_PhoneList.get(k);
						if (callLogInfo.number != null
								&& callLogInfo.number.equals(contact.m_Value)) {
							contactInfo.m_Number = contact;
							isContains = true;
							break;
						}
					}
				}

				if (isContains) {
					mDiallist.remove(j);
					contactInfo.m_DialLogType = callLogInfo.type;
					contactInfo.mDialDate = callLogInfo.date;
					contactInfo.m_Logid = callLogInfo.id;
					mDiallist.add(0, contactInfo);
					break;
				}
			}
			if (!isContains) {
				// An unknown number gets an entry whose name and number both hold the raw number,
				// with name type 31 and number type -1, plus the call's type, date and log id.
				contactInfo = new ContactInfo();
				contactInfo.m_Name = new ContactField();
				contactInfo.m_Name.m_Value = callLogInfo.number;
				contactInfo.m_Name.m_Type = 31;
				contactInfo.mDialDate = callLogInfo.date;
				contactInfo.m_Logid = callLogInfo.id;
				contactInfo.m_Number = new ContactField();
				contactInfo.m_Number.m_Value = callLogInfo.number;
				contactInfo.m_Number.m_Type = -1;
				contactInfo.m_DialLogType = callLogInfo.type;
				mDiallist.add(0, contactInfo);
			}

		}

		return mDiallist;
	}

	/**
	 * 描述：通过数据类获取联系人
	 */
	public ArrayList<ContactInfo> getContactList() {
		JbLog.v("TestSpeed", "ContactLogic mUpdateContact=" + mUpdateContact);

		ArrayList<ContactInfo> contactList = null;
		// The first call after the data changes consumes the flag. It reloads once, then marks the
		// dial list stale because it is built from this list.
		if (mUpdateContact) {
			contactList = m_ContactMgr.GetContactList(true);
			mUpdateContact = false;
			setUpdateSearchDial(true);
		} else {
			contactList = m_ContactMgr.GetContactList(false);
		}
		return contactList;
	}

	/**
	 * 描述：获取组列表
	 */
	public ArrayList<GroupInfo> getGroupList(Context context,
			boolean bIncludeNoGroup) {
		// Builds the ordered group list: the saved order first, then groups the saved order does
		// not mention, then the "no group" entry. Example: a saved order of "5;2;" and groups [2,
		// 3, 5] give [5, 2, 3, no group].
		if (mGroupList == null)
			mGroupList = new ArrayList<GroupInfo>();
		else
			mGroupList.clear();

		GroupInfo info;

		info = new GroupInfo();

		mAllGroupList = m_ContactMgr.getGroupList(context);

		if (mSortGroupInfoList == null)
			mSortGroupInfoList = new ArrayList<GroupInfo>();
		else
			mSortGroupInfoList.clear();

		// When the order file is missing or unreadable, the error is only logged and
		// mSortGroupList keeps what it held before, or stays null.
		try {
			loadGroupSortList(context);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 根据id将排序列表在全部列表中存在的情况添加到排序列表中，并将其从全部列表中删除
		if (mSortGroupList != null) {
			// Removing from mAllGroupList inside the for-each is followed by a break, so the
			// iterator is never advanced after the change. Saved ids with no group are skipped.
			for (Integer id : mSortGroupList) {
				for (GroupInfo groupInfo : mAllGroupList) {
					if (id == groupInfo.nGroupId) {
						mSortGroupInfoList.add(groupInfo);
						mAllGroupList.remove(groupInfo);
						break;
					}
				}
			}
		}

		// 将全部列表剩余元素添加到排序列表中，从而使得新加的分组显示在分组列表的末尾
		mSortGroupInfoList.addAll(mAllGroupList);

		mGroupList.addAll(mSortGroupInfoList);

		// The pseudo group id -2 selects the no-group list in getGroupMember. Its count is the
		// previous value until initNoGroupMemberList replaces it right after.
		info.nGroupId = -2;
		info.nIsVisible = 1;
		info.strGroupName = context.getString(R.string.group_nogroup);
		info.strSystemId = info.strGroupName;
		info.nMemberCnt = mNoGroupMemberCount;
		mGroupList.add(info);

		initNoGroupMemberList();

		// mGroupList includes the "no group" entry; mSortGroupInfoList holds only real groups.
		if (bIncludeNoGroup)
			return mGroupList;
		else
			return mSortGroupInfoList;
	}

	/*
	 * 从文件中读取分组列表ID顺序
	 */
	public void loadGroupSortList(Context context) throws IOException {
		// Reads "id;id;...;" and keeps each piece that parses as an integer. Example: "5;2;x;7"
		// gives [5, 2]: "x" fails to parse and is skipped, and the trailing "7" has no ';' after
		// it, so it is never read. The start index stays 0 because the string is cut after each
		// piece.
		String fn = "groupsortlist.txt";
		FileInputStream fis = context.openFileInput(fn);
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = fis.read(buffer)) > 0) {
			byteArray.write(buffer, 0, len);
		}

		String strGroupSort = byteArray.toString();

		if (mSortGroupList == null)
			mSortGroupList = new ArrayList<Integer>();
		else
			mSortGroupList.clear();

		int i = 0;
		int j;
		String s;
		int nGroupId = 0;
		while (true) {
			boolean bErr = false;
			j = strGroupSort.indexOf(";");
			if (j < 0)
				break;

			s = strGroupSort.substring(i, j);
			try {
				nGroupId = Integer.valueOf(s).intValue();
			} catch (NumberFormatException ne) {
				bErr = true;
			}

			if (!bErr)
				mSortGroupList.add(nGroupId);

			strGroupSort = strGroupSort.substring(j + 1);
		}

		fis.close();
	}

	/* 写入文件形式 1;2;3;..;n 格式 */
	public void saveGroupSortList(Context context) throws IOException {

		// Writes every entry except the last, which getGroupList always makes the "no group"
		// entry. Example: ids [5, 2, 3, -2] produce "5;2;3;". The file is replaced each time.
		if (mGroupList == null)
			return;

		int nCnt = mGroupList.size();

		String strGroupList = "";

		// 由mGroupList得到上次排序的顺序
		for (int i = 0; i < nCnt - 1; i++)// 不写入无分组的情况
		{
			strGroupList += String.valueOf(mGroupList.get(i).nGroupId) + ";";
		}

		String fn = "groupsortlist.txt";
		FileOutputStream fos = context.openFileOutput(fn, Context.MODE_PRIVATE);
		fos.write(strGroupList.getBytes());
		fos.close();
	}

	/**
	 * Starts at most one thread per instance. It waits 5 seconds before registering the call-log
	 * observer, and an interrupt only cuts the wait short.
	 */
	public void StartCallLogMonitorThread(ContentResolver aCr) {
		if (mtd == null) {
			mContentResolver = aCr;
			mtd = new Thread() {
				public void run() {
					try {
						sleep(5000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}

					mCallLogObserver = new CallLogObserver();
					mContentResolver.registerContentObserver(
							CallLog.Calls.CONTENT_URI, true,
							mCallLogObserver);
				}
			};
			mtd.start();
		}
	}

	/**
	 * With a null handler, onChange runs on whatever thread delivers the notification.
	 */
	public class CallLogObserver extends ContentObserver {
		int mType;

		public CallLogObserver() {
			super(null);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			JbLog.v("TestSpeed", "RecentCalllistActivity CallLogObserver step 1,mUpdate=" );

			super.onChange(selfChange);

			// Acts only while the recent-calls screen exists: it marks the dial list stale and
			// asks the screen to refresh. Otherwise the flag is left alone.
			if (GoContactApp.sRecentCalllistActivity != null) {
				ContactLogic.this.setUpdateSearchDial(true);
				JbLog.v("TestSpeed", "RecentCalllistActivity CallLogObserver step 2,mUpdate=" );
				GoContactApp.sRecentCalllistActivity.updateSearchData();
			}

			JbLog.v("TestSpeed", "RecentCalllistActivity CallLogObserver step 3,mUpdate=");
		}
	}

	/**
	 * Reloads the contact list when the contacts provider changes, unless a local write or a
	 * just-finished load explains the change.
	 */
	public class ContactObserver extends ContentObserver {
		int mType;

		public ContactObserver(int nObserType) {
			super(null);
			mType = nObserType;
		}

		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}

		@Override
		public void onChange(boolean selfChange) {
			JbLog.i("TestSpeed", "ContactObserver onChange selfChange=" + selfChange);
			JbLog.i("TestSpeed", "ContactObserver onChange mFilterDB=" + mFilterDB);
			super.onChange(selfChange);

			if (mFilterDB)
				return;

			if (mType == OBSERVER_CONTACT) {
				long endTime = SystemClock.uptimeMillis();
				// Example: if loading finished at 10,000 ms, a change at 10,800 ms is 800 ms later
				// and is ignored, while a change at 11,500 ms is 1,500 ms later and triggers an
				// immediate reload on the observer's thread.
				if (endTime - loadSuccessTime > 1200) {
					ContactDataMgr.mContactDataChanged = true;
					setUpdateAll(true);
					getContactList();
				}
			}
		}
	}

	/**
	 * Creates and starts the search thread the first time it is asked for, then returns that same
	 * thread on later calls.
	 */
	public Thread GetSearchThread() {
		if (mSearch != null) {
			return mSearch;
		} else {
			mSearch = new MySearchThread();
			mSearch.start();
			return mSearch;
		}
	}

	/**
	 * Returns an empty key when the recent-calls screen does not exist.
	 */
	private String GetKey() {
		if (GoContactApp.sRecentCalllistActivity == null)
			return "";
		return GoContactApp.sRecentCalllistActivity.mKey;
	}

	/**
	 * Uses the application's ContactLogic, not the enclosing instance, and never exits its loop.
	 * Each round waits to be notified on mSearch, waits a short settle delay and then searches the
	 * dial list for the screen's current key.
	 */
	public class MySearchThread extends Thread {
		public MySearchThread() {
			super();
		}

		public void run() {
			super.run();

			String searchKey = null;
			int iWaitTimes = 50;
			char[] iSearchKeyBuf = new char[128];
			int templen = 0;
			String tempKey = null;
			ContactLogic logic = GoContactApp.getInstances().GetContactLogic();
			ArrayList<ContactInfo> Search_result;

			while (true) {
				try {
					synchronized (logic.mSearch) {
						logic.mSearch.wait();
					}

					// The settle delay starts at 50 ms and becomes 200 ms after the first posted
					// result; the key is re-read after the delay so the search uses the latest
					// input.
					tempKey = logic.GetKey();
					sleep(iWaitTimes);
					if (!tempKey.equals(logic.GetKey())) {
						tempKey = logic.GetKey();
					}

					// searchKey is reset to null whenever the recent-calls screen exists at the
					// end of a round, so this skip applies only after a round that ended without
					// that screen.
					if ((searchKey != null)
							&& (searchKey.compareTo(tempKey) == 0)) {
						continue;
					}

					templen = tempKey.length();
					if (iSearchKeyBuf.length < templen) {
						iSearchKeyBuf = new char[templen];
					}

					tempKey.getChars(0, templen, iSearchKeyBuf, 0);
					searchKey = new String(iSearchKeyBuf, 0, templen);
					Search_result = logic.SimpleSearch(searchKey);

					// 搜索期间关键字变化时重新搜索
					while (true) {
						if (searchKey.compareTo(logic.GetKey()) != 0) {
							tempKey = logic.GetKey();
							templen = tempKey.length();
							if (iSearchKeyBuf.length < templen)
								iSearchKeyBuf = new char[templen];

							tempKey.getChars(0, templen, iSearchKeyBuf, 0);
							searchKey = new String(iSearchKeyBuf, 0, templen);
							Search_result = logic.SimpleSearch(searchKey);
							continue;
						}

						if (GoContactApp.sRecentCalllistActivity != null) {
							searchKey = null;
							if (GoContactApp.sRecentCalllistActivity != null) {
								// A result is posted, as message 1, only for a non-empty key.
								if (logic.GetKey().length() != 0) {
									GoContactApp.sRecentCalllistActivity
											.postMessage(1, Search_result);
									iWaitTimes = 200;
								}
							}
						}

						break;
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
			}
		}
	}

	public ArrayList<ContactInfo> getFavContactList() {
		if (mFavMemberList == null) {
			mFavMemberList = new ArrayList<ContactInfo>();
			mNoFavMemberList = new ArrayList<ContactInfo>();
		} else {
			mFavMemberList.clear();
			mNoFavMemberList.clear();
		}

		ArrayList<ContactInfo> infoList = null;
		// After group or favorite edits, the list is reloaded directly from the manager and
		// mUpdateContact is left unchanged.
		if (mGroupFilterDB) {
			infoList = m_ContactMgr.GetContactList(true);
			setGroupOperFlag(false);
		} else
			infoList = getContactList();

		if (infoList != null) {
			// Entries with m_Type 2 are left out of both lists; m_Starred above 0 means favorite.
			// Both lists are name-sorted, and the non-favorites are then available from
			// getNoFavContactList.
			for (ContactInfo info : infoList) {
				if (info.m_Type == 2)
					continue;

				if (info.m_Starred > 0)
					mFavMemberList.add(info);
				else
					mNoFavMemberList.add(info);
			}
		}
		m_ContactMgr.sortByName(mFavMemberList);
		m_ContactMgr.sortByName(mNoFavMemberList);

		return mFavMemberList;
	}

	public boolean delContactWithRawContactId(int rawContactId) {
		return m_ContactMgr.delContactWithRawContactId(rawContactId);
	}

	/**
	 * 对资源访问加锁
	 */
	public void writeContactListLock(boolean bLock) {
		// Each true call must be matched by a false call on the same thread. Releasing a lock the
		// thread does not hold throws IllegalMonitorStateException.
		if (mContactDataLock != null)
			if (bLock)
				mContactDataLock.writeLock().lock();
			else
				mContactDataLock.writeLock().unlock();
	}

	public void readContactListLock(boolean bLock) {
		if (mContactDataLock != null)
			if (bLock)
				mContactDataLock.readLock().lock();
			else
				mContactDataLock.readLock().unlock();
	}

	public ArrayList<GroupInfo> getContactGroupInfo(int nContactId, Context ct) {
		return m_ContactMgr.getContactGroupInfo(nContactId, ct);
	}

	public ArrayList<GroupInfo> getGroup(Context ct) {
		return m_ContactMgr.getGroup(ct);
	}

	/**
	 * Returns null for a null string or when no ringtone can be built from the URI.
	 */
	public String getRingtoneTitle(String ringtone) {
		JbLog.v("TestSpeed", "ContactLogic getRingtoneTitle ringtone = " + ringtone);
		if (ringtone == null)
			return null;
		Ringtone r = null;
		String title = null;
		Uri uri = Uri.parse(ringtone);
		if (uri != null) {
			r = RingtoneManager.getRingtone(GoContactApp.getInstances()
					.getApplicationContext(), uri);
			if (r != null) {
				title = r.getTitle(GoContactApp.getInstances()
						.getApplicationContext());
			}
		}
		return title;
	}

	public boolean setContactRingTong(int rawContactId, String ringtong) {
		return m_ContactMgr.setContactRingTong(rawContactId, ringtong);
	}

	public boolean setGroupRingTong(int rawContactIds[], String ringtong) {
		return m_ContactMgr.setGroupRingTong(rawContactIds, ringtong);
	}

	public boolean setPhonePrimary(int rawContactId, String phone) {
		return m_ContactMgr.setPhonePrimary(rawContactId, phone);
	}

	public boolean setEmailPrimary(int rawContactId, String email) {
		return m_ContactMgr.setEmailPrimary(rawContactId, email);
	}

	/**
	 * @param context
	 *            application context
	 * @param personId
	 *            the selected contact id
	 * @param uri
	 *            the selected Uri to handle
	 */
	public static void showDetailSelectDialog(final Context context,
			final int personId, final Uri uri) {
		// Lists two choices labelled by the first two strings of R.array.select_dialog_detail.
		// Position 0 opens this app's detail screen and position 1 opens the system viewer for
		// uri. When "always use" is checked, the position is stored as mDetailType and saved, so
		// that later views skip this dialog. A failed save is ignored.
		LayoutInflater factory = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.always_use_checkbox, null);
		final CheckBox checkbox = (CheckBox) view.findViewById(R.id.alwaysUse);
		final TextView ClearDefaultHint = (TextView) view
				.findViewById(R.id.clearDefaultHint);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ClearDefaultHint.setVisibility(View.VISIBLE);
				} else {
					ClearDefaultHint.setVisibility(View.GONE);
				}
			}
		});
		List<IconListAdapter.IconListItem> items = new ArrayList<IconListAdapter.IconListItem>();
		IconListAdapter.IconListItem goItem = new IconListAdapter.IconListItem(context.getResources()
				.getStringArray(R.array.select_dialog_detail)[0],
				R.drawable.app_icon_contact);
		IconListAdapter.IconListItem systemItem = new IconListAdapter.IconListItem(context.getResources()
				.getStringArray(R.array.select_dialog_detail)[1],
				R.drawable.system_contact_icon);
		items.add(goItem);
		items.add(systemItem);
		IconListAdapter listAdapter = new IconListAdapter(context,
				R.layout.icon_list_item, items);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.detailDefaultHintTitle));
		builder.setAdapter(listAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checkbox.isChecked()) {
							ContactSettings.SettingStruct.mDetailType = which;
							try {
								ContactSettings.getInstances(context).saveData();
							} catch (Exception e) {
							}
						}
						Intent intent;
						if (which == 0) {// GO
							intent = new Intent();
							intent.setClass(context, ContactDetailActivity.class);
							intent.putExtra("CONTACT_ID", personId);
						} else { // SYSTEM
							intent = new Intent(Intent.ACTION_VIEW, uri);
						}
						try {
							context.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setView(view).create().show();
	}

	public ContactInfo getInfoFromDB(int rawContactId) {
		return m_ContactMgr.getInfoFromDB(rawContactId);
	}

	/**
	 * Locks the screen to portrait unless the landscape setting is on, in which case the user's
	 * rotation is followed.
	 */
	public void SetScreenOrientation(Activity activity) {
		if (!ContactSettings.SettingStruct.mIsLandScreen) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
	}

	/**
	 * Handles the shared menu items; an id with no case is ignored.
	 */
	public void onMenu(int nId, Context context) {
		switch (nId) {
		case GGMenuData.common_menu_theme: // 主题
			Intent intent = new Intent(context, ThemeSettingTabActivity.class);
			try {
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case GGMenuData.common_menu_help: // 帮助
			Intent helpIntent = new Intent(context, HelpActivity.class);
			context.startActivity(helpIntent);
			break;
		case GGMenuData.common_menu_share: // 分享
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					context.getString(R.string.share_content_subject));
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					context.getString(R.string.share_content));
			context.startActivity(Intent.createChooser(shareIntent,
					context.getString(R.string.share_title)));
			break;
		case GGMenuData.common_menu_apprecommend: // 更多应用
			MoreAppTool.moreApps(context);
			break;
		case GGMenuData.common_menu_checkupdate: // 检查更新
			checkUpdate();
			break;
		case GGMenuData.common_menu_report: // 反馈
			sendSuggestion(context);
			break;
		case GGMenuData.common_menu_setting: // 设置
			Intent preintent = new Intent(context, GoContactPreference.class);
			context.startActivity(preintent);
			break;
		case GGMenuData.common_menu_exit: // 退出
			onExit(context);
			break;
		case GGMenuData.common_menu_rate: // 关于
			AppUtils.viewAppDetail(context, context.getPackageName());
			break;
		}
	}

	/**
	 * Opens a mail composer addressed to R.string.report_mail_address. The subject is the app
	 * name, the version name and code, and the report label.
	 */
	private void sendSuggestion(Context context) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String[] receiver = { context.getString(R.string.report_mail_address) };
		String appName = context.getString(R.string.app_name);
		String subject = appName + " " + " ver_name:"
				+ AndroidDevice.getVersionName(context) + " ver_code:"
				+ AndroidDevice.getVersionCode(context);
		subject += " " + context.getString(R.string.menu_report);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, receiver);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.setType("message/rfc822");
		try {
			context.startActivity(emailIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns whether the main entry existed to run the update check; onMenu does not use the
	 * result.
	 */
	private boolean checkUpdate() {
		boolean bIsSendRequest = false;
		if (GoContactApp.sMainEntry != null) {
			GoContactApp.sMainEntry.CheckSoftUpdateEx(false);
			bIsSendRequest = true;
		}
		return bIsSendRequest;
	}

	/**
	 * The context must be an Activity. The activity is finished first, then the main entry if it
	 * exists and is not already finishing.
	 */
	private void onExit(Context context) {
		((Activity) context).finish();
		if (GoContactApp.sMainEntry != null) {
			if (!GoContactApp.sMainEntry.isFinishing()) {
				GoContactApp.sMainEntry.finish();
			}
		}
	}

	/**
	 * Forwards to the manager's own temporary-list lock; does nothing when there is no manager.
	 */
	public void writeTempContactListLock(boolean bLock) {
		if (m_ContactMgr != null) {
			m_ContactMgr.writeTempContactListLock(bLock);
		}
	}

}
