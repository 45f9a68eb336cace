/*
 * Shows contact groups in one list and the members of the chosen group in a second list, with a
 * search box that filters the members; the view lives inside a host Activity passed to the
 * constructor. The BaseEngine parent drives the ...Syn lifecycle methods, and onShow runs
 * onStartSyn and then onResumeSyn, so the first resume builds both adapters and the list listeners
 * while mContactAdapter is still null. An edit mode, switched by the edit button, the back key or
 * restored state, turns member rows into checkboxes, shows a bar of member operations and lets
 * selected members be long-pressed and dragged onto a group row. Group and membership changes go
 * through the shared ContactLogic, after which updateGroupData reloads the groups, finds the
 * current group again and reapplies the search text. Group SMS and e-mail collect numbers or
 * addresses from the current or selected members, and first show a full-screen picker when a
 * member has more than one.
 */
package com.soltavan.contactpro.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.ICommonFunctionHandler;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.AccountInfo;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.components.GGMenu;
import com.soltavan.contactpro.ui.components.GGMenuItem;
import com.soltavan.contactpro.ui.components.OnMenuItemSelectedListener;
import com.soltavan.contactpro.ui.scrollview.LinearSubScreen;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.MyGesture.MyGestureListener;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Not an Activity itself: it inflates its own layout, returns it from getView, and uses
 * mContainerActivity for every Context need, such as inflating, starting activities, dialogs and
 * system services.
 */
public class GroupActivity extends BaseEngine implements
		OnCreateContextMenuListener, MyGestureListener,
		OnItemClickListener,
		OnClickListener, OnScrollListener, IDataUpdate {
	private static final String TAG = "GroupActivity";
	
	/**
	 * Bundle keys written in onSaveInstanceStateSyn and read back in RestoreInstanceStateSyn.
	 */
	private static final String KCurGroupPosition = "CurGroupPosition";

	private static final String KGroupEditFlag = "GroupEdit";

	/**
	 * Request code for the ringtone picker; onActivityResultSyn uses it to tell that result apart
	 * from the contact-selection result, which is started with request code 0.
	 */
	private static final int REQUEST_CODE_SEL_RING = 10;

	/**
	 * BTN_* values index mBtnGroup, mDockBar and mTextGroup, and are also passed to showResult as
	 * result codes, so the GROUP_* codes start at 7 after BTN_NUM to stay distinct.
	 */
	private static final int BTN_ADDMEMBER = 0;

	private static final int BTN_DELMEMBER = 1;

	private static final int BTN_ADDTOGROUP = 2;

	private static final int BTN_SELALL = 3;

	private static final int BTN_COPYMEMBER = 4;

	private static final int BTN_NOSELALL = 5;

	/**
	 * Length of the three button arrays; one more than the highest BTN_* index.
	 */
	private static final int BTN_NUM = 6;

	/**
	 * Codes for showResult only; they are never used as array indexes.
	 */
	private static final int GROUP_NOEMAIL = 7;

	private static final int GROUP_NOSELECT = 8;

	private static final int GROUP_NOSMS = 9;

	/**
	 * Operation selectors understood by operateGroupMember's switch.
	 */
	private static final int FUN_MEMBER_ADD = 0;

	private static final int FUN_MEMBER_DEL = 1;

	private static final int FUN_MEMBER_MOVE = 2;

	private static final int FUN_FAV_ADD = 3;

	private static final int FUN_GROUP_MENU_ADD = 4;

	int mId;
	
	private Activity mContainerActivity;

	private LinearSubScreen mContainerView;
	
	private GroupMemberListAdapter mContactAdapter = null;

	private ArrayList<ContactInfo> mContactList = null;

	private ListView mContactListView = null;

	private ListView mGroupListView = null;

	private ImageButton mBtnEdit = null;

	private boolean mEditFlag = false;

	private GGMenu mMenu;
	
	private GGMenu mEditMenu;
	
	private GroupInfo mCurGroup = null;

	/**
	 * Index into mGroupList of the group whose members are shown; setAdapter moves an out-of-range
	 * value such as the initial -1 to 0.
	 */
	private int mCurGroupPosition = -1;

	private LayoutInflater mInflater = null;

	private Toast mToast = null;

	private ArrayList<GroupInfo> mGroupList = null;

	private ViewGroup mListViewHeader = null;

	private ViewGroup mMenuBar = null;

	private ContactLogic mContactLogic = null;

	private ImageButton mBtnAddGroup = null;

	private TextView mTextTitle = null;

	private ThemeSkin mSkin = null;

	/**
	 * Id of the skin last applied by onStartSyn; the initial -1 makes the first start load the
	 * skin.
	 */
	private int mCurSkin = -1;

	/**
	 * Enabled state last applied to the dock buttons; enableDockBar skips the work when asked for
	 * the same state. Starting at true makes the first enableDockBar(false) really disable them.
	 */
	private boolean mCurDockStatus = true;

	/**
	 * Row chosen in the add-group account list; a negative value makes addGroup default to the
	 * last row, the local phone entry.
	 */
	private int mAccountPos = -1;

	/**
	 * Set by onStartSyn after a skin reload and reset at the start of the next onStartSyn; while
	 * it is true, enableDockBar reapplies button states even when the requested state has not
	 * changed.
	 */
	private boolean mSkinChange = false;

	/**
	 * Group id captured when the contact picker is launched; onActivityResultSyn adds the returned
	 * contacts to this group.
	 */
	private int mSelGroupId = 0;

	/**
	 * Ringtone URI string chosen for the group being created; null means no ringtone, and addGroup
	 * resets it each time its dialog opens.
	 */
	private String mNewGroupRing = null;

	/**
	 * Root view of the open add-group dialog, kept so the ringtone picker result can update its
	 * ring label.
	 */
	private ViewGroup mNewGroupview = null;

	/**
	 * Arrays indexed by the BTN_* constants; mBtnGroup slots stay null for buttons the layout
	 * lacks.
	 */
	ViewGroup[] mDockBar = new ViewGroup[BTN_NUM];

	Button[] mBtnGroup = new Button[BTN_NUM];

	TextView[] mTextGroup = new TextView[BTN_NUM];

	private GrouplistAdapter mGroupListAdapter = null;

	private WindowManager.LayoutParams mWindowParams;

	private TextView mDragTextView = null;

	private RelativeLayout mDragLayout = null;

	private ImageView mDragPhoto = null;

	private WindowManager mWindowManager;

	/**
	 * Coordinates relative to the contact list from the latest down or move event, used to place
	 * the drag overlay.
	 */
	private int mDragX;

	private int mDragY;

	/**
	 * Adapter position of the group row under the dragged overlay, or -1 when no row is targeted.
	 */
	private int mGroupFocusPos = -1;

	private TextView mGroupCountView = null;

	// 搜索框控件
	private EditText mSearchEditText = null;

	private FrameLayout mLayout_SearchBox = null;

	private ImageView mSearchClear = null;
	
	private ICommonFunctionHandler mCommonHandler = null;
	
	private View mBottomBar = null;
	
	/**
	 * Builds the view tree and runs onCreateSyn right away, so every control exists before any
	 * lifecycle call; adapters wait for the first onResumeSyn.
	 */
	public GroupActivity(Activity aContainerActivity, ICommonFunctionHandler commonHandler) {
		mContainerActivity = aContainerActivity;
		mCommonHandler = commonHandler;
		initContainerView();
		onCreateSyn();
	}
	
	/**
	 * Inflates with no parent and keeps only the LinearSubScreen found under group_main as this
	 * screen's root view.
	 */
	private void initContainerView() {
		mInflater = (LayoutInflater) mContainerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = mInflater.inflate(R.layout.group, null);
		mContainerView = (LinearSubScreen)layout.findViewById(R.id.group_main);
	}
	
	/**
	 * One menu for normal mode and one for edit mode; both hand the chosen id to onClickMenu, and
	 * onPrepareOptionsMenuSyn picks which one to toggle.
	 */
	private void initMenu() {
		mMenu = new GGMenu(mContainerActivity, mContainerView, R.layout.ggmenu_default);
		mMenu.setMenuData(GGMenuData.GROUP_MENU_TEXTS, GGMenuData.GROUP_MENU_IMAGES, GGMenuData.GROUP_MENU_IDS, R.layout.ggmenu_item_default);
		mMenu.setMenuListener(new OnMenuItemSelectedListener() {
			@Override
			public void onMenuItemSelected(GGMenuItem menuItem, int index, int id) {
				onClickMenu(id);
			}
		});
		mEditMenu = new GGMenu(mContainerActivity, mContainerView, R.layout.ggmenu_default);
		mEditMenu.setMenuData(GGMenuData.GROUP_EDIT_MENU_TEXTS, GGMenuData.GROUP_EDIT_MENU_IMAGES, GGMenuData.GROUP_EDIT_MENU_IDS, R.layout.ggmenu_item_default);
		mEditMenu.setMenuListener(new OnMenuItemSelectedListener() {
			@Override
			public void onMenuItemSelected(GGMenuItem menuItem, int index, int id) {
				onClickMenu(id);
			}
		});
	}

	/**
	 * Fills the button slots from the layout and inflates the member-list header; the header is
	 * attached to the contact list later, in onResumeSyn.
	 */
	private void initControl() {
		mBtnGroup[BTN_ADDTOGROUP] = (Button) mContainerView.findViewById(R.id.btn_group_addtogroup);
		mBtnGroup[BTN_ADDMEMBER] = (Button) mContainerView.findViewById(R.id.btn_group_addmember);
		mBtnGroup[BTN_DELMEMBER] = (Button) mContainerView.findViewById(R.id.btn_group_delmember);
		mBtnGroup[BTN_COPYMEMBER] = (Button) mContainerView.findViewById(R.id.btn_group_copymember);
		mBtnGroup[BTN_SELALL] = (Button) mContainerView.findViewById(R.id.btn_group_selall);
		mBtnGroup[BTN_NOSELALL] = (Button) mContainerView.findViewById(R.id.btn_group_noselall);

		LayoutInflater inflater = (LayoutInflater) mContainerActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListViewHeader = (ViewGroup) inflater.inflate(
				R.layout.group_contact_title, null);
		mTextTitle = (TextView) mListViewHeader.findViewById(R.id.group_title);
		
		// Skips null slots so a layout without one of the buttons does not break setup.
		for(int i=0;i<BTN_NUM;i++){
			
			if(mBtnGroup[i] != null)
			{
				mBtnGroup[i].setOnClickListener(this);
			}
		}
	}
	
	/**
	 * Only three tabs get listeners; the groups tab is this screen and is only highlighted in
	 * setCurrentTab.
	 */
	private void initBottomTabView() {
		mBottomBar = mContainerView.findViewById(R.id.layout_bottombar);
		mBottomBar.findViewById(R.id.sw_dialer).setOnClickListener(this);
		mBottomBar.findViewById(R.id.sw_contacts).setOnClickListener(this);
		mBottomBar.findViewById(R.id.sw_stared).setOnClickListener(this);
	}
	
	private void setCurrentTab() {
		mBottomBar.findViewById(R.id.sw_groups).setBackgroundDrawable(mSkin.getDrawable("ImageView", "selected", 0));
		mBottomBar.findViewById(R.id.sw_groups_iv).setBackgroundDrawable(mSkin.getDrawable("ImageView", "groups_sel", 0));
	}
	
	/**
	 * Compares by identity against the button slots; a view that is not one of them yields -1,
	 * which falls into the default branch of onClick.
	 */
	private int getBtnIdx(Button btnView) {
		int idx = -1;
		for (int i = 0; i < BTN_NUM; i++) {
			if(mBtnGroup[i] == btnView){
				idx = i;
				break;
			}
		}
		return idx;
	}
	
	/**
	 * Ids not handled here are passed to ContactLogic.onMenu together with the host Activity.
	 */
	private void onClickMenu(int nId) {
		switch(nId) {
		case GGMenuData.group_menu_addmember: // add member
			addMember();
			break;
		case GGMenuData.group_menu_email: // send e-mail to the group
			dealMulNumber_SendSmsAndMail(false);
			break;
		case GGMenuData.group_menu_managegroup: { // manage groups
			Intent intent = new Intent(mContainerActivity, GroupManageActivity.class);
			mContainerActivity.startActivity(intent);
			break;
		}
		case GGMenuData.group_menu_sms: // send SMS to the group
			dealMulNumber_SendSmsAndMail(true);
			break;
		default:
			mContactLogic.onMenu(nId, mContainerActivity);
			break;
		}
	}
	
	/**
	 * Takes only the first entry of each contact's m_MailList; for rows built by the multi-address
	 * picker that list holds just the chosen address.
	 */
	private void sendGroupEmail(ArrayList<ContactInfo> contactList) {
		if (contactList != null && contactList.size() >= 1) {
			
			ArrayList<String> address = new ArrayList<String>();
			for (ContactInfo info : contactList) {
				if (info != null && info.m_MailList != null) {
					ContactField mail = info.m_MailList.get(0);
					if (mail != null) {
						address.add(mail.m_Value);
					}
				}
			}
			
			// When no address was collected, the no-email toast is shown instead of opening the
			// mail sender.
			if (address.size() > 0) {
				String[] strAddress = address.toArray(new String[address.size()]);
				CallAndSmsUtil.getInstances(mContainerActivity).sendEmail(strAddress, null, null, null, null);
			} else {

				showResult(GROUP_NOEMAIL);
				
			}

		} else {
			showResult(GROUP_NOEMAIL);
		}
	}
	
	/**
	 * Joins each m_Number value followed by ";", e.g. members with 111 and 222 give "111;222;";
	 * contacts without m_Number are skipped.
	 */
	private void sendGroupSms(ArrayList<ContactInfo> contactList) {
		if(contactList != null && contactList.size() >= 1){
			StringBuffer buf = new StringBuffer();
			for (ContactInfo info : contactList) {
				if(info != null && info.m_Number != null){
					buf.append(info.m_Number.m_Value);
					buf.append(";");
				}
			}
			
			CallAndSmsUtil.getInstances(mContainerActivity).sendSms(buf.toString(), null);
		}else{
			showResult(GROUP_NOSMS);
		}
	}
	
	/**
	 * Source is the selected members in edit mode, otherwise every member of the current group.
	 * Contacts are split into those with exactly one phone (or address) and those with more;
	 * contacts with none are dropped.
	 */
	private void dealMulNumber_SendSmsAndMail(boolean isSendSms) {
		ArrayList<ContactInfo> contactList = null;
		
		if (mEditFlag) {
			contactList = getSeledContactList();
		} else {
			contactList = mContactList;
		}
		
		if (contactList!= null) {
			int nCnt = contactList.size();
			if (nCnt > 0) {
				ContactInfo info;
				ArrayList<ContactInfo> singleList = new ArrayList<ContactInfo>();
				ArrayList<ContactInfo> multiList = new ArrayList<ContactInfo>();
				for (int i = 0; i < nCnt; ++i) {
					info = contactList.get(i);
					if(isSendSms){
						if(info.m_PhoneList != null && info.m_PhoneList.size() > 1){
							multiList.add(info);
						}else if(info.m_PhoneList != null && info.m_PhoneList.size() == 1){
							singleList.add(info);
						}
					}else {
						if (info.m_MailList != null && info.m_MailList.size() > 1) {
							multiList.add(info);
						} else if (info.m_MailList != null && info.m_MailList.size() == 1) {
							singleList.add(info);
						}
					}
				}

				// With no multi-value contact the single list is sent straight away; if that list
				// is empty too, the send methods show the matching no-data toast.
				nCnt = multiList.size();
				if (nCnt < 1) {
					if (isSendSms) {
						sendGroupSms(singleList);
					} else {
						sendGroupEmail(singleList);
					}
					return;
				} else {
					// Builds picker rows: for each multi-value contact, a header row with an empty
					// name and type 0, then one row per number or address carrying the contact's
					// name, type and id. m_Starred on a row marks it as checked at start.
					ArrayList<ContactInfo> displaySltData = new ArrayList<ContactInfo>();

					for (int i = 0; i < nCnt; i++) {
						boolean havePrimary = false;
						if (isSendSms) {
							ArrayList<ContactField> phoneList = multiList.get(i).m_PhoneList;
							if (phoneList != null) {
								ContactInfo nameTitle = new ContactInfo();
								nameTitle.m_Name = new ContactField();
								nameTitle.m_Name.m_Value = "";
								nameTitle.m_Type = 0;
								displaySltData.add(nameTitle);

								int nPhoneNum = phoneList.size();
								for (int j = 0; j < nPhoneNum; j++) {
									ContactInfo tempinfo = new ContactInfo();
									tempinfo.m_Name = multiList.get(i).m_Name;
									tempinfo.m_Type = multiList.get(i).m_Type;
									tempinfo.m_Contactid = multiList.get(i).m_Contactid;
									tempinfo.m_Number = phoneList.get(j);
									tempinfo.m_Starred = 0;
									// Only the first primary number is pre-checked; havePrimary
									// stops later primaries from being checked too.
									if (phoneList.get(j).m_IsPrimary
											&& !havePrimary) {
										tempinfo.m_Starred = 1;
										havePrimary = true;
									}
									displaySltData.add(tempinfo);
								}

								// With no primary number the contact's first number row is
								// checked. Example: three phones added after the header leave size
								// - 3 pointing at the first phone row, since the header sits at
								// size - 4.
								if (!havePrimary) {
									int first = displaySltData.size() - phoneList.size();
									displaySltData.get(first).m_Starred = 1;
								}
							}
						} else {
							ArrayList<ContactField> mailList = multiList.get(i).m_MailList;
							if (mailList != null) {
								ContactInfo nameTitle = new ContactInfo();
								nameTitle.m_Name = new ContactField();
								nameTitle.m_Name.m_Value = "";
								nameTitle.m_Type = 0;
								displaySltData.add(nameTitle);

								int nMailNum = mailList.size();
								for (int j = 0; j < nMailNum; j++) {
									ContactInfo tempinfo = new ContactInfo();
									tempinfo.m_Name = multiList.get(i).m_Name;
									tempinfo.m_Type = multiList.get(i).m_Type;
									tempinfo.m_Contactid = multiList.get(i).m_Contactid;
									tempinfo.m_MailList = new ArrayList<ContactField>();
									tempinfo.m_MailList.add(mailList.get(j));
									// The address is copied into m_Number with its type shifted by
									// 100, while the original field stays in the one-element
									// m_MailList that sendGroupEmail reads.
									ContactField mailField = new ContactField();
									mailField.m_Value = mailList.get(j).m_Value;
									mailField.m_Type = mailList.get(j).m_Type + 100;
									tempinfo.m_Number = mailField;
									tempinfo.m_Starred = 0;
									if (mailList.get(j).m_IsPrimary && !havePrimary) {
										tempinfo.m_Starred = 1;
										havePrimary = true;
									}
									displaySltData.add(tempinfo);
								}
								
								if (!havePrimary) {
									int first = displaySltData.size() - mailList.size();
									displaySltData.get(first).m_Starred = 1;
								}
							}
						}
					}

					final ArrayList<ContactInfo> displaySltData_Final = displaySltData;

					// Check states are keyed by row position and seeded from m_Starred, so header
					// rows start unchecked.
					Map<Integer, Boolean> selectCheckStatus = new HashMap<Integer, Boolean>();

					for (int i = 0, size = displaySltData.size(); i < size; i++) {
						selectCheckStatus.put(i, (displaySltData.get(i).m_Starred == 1));
					}

					final Map<Integer, Boolean> selectCheckStatus_Final = selectCheckStatus;
					ViewListAdapter SelectAdapter = new ViewListAdapter(mContainerActivity, displaySltData);
					SelectAdapter.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
					SelectAdapter.setCheckData(selectCheckStatus);
					SelectAdapter.setShowPhoto(false);
					LinearLayout selectionLayout = (LinearLayout) mInflater
							.inflate(R.layout.multinumber_selection, null);

					ViewGroup topBar = (ViewGroup) selectionLayout
							.findViewById(R.id.layout_topbar);
					TextView tvTitle = (TextView) topBar.findViewById(R.id.panel_title);
					Button okBtn = (Button) selectionLayout.findViewById(R.id.ok);
					Button cancelBtn = (Button) selectionLayout
							.findViewById(R.id.cancel);

					// An OutOfMemoryError while skinning is caught and a collection requested; the
					// dialog still opens, possibly unskinned.
					try {
						mSkin.loadSkin(topBar, "Theme.RootViewID", 3);
					} catch (OutOfMemoryError ex) {
						System.gc();
					}

					String title;
					if (isSendSms) {
						title = mContainerActivity.getString(R.string.multiple_number_selectionPanel_number);
					} else {
						title = mContainerActivity.getString(R.string.multiple_number_selectionPanel_email);
					}
					tvTitle.setText(title);

					ListView SelectListView = (ListView) selectionLayout
							.findViewById(R.id.contactlist);
					Drawable pic = mSkin.getDrawable("ImageView",
							"group_list_background",
							11);
					if (pic != null) {
						SelectListView.setBackgroundDrawable(pic);
					}
					SelectListView.setAdapter(SelectAdapter);

					// Flips the row's CombSelect checkbox and records the new state under the row
					// position; rows without that checkbox are ignored.
					SelectListView
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									CheckBox checkboxView = (CheckBox) view
											.findViewById(R.id.CombSelect);

									if (checkboxView != null) {
										boolean bFlag = checkboxView
												.isChecked();
										if (bFlag) {
											bFlag = false;
										} else {
											bFlag = true;
										}

										if (selectCheckStatus_Final != null) {
											selectCheckStatus_Final.put(
													position, bFlag);
										}

										checkboxView.setChecked(bFlag);
									}
								}
							});

					final boolean isSendSms_Final = isSendSms;
					final Dialog displayDialog = new Dialog(mContainerActivity, R.style.mulNumberSeletion);
					// Appends every checked row to singleList, so single-number contacts and the
					// chosen rows go out in one message, then closes the dialog.
					okBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean bFlag;
							for (int i = 0; i < displaySltData_Final.size(); i++) {
								bFlag = selectCheckStatus_Final.get(i);
								if (bFlag != null && bFlag) {
									singleList.add(displaySltData_Final.get(i));
								}
							}

							if (isSendSms_Final) {
								sendGroupSms(singleList);
							}else{
								sendGroupEmail(singleList);
							}
							displayDialog.dismiss();
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							displayDialog.dismiss();
						}
					});

					displayDialog.setContentView(selectionLayout);
					// Stretches the dialog window to fill the screen, anchored at the top left.
					WindowManager.LayoutParams lp = displayDialog.getWindow().getAttributes();
					lp.width = WindowManager.LayoutParams.FILL_PARENT;
					lp.height = WindowManager.LayoutParams.FILL_PARENT;
					lp.gravity = Gravity.LEFT | Gravity.TOP;
					displayDialog.getWindow().setAttributes(lp);
					displayDialog.show();
					return;
				}
			}
		}
		// Reached only when the source list is null or empty, since both send paths above return.
		if(isSendSms){
			showResult(GROUP_NOSMS);
		}else{
			showResult(GROUP_NOEMAIL);
		}
	}

	/**
	 * 拖动组员
	 */
	private void DragGroupMember(GroupInfo destGroup) {
		// Ignores a drop on the current group or on the groups with ids -1 and -2. From group -1
		// the members are added with no source group, from -2 they are added, and between other
		// groups they are moved.
		if (destGroup != null && destGroup.nGroupId != mCurGroup.nGroupId) {
			int nType;

			if(destGroup.nGroupId == -1 || destGroup.nGroupId ==-2)
				return;
			
			if(mCurGroup.nGroupId == -1){
				nType = FUN_MEMBER_ADD;
				operateGroupMember(nType, null, destGroup);
			}else if(mCurGroup.nGroupId == -2){
				nType = FUN_MEMBER_ADD;
				operateGroupMember(nType, mCurGroup, destGroup);
			}else{
				nType = FUN_MEMBER_MOVE;
				operateGroupMember(nType, mCurGroup, destGroup);
			}
		}

	}

	/**
	 * Acts only on selected members, so nothing happens outside edit mode or with an empty
	 * selection.
	 */
	private void operateGroupMember(int nType, GroupInfo groupFrom,
			GroupInfo groupTo) {
		ArrayList<ContactInfo> seledList = getSeledContactList();
		
		if (seledList != null && seledList.size() > 0) {
			int selCnts = seledList.size();
			
			int[] contactsId = new int[selCnts];

			for (int i = 0; i < selCnts; i++) {
				contactsId[i] = seledList.get(i).m_Contactid;
			}
			// Members get the target group's ringtone when it has one; a delete has no target
			// group, so its ringtone is cleared.
			String ringTone = null;
			
			if(groupTo != null && groupTo.strGroupName != null)
			{
				ringTone = mContactLogic.getGroupRing(mContainerActivity, groupTo.strGroupName);
			}
			
			if(ringTone != null)
			{
				mContactLogic.setGroupRingTong(contactsId, ringTone);
			}else{
				if(nType == FUN_MEMBER_DEL) {
					mContactLogic.setGroupRingTong(contactsId, null);
				}
			}
			
			switch (nType) {
			case FUN_MEMBER_ADD:

				mContactLogic.addContactToGroup(groupTo, seledList);
				break;
			case FUN_MEMBER_DEL:

				mContactLogic.delContactFromGroup(seledList, mCurGroup.nGroupId);
				break;
			case FUN_MEMBER_MOVE:

				mContactLogic.movContactFromAToB(groupFrom, groupTo, seledList);
				break;
			case FUN_FAV_ADD:
					addFavMember(seledList);
				break;
			// Opens the group chooser and returns before the refresh below, because that dialog
			// refreshes on confirm.
			case FUN_GROUP_MENU_ADD:
				addToGroup();
				return;
			default:
				return;
			}

			// After add, delete, move or favourite, the group list and members are reloaded and
			// the search box cleared.
			updateGroupData();

			clearKeyString();  //清空搜索框
		}

	}

	private int getSelCount() {
		return mContactAdapter.getSelection().size();
	}

	/**
	 * The adapter selection holds contact ids, not positions; matches are returned in mContactList
	 * order, and the list is empty outside edit mode.
	 */
	private ArrayList<ContactInfo> getSeledContactList() {
		ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
		if (mEditFlag) {
			ContactInfo contactInfo;
			Set<Integer> selection = mContactAdapter.getSelection();

			if (selection != null && selection.size() != 0) {
				if (mContactList != null) {
					int nCnt = mContactList.size();
					for (int i = 0; i < nCnt; i++) {
						contactInfo = mContactList.get(i);
						if (selection.contains(contactInfo.m_Contactid)) {
							contactList.add(contactInfo);
						}
					}
				}
			}
		}
		return contactList;
	}

	/**
	 * Does nothing until setAdapter and onResumeSyn have built the adapters. It resets selection,
	 * the dock and the select-all toggle, and for groups other than id -1 it finds the current
	 * group again and reloads its members.
	 */
	private void updateGroupData() {
		if (mGroupListAdapter != null && mCurGroup != null) {
			mGroupList = mContactLogic.getGroupList(mContainerActivity, true);
			mGroupListAdapter.changeData(mGroupList);

			mContactAdapter.clearSeletion();
			enableDockBar(false);

			if (mBtnGroup[BTN_SELALL].getVisibility() == View.GONE) {
				mBtnGroup[BTN_NOSELALL].setVisibility(View.GONE);
				mBtnGroup[BTN_SELALL].setVisibility(View.VISIBLE);
			}

			if (mCurGroup.nGroupId != -1) {
				setCurGroup();
				mContactList = mContactLogic.getGroupMember(mCurGroup);
				// Reapplies the current search text, so a filtered view stays filtered after the
				// reload.
				searchContact(mSearchEditText.getText().toString());
			}

			setListHeadTitle(mCurGroup);
			showGroupBar(mCurGroup);
			updateGroupNum();
			mContactAdapter.notifyDataSetChanged();
			updateSelBtnStatus();
		}
	}

	/**
	 * Looks up the current group by id in the fresh list. Example: ids [5, 7, 9] with current id 7
	 * gives position 1; if the id is gone, position 0 becomes current.
	 */
	private void setCurGroup() {
		boolean bFlag = false;
		int pos = 0;
		for (GroupInfo info : mGroupList) {
			if (info.nGroupId == mCurGroup.nGroupId) {
				bFlag = true;
				break;
			}
			pos++;
		}

		if (mCurGroupPosition > mGroupList.size() - 1) {
			mCurGroupPosition = mGroupList.size() - 1;
		}

		if (!bFlag) {
			mCurGroupPosition = 0;
			mCurGroup = mGroupList.get(mCurGroupPosition);
			mGroupListAdapter.setGroupPosition(mCurGroupPosition);
		} else {
			mCurGroupPosition = pos;
			mGroupListAdapter.setGroupPosition(mCurGroupPosition);
			mCurGroup = mGroupList.get(mCurGroupPosition);
		}

	}
	
	private String getGroupRing(String aGroupName){
		return mContactLogic.getGroupRing(mContainerActivity,aGroupName);
	}
	
	private void setGroupRing(String aGroupName,String aRingName){
		 mContactLogic.setGroupRing(mContainerActivity, aGroupName, aRingName);
	 }
		
	/**
	 * Offers every group except the last entry of mGroupList; e.g. four groups list the first
	 * three, and with one group no dialog opens.
	 */
	private void addToGroup() {
		int nCnt = mGroupList.size() - 1;
		if (nCnt > 0) {

			String[] groupNameArray = new String[nCnt];
			final boolean[] groupSelected = new boolean[nCnt];
			
			for (int i = 0; i < nCnt; i++) {
				groupNameArray[i] = mGroupList.get(i).strGroupName;
				groupSelected[i] = false;
			}

			Dialog dlg = new AlertDialog.Builder(mContainerActivity)
					.setTitle(R.string.group_select)
					.setMultiChoiceItems(groupNameArray, groupSelected,
							new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton, boolean isChecked) {
									// The dialog writes checks into the same array, which the
									// confirm handler reads.
									groupSelected[whichButton] = isChecked;
								}

							}).setPositiveButton(R.string.dialog_confirme,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Each checked group receives all selected members; the
									// ringtone of the checked group with the highest index is then
									// applied to them.
									boolean bgroupSelected = false;
									ArrayList<ContactInfo> selectcontactList = getSeledContactList();
									GroupInfo lastGroup = null;
									int i;
									for(i=0;i<nCnt;i++){
										if(groupSelected[i]){
											mContactLogic.addContactToGroup(mGroupList.get(i), selectcontactList);
											bgroupSelected = true;
											lastGroup = mGroupList.get(i);
										}
									}
									
									if(bgroupSelected && selectcontactList != null)
									{
										int selCnts = selectcontactList.size();
										int[] contactsId = new int[selCnts];
										for(i=0;i<selCnts;i++)
										{
											contactsId[i] = selectcontactList.get(i).m_Contactid;
										}
										
										if(lastGroup != null && lastGroup.strGroupName != null)
										{
											String ringTone = mContactLogic.getGroupRing(mContainerActivity, lastGroup.strGroupName);
											if(ringTone != null){
												mContactLogic.setGroupRingTong(contactsId, ringTone);
											}
										}
										
										showResult(BTN_ADDTOGROUP);
										
										// The refresh runs only when at least one group was
										// checked.
										updateGroupData();
									}
								}

							}).setNegativeButton(R.string.dialog_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();

			dlg.show();
		}
	}

	/**
	 * With no contacts outside the group a toast is shown; otherwise the picker is filtered by
	 * group id, and its result arrives in onActivityResultSyn with result code 1.
	 */
	private void addMember() {
		int cnt = mContactLogic.getNotInGroupList(mCurGroup).size();
		
		if (cnt < 1) {
			mToast	.setText(R.string.contact_selected_no_contact);
			mToast.show();
		} else {
			mSelGroupId = mCurGroup.nGroupId;
			Intent intent = new Intent(mContainerActivity, ContactSelectionActivity.class);
			intent.putExtra("NAME_FILTER", 1);
			intent.putExtra("NAME_FILTER_DATA",
					mSelGroupId);
			mContainerActivity.startActivityForResult(intent, 0);
		}
	}

	/**
	 * Account rows are every Google-type account followed by one local entry, so the local entry's
	 * index equals the number of Google accounts.
	 */
	private void addGroup() {
		
		mNewGroupRing = null;
		
		AccountManager accountManager = AccountManager.get(mContainerActivity);
		Account[] accounts = accountManager.getAccountsByType("com.google");

		int nCnt = accounts.length;
		ArrayList<AccountInfo> accountList = new ArrayList<AccountInfo>();

		AccountInfo temp;
		for (int i = 0; i < nCnt; i++) {
			temp = new AccountInfo();
			temp.accountType = "Google";
			temp.accountName = accounts[i].name;
			accountList.add(temp);
		}

		temp = new AccountInfo();
		temp.accountName = null;
		temp.accountType = mContainerActivity.getString(R.string.account_tel);
		accountList.add(temp);

		// A negative position defaults the selection to the local entry; a retry keeps the earlier
		// choice because only the add-group button resets it.
		if (mAccountPos < 0)
			mAccountPos = nCnt;

		final EditText nameEdit;
		final ArrayList<AccountInfo> accountList_fin = accountList;
		ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.account_sel, null);

		mNewGroupview = view;
		nameEdit = (EditText) view.findViewById(R.id.groupname);
		
		ListView listview = (ListView) view.findViewById(R.id.accountlist);

		final AccountListAdapter SelectAdapter = new AccountListAdapter(
				mContainerActivity, 0, accountList);

		SelectAdapter.setGroupPosition(mAccountPos);
		listview.setAdapter(SelectAdapter);
		
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAccountPos = position;
				SelectAdapter.setGroupPosition(position);
			}
		});

		// The ring row title is ContactDataKind's label for type 9, and its value starts as the
		// no-ringtone text.
		String ringTitle =  mContainerActivity.getString(ContactDataKind.getTypeLabelResource(9));
		String defRingStr = mContainerActivity.getString(R.string.ring_none);
		
		TextView v = (TextView) view.findViewById(R.id.nametext);
		v.setText(ringTitle);
		
		v = (TextView) view.findViewById(R.id.numbertext);
		v.setText(defRingStr);
		
		// Tapping the ring row reaches onClick, which opens the system ringtone picker.
		View ringView = view.findViewById(R.id.contact_detail_downlist);
		ringView.setOnClickListener(this);


		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContainerActivity);
		builder.setView(view);
		builder.setTitle(R.string.group_add);

		builder.setPositiveButton(R.string.dialog_confirme,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String name = nameEdit.getText().toString();
						name = name.trim();

						// An empty or all-space name shows a toast and reopens the dialog by
						// calling addGroup again, which also resets the ringtone choice.
						if (name.length() == 0) {
							Toast.makeText(
									mContainerActivity,
									R.string.group_tips_null,
									Toast.LENGTH_LONG).show();
							addGroup();
						} else if (mContactLogic.addGroup(name,accountList_fin.get(mAccountPos).accountName) == -1) {
							Toast.makeText(mContainerActivity,
									R.string.group_tips_repeat,
									Toast.LENGTH_LONG).show();
							addGroup();

						} else {
							mGroupList = mContactLogic.getGroupList(mContainerActivity, true);

							// The code takes the new group to sit second to last in the reloaded
							// list and makes it current.
							mCurGroupPosition = mGroupList.size() - 2;
							
							mGroupListAdapter.setGroupPosition(mCurGroupPosition);
							mGroupListAdapter.changeData(mGroupList);
							mCurGroup = mGroupListAdapter.getItem(mCurGroupPosition);
							
							// Stores the chosen ringtone, which may be null, under the new group's
							// name.
							setGroupRing(name,mNewGroupRing);

							if (mCurGroup != null) {
								setListHeadTitle(mCurGroup);
								mContactList = mContactLogic.getGroupMember(mCurGroup);
								mContactAdapter.changeData(mContactList, false);
								mContactAdapter.notifyDataSetChanged();
								updateGroupNum();
								mGroupListView.setSelection(mCurGroupPosition);
							}
						}
					}
				}).setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();
	}

	/**
	 * Collects the contact ids of the given members and adds them as favourites in one batch call.
	 */
	private void addFavMember(ArrayList<ContactInfo> mMemberList) {
		ArrayList<Integer> contactList = new ArrayList<Integer>();
		int nCnt = mMemberList.size();
		for(int i=0;i<nCnt;i++){
			contactList.add(mMemberList.get(i).m_Contactid);
		}
		mContactLogic.batAddFavMember(contactList, false);
	}

	/**
	 * Groups with nType 1 show the account name after a dash, e.g. "Friends-name".
	 */
	private void setListHeadTitle(GroupInfo info) {
		String str = info.strGroupName;
		
		if(info.nType ==1)
		{
			str = str+"-"+info.strAccountName;
		}
		
		mTextTitle.setText(str);
	}
	
	private void initGroupList() {
		mGroupList = GoContactApp.getInstances().GetContactLogic().getGroupList(mContainerActivity, true);
	}
	
	/**
	 * An out-of-range saved position is reset to 0 before the adapter highlights it.
	 */
	private void setAdapter() {
		mGroupListAdapter = new GrouplistAdapter(mContainerActivity, 0, mGroupList);
		if (mCurGroupPosition >= mGroupList.size() || mCurGroupPosition < 0)
			mCurGroupPosition = 0;
		mGroupListAdapter.setGroupPosition(mCurGroupPosition);
		mGroupListView = (ListView) mContainerView.findViewById(R.id.grouplist);
		mGroupListView.setAdapter(mGroupListAdapter);
		mGroupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
		int position, long id) {
				// Clearing the search first makes the watcher restore the unfiltered list before
				// the group changes; members reload only when the clicked group's id differs from
				// the current one.
				if (mGroupList != null) {
					clearKeyString();

					mCurGroupPosition = position;
					mGroupListAdapter.setGroupPosition(mCurGroupPosition);
					
					GroupInfo info = mGroupList.get(position);
					
					if (info!= null && info.nGroupId != mCurGroup.nGroupId) {
						mCurGroup = mGroupList.get(position);
						showMember(mCurGroup);
					}
					mGroupListAdapter.notifyDataSetChanged();
				}
			}
		});
		mGroupListView.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				JbLog.v(">>>>>>>>>>222mGroupListView",
						">>>>>>>>>>onItemSelected");

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				JbLog.v(">>>>>>>>>>222mGroupListView",
						">>>>>>>>>>onNothingSelected");
			}
		});
		// Hides the soft keyboard on touch-down and returns false so the list still scrolls and
		// clicks.
		mGroupListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AndroidDevice
							.hideInputMethod(mContainerActivity);
				}
				return false;
			}
		});
		mGroupListView.setSelection(mCurGroupPosition);
	}
	
	/**
	 * Clears the selection before swapping data, because selections are contact ids from the
	 * previous group.
	 */
	private void showMember(final GroupInfo info) {
		if (info != null) {
			setListHeadTitle(info);
			showGroupBar(info);

			mContactAdapter.clearSeletion();
			mContactList = mContactLogic.getGroupMember(info);
			mContactAdapter.changeData(mContactList, false);
			mContactAdapter.notifyDataSetChanged();
			resetSelBtn();
			updateSelBtnStatus();
		}
	}

	/**
	 * Entering edit mode shows the menu bar with the dock disabled until something is selected;
	 * leaving it drops the selection and hides the bar.
	 */
	private void showMainMenu() {
		if (mEditFlag) {
			mMenuBar.setVisibility(View.VISIBLE);
			showGroupBar(mCurGroup);
			enableDockBar(false);
		} else {
			if (mContactAdapter != null) {
				mContactAdapter.clearSeletion();
			}
			mMenuBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Enables select-all from the unfiltered member list, not the filtered view.
	 */
	private void updateSelBtnStatus() {
		if (mContactList != null && mContactList.size() > 0) {
			mBtnGroup[BTN_SELALL].setEnabled(true);
		} else {
			mBtnGroup[BTN_SELALL].setEnabled(false);
		}
	}

	private void resetSelBtn() {
		if (mBtnGroup[BTN_NOSELALL].getVisibility() == View.VISIBLE) {
			mBtnGroup[BTN_NOSELALL].setVisibility(View.GONE);
			mBtnGroup[BTN_SELALL].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Copy is enabled only with more than two groups and a current group id of 0 or more; delete
	 * only for ids of 0 or more. Disabling turns all three off.
	 */
	private void enableDockBar(boolean bEnable) {
		if (mCurDockStatus != bEnable || mSkinChange) {
			mCurDockStatus = bEnable;

			if (bEnable) {
				if (mGroupList.size() > 2 && mCurGroup.nGroupId >= 0) {
					mBtnGroup[BTN_COPYMEMBER].setEnabled(true);
				}
				mBtnGroup[BTN_ADDTOGROUP].setEnabled(true);
				if (mCurGroup.nGroupId >= 0) {
					mBtnGroup[BTN_DELMEMBER].setEnabled(true);
				}
			} else {
				mBtnGroup[BTN_COPYMEMBER].setEnabled(false);
				mBtnGroup[BTN_ADDTOGROUP].setEnabled(false);
				mBtnGroup[BTN_DELMEMBER].setEnabled(false);
			}
		} else {
			mSkinChange = false;
		}
	}

	/**
	 * Only in edit mode: groups -1 and -2 show add-to-group in place of add-member and disable
	 * copy and delete; other groups show add-member.
	 */
	private void showGroupBar(final GroupInfo info) {
		if (mEditFlag && info != null) {
			enableDockBar(false);
			if (info.nGroupId == -1 || info.nGroupId == -2) {
				mBtnGroup[BTN_ADDTOGROUP].setVisibility(View.VISIBLE);
				mBtnGroup[BTN_ADDMEMBER].setVisibility(View.GONE);
				mBtnGroup[BTN_COPYMEMBER].setEnabled(false);
				mBtnGroup[BTN_DELMEMBER].setEnabled(false);
			} else {
					mBtnGroup[BTN_ADDTOGROUP].setVisibility(View.GONE);
					mBtnGroup[BTN_ADDMEMBER].setVisibility(View.VISIBLE);
			}
			updateSelBtnStatus();
		}
	}

	/**
	 * Codes with no case here, such as BTN_SELALL, show nothing.
	 */
	private void showResult(int nType) {
		String tips = null;
		switch (nType) {
		case BTN_ADDMEMBER:
			tips = mContainerActivity.getString(R.string.group_addmember) + " " + mContainerActivity.getString(R.string.group_finish);
			break;
		case BTN_DELMEMBER:
			tips = mContainerActivity.getString(R.string.group_delmember) + " " + mContainerActivity.getString(R.string.group_finish);
			break;
		case BTN_ADDTOGROUP:
			tips = mContainerActivity.getString(R.string.group_addtogroup)+" "+ mContainerActivity.getString(R.string.group_finish);
			break;
		case GROUP_NOEMAIL:
			tips = mContainerActivity.getString(R.string.group_noemail);
			break;
		case GROUP_NOSELECT:
			tips = mContainerActivity.getString(R.string.group_nosel);
			break;
		case GROUP_NOSMS:
			tips = mContainerActivity.getString(R.string.group_nosms);
			break;			
		case BTN_COPYMEMBER:
			tips = mContainerActivity.getString(R.string.group_tips_copy);
			break;
		default:
			return;
		}
		Toast.makeText(mContainerActivity, tips, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		AdapterContextMenuInfo info;
		try {

			// Menu info that is not adapter info is logged and no menu is built.
			info = (AdapterContextMenuInfo) menuInfo;

		}

		catch (ClassCastException e) {

			JbLog.e("group", "bad menuInfo", e);
			return;

		}

		if (v instanceof ListView) { // Contact List
			if (info.id < 0) {
				return;
			}

			// info.id is used as the adapter index of the pressed contact row.
			ContactInfo contactinfo = (ContactInfo) mContactAdapter.getItem((int) info.id);
			if (contactinfo == null) {
				return;
			}

			if (contactinfo != null) {
				if(contactinfo.m_Name != null)
				{
					menu.setHeaderTitle(contactinfo.m_Name.m_Value);
				}else
				{
					menu.setHeaderTitle(mContainerActivity.getString(R.string.contact_displayname_default));
				}
			}

			String strTelNum;

			// In edit mode no items are inflated, so the menu has only the contact name as its
			// title.
			if (!mEditFlag) {

				strTelNum = null;
				
				mContainerActivity.getMenuInflater().inflate(R.layout.group_context_menu, menu);

				MenuItem delMenu = menu.findItem(R.id.contextmenu_item_del);

				if (delMenu != null) {

					// Delete from group is offered only for groups with an id above 0.
					if (mCurGroup.nGroupId > 0) {

						delMenu.setVisible(true);

					} else {

						delMenu.setVisible(false);

					}

					MenuItem emailMenu = menu.findItem(R.id.contextmenu_item_email);
					MenuItem smsMenu = menu.findItem(R.id.contextmenu_item_sms);
					MenuItem editforecallMenu = menu.findItem(R.id.contextmenu_item_editbeforecall);
					MenuItem callMenu = menu.findItem(R.id.contextmenu_item_call);
					MenuItem ipdialMenu = menu.findItem(R.id.contextmenu_item_ipdial);

					// The number is taken from m_Number, else from the first phone; without one,
					// call, SMS and edit-before-call are hidden.
					if (contactinfo.m_Number != null) {
						strTelNum = contactinfo.m_Number.m_Value;
					} else if (contactinfo.m_PhoneList != null && contactinfo.m_PhoneList.size() > 0) {
						strTelNum = contactinfo.m_PhoneList.get(0).m_Value;
					}
					if (strTelNum == null) {
						callMenu.setVisible(false);
						smsMenu.setVisible(false);
						editforecallMenu.setVisible(false);
					} else {
						callMenu.setVisible(true);
						smsMenu.setVisible(true);
						editforecallMenu.setVisible(true);
					}

					// IP dial needs a number and CallAndSmsUtil.needIPMenu's approval.
					if (strTelNum != null 
							&& CallAndSmsUtil.needIPMenu(mContainerActivity, strTelNum)) {
			        	ipdialMenu.setVisible(true);
			        } else {
			        	ipdialMenu.setVisible(false);
			        }
					
					if (contactinfo.m_MailList == null || contactinfo.m_MailList.size() < 1) {

						emailMenu.setVisible(false);

					} else {

						emailMenu.setVisible(true);

					}

				}
			}
		}
	}

	/**
	 * Applies an edit mode that is already on, e.g. after restore: sets the done icon and menu bar
	 * without flipping mEditFlag.
	 */
	public void setEditState() {
		Drawable pic = ThemeSkin.getInstance(
				mContainerActivity.getApplicationContext()).getDrawable(
				"ImageView", "groupeditok", 11);
		if (pic != null) {
			mBtnEdit.setImageDrawable(pic);
		}
		
		showMainMenu();
		
		if(mContactAdapter!=null){
			mContactAdapter.setEditFlag(mEditFlag);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks are ignored until the first onResumeSyn has built the member adapter.
		if (mContactAdapter == null)
			return;
		
		switch(v.getId()) {
		case R.id.sw_dialer:
			mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_DIAL);
			break;
		case R.id.sw_contacts:
			mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_CONTACT);
			break;
		case R.id.sw_stared:
			mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_FAV);
			break;
		default:
			if (v == mBtnEdit) {
				// Flips edit mode; the bottom tab bar is hidden while editing and the edit button
				// icon switches.
				mEditFlag = !mEditFlag;
				showBottomBar(!mEditFlag);
				if (mEditFlag) {
					Drawable pic = ThemeSkin.getInstance(
							mContainerActivity.getApplicationContext()).getDrawable(
							"ImageView", "groupeditok",
							11);
					if (pic != null) {
						mBtnEdit.setImageDrawable(pic);
					}
				} else {
					Drawable pic = ThemeSkin.getInstance(
							mContainerActivity.getApplicationContext()).getDrawable(
							"ImageView", "groupedit",
							11);
					if (pic != null) {
						mBtnEdit.setImageDrawable(pic);
					}
				}

				showMainMenu();
				
				if(mContactAdapter!=null){
					mContactAdapter.setEditFlag(mEditFlag);
				}
			} else if (v == mBtnAddGroup) {
				// The add-group button resets the account choice so the dialog opens on the local
				// entry.
				mAccountPos = -1;
				addGroup();
			} else if (v.getId() == R.id.contact_detail_downlist) {
				// Preselects the ringtone picked earlier in this dialog, if any; the result
				// returns under REQUEST_CODE_SEL_RING.
				Intent intent = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				if (mNewGroupRing != null) {
					Uri uri = Uri.parse(mNewGroupRing);
					intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);
				}
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
				intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, mContainerActivity.getString(R.string.ring_setting_title));
				mContainerActivity.startActivityForResult(intent, REQUEST_CODE_SEL_RING);
			}else {
				
				// Every other view with this listener is one of the mBtnGroup buttons.
				Button btnView = (Button)v;
				
				int idx = getBtnIdx(btnView);
				
				switch (idx) {
				case BTN_ADDMEMBER:
					addMember();
					break;
				case BTN_DELMEMBER: {
					// The delete toast is shown after the call whether or not anything was
					// selected.
					operateGroupMember(FUN_MEMBER_DEL, mCurGroup, null);
					showResult(idx);
				}
					break;

				case BTN_ADDTOGROUP: {
					operateGroupMember(FUN_GROUP_MENU_ADD, null, null);
					break;
				}
				case BTN_SELALL:
					selAll(true);
					break;
				case BTN_COPYMEMBER:
					copyMember();
					break;
				case BTN_NOSELALL:
					selAll(false);
					break;
				default:
					break;
				}
			}
			break;
		}
		
	}

	private void copyMember() {
		copyToMember();
	}

	/**
	 * Candidates are the first size - 1 entries without the current group; groupIdArray maps
	 * dialog rows back to list indexes. Example: five groups, current at index 1, gives nCnt 4 and
	 * rows for indexes 0, 2 and 3.
	 */
	private void copyToMember() {
		int nCnt = mGroupList.size() - 1;
		if (nCnt > 1) {
			String[] groupNameArray = new String[nCnt - 1];
			final boolean[] groupSelected = new boolean[nCnt - 1];

			final int[] groupIdArray = new int[nCnt - 1];
			int j = 0;

			for (int i = 0; i < nCnt; i++) {
				GroupInfo info = mGroupList.get(i);
				if (info.nGroupId == mCurGroup.nGroupId) {
					continue;
				}
				
				groupIdArray[j] = i;
				groupNameArray[j] = info.strGroupName;
				groupSelected[j] = false;
				j++;
			}

			Dialog dlg = new AlertDialog.Builder(mContainerActivity)
			.setTitle(R.string.group_select)
			.setMultiChoiceItems(groupNameArray, groupSelected,
					new DialogInterface.OnMultiChoiceClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton, boolean isChecked) {
							groupSelected[whichButton] = isChecked;
						}

					}).setPositiveButton(R.string.dialog_confirme,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							boolean bGroupSelected = false;
							GroupInfo lastGroup = null;
							ArrayList<ContactInfo> selectcontactList = getSeledContactList();
							
							int i;
							for(i=0;i<nCnt-1;i++){
								if(groupSelected[i]){
									GroupInfo info = mGroupList.get(groupIdArray[i]);
									mContactLogic.addContactToGroup(info, selectcontactList);
									bGroupSelected = true;
									lastGroup = info;
								}
							}

							if(bGroupSelected)
							{
								int selCnts = selectcontactList.size();
								int[] contactsId = new int[selCnts];
								for(i=0;i<selCnts;i++)
								{
									contactsId[i] = selectcontactList.get(i).m_Contactid;
								}

								// The ringtone of the last checked group is applied to the copied
								// members, or cleared when that group has none.
								if(lastGroup != null && lastGroup.strGroupName != null)
								{
									String ringTone = mContactLogic.getGroupRing(mContainerActivity, lastGroup.strGroupName);
									if(ringTone != null){
										mContactLogic.setGroupRingTong(contactsId, ringTone);
									}
									else{
										mContactLogic.setGroupRingTong(contactsId, null);
									}
								}

								showResult(BTN_COPYMEMBER);

								updateGroupData();
							}
						}

					}).setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}

					}).create();

			dlg.show();
		} else {
			// With too few groups to copy into, a no-selection toast is shown.
			showResult(GROUP_NOSELECT);
		}
	}

	/**
	 * Select-all and clear swap which of the two buttons is visible, and the dock follows the new
	 * selection state.
	 */
	private void selAll(boolean selFlag) {
		if (selFlag) {
			mContactAdapter.selectAll();
			mBtnGroup[BTN_SELALL].setVisibility(View.GONE);
			mBtnGroup[BTN_NOSELALL].setVisibility(View.VISIBLE);
		} else {
			mContactAdapter.clearSeletion();
			mBtnGroup[BTN_SELALL].setVisibility(View.VISIBLE);
			mBtnGroup[BTN_NOSELALL].setVisibility(View.GONE);
		}

		enableDockBar(selFlag);
	}
	
	/**
	 * Shows the number of entries in mGroupList in brackets, e.g. "(5)".
	 */
	private void updateGroupNum() {
		String strGroupCount = String.format("(%d)", mGroupList.size());
		mGroupCountView.setText(strGroupCount);

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		JbLog.i(TAG, "onItemClick1");
		if (parent == mContactListView) { // Contact List

			// The contact list's header view takes position 0, so the position is shifted to the
			// adapter index.
			position--;

			if (!mEditFlag) { // 正常模式，直接打开联系人

				ContactInfo contactinfo = (ContactInfo) mContactAdapter.getItem(position);

				if (contactinfo != null) {

					ContactLogic.callSysViewContactDetail(mContainerActivity,
							(int) contactinfo.m_Contactid, 0);

				}

			} else { // 编辑模式

				CheckBox checkboxView;
				boolean bFlag;

				// Flips the row checkbox and the adapter selection; the dock stays enabled while
				// this row or any other member remains selected.
				checkboxView = (CheckBox) view.findViewById(R.id.ContactSelect);
				bFlag = checkboxView.isChecked();
				if (bFlag) {
					bFlag = false;
				} else {
					bFlag = true;
				}
				mContactAdapter.onItemClick(position);
				checkboxView.setChecked(bFlag);
				if(bFlag)
					enableDockBar(true);
				else if(getSelCount()>0)
					enableDockBar(true);
				else enableDockBar(false);
			}
		}
	}

	/**
	 * Removes any overlay still attached before adding a new one. The offsets put the overlay left
	 * of the touch point, further left in landscape.
	 */
	private void startDragging(int x, int y) {

		stopDragging();
		mDragLayout.setVisibility(View.VISIBLE);
		mWindowParams = new WindowManager.LayoutParams();
		mWindowParams.gravity = Gravity.TOP;

		if (AndroidDevice.isLandScapeMode(mContainerActivity)) {
			mWindowParams.x = x - mDragLayout.getWidth() - 180;
			mWindowParams.y = y - 30;
		} else {
			mWindowParams.x = x - mDragLayout.getWidth() - 20;
			mWindowParams.y = y + 20;
		}

		mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touchable, so touches keep reaching the contact list that drives
		// the drag.
		mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		mWindowParams.format = PixelFormat.TRANSLUCENT;
		mWindowParams.windowAnimations = 0;

		mWindowManager = (WindowManager) mContainerActivity
				.getSystemService("window");
		mWindowManager.addView(mDragLayout, mWindowParams);
	}

	/**
	 * Visibility doubles as the attached flag: VISIBLE means the overlay was added to the window
	 * manager, and callers set it to GONE after removal.
	 */
	private void stopDragging() {
		if (mDragLayout.getVisibility() != View.GONE) {
			WindowManager wm = (WindowManager) mContainerActivity
					.getSystemService("window");
			wm.removeView(mDragLayout);
		}
	}

	/**
	 * Moves the overlay with the same orientation offsets as startDragging.
	 */
	private void dragView(int x, int y) {
		float alpha = 1.0F;
		mWindowParams.alpha = alpha;
		if (AndroidDevice.isLandScapeMode(mContainerActivity)) {
			mWindowParams.x = x - mDragLayout.getWidth() - 180;
			mWindowParams.y = y - 30;
		} else {
			mWindowParams.x = x - mDragLayout.getWidth() - 20;
			mWindowParams.y = y + 20;
		}
		mWindowManager.updateViewLayout(mDragLayout, mWindowParams);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mContactLogic.onScrollStateChanged(view, scrollState);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Takes the first id in the set's array order, which with one selection is that contact;
	 * returns null when the id is not in mContactList.
	 */
	private ContactInfo getFirstSelContact() {
		Set<Integer> selection;
		selection = mContactAdapter.getSelection();

		if (selection != null && selection.size() >= 1){
			
			int contact_id = (Integer) selection.toArray()[0];
			
			int nCnt = mContactList.size();
			for(int i=0;i<nCnt;i++){
				if(contact_id == mContactList.get(i).m_Contactid)
					return mContactList.get(i);
			}
		}

		return null;
	}
	
	@Override
	public void onFlingEvent(View view, int eventCode, MotionEvent eventDown) {

	}

	/**
	 * Data-change callback; rebuilds groups and members through updateGroupData.
	 */
	@Override
	public void dataUpdated() {
		JbLog.v("TestSpeed", "GroupActivity dataUpdated");
		updateGroupData();
	}

	private void iniSearchEditText() {
		//  获取搜索框控件，并为控件设置监听器
		mLayout_SearchBox = (FrameLayout) mContainerView.findViewById(R.id.layout_search);
		mSearchClear = (ImageView) mLayout_SearchBox
				.findViewById(R.id.search_box_clear);
		mSearchEditText = (EditText) mLayout_SearchBox
				.findViewById(R.id.search_box);
		// Touching the clear icon empties the text, and the text watcher then restores the
		// unfiltered list; the listener consumes every touch on the icon.
		mSearchClear.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchEditText.setText("");
				return true;
			}
		});
		
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Filters on every edit and changes the clear icon only when the text switches
				// between empty and non-empty.
				searchContact(s.toString());
				if (s.length() < 1) {
					if (mSearchClear.getVisibility() == View.VISIBLE) {
						mSearchClear.setVisibility(View.GONE);
						mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_search_left, 0, 0, 0);
					}
				} else {
					if (mSearchClear.getVisibility() == View.GONE) {
						mSearchClear.setVisibility(View.VISIBLE);
						mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
								R.drawable.ic_search_left, 0,
								R.drawable.ic_search_clear, 0);
					}
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
	}
	
	/**
	 * An empty or null key shows the full member list; otherwise AdvanceSearch's result is shown
	 * with the flag set to true. Does nothing before the adapter exists.
	 */
	private void searchContact(String key) {
		if(mContactAdapter!=null){
			JbLog.i(TAG, "searchContact, key="+key);
		
			if(key==null||key.length()==0) {
				mContactAdapter.changeData(mContactList, false);
			} else {
				ArrayList<ContactInfo> list = mContactLogic.AdvanceSearch(mContactList, key);
				mContactAdapter.changeData(list, true);
			}
			mContactAdapter.notifyDataSetChanged();
		}
	}
	
	private void clearKeyString(){
		// Setting empty text triggers the watcher, which restores the unfiltered member list.
		if(mSearchEditText != null && mSearchEditText.getText().length() > 0){
			mSearchEditText.setText("");
		}
	}
	
	public void notifyListView(){
		if(mGroupListAdapter !=  null){
			mGroupListAdapter.notifyDataSetChanged();
		}
		if(mContactAdapter != null){
			mContactAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Showing the bar also depends on the switch mode setting: mode 0 keeps it hidden. The host's
	 * animation is enabled or disabled with it.
	 */
	private void showBottomBar(boolean isVisble) {
		if (isVisble) {
			enableAnimation(true);
			if(ContactSettings.getInstances(mContainerActivity).getSwitchMode() != 0) {
				mBottomBar.setVisibility(View.VISIBLE);
			}
		} else {
			enableAnimation(false);
			mBottomBar.setVisibility(View.GONE);
		}
	}
	
	private void enableAnimation(boolean enabled) {
		MainEntry.setAnimationEnabled(enabled);
	}


	@Override
	protected View getView() {
		return mContainerView;
	}

	/**
	 * Finds controls, wires the search box and buttons, prepares the toast and drag overlay, and
	 * gets the skin last; onStartSyn relies on mSkin being set.
	 */
	@Override
	protected void onCreateSyn() {
		initControl();
		JbLog.v("TestSpeed", "GroupActivity onCreate step 2");

		iniSearchEditText();
		mBtnEdit = (ImageButton) mContainerView.findViewById(R.id.ib_edit_add);
		mBtnEdit.setOnClickListener(this);

		mMenuBar = (ViewGroup) mContainerView.findViewById(R.id.group_menubar);

		mBtnAddGroup = (ImageButton) mContainerView.findViewById(R.id.addgroup);

		mBtnAddGroup.setOnClickListener(this);

		mContactLogic = GoContactApp.getInstances().GetContactLogic();

		mGroupCountView = (TextView) mContainerView.findViewById(R.id.groupcount);

		mInflater = (LayoutInflater) mContainerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One reusable toast whose text addMember replaces before showing.
		mToast = Toast.makeText(mContainerActivity, "", Toast.LENGTH_SHORT);

		// The drag overlay starts hidden, which stopDragging reads as not attached.
		mDragLayout = (RelativeLayout) mInflater.inflate(R.layout.dragcontact, null);
		mDragLayout.setVisibility(View.GONE);
		mDragPhoto = (ImageView) mDragLayout.findViewById(R.id.dragphoto);
		mDragTextView = (TextView) mDragLayout.findViewById(R.id.contactcount);

		// Registers this instance in a static field that onDestroySyn clears.
		GoContactApp.sGroupActivity = this;

		GoContactApp.getInstances().GetContactLogic()
				.SetScreenOrientation(mContainerActivity);
		
		initMenu();
		initBottomTabView();

		mSkin = ThemeSkin.getInstance(mContainerActivity.getApplicationContext());
		
	}

	@Override
	protected void onStartSyn() {
		super.onStartSyn();
		mSkinChange = false;
		// Reskins only when the skin id changed; after an OutOfMemoryError mCurSkin is not
		// updated, so the next start tries again, while mSkinChange is set either way.
		if (mCurSkin != mSkin.getCurrentSkin()) {
			try {
				mSkin.loadSkin(mContainerView.findViewById(R.id.group_main), "Theme.RootViewID",
						11);
				mSkin.loadSkin(mListViewHeader, "Theme.RootViewID",
						28);
				mSkin.loadSkin(mLayout_SearchBox, "Theme.RootViewID",
						20);
				mSkin.loadSkin(mBottomBar, "Theme.RootViewID",
						0);
				mCurSkin = mSkin.getCurrentSkin();
			} catch (OutOfMemoryError ex) {
				System.gc();
			}
			mSkinChange = true;

			if (mBtnEdit != null) {
				if (mEditFlag) {
					Drawable pic = ThemeSkin.getInstance(
							mContainerActivity.getApplicationContext())
							.getDrawable("ImageView", "groupeditok",
									11);
					if (pic != null) {
						mBtnEdit.setImageDrawable(pic);
					}
				} else {
					Drawable pic = ThemeSkin.getInstance(
							mContainerActivity.getApplicationContext())
							.getDrawable("ImageView", "groupedit",
									11);
					if (pic != null) {
						mBtnEdit.setImageDrawable(pic);
					}
				}
			}
			if (mDragLayout != null)
				mSkin.loadSkin(mDragLayout, "Theme.RootViewID",
						16);
			setCurrentTab();
		}
		// Bottom bar visibility is reapplied from the switch mode on every start.
		if(ContactSettings.getInstances(mContainerActivity).getSwitchMode() == 0) {
			mBottomBar.setVisibility(View.GONE);
		} else {
			mBottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResumeSyn() {
		super.onResumeSyn();
		// First resume only: loads groups, builds both adapters and installs the list listeners;
		// later resumes skip this block.
		if (mContactAdapter == null) {
		initGroupList();

			JbLog.v("TestSpeed", "GroupActivity onResume step 2");
			if (mGroupList != null) {
				setAdapter();
			}
			updateGroupNum();
			JbLog.v("TestSpeed", "GroupActivity onResume step 3");

			// Safe to index here because setAdapter has already clamped mCurGroupPosition into
			// range.
			mCurGroup = mGroupList.get(mCurGroupPosition);

			setListHeadTitle(mCurGroup);

			mContactListView = (ListView) mContainerView.findViewById(R.id.contactlist);
			// The header is added before setAdapter, as older Android versions require, and is not
			// selectable.
			mContactListView.addHeaderView(mListViewHeader, null, false);
			mContactListView.setOnCreateContextMenuListener(this);

			mContactListView.setOnItemClickListener(this);
			mContactListView.setOnScrollListener(this);

			mContactList = mContactLogic.getGroupMember(mCurGroup);

			mContactAdapter = new GroupMemberListAdapter(mContainerActivity,
					mContactList);
			// Called before setAdapter so any text already in the search box filters the first
			// display.
			searchContact(mSearchEditText.getText().toString());
			mContactListView.setAdapter(mContactAdapter);

			mContactListView.setOnTouchListener(new OnTouchListener() {
				@SuppressWarnings("deprecation")
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						AndroidDevice
								.hideInputMethod(mContainerActivity);
					}

					JbLog.v(">>>>>>>>>>mContactListView",
							">>>>>>>>>>onTouchEvent");

					// Outside edit mode the listener only hides the keyboard and lets the list
					// handle the touch.
					if (!mEditFlag) {
						return false;
					}

					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:

						JbLog.v(">>>>>>>>>>mContactListView",
								">>>>>>>>>>ACTION_DOWN");

						// The raw screen values are replaced at once by list-relative ones, which
						// startDragging later receives.
						mDragX = (int) event.getRawX();
						mDragY = (int) event.getRawY();
						int x = (int) event.getX();
						int y = (int) event.getY();
						mDragX = (int) event.getX();
						mDragY = (int) event.getY();
						int rawx = (int) event.getRawX();
						int rawy = (int) event.getRawY();
						JbLog.d("DEBUG", "getX=" + x + "getY=" + y + "\n"
								+ "getRawX=" + rawx + "getRawY=" + rawy + "\n");

					// Touch-down falls through here on purpose, so a new touch also ends any drag
					// still showing.
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:

						JbLog.v(">>>>>>>>>>mContactListView",
								">>>>>>>>>>ACTION_CANCEL");

						if (mDragLayout.getVisibility() != View.GONE) {
							// A drop on a highlighted group restores the row background, runs
							// DragGroupMember, and re-enables the dock if members remain selected.
							if (mGroupFocusPos != -1) {
								ViewGroup item = (ViewGroup) mGroupListView
										.getChildAt(mGroupFocusPos
												- mGroupListView
														.getFirstVisiblePosition());

								item.setBackgroundResource(R.drawable.group_listselector);

								DragGroupMember(mGroupList.get(mGroupFocusPos));

								mGroupFocusPos = -1;
								
								if(getSelCount() > 0)enableDockBar(true);
								else enableDockBar(false);
							}

							// The overlay is removed and hidden, and the current group highlight
							// is restored.
							stopDragging();
							mDragLayout.setVisibility(View.GONE);
							mGroupListAdapter
									.setGroupPosition(mCurGroupPosition);
							mGroupListAdapter.notifyDataSetChanged();
						}
						break;
					case MotionEvent.ACTION_MOVE:

						JbLog.v(">>>>>>>>>>mContactListView",
								">>>>>>>>>>ACTION_MOVE");

						if (mDragLayout.getVisibility() != View.GONE) {
							mDragX = (int) event.getX();
							mDragY = (int) event.getY();

							ViewGroup item;

							// Clears the highlight on the previously targeted row before finding a
							// new one.
							if (mGroupFocusPos != -1) {
								item = (ViewGroup) mGroupListView
										.getChildAt(mGroupFocusPos
												- mGroupListView
														.getFirstVisiblePosition());
								if (item != null){
									item.setBackgroundResource(R.drawable.group_listselector);
								}
							}

							// The target point is the overlay's centre line above the finger.
							// Example: raw X 300 with overlay width 100 gives 250; Y is raw Y
							// minus the list top minus the overlay height, without the height in
							// landscape.
							int MoveFocusPosX = (int) event.getRawX()
									- mDragLayout.getWidth() / 2;
							int MoveFocusPosY = (int) event.getRawY()
									- v.getTop() - mDragLayout.getHeight();

							if (AndroidDevice.isLandScapeMode(mContainerActivity))
								MoveFocusPosY = (int) event.getRawY() - v.getTop();

							mGroupFocusPos = mGroupListView.pointToPosition(
									MoveFocusPosX, MoveFocusPosY);

							// If that point hits no group row, raw X is tried instead of the
							// centred X.
							if (mGroupFocusPos == -1) {
								mGroupFocusPos = mGroupListView
										.pointToPosition((int) event.getRawX(),
												(int) event.getRawY()
														- v.getTop()
														- mDragLayout
																.getHeight());
							}

							if (mGroupFocusPos != -1) {
								item = (ViewGroup) mGroupListView
										.getChildAt(mGroupFocusPos
												- mGroupListView
														.getFirstVisiblePosition());
								if (item != null) {
									item.setBackgroundDrawable(mSkin
											.getDrawable("ImageView",
													"group_list_dragadd",
													11));

								}

							}

							dragView(mDragX, mDragY);
							// Consuming move events while dragging keeps the member list from
							// scrolling.
							return true;
						} else {
							return false;
						}

					default:
						break;
					}
					return false;
				}
			});

			mContactListView
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {

							// Long press starts a drag only in edit mode; in normal mode it
							// returns false so the context menu can appear.
							if (!mEditFlag) {
								return false;
							}

							// Adjusts for the header row, then checks the row and adds it to the
							// selection.
							position--;
							CheckBox checkboxView = (CheckBox) view
									.findViewById(R.id.ContactSelect);
							checkboxView.setChecked(true);
							enableDockBar(true);

							if (mContactAdapter != null) {
								mContactAdapter.setSelectItem(position);
							}

							int nSelectCnt = getSelCount();

							if (nSelectCnt > 0) {

								JbLog.v(">>>>>>>>>>mContactListView",
										">>>>>>>>>>OnItemLongClickListener");

								// The overlay shows how many members are being dragged.
								mDragTextView.setText(String
										.valueOf(nSelectCnt));

								if (nSelectCnt == 1) {

									ContactInfo info = getFirstSelContact();
									if (info == null)
										return true;
									// A single dragged contact first shows a default photo for its
									// type, which the async load may replace; several contacts get
									// a transparent image.
									Drawable img = ResourceManager
											.getContactsPhoto(
													mContainerActivity
															.getApplicationContext(),
													info.m_Type, 2);
									mDragPhoto.setImageDrawable(img);

									GoContactApp
											.getInstances()
											.GetContactLogic()
											.asynLoadPhoto(mDragPhoto,
													info.m_PhotoId);

								} else {

									mDragPhoto
											.setImageResource(R.drawable.transbg);

								}

								// Starts the overlay at the list-relative point recorded by the
								// last touch-down.
								startDragging(mDragX, mDragY);

							}
							return true;
						}
					});
		}
		
		
		// On every resume an active edit mode is reapplied and the bottom bar hidden again.
		if(mEditFlag){
			setEditState();
			showBottomBar(!mEditFlag);
		}
		
		JbLog.v("TestSpeed", "GroupActivity onResume step 5");

		// Shows the clear icon again when the search box still holds text.
		if (mSearchClear != null) {
			if ((mSearchEditText != null && mSearchEditText.getText().length() > 0)) {
				mSearchClear.setVisibility(View.VISIBLE);
				mSearchEditText.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_search_left, 0,
						R.drawable.ic_search_clear, 0);
			}
		}

	}

	@Override
	protected void onNewIntentSyn() {
		super.onNewIntentSyn();
	}

	@Override
	protected void onPauseSyn() {
		super.onPauseSyn();
		// Closes any quick dialog held by GoContactApp when the screen pauses.
		GoContactApp.dismissQuickDialog();
	}

	@Override
	protected void onStopSyn() {
		super.onStopSyn();
	}
	
	@Override
	protected void onDestroySyn() {
		// Clears the static reference before the base class finishes destruction.
		GoContactApp.sGroupActivity = null;
		super.onDestroySyn();
	}
	
	@Override
	protected boolean onKeyUpSyn(int keyCode, KeyEvent event) {
		return super.onKeyUpSyn(keyCode, event);
	}
	
	@Override
	protected boolean onKeyDownSyn(int keyCode, KeyEvent event) {
		boolean isEventContinued = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK :
			// Back in edit mode leaves edit mode instead of passing the key to the base class.
			if(mEditFlag){
				mEditFlag = false;
				showBottomBar(!mEditFlag);
				
				Drawable pic = ThemeSkin.getInstance(
						mContainerActivity.getApplicationContext())
						.getDrawable("ImageView", "groupedit",
								11);
				if(pic != null){
					mBtnEdit.setImageDrawable(pic);
				}
				
				showMainMenu();
				
				mContactAdapter.setEditFlag(mEditFlag);
				
				isEventContinued = true;
			}else {
				isEventContinued = super.onKeyDownSyn(keyCode, event);
			}
			break;
		default :
			isEventContinued = super.onKeyDownSyn(keyCode, event);
		}
		return isEventContinued;
	}
	
	@Override
	protected boolean dispatchTouchEventSyn(MotionEvent event) {
		return super.dispatchTouchEventSyn(event);
	}
	
	/**
	 * Each call toggles the GGMenu for the current mode between shown and dismissed, then enables
	 * or disables items by id.
	 */
	@Override
	protected boolean onPrepareOptionsMenuSyn(Menu menu) {
		if (mCurGroup != null) {
			GGMenu curMenu;
			if (mEditFlag) {
				curMenu = mEditMenu;
				if (mEditMenu.isShowing()) {
					mEditMenu.dismiss();
				} else {
					mEditMenu.show();
				}
			} else {
				curMenu = mMenu;
				if (mMenu.isShowing()) {
					mMenu.dismiss();
				} else {
					mMenu.show();
				}
				// Group id -2 disables items 201 and 206 in the normal menu; other groups enable
				// them.
				if (mCurGroup.nGroupId == -2) {
						GGMenuItem item = mMenu.findItem(201);
						if (item != null) {
							item.bindState(false);
						}
						item = mMenu.findItem(206);
						if (item != null) {
							item.bindState(false);
						}
				} else {
						GGMenuItem item = mMenu.findItem(201);
						if (item != null) {
							item.bindState(true);
						}
						item = mMenu.findItem(206);
						if (item != null) {
							item.bindState(true);
						}
				}
			}
			ArrayList<ContactInfo> contactList;
			if (mEditFlag) {
				contactList = getSeledContactList();
			} else {
				contactList = mContactList;
			}
			// Items 205 and 202 are enabled only when the source list has entries: the selection
			// in edit mode, otherwise all members.
			if (contactList == null || contactList.size() == 0) {
					GGMenuItem item = curMenu.findItem(205);
					if (item != null) {
						item.bindState(false);
					}
					item = curMenu.findItem(202);
					if (item != null) {
						item.bindState(false);
					}
			} else {
				GGMenuItem item = curMenu.findItem(205);
				if (item != null) {
					item.bindState(true);
				}
				item = curMenu.findItem(202);
				if (item != null) {
					item.bindState(true);
				}
			}
		}
		return true;
	}
	
	@Override
	protected boolean onContextItemSelectedSyn(MenuItem item) {
		AdapterContextMenuInfo info;
		ContactInfo contactinfo;

		try {
			info = (AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			JbLog.e("group", "bad menuInfo", e);
			return false;
		}

		if (info.id < 0) {
			return false;
		}

		contactinfo = (ContactInfo) mContactAdapter.getItem((int) info.id);
		if (contactinfo == null) {
			return false;
		}
		
		String strTelNum = null;

		// Finds the number the same way onCreateContextMenu does: m_Number first, then the first
		// phone.
		if (contactinfo.m_Number != null) {
			strTelNum = contactinfo.m_Number.m_Value;
		} else if(contactinfo.m_PhoneList != null && contactinfo.m_PhoneList.size() > 0) {
			strTelNum = contactinfo.m_PhoneList.get(0).m_Value;
		}

		switch (item.getItemId()) {
		case R.id.contextmenu_item_call:

			if (strTelNum != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).dial_contact(contactinfo);
			}

			break;
		case R.id.contextmenu_item_ipdial:
			if (strTelNum != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).IPdial_contact(contactinfo);
				break;
			}
		case R.id.contextmenu_item_del: {
			// Removes the contact from the current group and clears its ringtone.
			mContactLogic.delContactFromGroup((int) contactinfo.m_Contactid,mCurGroup.nGroupId);
			mContactLogic.setContactRingTong((int)contactinfo.m_Contactid, null);
			break;
		}
		case R.id.contextmenu_item_sms:

			if (strTelNum != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).sendSms_contact(contactinfo);
			}

			break;

		case R.id.contextmenu_item_email:

			if (contactinfo.m_MailList != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).sendEmail_contact(contactinfo);
			}

			break;		

		case R.id.contextmenu_item_editbeforecall:

			if (strTelNum != null) {
				CallAndSmsUtil.getInstances(mContainerActivity).editNumberBeforeCall_contact(contactinfo);
			}

			break;

		case R.id.contextmenu_item_sendcontact:
			CallAndSmsUtil.getInstances(mContainerActivity).callSendContact((int) contactinfo.m_Contactid, true);
			break;
		case R.id.contextmenu_item_addfav:
			boolean addRet = GoContactApp.getInstances().GetContactLogic()
					.add2Favorites((int) contactinfo.m_Contactid);
			if (addRet)
				Toast.makeText(mContainerActivity,
						R.string.recentCalls_add_success, Toast.LENGTH_SHORT)
						.show();
			else
				Toast.makeText(mContainerActivity,
						R.string.recentCalls_add_failed, Toast.LENGTH_SHORT)
						.show();
			break;
		case R.id.contextmenu_item_edit:
			ContactLogic.callSysEditContact(mContainerActivity,
					(int) contactinfo.m_Contactid, 0);
			break;
		
		default:
			break;
		}
		// After handling, the item is also passed to the base class.
		return super.onContextItemSelectedSyn(item);
	}
	
	@Override
	protected void onConfigurationChangedSyn(Configuration newConfig) {
		super.onConfigurationChangedSyn(newConfig);
	}

	@Override
	protected Dialog onCreateDialogSyn(int id) {
		return super.onCreateDialogSyn(id);
	}
	
	@Override
	protected void onActivityResultSyn(int requestCode, int resultCode, Intent data) {
		super.onActivityResultSyn(requestCode, resultCode, data);
		// Ringtone picker result: a URI becomes the new group ringtone and its title fills the
		// ring label; a null URI resets the choice and label to none.
		if (requestCode == REQUEST_CODE_SEL_RING) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					String ringuri = uri.toString();
					mNewGroupRing = ringuri;
					if (mNewGroupview != null) {
						TextView v = (TextView) mNewGroupview.findViewById(R.id.numbertext);
						String ringToneTitle = mContactLogic.getRingtoneTitle(mNewGroupRing);
						v.setText(ringToneTitle);
					}
				} else {
					mNewGroupRing = null;
					TextView v = (TextView) mNewGroupview.findViewById(R.id.numbertext);
					String defRingStr = mContainerActivity.getString(R.string.ring_none);
					v.setText(defRingStr);
				}
			}
		}else if (resultCode == 1 && data != null) {

			ArrayList<Integer> result = data.getIntegerArrayListExtra("NAME_RETURN_DATA");
			int resultSize = result != null ? result.size() : 0;

			if (result != null && resultSize >= 1 && mSelGroupId >= 0) {

				int cid;
				int rawId;
				ArrayList<Integer> rawIdList = new ArrayList<Integer>(resultSize);
				for(int i = 0 ; i < resultSize ; i++) {
					cid = result.get(i);
					// Contact ids are mapped to raw contact ids through getContactInfo before
					// being added to the group chosen at launch.
					rawId = mContactLogic.getContactInfo(cid).m_RawContactId;
					rawIdList.add(rawId);
				}
				mContactLogic.addContactToGroupById(mSelGroupId, rawIdList);
				
				String strGroupRing = null;
				
				// The ringtone is read from mCurGroup, not from the mSelGroupId group, and is
				// applied to the returned contact ids.
				if(mCurGroup != null)
					strGroupRing = getGroupRing(mCurGroup.strGroupName);
				
				if(mCurGroup != null && strGroupRing != null)
				{
					int len = result.size();
					int[] members = new int[len];
					
					for(int i=0;i<len;i++)
					{
						members[i] = result.get(i);
					}
					
					mContactLogic.setGroupRingTong(members, strGroupRing);
				}
			}

		}
	}
	
	/**
	 * Each time the screen is shown, start and resume run in that order.
	 */
	@Override
	protected void onShow() {
		super.onShow();
		onStartSyn();
		onResumeSyn();
	}

	@Override
	protected void onDismiss() {
		super.onDismiss();
	}

	
	@Override
	protected void onSaveInstanceStateSyn(Bundle bundle) {
		// Saves the current group position and edit flag.
		if(bundle != null) {
			bundle.putInt(KCurGroupPosition, mCurGroupPosition);
			bundle.putBoolean(KGroupEditFlag, mEditFlag);
		}
		super.onSaveInstanceStateSyn(bundle);
	}
	
	@Override
	protected boolean onSearchRequestedSyn() {
		return super.onSearchRequestedSyn();
	}
	
	/**
	 * Uses mGroupList and mGroupListAdapter, so it needs the first onResumeSyn to have built them;
	 * the saved position is used directly as a list index.
	 */
	@Override
	protected void RestoreInstanceStateSyn(Bundle bundle) {
		if( bundle != null ) {
			mCurGroupPosition = bundle.getInt(KCurGroupPosition);
			mEditFlag = bundle.getBoolean(KGroupEditFlag);
			
			mCurGroup = mGroupList.get(mCurGroupPosition);
			mGroupListAdapter.setGroupPosition(mCurGroupPosition);

			// A restored edit mode is applied without toggling, and the bottom bar is hidden.
			if(mEditFlag){
				setEditState();
				showBottomBar(!mEditFlag);
			}
		}
		
		super.RestoreInstanceStateSyn(bundle);
	}
	
}
