/*
 * Builds and runs the contact list page that the host activity shows as one panel: a search box, a
 * sortable list with a pinned section header, a letter ruler, a custom options menu and a bottom
 * tab bar. The constructor inflates the layout and wires the views. The adapter is only created in
 * onResumeSyn, and getContacts does nothing until then. From then on, each edit of the search text
 * goes through getContacts, which swaps the adapter between the full sorted list with its section
 * indexer and a search result list. Long-press menus store the chosen contact in fields that
 * onContextItemSelectedSyn reads back later. onShow replays onStartSyn and then onResumeSyn.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.ICommonFunctionHandler;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.childsetting.ContactPreference;
import com.soltavan.contactpro.ui.components.GGMenu;
import com.soltavan.contactpro.ui.components.GGMenuItem;
import com.soltavan.contactpro.ui.components.OnMenuItemSelectedListener;
import com.soltavan.contactpro.ui.components.PinnedHeaderListView;
import com.soltavan.contactpro.ui.components.RulerView;
import com.soltavan.contactpro.ui.scrollview.LinearSubScreen;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.update.UpdateReportDialog;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.ContactsSectionIndexer;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.MyGesture;

import java.util.ArrayList;
import java.util.Date;

/**
 * A panel driven by the *Syn lifecycle callbacks, not a framework Activity; it holds the host
 * activity in mContainerActivity and routes all system calls through it.
 */
public class ContactListActivity extends BaseEngine implements View.OnCreateContextMenuListener,
		RulerView.RulerViewListener, MyGesture.MyGestureListener, AdapterView.OnItemClickListener,
		android.view.View.OnClickListener {
	// ===========================================================
	// Constants
	// ===========================================================
	public static final String TAG = "CONTACTLIST";
	/**
	 * Context menu item ids; onCreateContextMenu adds them and onContextItemSelectedSyn switches
	 * on them.
	 */
	static final int MENU_ITEM_VIEW = 1;
	static final int MENU_ITEM_CALL = 2;
	static final int MENU_ITEM_EDIT_BEFORE_CALL = 3;
	static final int MENU_ITEM_SEND_SMS = 4;
	static final int MENU_ITEM_SEND_IM = 5;
	static final int MENU_ITEM_EDIT = 6;
	static final int MENU_ITEM_DELETE = 7;
	static final int MENU_ITEM_TOGGLE_STAR = 8;
	static final int MENU_ITEM_SEND_EMAIL = 10;
	static final int MENU_ITEM_SEND_VCARD = 11;
	static final int MENU_ITEM_SEND_CONTACT = 12;
	static final int MENU_ITEM_IPCALL=13;
	/**
	 * Public message codes for callers that post messages about this page.
	 */
	public final static int MSG_CONTACTLIST_CHANGED = 2;
	public final static int MSG_BULKDET_FINISH = 3;
	/**
	 * Request codes passed to startActivityForResult; onActivityResultSyn shows a toast only for
	 * the import and export codes.
	 */
	private final int REQUEST_CODE_IMPORT = 1;
	private final int REQUEST_CODE_EXPORT = 2;
	private final int REQUEST_CODE_SIMIMPORT = 3;
	private final int REQUEST_CODE_BULKDELETE = 4;
	private PinnedHeaderListView mContactListView;
	private GGMenu mMenu;
	private ArrayList<ContactInfo> mContactList = null;
	private ViewListAdapter mAdapter;
	private EditText mSearchEditText = null;
	private FrameLayout mLayout_SearchBox = null;
	private ImageView mSearchClear = null;
	private LinearSubScreen mContainerView;
	private Handler mHandler = new Handler();
	/**
	 * Last letter shown in the ruler overlay; onRuleChange compares against it before making the
	 * overlay visible again.
	 */
	private char mPrevLetter = Character.MIN_VALUE;
	private TextView mDialogText;
	/**
	 * True while mDialogText is visible; removeWindow clears it.
	 */
	private boolean mShowing;
	/**
	 * Set by the runnable posted in iniAlphabet; onRuleChange leaves the overlay alone until then.
	 */
	private boolean mReady;
	private WindowManager mWindowManager;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private LayoutInflater mInflater = null;
	private Toast mToast = null;
	/**
	 * Mirrors the mode last set by setSearchStyle; the context menu and the delete listener use it
	 * to pick between search and full-list behaviour.
	 */
	private boolean mIsSearchResult = false;
	private RulerView mRulerView = null;
	private View mTopBar = null;
	private TextView mTvCrtTitle = null;
	private ImageButton mIButtonEdit = null;
	private TextView mContactNumView = null;
	/**
	 * Number picked in onCreateContextMenu; the call, edit-before-call and SMS items check it
	 * later.
	 */
	private String mTelNumber = null;
	/**
	 * Contact that was long-pressed; onContextItemSelectedSyn reads it because the menu item only
	 * carries a position.
	 */
	private ContactInfo mContactInfo = null;
	private ContactLogic mContactLogic = null;
	/**
	 * Skin id last applied in onStartSyn; starting at -1 makes the first start reload skins unless
	 * getCurrentSkin also returns -1.
	 */
	private int mCurSkin = -1;
	private ThemeSkin mSkin = null;
	/**
	 * Count shown in the top bar; setContactNum keeps the old value when the logic returns no
	 * list.
	 */
	private int mTotalContact = 0;
	private View mPinnedHeader = null;
	private ICommonFunctionHandler mCommonHandler = null;
	private View mBottomBar = null;
	private Activity mContainerActivity;

	public ContactListActivity(Activity aContainerActivity,
			ICommonFunctionHandler commonHandler) {
		mContainerActivity = aContainerActivity;
		this.mCommonHandler = commonHandler;
		initContainerView();
		onCreateSyn();
	}

	private void initContainerView() {

		mInflater = (LayoutInflater) mContainerActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Only the contactpanel subtree is kept as the panel's root view; getView returns it to
		// the host.
		mContainerView = (LinearSubScreen) mInflater.inflate(R.layout.contact,
				null).findViewById(R.id.contactpanel);
		initBottomTabView();
	}

	// bottom navigation bar shared with the main entry
	private void initBottomTabView() {
		// The dialer, groups and starred tabs forward to onClick; the contacts tab has no listener
		// because it is this page.
		mBottomBar = (View) mContainerView
				.findViewById(R.id.layout_bottombar);
		View vSw_dialer = mBottomBar.findViewById(R.id.sw_dialer);
		vSw_dialer.setOnClickListener(this);
		View vSwGroups = mBottomBar.findViewById(R.id.sw_groups);
		vSwGroups.setOnClickListener(this);
		View vSwStars = mBottomBar.findViewById(R.id.sw_stared);
		vSwStars.setOnClickListener(this);

	}
	//set curtent tab with skin image
	private void setCurrentTab() {
		// Marks the contacts tab as selected with skin images; onStartSyn calls it after a skin
		// reload.
		mBottomBar.findViewById(R.id.sw_contacts).setBackgroundDrawable(
				this.mSkin.getDrawable("ImageView", "selected", 0));

		mBottomBar.findViewById(R.id.sw_contacts_iv).setBackgroundDrawable(
				this.mSkin.getDrawable("ImageView", "contacts_sel", 0));
	}

	/**
	 * Hides the letter overlay without removing it from the window manager, so it can be shown
	 * again cheaply.
	 */
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceStateSyn(Bundle outState) {
		super.onSaveInstanceStateSyn(outState);
		// Only the search text is saved; the list sets setSaveEnabled(false), so its own state is
		// not kept.
		String str = mSearchEditText.getEditableText().toString();
		outState.putString(TAG, str);
	}

	private void iniSearchEditText() {
		mLayout_SearchBox = (FrameLayout) mContainerView
				.findViewById(R.id.layout_search);
		mSearchClear = (ImageView) mLayout_SearchBox
				.findViewById(R.id.search_box_clear);
		mSearchEditText = (EditText) mLayout_SearchBox
				.findViewById(R.id.search_box);
		// Any touch event on the clear icon, not only a tap, empties the search box, and the text
		// watcher then reloads the full list.
		mSearchClear.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchEditText.setText("");				
				return true;
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

				JbLog.d(TAG, "afterTextChanged:" + s
						+ "mSearchClear.getVisibility()");
				// Each edit re-queries the contact logic with the whole current text. For example,
				// typing "ab" runs a search for "a", then another for "ab".
				getContacts(s.toString());
				// The clear icon and the right-hand compound drawable are switched only on the
				// empty/non-empty boundary, so they are not reset on every keystroke.
				if (s.length() < 1) {
					if (mSearchClear.getVisibility() == View.VISIBLE) {
						JbLog.i(TAG, "afterTextChanged search=gone");
						mSearchClear.setVisibility(View.GONE);						
						mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_search_left, 0, 0, 0);
					}
				} else {
					if (mSearchClear.getVisibility() == View.GONE) {
						JbLog.i(TAG, "afterTextChanged search=visable");
						mSearchClear.setVisibility(View.VISIBLE);
						mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_search_left, 0,
								R.drawable.ic_search_clear, 0);

					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				JbLog.d(TAG, "beforeTextChanged:" + s + ", start:" + start
						+ ", count:" + count + ",after:" + after);
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				JbLog.d(TAG, "onTextChanged:" + s + ", start:" + start
						+ ", count:" + count + ",before:" + before);
			}
		});
	}

	private void setupListView() {
		mContactListView = (PinnedHeaderListView) mContainerView
				.findViewById(R.id.contactlistview);
		mContactListView.setOnCreateContextMenuListener(this);
		mContactListView.setSaveEnabled(false);
		mContactListView.setDividerHeight(1);
		mContactListView.setVerticalScrollBarEnabled(false);
		mContactListView.setOnItemClickListener(this);
		// Swipes on the list arrive in onFlingEvent through MyGestureListener.
		MyGesture mGesture = new MyGesture(mContainerActivity, this);
		mGesture.setSensitivity(100, 300, 25);
		mGesture.registerTouchEvent(mContactListView);
		if (mContactListView instanceof PinnedHeaderListView) {

			PinnedHeaderListView pinnedHeaderList = (PinnedHeaderListView) mContactListView;
			// The header is inflated with the list as parent but not attached (false), so it gets
			// the list's layout params while PinnedHeaderListView draws it itself.
			mPinnedHeader = mInflater.inflate(R.layout.contact_list_sort,
					mContactListView, false);
			pinnedHeaderList.setPinnedHeaderView(mPinnedHeader);

		}
		mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Scroll state is passed to the contact logic, which may change its work while the
				// list is flinging.
				mContactLogic.onScrollStateChanged(view, scrollState);

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Re-positions the pinned section header for the new first visible row on every
				// scroll step.
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view)
							.configureHeaderView(firstVisibleItem);
				}
			}
		});
	}

	private void setupRulerView() {
		mRulerView = (RulerView) mContainerView.findViewById(R.id.ruler);
		mRulerView.setLabel(ContactLogic.getSortKey());
		mRulerView.setListener(this);
		mRulerView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Hides the keyboard when a finger lands on the ruler; returning false lets the
				// ruler still handle the touch and report letters through onRuleChange.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AndroidDevice.hideInputMethod(mContainerActivity);
				}
				return false;
			}
		});

	}

	private void iniAlphabet() {
		// The letter overlay is its own window, created invisible and not touchable or focusable,
		// so it floats over the list without taking input.
		mDialogText = (TextView) mInflater.inflate(R.layout.list_position,
				null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) mContainerActivity
				.getSystemService(Context.WINDOW_SERVICE);
		// Adding the window is posted to the handler rather than done at once. It is skipped if
		// the host is finishing, and a failed addView is only logged.
		mHandler.post(new Runnable() {
			public void run() {
				if (mContainerActivity.isFinishing())
					return;
				// mReady becomes true before addView runs, so it stays true even when addView
				// throws.
				mReady = true;
				try {
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_APPLICATION,
							WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
									| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSPARENT);
					mWindowManager.addView(mDialogText, lp);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Index -1 jumps to the top and returns without touching the overlay. Any other index scrolls
	 * to the first row of that letter when getSortCharPos finds one (pos > -1).
	 */
	public void onRuleChange(int index, String letter, int y) {
		JbLog.i(TAG, "letter:" + letter + ",index:" + index + ",y:" + y);
		if (index == -1) {
			mContactListView.setSelection(0);
			return;
		} else {
			int pos = mContactLogic.getSortCharPos(letter);
			if (pos > -1) {
				mContactListView.setSelection(pos);
			}
		}
		if (mReady && letter != null) {
			if (letter.length() > 0) {
				char firstLetter = letter.charAt(0);

				// The overlay is made visible only when it is hidden and the letter differs from
				// mPrevLetter. For example, touch "A", wait more than a second, then touch "A"
				// again: the text updates but the overlay stays hidden.
				if (!mShowing && firstLetter != mPrevLetter) {
					mShowing = true;
					mDialogText.setVisibility(View.VISIBLE);
				}

				mDialogText.setText(((Character) firstLetter).toString());
				// Replaces any pending hide with a new one a second later, so dragging across
				// letters keeps the overlay up until one second after the last change.
				mHandler.removeCallbacks(mRemoveWindow);
				mHandler.postDelayed(mRemoveWindow, 1000);
				mPrevLetter = firstLetter;
			}
		}
	}

	private void iniTopBar() {
		mTopBar = mContainerView.findViewById(R.id.layout_topbar);
		if (mTopBar != null) {
			mTvCrtTitle = (TextView) mTopBar.findViewById(R.id.panel_title);
			mContactNumView = (TextView) mTopBar
					.findViewById(R.id.contactcount);
			mTvCrtTitle.setText(R.string.contactlist);
		}

		// Layouts without a top bar still need the add button, so it is then looked up directly in
		// the panel.
		if (mTopBar != null) {
			mIButtonEdit = (ImageButton) mTopBar.findViewById(R.id.ib_edit_add);
			mIButtonEdit.setVisibility(View.VISIBLE);
		} else {
			mIButtonEdit = (ImageButton) mContainerView
					.findViewById(R.id.ib_edit_add);
			mIButtonEdit.setVisibility(View.VISIBLE);
		}
		mIButtonEdit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				ContactLogic.callSysAddNewContact(mContainerActivity, null,true);

			}
		});
		// In landscape mode the top bar is hidden; the add button is already found and wired
		// either way.
		if (AndroidDevice.isLandScapeMode(mContainerActivity)) {
			if (mTopBar != null) {
				mTopBar.setVisibility(View.GONE);
			}
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// A menuInfo that is not an AdapterContextMenuInfo throws here, and no menu items are
			// added.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			JbLog.e("onCreateContextMenu", "bad menuInfo", e);
			JbLog
					.v("onCreateContextMenu", "onCreateContextMenu step 1");

			return;
		}
		if (!(view instanceof ListView)) {
			JbLog
					.v("onCreateContextMenu", "onCreateContextMenu step 2");

			return;
		}
		JbLog.v("onCreateContextMenu", "onCreateContextMenu info.id = "
				+ info.id);
		// Negative ids come from rows that do not map to an adapter item; no menu is built for
		// them.
		if (info.id < 0) {

			return;
		}
		mContactInfo = null;
		// info.id is used as the adapter position, so it must match the adapter's item ids.
		mContactInfo = (ContactInfo) mAdapter.getItem((int) info.id);
		if (mContactInfo == null) {
			JbLog
					.v("onCreateContextMenu", "onCreateContextMenu step 3");

			return;
		}

		if (mContactInfo.m_Name != null) {
			menu.setHeaderTitle(mContactInfo.m_Name.m_Value);
		} else {
			menu
					.setHeaderTitle(mContainerActivity
							.getString(R.string.contact_displayname_default));
		}

		mTelNumber = null;
		ContactField telNum = mContactInfo.m_Number;
		// In search mode, when the match was not on the name and the matched field's type is
		// between 1 and 20, that matched value is used. Otherwise the primary number is used, then
		// the first entry of the phone list; with none of these the number stays null.
		if (mIsSearchResult && !mContactInfo.mIsSearchName
				&& mContactInfo.SearchResult != null
				&& (mContactInfo.SearchResult.m_Type >= 1 && mContactInfo.SearchResult.m_Type <= 20)) {				
			mTelNumber = mContactInfo.SearchResult.m_Value;
		} else if (telNum != null) {				
			mTelNumber = telNum.m_Value;
		} else if (mContactInfo.m_PhoneList != null
				&& mContactInfo.m_PhoneList.size() > 0) {				
			mTelNumber = mContactInfo.m_PhoneList.get(0).m_Value;
		}

		// The call, IP call, edit-before-call and SMS items appear only when a number was found.
		if (mTelNumber != null) {
			menu.add(0, MENU_ITEM_CALL, 0, R.string.menu_callContact);
			//china sim callip
			if(AndroidDevice.isSimChinese(mContainerActivity)){
				menu.add(0, MENU_ITEM_IPCALL, 0, "IP\u62e8\u53f7");
			}
			menu.add(0, MENU_ITEM_EDIT_BEFORE_CALL, 0,
					R.string.menu_edit_call);
			menu.add(0, MENU_ITEM_SEND_SMS, 0, R.string.menu_sMSContact);
		}
		menu.add(0, MENU_ITEM_SEND_CONTACT, 0, R.string.menu_send_contact);

		// Contacts whose m_Type is 2 get no add-to-favourites item.
		if (mContactInfo.m_Type != 2) {
			menu.add(0, MENU_ITEM_TOGGLE_STAR, 0,
					R.string.recentCalls_add_fav);
		}
		// The email item needs at least one address in m_MailList.
		if (mContactInfo.m_MailList != null && mContactInfo.m_MailList.size()>0) {
			menu.add(0, MENU_ITEM_SEND_EMAIL, 0, R.string.menu_send_email);
		}
		menu.add(0, MENU_ITEM_VIEW, 0, R.string.menu_viewContact);
		menu.add(0, MENU_ITEM_EDIT, 0, R.string.menu_editContact);
		menu.add(0, MENU_ITEM_DELETE, 0, R.string.menu_deleteContact);

	}

	private void updateListAdapter() {
		JbLog.i(TAG, "updateListAdapter");
		// Reloads the sorted list with argument true, then getContacts fetches it again or
		// searches, depending on the current search text.
		mContactList = mContactLogic.GetSortContactList(true);
		getContacts(mSearchEditText.getText().toString());
	}

	private void getContacts(String keyWord) {
		// Calls made before onResumeSyn has created the adapter are ignored; onResumeSyn re-runs
		// the current keyword once the adapter exists.
		if (mAdapter == null)
			return;
		// An empty keyword restores the full sorted list with its section indexer and the ruler. A
		// null result leaves the adapter showing its previous data.
		if (keyWord == null || keyWord.equals("")) {
			mContactList = mContactLogic.GetSortContactList(false);
			ContactsSectionIndexer indexer = mContactLogic.getKeysIndexer();
			if (mContactList != null) {
				mAdapter.changeData(mContactList, false);
				mAdapter.setIndexer(indexer);
				setSearchStyle(false);
			}
		} else {
			// Search results get no section indexer, because the letter sections do not apply to
			// them.
			mContactList = mContactLogic.AdvanceSearch(keyWord);
			if (mContactList != null) {
				mAdapter.changeData(mContactList, true);
				mAdapter.setIndexer(null);
				mAdapter.notifyDataSetChanged();
				setSearchStyle(true);
			}
		}

	}

	private void displayImportExportDialog() {
		final String[] StrArray;
		// The choice index maps to this array order: 0 SIM import, 1 SD card import, 2 export.
		StrArray = new String[] {
				mContainerActivity.getString(R.string.import_from_sim),
				mContainerActivity.getString(R.string.import_from_sdcard),				
				mContainerActivity.getString(R.string.export_to_sdcard)};
		new AlertDialog.Builder(mContainerActivity).setTitle(
				R.string.dialog_import_export).setSingleChoiceItems(
				StrArray,
				-1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent eiIntent = null;
						switch (which) {
						case 0: // 从SIM卡导入
							eiIntent = new Intent(mContainerActivity,
									com.soltavan.contactpro.ui.ImportVCardActivity.class);
							// ImportVCardActivity reads the "import_source" extra to choose its
							// source; both imports use the same activity.
							eiIntent.putExtra("import_source",
									"import_from_sim");
							mContainerActivity
									.startActivityForResult(
											eiIntent,
											REQUEST_CODE_SIMIMPORT);
							break;
						case 1: // 从SDCARD导入							
							eiIntent = new Intent(mContainerActivity,
									com.soltavan.contactpro.ui.ImportVCardActivity.class);
							eiIntent.putExtra("import_source",
									"import_from_sdcard");
							mContainerActivity.startActivityForResult(
									eiIntent, REQUEST_CODE_IMPORT);
							break;
						case 2: // 导出							
							eiIntent = new Intent(mContainerActivity,
									com.soltavan.contactpro.ui.ExportVCardActivity.class);
							mContainerActivity.startActivityForResult(
									eiIntent, REQUEST_CODE_EXPORT);
							break;
						}
						// The dialog closes as soon as a choice is made, with no separate confirm
						// button.
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel, null).create()
				.show();
	}

	/**
	 * In search mode the normal scroll bar and fast scroll are on and the ruler is hidden; in list
	 * mode the ruler replaces them.
	 */
	public void setSearchStyle(boolean isSearch) {
		mContactListView.setVerticalScrollBarEnabled(isSearch);
		mContactListView.setFastScrollEnabled(isSearch);
		mIsSearchResult = isSearch;
		if (isSearch) {
			mRulerView.setVisibility(View.GONE);
		} else {
			mRulerView.setVisibility(View.VISIBLE);
		}
	}

	public void onFlingEvent(View view, int ev, MotionEvent event) {
		// For gesture code 8 the method only hides the soft keyboard and returns.
		if (ev == 8) {
			// hide SoftInput if exist
			AndroidDevice.hideInputMethod(mContainerActivity);
			return;
		}

		int iCrtNum;
		// mOperator0 from the settings picks whether a number gets an SMS or a call in the
		// branches below.
		iCrtNum = (int) ContactSettings.SettingStruct.mOperator0;
		switch (-1) {
		case 3:
			String tel = getTelNumFromPos(event.getRawX(), event.getRawY());
			if (tel == null || tel.equals(""))
				return;
			if (iCrtNum == 1) {				
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("sms", tel, null));
				mContainerActivity.startActivity(it);
			} else if (iCrtNum == 2) {
				mContainerActivity.startActivity(new Intent(
						Intent.ACTION_CALL, Uri.fromParts("tel", tel,
								null)));
			}
			break;
		case 4:
			tel = getTelNumFromPos(event.getRawX(), event.getRawY());
			if (tel == null || tel.equals(""))
				return;
			if (iCrtNum == 1) {
					CallAndSmsUtil.getInstances(mContainerActivity).dial_contact(mContactInfo);
			} else if (iCrtNum == 2) {
				mContainerActivity.startActivity(new Intent(
						Intent.ACTION_SENDTO, Uri.fromParts("sms", tel, null)));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Converts raw screen coordinates to list-local ones with getLocationOnScreen. For example, a
	 * touch at (300,500) on a list whose top-left is at (0,200) becomes (300,300). pointToPosition
	 * then gives an adapter position; with pos 12 and first visible 9, the row is child 3.
	 */
	private String getTelNumFromPos(float rX, float rY) {
		String ret = null;
		ListView listView = mContactListView;
		int[] loc = new int[2];
		listView.getLocationOnScreen(loc);
		int pos = listView.pointToPosition((int) rX - loc[0], (int) rY
				- loc[1]);
		if (pos >= 0) {
			int fpos = listView.getFirstVisiblePosition();
			JbLog.i(TAG, "recall pos:" + pos
					+ ", first view:" + fpos);
			View clickView = listView.getChildAt(pos - fpos);
			Object object = clickView.getTag();
			// Only rows tagged with ContactListItemViews that are not group-letter headers give a
			// number; otherwise null is returned.
			if (object instanceof ViewListAdapter.ContactListItemViews) {
				ViewListAdapter.ContactListItemViews listItem = (ViewListAdapter.ContactListItemViews) clickView
						.getTag();
				if (listItem != null) {
					if (listItem.type != ViewListAdapter.ContactListItemViews.ITEMTYPE_GROUPCHAR) {
						ret = listItem.telTextView.getText().toString();
					}
				}
			}

		}

		return ret;
	}

	/**
	 * Positive button handler for the delete dialog. It carries the contact id and the adapter
	 * position from the time the menu was opened; a failed delete changes nothing on screen.
	 */
	public class DeleteClickListener implements DialogInterface.OnClickListener {
		private int mIndex;
		private int mContactId;

		public DeleteClickListener(int contactId, int index) {
			super();
			mContactId = contactId;
			mIndex = index;
		}

		public void onClick(DialogInterface dialog, int which) {
			JbLog.i(TAG, "onContactDelete:id="
					+ mContactId + ", pos=" + mIndex);			
			if (mContactLogic.delContact(mContactId)) {
				// Search results are updated in place by dropping the row, and the count is shown
				// one lower (dif 1). The full list is rebuilt without the deleted id, with a fresh
				// section indexer.
				if (mIsSearchResult) {
					mAdapter.delItem(mIndex);
					setContactNum(1);
				} else {
					mContactList = mContactLogic
							.GetSortContactListByFilter(mContactId);
					ContactsSectionIndexer indexer = mContactLogic
							.getKeysIndexer();
					mAdapter.changeData(mContactList, false);
					mAdapter.setIndexer(indexer);
					setContactNum(0);
				}
			}

		}

	}

	/**
	 * Runs one second after the last ruler letter change to hide the overlay, unless the host is
	 * finishing.
	 */
	private final class RemoveWindow implements Runnable {
		public void run() {
			if (mContainerActivity.isFinishing())
				return;
			removeWindow();
		}
	}

	/**
	 * Entry point for outside data changes: reloads the list, keeping any active search, and
	 * refreshes the count.
	 */
	public void dataUpdated() {
		JbLog.v("TestSpeed", "ContactListActivity dataUpdated");
		updateListAdapter();
		setContactNum(0);
	}

	/**
	 * Shows the size of the logic's full contact list minus dif. For example, 50 contacts and dif
	 * 1 show "(49)" in the default format.
	 */
	private void setContactNum(int dif) {
		ArrayList<ContactInfo> list = mContactLogic.getContactList();
		if (list != null) {
			mTotalContact = list.size() - dif;
		}
		String contactCount;
		String strPublishId=mContainerActivity.getString(R.string.publish_id);
		// With a matching SIM check and publish_id resource, a string resource is placed before
		// the count.
		if(AndroidDevice.isSimChinese(mContainerActivity) && strPublishId.equals("108")){
			contactCount = String.format("%s(%d)",
					mContainerActivity.getString(R.string.Sponsor_info_TCL), mTotalContact);
		}else{
			contactCount = String.format("(%d)", mTotalContact);
		}
		
		if(mContactNumView!=null)
		{
			mContactNumView.setText(contactCount);
		}
	}

	private void initMenu() {
		View view = mContainerView.findViewById(R.id.contactpanel);
		// The custom menu is anchored to the contactpanel view; item ids go to onClickMenu.
		mMenu = new GGMenu(mContainerActivity, view, R.layout.ggmenu_default);
		
		mMenu.setMenuData(GGMenuData.CONTACT_MENU_TEXTS, GGMenuData.CONTACT_MENU_IMAGES,
				GGMenuData.CONTACT_MENU_IDS, R.layout.ggmenu_item_default);
		mMenu.setMenuListener(new OnMenuItemSelectedListener() {
			public void onMenuItemSelected(GGMenuItem menuItem, int index, int id) {
				onClickMenu(id);
			}			
		});
	}
	private void onClickMenu (int nId){
		switch(nId)
		{
		case GGMenuData.contact_menu_bulkdelete:
			// Bulk delete is refused with a toast only when the list exists and is empty; a null
			// list still opens the selection screen.
			if(mContactLogic.getContactList()!=null&&mContactLogic.getContactList().size()<1)
			{
				mToast.setText(R.string.bulk_delete_no_contact);
				mToast.show();
				break;
			}
			Intent intent = new Intent(mContainerActivity, ContactSelectionActivity.class);
			intent.putExtra("NAME_FILTER",3);
			mContainerActivity.startActivityForResult(intent, REQUEST_CODE_BULKDELETE);
			break;	
		case GGMenuData.contact_menu_combation:
			Intent intent1
			= new Intent(mContainerActivity, CombationActivity.class);
			mContainerActivity   .startActivity(intent1);
				break;
		case GGMenuData.contact_menu_imexport:
			displayImportExportDialog();
			break;		
		case GGMenuData.contact_menu_add:
			   ContactLogic.callSysAddNewContact(mContainerActivity, null,true);
			break;
		case GGMenuData.contact_menu_type:
			// intent is the variable declared in the bulk-delete case. It is in scope here through
			// the shared switch block and is assigned before use.
			intent = new Intent(mContainerActivity, ContactPreference.class);
			mContainerActivity.startActivity(intent);
			break;		
		default:
			// Ids not handled here go to the contact logic's own menu handling.
			mContactLogic.onMenu(nId, mContainerActivity);
			break;
	  
		}
	}
	@Override
	protected View getView() {

		return mContainerView;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row tag holds the contact id; the detail screen is opened with type 0, while the
		// context menu passes the contact's m_Type.
		ViewListAdapter.ContactListItemViews listItem = (ViewListAdapter.ContactListItemViews) view
				.getTag();
		int personId = listItem.contactID;
		ContactLogic.callSysViewContactDetail(mContainerActivity, personId, 0);

	}

	@Override
	protected void onCreateSyn() {

		// Fetches the shared ContactLogic; onResumeSyn fetches it again each time it runs.
		mContactLogic = GoContactApp.getInstances().GetContactLogic();
		mInflater = (LayoutInflater) mContainerActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mToast= Toast.makeText(mContainerActivity, "", Toast.LENGTH_SHORT);
		// The order matters for the setup steps that follow. The search box must exist before the
		// list, because later code reads its text. The ruler must exist before setSearchStyle can
		// toggle it.
		iniTopBar();
		JbLog.v("TestSpeed", "ContactListActivity onCreate step 2");

		iniSearchEditText();
		JbLog.v("TestSpeed", "ContactListActivity onCreate step 3");

		setupListView();
		JbLog.v("TestSpeed", "ContactListActivity onCreate step 4");

		setupRulerView();
		iniAlphabet();
		JbLog.v("TestSpeed", "ContactListActivity onCreate step 5");

		initMenu();

		// Publishes this page in a static field so other code can reach it; onDestroySyn clears
		// it.
		GoContactApp.sContactListActivity = this;
		// mSkin is set last, and onStartSyn and setCurrentTab depend on it, so the constructor
		// must finish before the page is shown.
		mSkin = ThemeSkin
				.getInstance(mContainerActivity.getApplicationContext());

	}

	@Override
	protected void RestoreInstanceStateSyn(Bundle bundle) {
		//restore search text
		if(bundle!=null){
			String str = bundle.getString(TAG);
			if (str != null && str.length() > 0) {
				// Setting the text fires the watcher, which runs a search once the adapter exists.
				mSearchEditText.setText(str);
			}

		}
	}

	@Override
	protected void onStartSyn() {
		JbLog.i(TAG, "onStart");
		super.onStartSyn();

		// Skins are reapplied only when the selected skin has changed since the last successful
		// load.
		if (mCurSkin != mSkin.getCurrentSkin()) {

			try {
				mSkin.loadSkin(mContainerView
						.findViewById(R.id.contactpanel),
						"Theme.RootViewID",
						24);
				mSkin.loadSkin(this.mPinnedHeader, "Theme.RootViewID",
						17);
				mSkin.loadSkin(mContactListView, "Theme.ContactListViewID",
						24);
				mSkin.loadSkin(this.mTopBar, "Theme.RootViewID",
						3);
				mSkin.loadSkin(mDialogText, "Theme.RootViewID",
						19);
				mSkin.loadSkin(mLayout_SearchBox, "Theme.RootViewID",
						20);
				mSkin.loadSkin(this.mBottomBar, "Theme.RootViewID",
						0);
				
				if (mRulerView != null) {
					Drawable searchicon = ThemeSkin.getInstance(
							GoContactApp.getInstances().getApplicationContext())
							.getDrawable("ImageView", "little_search_tip",
									24);
					this.mRulerView.SetBackground(searchicon);
					mRulerView.initLabelView();
				}		
				if (mPinnedHeader != null) {
					mSkin.loadSkin(this.mPinnedHeader, "Theme.RootViewID",
							17);
				}
				mCurSkin = mSkin.getCurrentSkin();

			} catch (OutOfMemoryError e) {
				System.gc();
			}
			setCurrentTab();
		}
		long via = ContactSettings.getInstances(mContainerActivity)
				.getSwitchMode();
		// A switch mode of 0 hides the bottom tab bar.
		if (via == 0) {
			this.mBottomBar.setVisibility(View.GONE);
		} else {
			this.mBottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResumeSyn() {
		super.onResumeSyn();
		JbLog.v("TestSpeed", "ContactListActivity onResume step 1");

		JbLog.i(TAG, "onResume");
		mContactLogic = GoContactApp.getInstances().GetContactLogic();
		// The adapter is built only once. If the logic has no list yet, the method returns early
		// and skips the update dialog, the count and the search icon below.
		if (mAdapter == null) {
			mContactList = mContactLogic.GetSortContactList(true);			
			if(mContactList == null)
			{
				return;
			}
			setSearchStyle(false);
			mAdapter = new ViewListAdapter(mContainerActivity, mContactList);
			ContactsSectionIndexer indexer = mContactLogic.getKeysIndexer();
			mAdapter.setIndexer(indexer);
			mContactListView.setAdapter(mAdapter);
			// Text restored before the adapter existed was ignored by getContacts, so the search
			// is run here.
			if(mSearchEditText!=null&&mSearchEditText.getText()!=null){
				String keyword= mSearchEditText.getText().toString();
				if(keyword!=null&&keyword.length()>0){
					getContacts(keyword);
				}
			}
			
		}
		// The host must be a MainEntry, or this cast throws.
		MainEntry mainActivity = ((MainEntry) mContainerActivity);
		// The update report is shown once: the flag is cleared and the current time is stored as
		// the last check time.
		if (ContactSettings.SettingStruct.mIsNeedShowUpdateInfo
				&& mainActivity.IsOnContactPage()) {

			UpdateReportDialog.show(mContainerActivity);

			ContactSettings.SettingStruct.mIsNeedShowUpdateInfo = false;
			Date date = new Date();
			Long currentTime = date.getTime();
			mainActivity.SetLastCheckTime(currentTime);

		}
		setContactNum(0);
		JbLog.v("TestSpeed", "ContactListActivity onResume step 4");

		// Brings back the clear icon for text that was set while the watcher's visibility checks
		// did not run, such as text restored from saved state.
		if (mSearchClear != null && mSearchEditText != null
				&& mSearchEditText.getText().length() > 0) {

			mSearchClear.setVisibility(View.VISIBLE);				
			mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_search_left, 0,
					R.drawable.ic_search_clear, 0);

		}

	}

	@Override
	protected void onNewIntentSyn() {
		super.onNewIntentSyn();

	}

	@Override
	protected void onPauseSyn() {
		super.onPauseSyn();

		// Closes any quick dialog before the page is paused.
		GoContactApp.dismissQuickDialog();

	}

	@Override
	protected void onStopSyn() {		
		super.onStopSyn();

	}

	@Override
	protected void onDestroySyn() {
		super.onDestroySyn();
		GoContactApp.sContactListActivity = null;
		// Removes the overlay window added in iniAlphabet; the exception is caught because the
		// view may never have been added.
		if (mWindowManager != null && mDialogText != null) {
			try {
				mWindowManager.removeView(mDialogText);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	protected boolean onKeyUpSyn(int keyCode, KeyEvent event) {

		return super.onKeyUpSyn(keyCode, event);
	}

	@Override
	protected boolean onKeyDownSyn(int keyCode, KeyEvent event) {
		JbLog.i("mainentry", "contact::onkeydown");
		// Auto-repeat events of the menu key are consumed here, so holding the key does not repeat
		// its action.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0) {
			return true;
		}
		return super.onKeyDownSyn(keyCode, event);
	}

	@Override
	protected boolean dispatchTouchEventSyn(MotionEvent ev) {

		return super.dispatchTouchEventSyn(ev);

	}

	@Override
	protected boolean onContextItemSelectedSyn(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return false;
		}
		// Relies on mContactInfo set by onCreateContextMenu; if no contact was stored, the item is
		// not handled.
		if (mContactInfo == null) {

			return false;
		}
		int personId = mContactInfo.m_Contactid;
		JbLog.i(TAG, "personId:"
				+ personId);
		switch (item.getItemId()) {
		case MENU_ITEM_VIEW: {
			ContactLogic.callSysViewContactDetail(mContainerActivity,
					personId, mContactInfo.m_Type);
			return true;
		}
		case MENU_ITEM_EDIT: {
			ContactLogic.callSysEditContact(mContainerActivity,
					personId, mContactInfo.m_Type);
			return true;
		}

		case MENU_ITEM_DELETE: {
			new AlertDialog.Builder(mContainerActivity).setTitle(
					R.string.dialog_delete_title).setIcon(
					android.R.drawable.ic_dialog_alert).setMessage(
					R.string.dialog_delete_message).setNegativeButton(
					android.R.string.cancel, null).setPositiveButton(
					android.R.string.ok,
					new DeleteClickListener(personId, (int) info.id))
					.show();
			return true;
		}

		case MENU_ITEM_SEND_EMAIL: {
			CallAndSmsUtil.getInstances(mContainerActivity).sendEmail_contact(mContactInfo);
			return true;
		}
		case MENU_ITEM_CALL: {
			if (mTelNumber != null && mTelNumber.length() > 0) {
				CallAndSmsUtil.getInstances(mContainerActivity).dial_contact(mContactInfo);
			}
			return true;
		}
		case MENU_ITEM_EDIT_BEFORE_CALL: {
			// Without a number this case breaks out and falls through to the superclass handler,
			// unlike the SMS case, which always returns true.
			if (mTelNumber != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).editNumberBeforeCall_contact(mContactInfo);
				return true;
			}
			break;
		}
		case MENU_ITEM_SEND_SMS: {
			if (mTelNumber != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).sendSms_contact(mContactInfo); 
			}
			return true;
		}

		case MENU_ITEM_TOGGLE_STAR: {
			// add2Favorites reports success or failure, and each outcome gets its own toast.
			boolean addRet = mContactLogic.add2Favorites(personId);
			if (addRet) {
				Toast.makeText(mContainerActivity,
						R.string.recentCalls_add_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContainerActivity,
						R.string.recentCalls_add_failed,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}
		case MENU_ITEM_SEND_CONTACT: {
			CallAndSmsUtil.getInstances(mContainerActivity).callSendContact(
					mContactInfo.m_Contactid,true);
			return true;
		}
		case MENU_ITEM_IPCALL: {
			CallAndSmsUtil.getInstances(mContainerActivity).IPdial_contact(mContactInfo);
			return true;
		}
		}

		return super.onContextItemSelectedSyn(item);
	}

	@Override
	protected void onConfigurationChangedSyn(Configuration newConfig) {
		JbLog.i(TAG, "onConfigurationChanged");
		super.onConfigurationChangedSyn(newConfig);

		if (newConfig.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
			JbLog.i(TAG, "onConfigurationChanged:hidden yes");
		} else if (newConfig.keyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			JbLog.i(TAG, "onConfigurationChanged:hidden no");
		}

	}

	@Override
	protected Dialog onCreateDialogSyn(int id) {

		return super.onCreateDialogSyn(id);
	}

	@Override
	protected void onActivityResultSyn(int requestCode, int resultCode,
			Intent data) {
		JbLog.i(TAG, "requestCoder:"
				+ requestCode + ", resultCode:" + resultCode);
		super.onActivityResultSyn(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_IMPORT:
		case REQUEST_CODE_SIMIMPORT:
			// A positive result code is treated as the number of contacts processed and formatted
			// into the message. For example, 5 shows the success text with 5. Zero or negative
			// codes show nothing.
			if (resultCode > 0) {
				Toast.makeText(
						mContainerActivity,
						String
								.format(
										mContainerActivity
												.getString(R.string.import_result_success),
										resultCode), Toast.LENGTH_SHORT)									
						.show();
			}
			break;
		case REQUEST_CODE_EXPORT:
			if (resultCode > 0) {
				Toast.makeText(
						mContainerActivity,
						String
								.format(
										mContainerActivity
												.getString(R.string.export_result_success),
										resultCode), Toast.LENGTH_SHORT)
						.show();
			}
			break;	
		}
	}

	@Override
	protected void onShow() {
		super.onShow();
		// Showing the panel replays start and then resume, so skins, bar visibility, the adapter
		// and the count are refreshed each time.
		onStartSyn();
		onResumeSyn();
	}

	@Override
	protected boolean onSearchRequestedSyn() {
		super.onSearchRequestedSyn();
		ListView listView = mContactListView;
		// Scrolls to the top and sends a synthetic ACTION_CANCEL, so any touch still in progress
		// on the list ends before focus moves to the search box.
		listView.setSelection(0);
		listView.onTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_CANCEL, 0, 0, 0));
		boolean ret = mSearchEditText.requestFocus();
		if (ret) {
			JbLog.i(TAG, "search: focused");
			// The soft keyboard is toggled only when the search box actually took focus.
			AndroidDevice.toggleSoftInput(mContainerActivity);
		} else {
			JbLog.i(TAG, "search: unfocused");
		}
		return true;
	}

	@Override
	protected void onDismiss() {
		super.onDismiss();
	}

	protected boolean onPrepareOptionsMenuSyn(Menu menu) {
		// The menu key opens or closes the custom GGMenu in turn; returning true keeps the host's
		// menu handling going.
		if (mMenu.isShowing()) {
			mMenu.dismiss();
		} else {
			mMenu.show();
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sw_dialer:
			// Tab switches are handed to the host through the common function handler, with the
			// matching MainEntry function id.
			mCommonHandler
					.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_DIAL);
			break;
		case R.id.sw_groups:
			mCommonHandler
					.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_GROUP);
			break;
		case R.id.sw_stared:
			mCommonHandler
					.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_FAV);
			break;

		default:
			break;

		}	
	}
	/*
	 * when change phone Lang,need re-get char item
	 */
	public void changeRulerLanguage(){
		// Reloads the ruler labels from the current sort key.
		mRulerView.setLabel(ContactLogic.getSortKey());
	}
}
