/*
 * Drives a combined call-log and dial-pad screen that lives inside a host Activity, inflating its
 * own view tree rather than being an Activity itself. The constructor inflates the layout and then
 * runs onCreateSyn, which wires the recent-call list, search list, dial pad, menu and the shared
 * search thread; onShow later replays onStartSyn and onResumeSyn. Key presses build the static
 * mTelPhone, showNum renders it, and onSearchContact wakes the ContactLogic search thread, whose
 * results come back through postMessage and myHandler into searchContact. Call-log rows are loaded
 * asynchronously by RecentCallQueryHandler with token 53 and filtered by mCurrentDisplayType.
 * mCurLayout records which list is on screen (0 search, 1 recent), and context-menu selections are
 * routed by it.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.DialerDataDef;
import com.soltavan.contactpro.data.DialerTouchNotifier;
import com.soltavan.contactpro.data.RecentCallListDataDef;
import com.soltavan.contactpro.data.RecentCallPhoneLookup;
import com.soltavan.contactpro.data.RecentCallQueryHandler;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.ICallListAdapterHandle;
import com.soltavan.contactpro.logic.interfaces.ICommonFunctionHandler;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.interfaces.IDialDialogHandler;
import com.soltavan.contactpro.logic.interfaces.IDial_NewNumberList_Hanlder;
import com.soltavan.contactpro.logic.interfaces.IDialerTouchHandler;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.childsetting.DialPreference;
import com.soltavan.contactpro.ui.components.DialEditText;
import com.soltavan.contactpro.ui.components.GGMenu;
import com.soltavan.contactpro.ui.components.GGMenuItem;
import com.soltavan.contactpro.ui.components.IEditTextMenuClickListener;
import com.soltavan.contactpro.ui.components.OnMenuItemSelectedListener;
import com.soltavan.contactpro.ui.scrollview.LinearSubScreen;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.CallMonitor.CallReceiver;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Numberconvert;
import com.soltavan.contactpro.util.SpecialCharMgr.SpecialCharSequenceMgr;
import com.soltavan.contactpro.util.TonePlayer;
import com.soltavan.contactpro.util.Util;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.PatternSyntaxException;

/**
 * Besides being the screen controller, the object serves as the adapter callback, the touch,
 * dialog and data-update listener and the text watcher for the number field, so most external
 * events end up in one of its methods.
 */
public class RecentCalllistActivity extends BaseEngine implements ICallListAdapterHandle, View.OnCreateContextMenuListener
	, IDial_NewNumberList_Hanlder, IDialerTouchHandler, View.OnClickListener, IDialDialogHandler, IDataUpdate, TextWatcher  {
	
   
    /**
     * Set in onCreateSyn and returned by getInstance; if several instances are built, the most
     * recently created one is returned.
     */
    private static RecentCalllistActivity mInstance = null; 


    /**
     * Number whose call-log row should be refreshed; set when a contact is opened from the
     * call-log menu and consumed, then cleared, by resetNewCallsFlag on the next resume.
     */
    public String mUpdateNumber = null;
    /**
     * Contact resolved for the call-log row whose context menu was last built; read back when the
     * send-mail item is chosen.
     */
    public ContactInfo mContextSelectContactInfo = null;

    /**
     * Current dial input with dashes removed, shared by all instances because it is static; null
     * until the first key press or intent number, and cleanInputNum only resets it to an empty
     * string when it is already non-null.
     */
    private static String mTelPhone = null;
	public static final int TAB_INDEX_DIALER = 0;
	public static final int TAB_INDEX_RENCENTCALL = 1;
    /**
     * Call-log filter: -1 shows all calls, otherwise a CallLog.Calls type value used as the
     * argument of the type=? clause; saved and restored with the instance state.
     */
    private int mCurrentDisplayType = -1;
	/**
	 * Set whenever the filter changes or a missed-call view is opened; onQueryCompleted scrolls
	 * the list to the top once and then clears it.
	 */
	private boolean mNeedScroolToTop = true;

    /**
     * Refreshed on every resume from NumLocationTool; a failure leaves the previous value in
     * place.
     */
    public static boolean mIsInstallNumLocationDB = false;
    private ListView mRecentListView = null;
    private ListView mSearchListView = null;
	/**
	 * Shown in place of the search list when a non-empty input yields no matches; null when the
	 * layout has no new_contact list.
	 */
	private Dialer_NewNumberView     mNewNumView = null;
	
	/**
	 * Latest search result list; positions in the search list index into it, and it is replaced on
	 * each SEARCH_MSG_OK.
	 */
	public ArrayList<ContactInfo> mContactData = null;      
    public Dial_AdapterForSearch mSearchAdapter = null;
    
    private ViewGroup    mSearchLayout = null;
    private ViewGroup    mRecentlayout = null;
    private TextView     mRecentEmptyTextView = null;
    private DialEditText        mViewTel = null;
    private ViewGroup    mDialView = null;
	LinearLayout mDialLayoutBig = null;
    LinearLayout         mDialLayout = null;
    private TextView     mNoteFor_Input_Text = null;
    

    /**
     * Panel background states for changeTelPanelState; only PRESSED loads a different drawable,
     * READY and NORMAL both load the normal one.
     */
    static final int NUM_PANEL_STATE_NORMAL = 0;
    static final int NUM_PANEL_STATE_READY = 1;
    static final int NUM_PANEL_STATE_PRESSED = 2;
    
    /**
     * Dial pad views by control index: 1 to 9 are the digit keys, 10 star, 11 zero, 12 pound and
     * 13 delete; getControlIdx returns these indices, and they are compared against the
     * DialerDataDef.BTN constants.
     */
    private View[] mBtnDial = new View[18];
    
    
    private boolean mNeedKeyVibrate = false;
    private boolean mNeedKeySound = false;
    /**
     * Time and cycle position of the last star-key press, used to cycle the last character through
     * the DIAL_WPStr characters.
     */
    private long mWpTimer = 0;
    private int  mWpindex = 0;
    
	/**
	 * Which panel is visible: 0 means the search list, 1 the recent-call list; set only through
	 * SetCurPanl.
	 */
	public int mCurLayout = 1;
    /**
     * changeFontSize starts at FONT_SIZE_BIG and steps down by 5 while the text overflows, never
     * below FONT_SIZE_SMALL, so the sizes tried are 28, 23 and 18.
     */
    private int    mCurrentFontSize = FONT_SIZE_BIG;
    private final static int FONT_SIZE_BIG    =    28;
    private final static int FONT_SIZE_SMALL  =    16;
    private final static int FONT_CONST_MARGIN = 10;

    /**
     * Language code of the current configuration; showNum uses it to decide whether to apply US
     * number formatting.
     */
    private String mLanguage = null;
    
    /** recentCall list's adapter */
    public RecentCallsAdapter mRecentCallAdapter;

    /** The query handler to deal with async operation. */
    private RecentCallQueryHandler mQueryHandler;

    /** The empty value of the dial input. */
    private static final String EMPTY_NUMBER = "";
    
    /** The time of the last time the query happens. It's used to decide whether
     *  we should query the dialer's database again.
     */
    private static long queryCallTime = 0;
    
    
    // The tone player.
    private TonePlayer mTonePlayer;
   
	/** touch notifier. */
    private DialerTouchNotifier mTouchNotifier;

    /** The voicemail number of this device. */
    public String mVoiceMailNumber;
    
    private ThemeSkin mSkin = null;
    /**
     * Skin id last applied; -1 makes the first changeSkin call always load the skin.
     */
    private int       mCurSkin = -1;
    
    // variable for GGMenu
    private GGMenu  mMenu = null;
    
    /**
     * The host Activity supplies context, resources, intents and system services for everything on
     * this screen.
     */
    private Activity mContainerActivity = null;
    private LinearSubScreen mContainerView = null;
    private LayoutInflater mInflater = null;
    /**
     * Receives tab-switch function codes for the contacts, groups and favourites tabs.
     */
    private ICommonFunctionHandler mCommonHandler = null;
    /**
     * Bottom tab bar; hidden while the dial pad is open and shown when it is hidden.
     */
    private View mBottomBar = null;
    
    private Drawable mDial_pic_cn =  null;
    private Drawable mDial_pic_en = null;
    
    /**
     * Message codes for myHandler: OK carries a result list, CONTINUE wakes the search thread
     * again.
     */
    public static final int SEARCH_MSG_OK = 1;
    public static final int SEARCH_MSG_CONTINUE = 2;
    
    /**
     * Construction start time, used only to log elapsed times.
     */
    private Long mStartTime = 0L;
    View mCallTopBar = null;
    Button mCallAll = null;
    Button mCallMissed = null;
    Button mCallIncoming = null;
    Button mCallOutgoing = null;
    /**
     * initContainerView must run first, because onCreateSyn finds every view through
     * mContainerView.
     */
    public RecentCalllistActivity( Activity aContainerActivity ,ICommonFunctionHandler commonHandler){
    	mContainerActivity  = aContainerActivity;
    	mCommonHandler = commonHandler;
    	mStartTime = Util.getCurrentTime();
    	JbLog.v("run_time", "RecentCalllistActivity starttime="+mStartTime);
    	initContainerView();
    	JbLog.v("run_time", "RecentCalllistActivity, after initContainerView() time="+ (Util.getCurrentTime() - mStartTime));
    	onCreateSyn();
    	JbLog.v("run_time", "RecentCalllistActivity, after onCreateSyn() time="+ (Util.getCurrentTime() - mStartTime));
    }
    
    /**
     * Applies the filter of the top-bar button on finger up; returning false lets the button keep
     * its normal touch handling.
     */
    private View.OnTouchListener mCallTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP && v != null){
				filterRecentCall(v);
			}
			return false;
		}
		
	};
	
	/**
	 * Shared by the number field and the call panel. For the field, the touch is replayed with the
	 * input type cleared and the cursor is forced to the end; for the panel, down shows the
	 * pressed background and up restores it and dials the input.
	 */
	private View.OnTouchListener mDialTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bConsumed = false;
			
			// Events on any other view fall through unconsumed.
			if ((v != null) && (mDialLayout != null) && (v.equals(mViewTel) || v.equals(mDialLayout))) {
				if ((v != null) && (v.equals(mViewTel))) {
					int inType = mViewTel.getInputType();
					mViewTel.setInputType(InputType.TYPE_NULL);
					// 直接镜像onTouch事件到被隐藏的mViewTel
					mViewTel.onTouchEvent(event);
					// 需要恢复原属性
					mViewTel.setInputType(inType);
					mViewTel.setSelection(mViewTel.getText().length());
					bConsumed = true;
				} else {
					final int action = event.getAction();
					
					if (action == MotionEvent.ACTION_DOWN) {
						changeTelPanelState(NUM_PANEL_STATE_PRESSED);
					} else if (MotionEvent.ACTION_UP == action) {
						// The release point is tested against the panel's hit rectangle; both
						// branches restore the normal background, and only a release inside it
						// dials.
						Rect m = new Rect();
						mDialLayout.getHitRect(m);
						
						if (!m.contains((int)event.getX(), (int)event.getY())) {
							changeTelPanelState(NUM_PANEL_STATE_NORMAL);
						} else {
							changeTelPanelState(NUM_PANEL_STATE_NORMAL);
							
							if (!v.equals(mViewTel)) {
								String num = null;
								
								if (mViewTel != null) {
									// The field may display a formatted number with dashes, so
									// they are stripped before the value is stored and dialed.
									num = mViewTel.getText().toString().replaceAll("-", "");
									mTelPhone = num;
								}

								if (num != null && (num.length()>0)) {
                                    // Called before each dial started from this screen.
                                    CallReceiver.suspend();
									dialCall(num);
								}
							}
						}
					} 
				}
			}
			
			return bConsumed;
		}
		
	};
	
    /**
     * Search thread obtained from ContactLogic and used as a monitor: onSearchContact and
     * SEARCH_MSG_CONTINUE call notify on it to start a search for mKey.
     */
    public Thread mSearch = null;

    public boolean mIsUpdate = false;        
    /**
     * Snapshot of the input taken when a search is requested.
     */
    public String mKey = "";
    
    
    public ContactLogic mLogic = null;
    /**
     * Runs results posted by postMessage on the thread that created this object. OK renders the
     * list against the current mTelPhone, not against the key that was searched.
     */
    private Handler myHandler = new Handler() {
          @Override
          public void handleMessage(Message msg)
          {
          	super.handleMessage(msg);
            if(msg.what == SEARCH_MSG_OK)
            {            	
            	// The payload is the result list passed to postMessage; it may be null, which
            	// searchContact treats as zero results.
            	ArrayList<ContactInfo> contactList = (ArrayList<ContactInfo>)msg.obj;
            	searchContact( mTelPhone, contactList);
            }
            else if(msg.what == SEARCH_MSG_CONTINUE)
            {
            	JbLog.i("RecentCall","retry notify Key:"+ mKey);
            	synchronized(mSearch)
            	{
                	mSearch.notify();
            	}
            }
          }
    };
    
    /**
     * Long-press actions on dial keys. Returning false leaves the long click unconsumed, so the
     * normal click path still runs; true consumes it.
     */
    private View.OnLongClickListener mDailLongListener = new View.OnLongClickListener() {
		/**
		 * Long press on a dial pad key: voicemail, speed dial, "+" or clearing the input.
		 * @param v
		 */
        @Override
        public boolean onLongClick(View v) {
            // Reloads the vibration and sound flags so playKeyTone uses the current settings.
            getSettings();
            int nIdx = getControlIdx(v);
            switch(nIdx) {
            	case DialerDataDef.BTN_NUM1:
            	    // Long press on 1 with an empty input calls voicemail; with input present it
            	    // behaves as a normal key.
            	    if (isInputEmpty()) {
                        CallReceiver.suspend();
                        callVoicemail();
            	    } else {
            	        return false;
            	    }
                    break;
                case DialerDataDef.BTN_NUM2:
                case DialerDataDef.BTN_NUM3:
                case DialerDataDef.BTN_NUM4:
                case DialerDataDef.BTN_NUM5:
                case DialerDataDef.BTN_NUM6:
                case DialerDataDef.BTN_NUM7:
                case DialerDataDef.BTN_NUM8:
                case DialerDataDef.BTN_NUM9: {
                    // Special case: index 3 with mLocaleLanguage 10 and an empty input dials the
                    // single number "3" instead of a speed-dial slot.
                    if ((3 == nIdx) && (10 == ContactLogic.mLocaleLanguage) && isInputEmpty()) {
                        CallAndSmsUtil.getInstances(mContainerActivity).dialSingleNumber("3");
                        return true;
                    }

                    if (isInputEmpty()) {
                        // Speed-dial slots are indexed from key 1, so a long press on 5 reads
                        // number[4]; an empty or missing slot opens a dialog offering the
                        // speed-dial settings screen.
                        if (null == ContactSettings.QuickDialNumber.number[nIdx - 1] || ContactSettings.QuickDialNumber.number[nIdx - 1].length() < 1) {
                            new AlertDialog.Builder(mContainerActivity).setTitle(R.string.quicknum_tips)
                                                                      .setMessage(String.format(mContainerActivity.getString(R.string.quicknum_reminder_msg), nIdx))
                                                                      .setPositiveButton(R.string.dialog_confirme, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        mContainerActivity.startActivity(new Intent(mContainerActivity, SpeedDialSettingActivity.class));
                                    } catch(ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            })
                                                                      .setNegativeButton(R.string.dialog_cancel, null)
                                                                      .create()
                                                                      .show();
                        } else {
                            CallAndSmsUtil.getInstances(mContainerActivity).dialSingleNumber(ContactSettings.QuickDialNumber.number[nIdx-1]);
                        }
                    } else {
                        return false;
                    }
                }
                    break;
                // Star and pound long presses are consumed without any action.
                case DialerDataDef.BTN_NUMX:
                case DialerDataDef.BTN_NUMJ:
                    break;
                // Long press on 0 appends "+" for international prefixes, creating the input when
                // it is null.
                case DialerDataDef.BTN_NUM0: {
                	playKeyTone(1);
                	if (null == mTelPhone) {
                		mTelPhone = new String();
                	}
                	mTelPhone += "+";
                	showNum(mTelPhone);
                }
                	break;
        		// Long press on delete clears the whole input, not just one character.
        		case DialerDataDef.BTN_DELETE: {
        			playKeyTone(1);
        			cleanInputNum();	
        		}
        			break;        		
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Builds the context menu for search-list rows; rows are looked up in mContactData by
     * position, and a stale or out-of-range position simply shows no menu.
     */
    private View.OnCreateContextMenuListener mSearchListMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfoIn) {
            AdapterView.AdapterContextMenuInfo menuInfo;
            try {
                menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
            } catch (ClassCastException e) {
                return;
            }

            if (mContactData == null) {
                return;
            }

            ContactInfo info = null;
            try {
                info = mContactData.get(menuInfo.position);
                if (info == null) {
                    return;
                }
            } catch (Exception e) {
                return;
            }

            // m_Type -1 marks an entry that came from the call log and m_Contactid -1 marks a
            // number not saved as a contact.
            boolean isCallLog = (-1 == info.m_Type);
            boolean isUnsaved = (-1 == info.m_Contactid);

            String number = "";
            // A search hit whose field type lies in 1 to 20 supplies the number; otherwise the
            // contact's primary number is used.
            if (info.SearchResult != null && info.SearchResult.m_Type <= 20 && info.SearchResult.m_Type >= 1) {
                number = info.SearchResult.m_Value;
            } else if (info.m_Number != null && info.m_Number.m_Value != null) {
                number = info.m_Number.m_Value;
            }

            // A blank title is set first so the header exists even when the entry has no name.
            menu.setHeaderTitle(" ");
            if (info.m_Name != null && info.m_Name.m_Value != null) {
                menu.setHeaderTitle(info.m_Name.m_Value);
            }

            if (number != null && number.length() > 0) {
                menu.add(0, RecentCallListDataDef.MENU_ITEM_CALL, 0,
                        mContainerActivity.getResources().getString(R.string.recentCalls_callNumber, number));
                if (CallAndSmsUtil.needIPMenu(mContainerActivity.getBaseContext(), number)) {
                    menu.add(0, RecentCallListDataDef.MENU_ITEM_IPCALL, 0, "IP拨号");
                }
            }

            menu.add(0, RecentCallListDataDef.MENU_ITEM_EDIT_BEFOR, 0, R.string.recentCalls_editNumberBeforeCall);

            if (number != null && number.length() > 0) {
                menu.add(0, 0, 0, R.string.menu_sendTextMessage).setIntent(new Intent(
                        Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)));
            }

            Intent mailIntent = getSendMailIntent(info);
            if (mailIntent != null) {
                menu.add(0, 0, 0, R.string.menu_sendMail).setIntent(mailIntent);
            }

            if (isCallLog) {
                menu.add(0, RecentCallListDataDef.MENU_ITEM_DELETE, 0, R.string.recentCalls_removeFromRecentList);
            }

            // The favourites item depends on the account type: 1, 4, 8 and 16 follow their show
            // settings, 2 never shows it, and any other type hides it.
            if (!isUnsaved) {
                boolean bshow = false;
                switch (info.m_Type) {
                    case 1:
                        bshow = ContactSettings.SettingStruct.mShowGmailContact;
                        break;
                    case 2:
                        bshow = false;
                        break;
                    case 4:
                        bshow = ContactSettings.SettingStruct.mShowPhonecontact;
                        break;
                    case 8:
                        bshow = ContactSettings.SettingStruct.mShowFacebookContact;
                        break;
                    case 16:
                        bshow = ContactSettings.SettingStruct.mShowTwitterContact;
                        break;
                    default:
                        break;
                }
                if (bshow) {
                    menu.add(0, RecentCallListDataDef.MENU_ITEM_ADD_FAV, 0, R.string.recentCalls_add_fav);
                }
            }

            if (-1 != info.m_Contactid) {
                menu.add(0, RecentCallListDataDef.MENU_ITEM_VIEW_CONTACTS, 0, R.string.menu_viewContact);
                menu.add(0, RecentCallListDataDef.MENU_ITEM_SEND_CONTACT, 0, R.string.menu_send_contact);
            }

            if (isUnsaved && number != null) {
                menu.add(0, RecentCallListDataDef.MENU_ITEM_ADDTO_CONTACT, 0, R.string.addToContact);
                menu.add(0, RecentCallListDataDef.MENU_ITEM_ADDNEW_CONTACT, 0, R.string.newContact);
            }
        }
    };

	/**
	 * Order matters: the adapters must exist before changeSkin in onStartSyn uses them, and
	 * mSearch must be set before dataUpdated, which may call onSearchContact when the static input
	 * is still non-empty from an earlier instance.
	 */
	@Override
	protected void onCreateSyn(){
    	mInstance = this;

    	JbLog.v("TestSpeed", "RecentCalllistActivity onCreate step 1");

    	initTopBar();
        JbLog.v("run_time", "RecentCalllistActivity, onCreateSyn() before initRecentCall time="+ (Util.getCurrentTime() - mStartTime));
        initRecentCall();
        JbLog.v("run_time", "RecentCalllistActivity, onCreateSyn() after initRecentCall time="+ (Util.getCurrentTime() - mStartTime));
        TelephonyManager phoneMgr = (TelephonyManager)mContainerActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// Stored for getVoiceMailNum and for spotting voicemail rows in the call-log context menu.
		mVoiceMailNumber = phoneMgr.getVoiceMailNumber();

        InitSearchControl();
        InitDailPanlControl();

        CreateSearchThread();
        
        initMenu();
        GoContactApp.sRecentCalllistActivity = this;
        // Runs one refresh pass: the search list if ContactLogic asks for it, the current input's
        // search, and a throttled call-log query.
        dataUpdated();
        JbLog.v("TestSpeed", "RecentCalllistActivity onCreate step 2");
        
        // mSkin is needed by changeSkin and setCurrentTab, which run only after onCreateSyn.
        mSkin = ThemeSkin.getInstance(mContainerActivity.getApplicationContext());
    }
    
    /**
     * Applies a new skin before the base start handling runs.
     */
    @Override
    protected void onStartSyn(){
    	
    	changeSkin();
    	super.onStartSyn();
    }
    
    @Override
    protected void onResumeSyn(){
    	super.onResumeSyn();
    	JbLog.v("TestSpeed", "RecentCalllistActivity onResume step 1");
	    if(null == mTelPhone || mTelPhone.length() <= 0) {
			SetCurPanl(1);
	    }
		
        if( null != mTonePlayer )
            mTonePlayer.prepareTone();

		if (isViewMissedCall()) {
		    hideDialPad();
			mNeedScroolToTop = true;
		}
		
	    // Clears the adapter's pre-draw listener so it is not carried over into the resumed
	    // screen.
	    if (mRecentCallAdapter != null)
	        mRecentCallAdapter.mPreDrawListener = null;
	        
	    try {
		    mIsInstallNumLocationDB = NumLocationTool.IsInstall(mContainerActivity);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    
	    Configuration conf = mContainerActivity.getResources().getConfiguration();
		mLanguage = conf.locale.getLanguage();
		
		handleIntentNum();
	    // Goes through the global reference; it is cleared in onDestroySyn.
	    GoContactApp.sRecentCalllistActivity.resetNewCallsFlag();
	    JbLog.v("TestSpeed", "RecentCalllistActivity onResume step 2");
    }

    @Override
    protected void onPauseSyn() {
		// Stops the adapter's request processing while the screen is paused.
		mRecentCallAdapter.stopRequestProcessing();
        if( null != mTonePlayer )
            mTonePlayer.pauseTone();
        
    	GoContactApp.dismissQuickDialog();
    }

    /**
     * Unregisters the global reference and detaches the adapter from its cursor.
     */
    @Override
    protected void onDestroySyn() {
    	GoContactApp.sRecentCalllistActivity = null;
        mRecentCallAdapter.stopRequestProcessing();
        mRecentCallAdapter.changeCursor(null);
    }
    
	/**
	 * CALL is handled on key up; BACK clears the input and then falls through, so the base class
	 * still handles it.
	 */
	@Override
	protected boolean onKeyUpSyn(int keyCode, KeyEvent event) {
	    boolean consumed = false;
	    switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                handleCallKey();
                consumed = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                cleanInputNum();
            default:
                consumed = super.onKeyUpSyn(keyCode, event);
                break;
	    }
	    
	    return consumed;
	}

    /**
     * CALL and SEARCH key-downs are swallowed so only their key-up acts. BACK clears the input and
     * falls through; repeated MENU key-downs keep the consumed default and never reach the base
     * class.
     */
    @Override
    protected boolean onKeyDownSyn(int keyCode, KeyEvent event) {
	    boolean consumed = true;
    	
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_SEARCH:
                consumed = true;
                break;

	        case KeyEvent.KEYCODE_BACK:
	            cleanInputNum();
            default:
                if( (keyCode != KeyEvent.KEYCODE_MENU) || (event.getRepeatCount() <= 0))
	    		consumed = super.onKeyDownSyn(keyCode, event);
                break;
        }
        
        return consumed;
    }

    // update data when click any item of recentcall list OR action->ContextItem.
    @Override
	protected boolean onContextItemSelectedSyn(MenuItem item) {
		boolean consumed = false;
		if( mCurLayout == 0 ){
			return DailContextItemSelected(item);
		}
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return consumed;
		}

		// The input is cleared before any action, whatever item was picked.
		cleanInputNum();

		Cursor cursor = (Cursor) mRecentCallAdapter.getItem(menuInfo.position);
		if (cursor == null) {
			// During a fling gesture, it is possible that the adapter is not
			// done processing.
			return consumed;
		}

		String number = cursor.getString(1);
		switch (item.getItemId()) {
		case 0:
			// Just follow the intent.
			break;
			
		case RecentCallListDataDef.MENU_ITEM_DELETE:
			// On a group header, every row of the group is deleted: the cursor advances from the
			// header row to collect the ids, so a group of three with ids 11, 12 and 13 becomes
			// _id IN (11,12,13). This relies on the group's rows being consecutive in the cursor.
			int groupSize = 1;
			if (mRecentCallAdapter.isGroupHeader(menuInfo.position)) {
				groupSize = mRecentCallAdapter.getGroupSize(menuInfo.position);
			}
			StringBuilder callIds = new StringBuilder();
			for (int index = 0; index < groupSize; index++) {
				if (index != 0) {
					callIds.append(",");
					cursor.moveToNext();
				}
				long id = cursor.getLong(0);
				callIds.append(id);
			}

			// Deletion failures are ignored.
			try {
				mContainerActivity.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
						CallLog.Calls._ID + " IN (" + callIds + ")", null);					
			} catch (IllegalArgumentException e) {					
				break;						
			} catch (SQLiteException e) {
				break;
			} catch (Exception ex) {
				break;
			}
			break;
			
		case RecentCallListDataDef.MENU_ITEM_VIEW_CONTACTS:
			if (number!=null && number.length()>0){
				ContactInfo contact_info= RecentCallsAdapter.getContactInfoFromNum(number);
				// Remembered so resetNewCallsFlag refreshes this number's row after the contact
				// screen returns.
				mUpdateNumber = number;
				ContactLogic.callSysViewContactDetail(mContainerActivity, contact_info.m_Contactid,contact_info.m_Type);
			}
			break;
		case RecentCallListDataDef.MENU_ITEM_EDIT_BEFOR:
	    	if (number != null) {
	    		CallAndSmsUtil.getInstances(mContainerActivity).editNumberBeforeCall(number);
	    	}
			break;
		
		case RecentCallListDataDef.MENU_ITEM_ADD_FAV: {
	    	ContactLogic logic = GoContactApp.getInstances().GetContactLogic();
	    	if (logic != null && number != null && number.length() > 0) {
				ContactInfo contact_info= RecentCallsAdapter.getContactInfoFromNum(number);
				boolean addRet = logic.add2Favorites(contact_info.m_Contactid);
				if (addRet) {
				    Toast.makeText(mContainerActivity, R.string.recentCalls_add_success, Toast.LENGTH_SHORT).show();
				} else {
				    Toast.makeText(mContainerActivity, R.string.recentCalls_add_failed, Toast.LENGTH_SHORT).show();
				}
	    	}	    	
		}	
		break;
		
		case RecentCallListDataDef.MENU_ITEM_SEND_CONTACT:
			if (number!=null && number.length()>0){
				ContactInfo contact_info= RecentCallsAdapter.getContactInfoFromNum(number);
		    	CallAndSmsUtil.getInstances(mContainerActivity).callSendContact(contact_info.m_Contactid, true);
		    	// Returns without consulting the base class.
		    	return true;
			}
			break;
		
		case RecentCallListDataDef.MENU_ITEM_ADDTO_CONTACT:
			if ((null != number) && (number.length() >= 1)) {
				ContactLogic.callSysAddNewContact(mContainerActivity, number, false);
			}
			break;
        case RecentCallListDataDef.MENU_ITEM_ADDNEW_CONTACT:
            if ((null != number) && (number.length() >= 1)) {
            ContactLogic.callSysAddNewContact(mContainerActivity, number, true);
            }
            break;

        case RecentCallListDataDef.MENU_ITEM_CALL:
          if ((null == number) || (number.length() <= 0)) {
            break;
          }

          CallReceiver.suspend();
          CallAndSmsUtil.getInstances(mContainerActivity).dialSingleNumber(number);
          break;
        case RecentCallListDataDef.MENU_ITEM_IPCALL: {
        	if (null != number && number.length() > 0) {
            CallAndSmsUtil.showIpDial(mContainerActivity,number);
          }
        }
        break; //T9IP call

		case RecentCallListDataDef.MENU_ITEM_SENDEMAIL: {
			// Uses the contact resolved when the menu was built; it is null when the row had no
			// matching contact.
			CallAndSmsUtil.getInstances(mContainerActivity).sendEmail_contact(mContextSelectContactInfo);
			break;
		}
		default:
			break;
		}
		// Every path that does not return early ends in the base handler, which also follows any
		// intent attached to the item.
		consumed = super.onContextItemSelectedSyn(item);
		return consumed;
	}
	
	/**
	 * Showing the screen runs the same start and resume steps as an Activity becoming visible.
	 */
	@Override
	protected void onShow() {
		super.onShow();
		
		onStartSyn();
		onResumeSyn();
	}
	
	@Override
	protected void onSaveInstanceStateSyn(Bundle outState) {
		super.onSaveInstanceStateSyn(outState);
		outState.putInt("DisplayType", mCurrentDisplayType);
	}
	
	@Override
	protected boolean onPrepareOptionsMenuSyn(Menu menu) {
		if (mMenu.isShowing()){
			mMenu.dismiss();
		}else{		 
			mMenu.show();
		}
		return true; 
	}

	@Override
	protected void RestoreInstanceStateSyn(Bundle savedInstanceState) {
		if( savedInstanceState != null){
		int temp = savedInstanceState.getInt("DisplayType");
		if(temp != -1){
			mCurrentDisplayType = temp;
		}
		}
	}
	/* only for recentcall list */
    
    /**
     * Initialize an recentcall interface.
     */
    private void initRecentCall() {		
		 mRecentCallAdapter = new RecentCallsAdapter(mContainerActivity, this);
		 mRecentlayout = (ViewGroup)mContainerView.findViewById(R.id.recentlayout);
		 mRecentListView = (ListView)mRecentlayout.findViewById(R.id.recentlistview);
		 mRecentListView.setOnCreateContextMenuListener(this);
		 mRecentListView.setAdapter(mRecentCallAdapter);
		 // Scroll-state changes are forwarded to ContactLogic; per-scroll callbacks are ignored.
		 mRecentListView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GoContactApp.getInstances().GetContactLogic().onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}});
		 mRecentEmptyTextView = (TextView)mContainerView.findViewById(R.id.recentemppty);
       
        mQueryHandler = new RecentCallQueryHandler(mContainerActivity, getAdapter());
        mRecentListView.setOnCreateContextMenuListener(this);
		 // A finger lift anywhere on the list hides the dial pad; returning false keeps scrolling
		 // and item clicks working.
		 mRecentListView.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event) {
		        	if(event.getAction() == MotionEvent.ACTION_UP && v != null){
		        		hideDialPad();
		        	}
		        	return false;
		 }});
		mRecentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
		        // Header rows expand or collapse their group; other rows dial the number in column
		        // 1 and clear the input.
		        if (mRecentCallAdapter.isGroupHeader(position)) {
		            mRecentCallAdapter.toggleGroup(position);
		        } else {
		        	Cursor c = (Cursor) mRecentCallAdapter.getItem(position);
		            if (c != null) {
		            	String phoneNum = c.getString(1);
		            	if( phoneNum != null){
		                	CallAndSmsUtil.getInstances(mContainerActivity).dialSingleNumber(phoneNum);
		                	cleanInputNum();
		            	}
		            }

		        }				
			}});
    }

    /**
     * Query token 53 is cancelled before each start, so only the most recent filter's results
     * reach the adapter. A type of -1 queries every row with no selection; any other value becomes
     * the single argument of type=?.
     */
    private void startSearchRecentList(int logType) {
        String where = getCallsWhereCause();
        mRecentCallAdapter.setLoading(true);
        mQueryHandler.cancelOperation(53);
        String[] args = null;
        if (-1 == logType) {
            mQueryHandler.startQuery(53, null,
                    CallLog.Calls.CONTENT_URI,
                RecentCallListDataDef.CALL_LOG_PROJECTION,
                null, null, CallLog.Calls.DEFAULT_SORT_ORDER);

        } else {
            args = getIntStringArgs(logType);
            mQueryHandler.startQuery(53, null,
                    CallLog.Calls.CONTENT_URI,
                              RecentCallListDataDef.CALL_LOG_PROJECTION,
                    where, args, CallLog.Calls.DEFAULT_SORT_ORDER);
        }
    }

    @Override
    public void startQuery(boolean updateNow) {
        long endTime = SystemClock.uptimeMillis();
        if (updateNow || endTime - queryCallTime > 1100L) {
            startSearchRecentList(mCurrentDisplayType);
        }
        
        queryCallTime = endTime;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {

        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
            return;
        }

        Cursor cursor = (Cursor) mRecentCallAdapter.getItem(menuInfo.position);
        if (cursor == null) {
            return;
        }
        String number = cursor.getString(1);
        Uri numberUri = null;
        boolean isVoicemail = false;
        if (number.equals("-1")) {
            number = mContainerActivity.getString(R.string.unknown);
        } else if (number.equals("-2")) {
            number = mContainerActivity.getString(R.string.private_num);
        } else if (number.equals("-3")) {
            number = mContainerActivity.getString(R.string.payphone);
        } else if (PhoneNumberUtils.extractNetworkPortion(number).equals(mVoiceMailNumber)) {
            number = mContainerActivity.getString(R.string.voicemail);
            numberUri = Uri.parse("voicemail:x");
            isVoicemail = true;
        } else {
            numberUri = Uri.fromParts("tel", number, null);
        }

        // The adapter's contact cache is tried first; the EMPTY entry counts as not found.
        RecentCallListDataDef.ContactInfo_Log info = mRecentCallAdapter.getContactInfo(number);
        boolean contanctFound = false;
        if (info != null && !info.equals(RecentCallListDataDef.ContactInfo_Log.EMPTY)) {
            contanctFound = true;
        }
        
        String name;
        // On a miss, ContactLogic is asked by number and the cached name in column 6, and the
        // contact id it finds is kept in personId.
        if (!contanctFound) {
        	name = cursor.getString(6);
        	ContactInfo contact_info = GoContactApp.getInstances().GetContactLogic().getContactInfoByPhone(number, name);        	
        	if (contact_info != null && contact_info.m_Name != null && contact_info.m_Name.m_Value != null) {
        		if (info == null) info = new RecentCallListDataDef.ContactInfo_Log();
        		info.personId = contact_info.m_Contactid;
        		name = contact_info.m_Name.m_Value;
        		contanctFound = true;
        	}
        } else {
            name = info.name;
        }
        
        if (contanctFound) {
            menu.setHeaderTitle(name);
        } else {
            menu.setHeaderTitle(number);
        }

        // Some calls, like those from private numbers, shouldn't be redialed,
        // don't let the user edit a number to call.
        // Also, EDIT_NUMBER_BEFORE_CALL applies only to phone calls, not
        // voicemail calls.
        if (numberUri != null) {
            menu.add(0, RecentCallListDataDef.MENU_ITEM_CALL, 0,
                mContainerActivity.getResources().getString(R.string.recentCalls_callNumber, number));
        }

        // IP dialing, edit-before-call and SMS are offered only for real numbers, never for
        // voicemail or hidden numbers.
        if (numberUri != null && !isVoicemail) {
    		if (CallAndSmsUtil.needIPMenu(mContainerActivity, number)) {
    			menu.add( 0,  RecentCallListDataDef.MENU_ITEM_IPCALL,  0,  "IP拨号");//T9IP call	
    		}
        	
            menu.add(0, RecentCallListDataDef.MENU_ITEM_EDIT_BEFOR, 0, R.string.recentCalls_editNumberBeforeCall);
            
            menu.add(0, 0,
                    0, R.string.menu_sendTextMessage).setIntent(new Intent(
                    Intent.ACTION_SENDTO, Uri.fromParts("sms", number, null)));
        }
        
        // Reset on every menu build so a send-mail choice cannot use a contact from a previous
        // row.
        mContextSelectContactInfo = null;
        if (contanctFound && (info.personId > 0)) {
        	mContextSelectContactInfo = GoContactApp.getInstances().GetContactLogic().getContactInfo((int)info.personId);
			if (mContextSelectContactInfo != null){
				if (mContextSelectContactInfo.m_MailList != null && mContextSelectContactInfo.m_MailList.size() > 0) {
					menu.add(0, RecentCallListDataDef.MENU_ITEM_SENDEMAIL, 0, R.string.menu_sendMail);
				}
			}        	
        }
        
        menu.add(0, RecentCallListDataDef.MENU_ITEM_DELETE,
                0, R.string.recentCalls_removeFromRecentList);
        
        // Favourites, view and send-contact items need the contact record to load; favourites also
        // follow the same account-type rules as the search menu.
        if (contanctFound && (0 != info.personId)) {
        	boolean bshow = false;
			ContactInfo infoTemp= GoContactApp.getInstances().GetContactLogic().getContactInfo((int)info.personId);
			if (infoTemp != null){
				switch(infoTemp.m_Type) {
				case 1:
					bshow = ContactSettings.SettingStruct.mShowGmailContact;
					break;
				case 2:
					bshow = false;
					break;
				case 4:
					bshow = ContactSettings.SettingStruct.mShowPhonecontact;
					break;
				case 8:
					bshow = ContactSettings.SettingStruct.mShowFacebookContact;
					break;
				case 16:
					bshow = ContactSettings.SettingStruct.mShowTwitterContact;
					break;
				}
				if (bshow) {
       				menu.add(0, RecentCallListDataDef.MENU_ITEM_ADD_FAV, 0, R.string.recentCalls_add_fav);
				}							
				menu.add(0, RecentCallListDataDef.MENU_ITEM_VIEW_CONTACTS,0, R.string.menu_viewContact);
				menu.add(0, RecentCallListDataDef.MENU_ITEM_SEND_CONTACT, 0, R.string.menu_send_contact);
			}        	
        }
   
        // Add-to-contact items appear only for callable, non-voicemail numbers that matched no
        // contact.
        if (!contanctFound && (numberUri != null) && !isVoicemail) {
        	menu.add(0, RecentCallListDataDef.MENU_ITEM_ADDTO_CONTACT, 0, R.string.menu_addToContact);            
            menu.add(0, RecentCallListDataDef.MENU_ITEM_ADDNEW_CONTACT, 0, R.string.menu_insertContact);
        }
    }

    /**
     * Ask for confirmation, then clear the call logs of the current display type.
     */
    public void clearCallLogs() {
        new AlertDialog.Builder(mContainerActivity)
                .setTitle(R.string.clearCallLogConfirmation_title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.clearCallLogConfirmation)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeCallLogs(mCurrentDisplayType);
                    }
                })
                .setCancelable(true)
                .create()
                .show();
    }

    /**
     * Change the call log type that's used to determine what logs to display
     * (ALL, MISSED, INCOMING, OUTGOING)
     * @param type -- the menu switch id for ALL (1), INCOMING (3), MISSED (4) or OUTGOING (5)
     */
	public void setCurrentLogType(int type) {
        
        switch (type) {
			case 1:
		        mCurrentDisplayType = -1;
				mNeedScroolToTop = true;
				startQuery(true);
		        break;
			
			case 3:
				mCurrentDisplayType = CallLog.Calls.INCOMING_TYPE;
				mNeedScroolToTop = true;
				startQuery(true);
				break;
			
			case 4:
				mCurrentDisplayType = CallLog.Calls.MISSED_TYPE;
				mNeedScroolToTop = true;
				startQuery(true);
				break;
			
			case 5:
				mCurrentDisplayType = CallLog.Calls.OUTGOING_TYPE;
				mNeedScroolToTop = true;
				startQuery(true);
				break;
			
				default:break;
			}
    }
    
    /**
     * Get the number from the contact list position specified in param.
     * @param position
     * @return if the number has been found, return the number else return null.
     */
    private String getNumFromPosition(int aPosition) {
    	if (aPosition < 0) {
            aPosition = 0;
		}
    	    
    	Cursor cursor = (Cursor) mRecentCallAdapter.getItem(aPosition);
    	// return null when moveToPosition failed.
        if (cursor == null) {
            return null;
        }
        
        String number = cursor.getString(1);
        // let's guard against invalid phone numbers (unknown, private or payphone)
        if (TextUtils.isEmpty(number)|| number.equals("-1")
                || number.equals("-2")
                || number.equals("-3")) {
            return null;
        }
        int callType = cursor.getInt(4);
        
        // we need to keep the international dialing prefix "+"
        // if it shows up
        if (!number.startsWith("+") && ((callType == CallLog.Calls.INCOMING_TYPE)
                					|| (callType == CallLog.Calls.MISSED_TYPE))) {
                number = getBetterNumberFromContacts(number);
        }
        
        return number;
     }
    
	/**
	* Called when query completed.
	*/
	@Override
	public void onQueryCompleted() {
		// Shows the empty-list text only when the query returned no rows.
		if (mRecentCallAdapter.getCount() > 0) {
		        mRecentEmptyTextView.setVisibility(View.GONE);
		} else {
		        mRecentEmptyTextView.setVisibility(View.VISIBLE);
		}
		
		if (mNeedScroolToTop) {
        	scroolToTop();
        	mNeedScroolToTop = false;
        }
	}
	
    /**
     * Remove the call logs with the specified callType.
     * @param aCurrentType the type of call log entries to remove,
     * -1 removes all entries from the call log
     */
	private void removeCallLogs(int aCurrentType) {
		try {
			if (-1 == aCurrentType) {				
				mContainerActivity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			} else {
		        String where = getCallsWhereCause();
		        String[] args = getIntStringArgs(aCurrentType);
		        mContainerActivity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, where, args);					
			}    				
		} catch (IllegalArgumentException e) {				
			
		} catch (SQLiteException e) {
			
		} catch (Exception ex) {
			
		}
		
	    startQuery(true);
	}
	
	/**
	 * Paired with getIntStringArgs, which supplies the type value as the single argument.
	 */
	private String getCallsWhereCause() {
	    return CallLog.Calls.TYPE + "=?";
	}
    
	/**
	 * The filter bar starts hidden; hideDialPad shows it and openDialPad hides it again.
	 */
	private void initTopBar() {
		mCallTopBar = mContainerView.findViewById(R.id.layout_calltopbar);
        mCallAll = (Button)mContainerView.findViewById(R.id.btn_call_all);
        mCallAll.setOnTouchListener(mCallTouchListener);
        mCallMissed = (Button)mContainerView.findViewById(R.id.btn_call_missed);
        mCallMissed.setOnTouchListener(mCallTouchListener);
        mCallIncoming = (Button)mContainerView.findViewById(R.id.btn_call_incoming);
        mCallIncoming.setOnTouchListener(mCallTouchListener);
        mCallOutgoing = (Button)mContainerView.findViewById(R.id.btn_call_outgoing);
        mCallOutgoing.setOnTouchListener(mCallTouchListener);
		mCallTopBar.setVisibility(View.GONE);
	}
	
	/**
	 * Focuses the button that matches the active filter so it appears selected, then shows the
	 * bar.
	 */
	private void setCallTopBarVisible() {		
		switch (mCurrentDisplayType) {
		case -1:		
			mCallAll.requestFocus();
			break;
		case CallLog.Calls.MISSED_TYPE:			
			mCallMissed.requestFocus();
			break;
		case CallLog.Calls.INCOMING_TYPE:			
			mCallIncoming.requestFocus();
			break;
		case CallLog.Calls.OUTGOING_TYPE:			
			mCallOutgoing.requestFocus();
			break;
		default:
			break;
		}
		
		mCallTopBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Maps each filter button to the menu id setCurrentLogType expects: all 1, missed 4, incoming
	 * 3, outgoing 5.
	 */
	private void filterRecentCall(View v) {		
		switch (v.getId()) {
		case R.id.btn_call_all:
			setCurrentLogType(1);
			break;
		case R.id.btn_call_missed:			
			setCurrentLogType(4);
			break;
		case R.id.btn_call_incoming:			
			setCurrentLogType(3);
			break;
		case R.id.btn_call_outgoing:			
			setCurrentLogType(5);
			break;
		default:
			break;
		}		
	}
	
	public static RecentCalllistActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * Also reports false when the pad view was never found.
	 */
	public boolean isDialPanelHided() {
		boolean bIsHided = false;
		
		if (mDialView != null) {
			int iVisibility = mDialView.getVisibility();
			
			if (View.GONE == iVisibility) {
				bIsHided = true;
			}
		}
		
		return bIsHided;
	}
	
	/**
	 * A call-log view intent is consumed by rewriting it to ACTION_MAIN with no type, so only the
	 * first resume after it hides the pad.
	 */
	private boolean isViewMissedCall() {
		boolean bMissed = false;
		final Intent intent = mContainerActivity.getIntent();
		
		if (intent != null) {
			final String strAction = intent.getAction();
			final String strType = intent.getType();
			
			if (Intent.ACTION_VIEW.equals(strAction) &&
                CallLog.Calls.CONTENT_TYPE.equals(strType)) {
				intent.setAction(Intent.ACTION_MAIN);
				intent.setType(null);
				mContainerActivity.setIntent(intent);
				bMissed = true;
			}
		}
		
		return bMissed;
	}	
	
	/**
	 * Loads a tel: URI from the intent into the pad once; the data is cleared before parsing.
	 * Example: "tel:123%20456" becomes "123%20456"; the "%" split of "%20123%20456" gives "",
	 * "20123" and "20456"; the two hex digits are dropped from each part longer than two
	 * characters, giving "123456".
	 */
	private void handleIntentNum() {	
		final Intent intent = mContainerActivity.getIntent();
		
		if (intent != null) {
			final Uri uri = intent.getData();
			
			if (uri != null) {
				String num = uri.toString();
				intent.setData(null);
				if (null == num || num.length() <= 0) {
					JbLog.v("RecentCall", "handleIntentNum num == 0 || len <= 0");
					return;
				}
				
				try {
					int index = num.indexOf("tel:");
					
					if (index < 0 || index > num.length()) {
						return;
					}
					
					num = num.replaceFirst("tel:", "");
					
					// A leading encoded plus is turned into a literal "+" before the generic
					// escape dropping, so "tel:%2B4412" yields "+4412".
					if(num.length() > 3 && num.startsWith("%2B")) {
						num = num.replaceFirst("%2B", "+");
					}	
				
					if (num.indexOf("%") != -1) {
						String [] arrNum = ("%20" + num).split("%");
						num = "";
						
						for (int i = 0; i < arrNum.length; i++) {
							if (arrNum[i].length() > 2) {
								num += arrNum[i].substring(2, arrNum[i].length());
							}
						}
					}
				} catch (PatternSyntaxException e) {
					JbLog.v("RecentCall", "handleIntentNum err PatternSyntaxException");
					return;
				} catch (NullPointerException e) {
					JbLog.v("RecentCall", "handleIntentNum err NullPointerException");
					return;
				}
				
				mTelPhone = num;
				showNum(mTelPhone);
			}
		}
		
	}

    /**
     * Reloads only when the skin id has changed. On OutOfMemoryError the stored id is not updated,
     * so the next start tries again; the icon, list, tab and dial-button refresh still runs.
     */
    private void changeSkin() {
    	if (mCurSkin != mSkin.getCurrentSkin()) {
    		try {
        		mSkin.loadSkin(this.mCallTopBar, "Theme.RootViewID", 30);
        	      mSkin.loadSkin(mRecentlayout, "Theme.RootViewID", 25);
        	      mSkin.loadSkin(mSearchLayout, "Theme.RootViewID", 26);
        	      mSkin.loadSkin(mContainerView.findViewById(R.id.dial_pad), "Theme.RootViewID", 1);
        	      mSkin.loadSkin(mBottomBar, "Theme.RootViewID", 0);
        	      mCurSkin = mSkin.getCurrentSkin();
    		} catch (OutOfMemoryError e) {
    			System.gc();
    		}
      	
      		mRecentCallAdapter.changeSkinForIcon(mContainerActivity.getApplicationContext());
      		mRecentCallAdapter.notifyDataSetChanged();
      		mSearchAdapter.notifyDataSetChanged();
	  
      		mDial_pic_cn = ThemeSkin.getInstance(mContainerActivity.getApplicationContext())
      			.getDrawable("ImageView","dial_button_cn",1);	    	      	
      		mDial_pic_en = ThemeSkin.getInstance(mContainerActivity.getApplicationContext())
      			.getDrawable("ImageView","dial_button_en",1);
      	    
      		setCurrentTab();	
	    
      		// The dial button image is chosen by SIM region; when the matching drawable is
      		// missing, the other branch may still apply the English one.
      		if (AndroidDevice.isSimChinese(mContainerActivity)&&(mDial_pic_cn != null)) {
      			mDialView.findViewById(R.id.bottom_call_iv).setBackgroundDrawable(mDial_pic_cn);
      		} else if (mDial_pic_en != null) {
      			mDialView.findViewById(R.id.bottom_call_iv).setBackgroundDrawable(mDial_pic_en);
      		}

      		changeTelPanelState(NUM_PANEL_STATE_NORMAL);
    	}
    }

    public RecentCallsAdapter getAdapter(){
    	return mRecentCallAdapter;
    }
	
    /** 
     * Clear new missed calls alert number 
     */
    public void resetNewCallsFlag() {
		// Mark all "new" missed calls as not new anymore
		StringBuilder where = new StringBuilder("type=");
		where.append(CallLog.Calls.MISSED_TYPE);
		where.append(" AND new=1");

		ContentValues values = new ContentValues(1);
		values.put(CallLog.Calls.NEW, "0");
		
        mQueryHandler.startUpdate(54, 
                                  null, 
                                  CallLog.Calls.CONTENT_URI,
                                  values, 
                                  where.toString(), 
                                  null);

		if(mRecentCallAdapter != null) {
			mRecentCallAdapter.clearCache();
			
			// A number remembered from the contact detail menu is refreshed once and then
			// forgotten.
			if ((mUpdateNumber != null) && !mUpdateNumber.equals("")) {
				mRecentCallAdapter.updateCallLogWithNumber(mUpdateNumber);
				mUpdateNumber = null;
			}
    	}
    }

    /**
     * The CALL key dials the current input if there is any; otherwise it loads the first visible
     * call-log number into the pad, opens the pad and runs a search, without dialing.
     */
    private void handleCallKey() {
        
        // with an input number, dial it; otherwise show the latest call log number
		String latesNum = null;
		String num = mTelPhone;
        
        if ((num != null) && (num.length() > 0) && !num.equals("")) {
        	if (num != null && num.length() > 0) {
        		CallReceiver.suspend();
        		dialCall(num);
        	} else {
        		if (mRecentListView != null){
        			callEntry(mRecentListView.getSelectedItemPosition());
            	}	
        	}
        } else {      	

        	if (mRecentListView != null) {
        		latesNum = getNumFromPosition(mRecentListView.getFirstVisiblePosition());
        	}
        	
        	if (latesNum != null && latesNum.length() > 0) {
        		mTelPhone = latesNum;
				showNum(latesNum);
				openDialPad();
                onSearchContact();
            }
        }
    }

    /**
     * Return the this device voicemail number.
     */
    @Override
    public String getVoiceMailNum() {
        return mVoiceMailNumber;
    }

    /**
     * Use the contacts content provider to match a given phone number
     * to a better number that we can call.
     *       
     * @param number the number we want to clean up
     * @return a better number (with a + prefix or longer) if found else the initial number passed.
     */
    private String getBetterNumberFromContacts(String number) {
        String matchingNumber = null;
        
        // Look in the cache first. If it's not found then query the Phones db
        RecentCallListDataDef.ContactInfo_Log ci = mRecentCallAdapter.mContactInfo.get(number);
        
        if (ci != null && ci != RecentCallListDataDef.ContactInfo_Log.EMPTY) {
            matchingNumber = ci.number;
        } else {
        	try {
            	Cursor phonesCursor = mContainerActivity.getContentResolver().query(
                    	                            Uri.withAppendedPath(
                        	                        RecentCallPhoneLookup.CONTENT_FILTER_URI, number),
	                                                RecentCallListDataDef.PHONES_PROJECTION, null, null, null);
            	if (phonesCursor != null) {
                	if (phonesCursor.moveToFirst()) {
                    	matchingNumber = phonesCursor.getString(4);
                	}
                	
                	// Closed before leaving the block; a failing lookup leaves matchingNumber null
                	// and the original number is returned.
                	phonesCursor.close();
            	}
        	} catch (Exception e) {
                // CallLog and Contacts DBs are separate, we have to guard cross DB access so we don't crash.
            }
        }
        
        // We will use the found number if it is better (has a + or longer)
        if (!TextUtils.isEmpty(matchingNumber) && (matchingNumber.startsWith("+") 
        						|| (matchingNumber.length() > number.length()))) {
            return matchingNumber;
        }
        
        return number;
    }

    /**
     * Make a call to the specified contact. 
     * @param position the position of the contact in the call list  
     */
    private void callEntry(int position) {
    	String num = getNumFromPosition(position);
    	if (num != null) {
    		dialCall(num);
    	}
    }

    /**
     * Example: the type 3 becomes the array {"3"}.
     */
    private String[] getIntStringArgs(int token) {
		String[] args = new String[1];

		args[0] = String.valueOf(token);
		
		return args;
    }
    /*only for  recentcall list  end */

    /**
     * Initialize an search contact interface.
     */
    private void InitSearchControl() {
    	
    	JbLog.v("TestSpeed", "RecentCalllistActivity InitSearchControl step 1");
    	mSearchLayout = (ViewGroup)mContainerView.findViewById(R.id.dialpanellayout);
        mSearchListView = (ListView)mContainerView.findViewById(R.id.searchlistview);
        mSearchListView.setOnCreateContextMenuListener(this);
     
        mSearchAdapter = new Dial_AdapterForSearch(mContainerActivity, mContactData);
        mSearchListView.setAdapter(mSearchAdapter);
		
        mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {  
            
        			// Positions can outlive the data after a new result, so a failed lookup just
        			// ignores the tap.
        			ContactInfo info=null;
        			try{
        				info=mContactData.get(position);
        			}catch(Exception e)
        			{
        				return;
        			}
                
        			String number=null;
        			if (info.SearchResult != null && info.SearchResult.m_Type <= 20 && info.SearchResult.m_Type >= 1) {
        			    number = info.SearchResult.m_Value;
        			} else if (info.m_Number != null && info.m_Number.m_Value != null) {
        			    number = info.m_Number.m_Value;
        			}
        			if (number == null) {
        			    return;
        			}
            	
                	CallAndSmsUtil.getInstances(mContainerActivity).dialSingleNumber(number);  
                	// clear the input two seconds after dialing
                     Handler handle=new Handler(){
            	        @Override
            	        public void handleMessage(Message msg){
            		        switch(msg.what)
            		        {
            		        case 0:
            		        	cleanInputNum();
            		        	JbLog.v("handleClickItem", "handleMessage");
            		        	break;
            		        }
            	        }
                    };
                     Thread td=new Thread(){
            	        @Override
            	        public void run(){
            		        Message msg=new Message();
            		        msg.what=0;
            		        JbLog.v("handleClickItem", "sendMessageDelayed");
            		        handle.sendMessageDelayed(msg, 2000);
            	        }
                    };    
                    td.start();
            }});
        
        // Any touch on the search list hides the pad; returning false keeps the list usable.
        mSearchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
        		hideDialPad();
              return false; 
            }});
        // Replaces the listener set above, so search rows use mSearchListMenuListener.
        mSearchListView.setOnCreateContextMenuListener(mSearchListMenuListener);
                
        ListView newNumListView = (ListView)mContainerView.findViewById(R.id.new_contact);
		if (newNumListView != null) {
			mNewNumView = new Dialer_NewNumberView(mContainerActivity, this, newNumListView);
		}
        
        JbLog.v("TestSpeed", "RecentCalllistActivity InitSearchControl step 2");
    }


	@Override
	public void onNewNumberItemClick() {
        cleanInputNum();
	}
	
	/**
     * Initialize an dial panel interface.
     */
    private void InitDailPanlControl()
    {
    	
        mTonePlayer = new TonePlayer(mContainerActivity);
        getSettings();
        mViewTel = (DialEditText)mContainerView.findViewById(R.id.telshower);
        mDialView = (ViewGroup)mContainerView.findViewById(R.id.dial_pad);
        mBtnDial[1] = (Button)mContainerView.findViewById(R.id.dial_btn_num1);
    	mBtnDial[2] = (Button)mContainerView.findViewById(R.id.dial_btn_num2);
    	mBtnDial[3] = (Button)mContainerView.findViewById(R.id.dial_btn_num3);
    	mBtnDial[4] = (Button)mContainerView.findViewById(R.id.dial_btn_num4);
    	mBtnDial[5] = (Button)mContainerView.findViewById(R.id.dial_btn_num5);
    	mBtnDial[6] = (Button)mContainerView.findViewById(R.id.dial_btn_num6);
    	mBtnDial[7] = (Button)mContainerView.findViewById(R.id.dial_btn_num7);
    	mBtnDial[8] = (Button)mContainerView.findViewById(R.id.dial_btn_num8);
    	mBtnDial[9] = (Button)mContainerView.findViewById(R.id.dial_btn_num9);
    	mBtnDial[10] = (Button)mContainerView.findViewById(R.id.dial_btn_numstar);
    	mBtnDial[11] = (Button)mContainerView.findViewById(R.id.dial_btn_num0);
    	mBtnDial[12] = (Button)mContainerView.findViewById(R.id.dial_btn_poundkey);
    	mBtnDial[13] = (ImageButton)mContainerView.findViewById(R.id.btn_delete);
    	mDialLayout = (LinearLayout)mContainerView.findViewById(R.id.dialcall_panel);

    	if (mDialLayout != null) {
    		mDialLayout.setOnTouchListener(mDialTouchListener);
    	}
    	if (mViewTel != null) {
    		mViewTel.setOnTouchListener(mDialTouchListener);
            mViewTel.addTextChangedListener(this);
            // After paste or cut, the field text is taken as the new input, redisplayed and
            // searched.
            mViewTel.SetMenuClickListener(new IEditTextMenuClickListener(){
				@Override
				public void onTextContextMenuItem(int id) {
					if (id == android.R.id.paste || id == android.R.id.cut) {
					  mTelPhone = mViewTel.getText().toString().replaceAll("-", "");
		              showNum(mTelPhone);
		              onSearchContact();
		             } 
				}});
            // Hides the select-text items so the field's menu only offers editing actions.
            mViewTel.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {

					if (menu != null) {
						for (int i = 0; i < menu.size(); i++) {
							MenuItem menuitem = menu.getItem(i);
							if (menuitem != null) {
								int menuid = menuitem.getItemId();
								if (menuid == android.R.id.startSelectingText || menuid == android.R.id.stopSelectingText
			                            || menuid == android.R.id.selectAll) {
									menuitem.setVisible(false);
								}
							}
						}
					}
				}});
    		// Tapping the field dials its dash-stripped content when it is not empty.
    		mViewTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                String num = null;
	                if (mViewTel != null) {
                        num = mViewTel.getText().toString().replaceAll("-", "");
	                    mTelPhone = num;
	                }

					if (num != null && (num.length()>0)) {
                        CallReceiver.suspend();
	    				dialCall(num);
					}
				}
			});
    	}
    	
        mNoteFor_Input_Text = (TextView) mContainerView.findViewById(R.id.dial_note_input_text);
		mDialLayoutBig = (LinearLayout)mContainerView.findViewById(R.id.telshowpanel);
		changeTelPanelState(NUM_PANEL_STATE_NORMAL);
    	// Touches on the pad go to DialerTouchNotifier, which reports gestures back through
    	// onFiling.
    	mTouchNotifier=new DialerTouchNotifier(this);
    	mDialView.setOnTouchListener(mTouchNotifier);
    	mDialView.findViewById(R.id.bottom_dial).setOnClickListener(this);
    	mDialView.findViewById(R.id.bottom_call_iv).setOnClickListener(this);
    	mDialView.findViewById(R.id.bottom_contacts).setOnClickListener(this);

    	mDialView.setLongClickable( true );
    	for(int i=1;i<14;i++)
    		mBtnDial[i].setOnClickListener(this);
    	mBtnDial[11].setOnLongClickListener(mDailLongListener);
    	mBtnDial[13].setOnLongClickListener(mDailLongListener);
    	mBtnDial[1].setOnLongClickListener(mDailLongListener);
    	mBtnDial[2].setOnLongClickListener(mDailLongListener);
    	mBtnDial[3].setOnLongClickListener(mDailLongListener);
    	mBtnDial[4].setOnLongClickListener(mDailLongListener);
    	mBtnDial[5].setOnLongClickListener(mDailLongListener);
    	mBtnDial[6].setOnLongClickListener(mDailLongListener);
    	mBtnDial[7].setOnLongClickListener(mDailLongListener);
    	mBtnDial[8].setOnLongClickListener(mDailLongListener);
    	mBtnDial[9].setOnLongClickListener(mDailLongListener);
    	changeDialpadLanguage();
    }
    
    /**
     * Picks the key label array for the T9 language: codes 2, 5 and 6 have their own arrays, and
     * every other code uses the default one. Entries 0 to 8 label keys 1 to 9 and entry 9 labels
     * the zero key, so each array needs at least ten entries.
     */
    public void changeDialpadLanguage() {
    	int t9Language = ContactLogic.mLocaleLanguage;
        
        String[] arrLanguage = null;
        
        switch(t9Language){
	        case 1:
			case 3:
	        case 4:
			case 7:
	        case 8:
	        case 9:
	        case 10:
	        case 11:
	        case 12:
	        	arrLanguage = mContainerActivity.getResources().getStringArray(R.array.dialpad_array_en);			
				break;
          	case 2:
        	  	arrLanguage = mContainerActivity.getResources().getStringArray(R.array.dialpad_array_ko);		
			    break;
          	case 5:
          		arrLanguage = mContainerActivity.getResources().getStringArray(R.array.dialpad_array_ru);	
			    break;
          	case 6:
          		arrLanguage = mContainerActivity.getResources().getStringArray(R.array.dialpad_array_de);	
			    break;
          	default:
	        	arrLanguage = mContainerActivity.getResources().getStringArray(R.array.dialpad_array_en);		
			    break;  
          	  
        }
        
        ((Button)mBtnDial[1]).setText(arrLanguage[0]);
    	((Button)mBtnDial[2]).setText(arrLanguage[1]);
    	((Button)mBtnDial[3]).setText(arrLanguage[2]);
    	((Button)mBtnDial[4]).setText(arrLanguage[3]);
    	((Button)mBtnDial[5]).setText(arrLanguage[4]);
    	((Button)mBtnDial[6]).setText(arrLanguage[5]);
    	((Button)mBtnDial[7]).setText(arrLanguage[6]);
    	((Button)mBtnDial[8]).setText(arrLanguage[7]);
    	((Button)mBtnDial[9]).setText(arrLanguage[8]);
    	((Button)mBtnDial[11]).setText(arrLanguage[9]);
    }
        
    /**
     * Set the background of the number panel for the given state.
     * @param aState
     */
    private void changeTelPanelState(int aState)
    {
    	if (mDialLayoutBig != null) {
	    	switch(aState) {
		        case NUM_PANEL_STATE_PRESSED: {
                    Drawable pic = ThemeSkin.getInstance(mContainerActivity.getApplicationContext()).getDrawable(
                            "ImageView", 
                            "dial_show_pressed", 
                            1);	    	
                    if (pic != null) {
                        mDialLayoutBig.setBackgroundDrawable(pic);
                        return;
                    }
	            }
	            break;
	            
	            default:break;
	    	}
	    	
	    	Drawable pic = ThemeSkin.getInstance(mContainerActivity.getApplicationContext()).getDrawable(
	    			"ImageView", 
	    			"dial_show_normal", 
	    			1);
	    	
	    	if (pic != null) {
	            mDialLayoutBig.setBackgroundDrawable(pic);
	        }
    	}
    }

    /**
     * The input is cleared only when a number was actually dialed.
     */
    private void dialCall(String aNum) {
        if ((aNum != null) && (aNum.length() > 0)) {
        	CallAndSmsUtil.getInstances(mContainerActivity).dialSingleNumber(aNum);
     		cleanInputNum();
        }
    }

    /**
     * Clearing also runs onSearchContact, which for empty input switches back to the recent list.
     */
    public void cleanInputNum() {
    	if (null != mTelPhone && null != mViewTel) {
    		mTelPhone = EMPTY_NUMBER;
    		{
    			showNum(mTelPhone);
    			onSearchContact();
    		}
    	}
    }


    /**
     * Empty input clears the field, which makes afterTextChanged show the hint again. Non-empty
     * input is formatted with Numberconvert only for English with country US; the font is then
     * refit and the panel state updated.
     */
    private void showNum(String aNum) {
		if (mViewTel != null) {
            if ((aNum == null) || (aNum.length() <= 0)) {
                mViewTel.setText(EMPTY_NUMBER);
            } else {
                setNoteForInput_Visible(false);

		        if (null == mLanguage) {
		            Configuration conf = mContainerActivity.getResources().getConfiguration();
        	        mLanguage = conf.locale.getLanguage();
        	    }
                
                if ((null != mLanguage) && mLanguage.equals(Locale.ENGLISH.getLanguage())) {
					Locale locale = Locale.getDefault();
					String country = locale.getCountry();
                    
					if ((country != null) && (country.compareTo("US") == 0)) {
						String str = Numberconvert.convert2EnFormat(aNum);
						mViewTel.setText(str);
					} else {
						mViewTel.setText(aNum);
                    }
                } else {
                	mViewTel.setText(aNum);
                }
            }

            changeFontSize();
            onNumChange(mViewTel.getText().toString());
		}
	}    

    /**
     * Special character sequences are handled first and clear the input. Empty input returns to
     * the recent list; otherwise the search thread is woken and later answers through postMessage.
     */
    private void onSearchContact() {  
    	
    	if (SpecialCharSequenceMgr.handleChars(mContainerActivity, mTelPhone, mViewTel)) {
	        // A special sequence was entered, clear the digits
	    	cleanInputNum();
	        return;
    	}

        mKey = mTelPhone.toString();   
    	
        if ((null != mTelPhone) && (0 == mTelPhone.length())) {
        	SetCurPanl(1);
    		mSearchListView.setVisibility(View.VISIBLE);
    		mNewNumView.setVisible(false);
        } else {
        	synchronized(mSearch) {
               	mSearch.notify();  
        	}
         }               
    }
    
    /**
     * Example: on an unmeasured field the width falls back to 331; text measuring 330 with padding
     * exceeds it with the 10-pixel margin, so the size drops to 23, then to 18 if still too wide,
     * and stops since 13 is below 16.
     */
    private void changeFontSize() {
		if (mViewTel != null) {	
			mCurrentFontSize = FONT_SIZE_BIG;	
			mViewTel.setTextSize(mCurrentFontSize);
			TextPaint vP = mViewTel.getPaint();
			int Realwidth = (int)vP.measureText(mViewTel.getText().toString());
			Realwidth += (mViewTel.getPaddingLeft() + mViewTel.getPaddingRight());
			int widthLayout = mViewTel.getWidth();
			
			if (widthLayout <= 0) {
				widthLayout = 331;
			}
			
			boolean isChange = false;
			
			while ((Realwidth + FONT_CONST_MARGIN > widthLayout) && (mCurrentFontSize - 5 >= FONT_SIZE_SMALL)) {
			    mCurrentFontSize -= 5;
				mViewTel.setTextSize(mCurrentFontSize);
				Realwidth = (int)vP.measureText(mViewTel.getText().toString());
				Realwidth += (mViewTel.getPaddingLeft() + mViewTel.getPaddingRight());
				isChange = true;
			}
			
			if (isChange) {
			    mViewTel.extendSelection(mViewTel.getText().length() - 1);
			}
		}
	}

    /**
     * A non-empty input gives the ready state; the panel appearance depends only on whether there
     * is input.
     */
    private void onNumChange( String aNum ){
		if ((mViewTel != null) ) {
			if(aNum != null && aNum.length()>0)
				changeTelPanelState(NUM_PANEL_STATE_READY);
			else
				changeTelPanelState(NUM_PANEL_STATE_NORMAL);
		}
    }
    
    /**
     * 0 shows the search panel and hides the recent list; any other value does the reverse.
     */
    private void SetCurPanl(int ctrlId)
	  {
       mCurLayout = ctrlId;
  	  if( ctrlId == 0){
        mSearchLayout.setVisibility(View.VISIBLE);
        mRecentlayout.setVisibility(View.GONE);
  	  }
        else{
      	mSearchLayout.setVisibility(View.GONE);
      	mRecentlayout.setVisibility(View.VISIBLE);
        }
	  }

    /**
     * Always switches to the search panel. Zero results with a non-empty key shows the new-number
     * view instead of the list, for example input "7" with no matches; otherwise the list is shown
     * from its top. Returns the result count.
     */
    private int searchContact(String num,ArrayList<ContactInfo> aContactList)
    {
    	SetCurPanl(0);
		
		int  size = 0;
        
		mContactData = aContactList;  
        mSearchAdapter.changeData(mContactData);
       
        mSearchAdapter.notifyDataSetChanged();
        
        if(mContactData != null){
        	size = mContactData.size();
        }
        
        if((0 == size) && (num.length() > 0)) {
		    if(mNewNumView != null) {
				mNewNumView.setVisible(true);
				mSearchListView.setVisibility(View.GONE);
			}
		} else {
		    if(mNewNumView != null) {
				mNewNumView.setVisible(false);

		    	if(mSearchListView != null ) {
			    	mSearchListView.setVisibility(View.VISIBLE);
			    	mSearchListView.setSelectionAfterHeaderView();
		    	}    	 
			}
		}

		return size;
    }


    @Override
	public void onFiling(int aDirection) {
		if (DIRECTION_DOWN == aDirection) {
			hideDialPad();
		}
	}

    /**
     * Read each time so changes made in settings apply to the next key press.
     */
    private void getSettings()
    {
    	mNeedKeyVibrate = ContactSettings.getInstances(mContainerActivity).getVirbleAble();
        mNeedKeySound = ContactSettings.getInstances(mContainerActivity).getPlaySound();	
    }

    /**
     * Must run before onSearchContact, which synchronizes on mSearch.
     */
    public void CreateSearchThread(){
        mLogic = GoContactApp.getInstances().GetContactLogic();
        mSearch = mLogic.GetSearchThread();
    }

    /**
     * Can be called from any thread; the message is handled on myHandler's thread.
     */
    public void postMessage(int messageID,ArrayList<ContactInfo> aContactList){
        Message mMessage = new Message();
        mMessage.what = messageID;
        mMessage.obj = aContactList;
        myHandler.sendMessage(mMessage);
    }

    @Override
    protected View getView() {
    	return mContainerView;
    }
    
    private void initBottomTabView()
    {
    	mBottomBar.findViewById(R.id.sw_dialer).setOnClickListener(this);
    	mBottomBar.findViewById(R.id.sw_contacts).setOnClickListener(this);
    	mBottomBar.findViewById(R.id.sw_groups).setOnClickListener(this);
    	mBottomBar.findViewById(R.id.sw_stared).setOnClickListener(this);
    }
    
    /**
     * Only the recent_main subtree of the inflated layout is kept as this screen's view; the
     * bottom bar starts hidden because the pad starts open.
     */
    private void initContainerView()
    {
    	mInflater = (LayoutInflater) mContainerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContainerView =  (LinearSubScreen) mInflater.inflate(R.layout.dail, null).findViewById(R.id.recent_main);
        mBottomBar = mContainerView.findViewById(R.id.layout_bottombar);
        initBottomTabView();
        mBottomBar.setVisibility(View.GONE);
    }
    
    private void setCurrentTab(){
    	mBottomBar.findViewById(R.id.sw_dialer).setBackgroundDrawable(mSkin.getDrawable("ImageView","selected",0));
    	mBottomBar.findViewById(R.id.sw_dialer_iv).setBackgroundDrawable(mSkin.getDrawable("ImageView","dialer_close",0));
    }
    
    /**
     * Tab and pad buttons are matched by id; anything else is treated as a dial key, with optional
     * vibration at the configured strength.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()){
    	case R.id.sw_dialer:
    		openDialPad();
    		break;
    	case R.id.sw_contacts:
    		// The tab codes are handed to the container. The pad's contacts button sends the
    		// same code as the contacts tab.
    		mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_CONTACT);
    		break;
    	case R.id.sw_groups:
    		mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_GROUP);
    		break;
    	case R.id.sw_stared:
    		mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_FAV);
    		break;
    	
    	case R.id.bottom_dial:
    		hideDialPad();
    		break;
    	case R.id.bottom_call_iv:   
            String num = mViewTel.getText().toString().replaceAll("-", "");
            CallReceiver.suspend();
			dialCall(num);
    		break;
    	case R.id.bottom_contacts:
    		mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_CONTACT);
    	    break;
		default: {
	          getSettings();
	          if (mNeedKeyVibrate) {
	        	  long strength = ContactSettings.getInstances(mContainerActivity).getDialVibStrength();
	        	  JbLog.v("TestSpeed", "getDialVibStrength strength="+strength);
	              AndroidDevice.vibrate(mContainerActivity, (int) strength);
	          }
	                  int nIdx = getControlIdx(v);
	                    switch (nIdx) {

	            case DialerDataDef.BTN_NUM1: 
	            case DialerDataDef.BTN_NUM2:
	            case DialerDataDef.BTN_NUM3:
	            case DialerDataDef.BTN_NUM4:
	            case DialerDataDef.BTN_NUM5:
	            case DialerDataDef.BTN_NUM6:
	            case DialerDataDef.BTN_NUM7:
	            case DialerDataDef.BTN_NUM8:
	            case DialerDataDef.BTN_NUM9:
	            case DialerDataDef.BTN_NUM0:
	            case DialerDataDef.BTN_NUMJ: {
	              playKeyTone(nIdx);
	              if (null == mTelPhone) {
	                mTelPhone = new String();
	              }
	              // The key's character is the DIAL_KEBOARD character at index nIdx-1, and any
	              // digit press ends star cycling.
	              mTelPhone += String.valueOf(DialerDataDef.DIAL_KEBOARD.charAt(nIdx - 1));
	              showNum(mTelPhone);
	                          onSearchContact();
	              mWpindex = 0;
	            }
	            break;
	            case DialerDataDef.BTN_NUMX: {
	              playKeyTone(nIdx);
	              // A star press more than one second after the previous one starts a new
	              // character; a faster press replaces the last character with the next one in the
	              // cycle.
	              long tempWpTimer = SystemClock.uptimeMillis();
	              if ((tempWpTimer - mWpTimer) > 1000) {
	                mWpindex = 0;
	              }
	              mWpTimer = tempWpTimer;

	              if (null == mTelPhone) {
	                mTelPhone = new String();
	              }
	              // repeated presses cycle the last char through '*', 'p' and 'w'
	              if (mWpindex > 0) {
	              int nLen = mTelPhone.length();

	              if (nLen > 0) {
	              mTelPhone = mTelPhone.substring(0, nLen - 1);

	              }
	              }

	              mTelPhone += String.valueOf(DialerDataDef.DIAL_WPStr.charAt(mWpindex % 3));
	                  showNum(mTelPhone);

	                  onSearchContact();

	              // mWpTimer was just set to tempWpTimer, so this test always holds and the cycle
	              // index advances after every star press: a fourth quick press wraps back to the
	              // first character because 3 % 3 is 0.
	              if ((tempWpTimer - mWpTimer) < 3000) {
	            	  mWpindex++;
	            	  }
	              }

	              break;
	              case DialerDataDef.BTN_DELETE: {
					mWpindex = 0;
					if (null != mViewTel) {
						// Deletion starts from the displayed text without dashes, so it removes
						// the last real digit; an empty field is left unchanged.
						mTelPhone = mViewTel.getText().toString().replaceAll("-", "");
						int nLen = mTelPhone.length();

						if (nLen > 0) {
							mTelPhone = mTelPhone.substring(0, nLen - 1);
							showNum(mTelPhone);
							onSearchContact();
						}
					}
				}
				break;

	            default:
	            	mWpindex = 0;break;

	        	}
		}
    	}
    }
    
    /**
     * Plays only when key sound is enabled; long presses pass key 1 rather than their own index.
     */
    private void playKeyTone(int key)
    {
    	if (mNeedKeySound && (mTonePlayer != null)) {
        	mTonePlayer.playKeyTone(key);
        }
    }
    
    /**
     * Returns 1 to 13 for the dial key views and -1 for any other view.
     */
    private int getControlIdx(View v)
    {
        for (int i = 1; i < 14; i++) {
            if (mBtnDial[i].equals(v)) {
                return i;
            }
        }

        return -1;
    }
    
    /**
     * Empty means no stored input, no field, or an empty displayed text.
     */
    private boolean isInputEmpty() {
        return (null == mTelPhone) || (null == mViewTel) || (mViewTel.getText().toString().length() <= 0);
    }

    /**
     * Uses a voicemail: URI with the new-task flag; the input is cleared even when no activity
     * handles the call.
     */
    private void callVoicemail() {
        Intent voicemailIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("voicemail", "", null));
        voicemailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
        	mContainerActivity.startActivity(voicemailIntent);
        } catch (ActivityNotFoundException e) {
            // There is no voicemail dialer for this system.
            e.printStackTrace();
        }
        cleanInputNum();
	}
    
    /**
     * Handles menu items for search-list rows, found in mContactData by position; a position that
     * no longer exists ends the handling.
     */
    private boolean DailContextItemSelected(MenuItem item) {
    	boolean consumed = false;
		cleanInputNum();		
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			return consumed;
		}	
		 
		// the search data may have changed since the menu was shown
		ContactInfo info = null;
		try{
			info = mContactData.get(menuInfo.position);
			if (info == null) {
				return consumed;
			}
		}  catch (Exception e) {
			return consumed;
		}
		
		switch (item.getItemId()) {	
			case RecentCallListDataDef.MENU_ITEM_DELETE: {
				// Search entries from the call log carry their log id, and only that single row is
				// removed.
				int logId = info.m_Logid;
				deleteLog(logId);	
				break;
			}
			case RecentCallListDataDef.MENU_ITEM_VIEW_CONTACTS:
				// The contact type argument here is always 0.
				ContactLogic.callSysViewContactDetail(mContainerActivity, info.m_Contactid,0);		
				break;	
			
			case RecentCallListDataDef.MENU_ITEM_EDIT_BEFOR:
				if ((info.m_Number != null) && (info.m_Number.m_Value != null)) {
					CallAndSmsUtil.getInstances(mContainerActivity).editNumberBeforeCall_contact(info);
				}
				break;			
			case RecentCallListDataDef.MENU_ITEM_ADD_FAV: {			
		    	ContactLogic logic = GoContactApp.getInstances().GetContactLogic();		    	
		    	if (logic != null) {
					boolean addRet = logic.add2Favorites(info.m_Contactid);
					if (addRet) {
					    Toast.makeText(mContainerActivity, R.string.recentCalls_add_success, Toast.LENGTH_SHORT).show();
				    } else {
				    	Toast.makeText(mContainerActivity, R.string.recentCalls_add_failed, Toast.LENGTH_SHORT).show();
				    }
		    	}	    	
			}	
			break;
			
			case RecentCallListDataDef.MENU_ITEM_SEND_CONTACT: {
    			int contactId = info.m_Contactid;
		    	CallAndSmsUtil.getInstances(mContainerActivity).callSendContact(contactId, true);
		    	// Returns without consulting the base class.
		    	return true;  
			}
			
			case RecentCallListDataDef.MENU_ITEM_ADDTO_CONTACT:
				if (info.m_Number != null && info.m_Number.m_Value != null){
					ContactLogic.callSysAddNewContact(mContainerActivity, info.m_Number.m_Value, false);
				}
				break;
	        case RecentCallListDataDef.MENU_ITEM_ADDNEW_CONTACT:
	        	if (info.m_Number != null && info.m_Number.m_Value != null){
		        	ContactLogic.callSysAddNewContact(mContainerActivity, info.m_Number.m_Value, true);
		    	}
	            break;
	        case RecentCallListDataDef.MENU_ITEM_CALL:
				if (info.m_Number != null && info.m_Number.m_Value != null){
					CallAndSmsUtil.getInstances(mContainerActivity).dial_contact(info);
				}
	          break;
	        case RecentCallListDataDef.MENU_ITEM_IPCALL: {
				if (info.m_Number != null && info.m_Number.m_Value != null){
					CallAndSmsUtil.showIpDial(mContainerActivity,info.m_Number.m_Value);
				}	        	
	        }
			break; //T9IP call	

			default:
				break;
		}
		
		consumed = super.onContextItemSelectedSyn(item);
		return consumed;
	}
    
    /**
     * Removes one call-log row by id; errors are ignored and no requery is started here.
     */
    private void deleteLog(int logId) {    	
    	try {
    		mContainerActivity.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
    				CallLog.Calls._ID + " = (" + logId + ")", null);    					
    	} catch (IllegalArgumentException e) {    			  				
    	} catch (SQLiteException e) {      			
    	} catch (Exception ex) {      			
    	} 	
    }
    
    /**
	 * get the email address from a count info
	 * @param contactInfo
	 * @return the first email for a contact
	 */
	private String getMailAdd(ContactInfo contactInfo) {
		String s = null;
		
		if (contactInfo != null) {
			ArrayList<ContactField> mailList = contactInfo.m_MailList;
			
			if (mailList != null) {
				int size = mailList.size();			
				
				if (size > 0) {
					s = mailList.get(0).m_Value;
				}			
			}
		}
		
		return s;		
	}
	
	/**
	 * get the intent of send an email to a certain contact
	 * @param contactInfo
	 * @return the Intent
	 */
	private Intent getSendMailIntent(ContactInfo contactInfo) {
		final String ACTION_SEND = "android.intent.action.SEND";
		final String EXTRA_EMAIL = "android.intent.extra.EMAIL";
    	final String EXTRA_TEXT = "android.intent.extra.TEXT";
    	final String EXTRA_SUBJECT = "android.intent.extra.SUBJECT";  
    	// the message type in a mail message
    	final String MESSAGE_RFC822 = "message/rfc822";
		Intent intentMailAdd = null;
		
		if (contactInfo != null) {
		    String mailAdd = getMailAdd(contactInfo);
	    
		    if (mailAdd != null) {
				intentMailAdd = new Intent(ACTION_SEND);
				String[] tos = { mailAdd };
    			intentMailAdd.putExtra(EXTRA_EMAIL, tos);
    			intentMailAdd.putExtra(EXTRA_TEXT, ""); 
    			intentMailAdd.putExtra(EXTRA_SUBJECT, ""); 
    			intentMailAdd.setType(MESSAGE_RFC822);  
    			Intent.createChooser(intentMailAdd, "Choose Email Client");
		    }
		}
		
		return intentMailAdd;		
	}
	
	/**
	 * Any button other than 1 applies the dialog's vibration and sound choice and saves it.
	 */
	@Override
	public void onDialog_PressBTN(int dialogType, int btnType,
			boolean vibrOn, boolean soundOn) {
        if(1 != btnType)
        {
        	mNeedKeyVibrate = vibrOn;
        	mNeedKeySound = soundOn;
			setSettings(vibrOn, soundOn);
        }
	}

	@Override
	public Context onGetContext() {
		return mContainerActivity;
	}
	
	private void setSettings( boolean aNeedVibrate, boolean aNeedSound)
	{
		ContactSettings.getInstances(mContainerActivity).setVirbleAble(aNeedVibrate);
		ContactSettings.getInstances(mContainerActivity).setPlaySound(aNeedSound);
	}
	
	/**
	 * Static access to the current input; it may be null.
	 */
	public static String getInputNum() {
		return mTelPhone;
	}

    /**
     * The search adapter is rebound only when ContactLogic says the search data changed; the
     * pending input is searched again, and the call-log query stays throttled.
     */
    @Override
    public void dataUpdated() {
    	boolean update = GoContactApp.getInstances().GetContactLogic().getUpdateSearchDial();
    	
    	if (update)
    	{
    		mSearchAdapter.changeData(mContactData); 
    		mSearchAdapter.notifyDataSetChanged();
    	}
    	
		if( null != mTelPhone)
		{
			if (mTelPhone.length()>0) {
				showNum(mTelPhone);
				onSearchContact();
			}
		}

		startQuery(false);
		JbLog.v("TestSpeed", "RecentCalllistActivity dataUpdated step 1");
    }

    /**
     * Same input refresh as dataUpdated, without touching the adapter or the call log.
     */
    public void updateSearchData() {
    	if( null != mTelPhone) {
			if (mTelPhone.length()>0) {
				showNum(mTelPhone);
				onSearchContact();
			}
		}
    }
    
    private void scroolToTop() {
    	mRecentListView.setSelectionAfterHeaderView();
    }
    
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
    public void onTextChanged(CharSequence s, int start, int before,
			                  int count) {
	}
	
	/**
	 * Shows the input hint whenever the field becomes empty and hides it otherwise.
	 */
	@Override
	public void afterTextChanged(Editable s) {
        String num = s.toString();

        if ((null != num) && (null != mNoteFor_Input_Text) && (null != mViewTel)) {
			if (num.length() <= 0) {
                setNoteForInput_Visible(true);
            } else {
            	setNoteForInput_Visible(false);
            }
        }
	}
	
	/**
	 * Visibility is only changed when it differs from the requested state.
	 */
	private void setNoteForInput_Visible(boolean aVisi){
        int visibility;

        if (mNoteFor_Input_Text != null) {
        	visibility = mNoteFor_Input_Text.getVisibility();
        	
        	if (aVisi) {
        		if (visibility != View.VISIBLE) {
        			mNoteFor_Input_Text.setVisibility(View.VISIBLE);
        		}
            } else {
            	if (View.GONE != visibility) {
            		mNoteFor_Input_Text.setVisibility(View.GONE);
            	}
            }
        }
	}
	
    /**
     * Menu texts, images and ids come from GGMenuData, and a selection calls onClickMenu with the
     * item id.
     */
    private void initMenu() {
        View view=mContainerView.findViewById(R.id.recent_main);

        mMenu = new GGMenu(mContainerActivity, view, R.layout.ggmenu_default);
        mMenu.setMenuData(GGMenuData.RECENT_MENU_TEXTS, GGMenuData.RECENT_MENU_IMAGES, 
                          GGMenuData.RECENT_MENU_IDS, R.layout.ggmenu_item_default);    
        mMenu.setMenuListener(new OnMenuItemSelectedListener(){

        	@Override
			public void onMenuItemSelected(GGMenuItem menuItem, int index, int id) {
				onClickMenu( id );
			}
		});   
    }
    
    /**
     * Ids 7, 8 and 9 are handled here; all other ids are passed to ContactLogic.
     */
    private void onClickMenu( int nId ){
        Intent intent;

        switch(nId) {
		    case 9:
		        clearCallLogs();
		        break;
		
		    case 7:
		        intent = new Intent(mContainerActivity, DialPreference.class);
		        mContainerActivity.startActivity(intent);    
			    break;
		    case 8: {
                intent = new Intent(mContainerActivity, SpeedDialSettingActivity.class);
                mContainerActivity.startActivity(intent);
			      break;
		    }
		    default:
		    	GoContactApp.getInstances().GetContactLogic().onMenu(nId, mContainerActivity);
		    	break;
		
        }
    }
	
	/**
	 * Hiding the pad shows the filter bar with the active filter focused and brings back the
	 * bottom tabs.
	 */
	private void hideDialPad() {
		setCallTopBarVisible();
		mDialView.setVisibility(View.GONE);
      mBottomBar.setVisibility(View.VISIBLE);
		mBottomBar.findViewById(R.id.sw_dialer).requestFocus();
	}

	/**
	 * Opening the pad hides both bars, the reverse of hideDialPad.
	 */
	private void openDialPad() {	
		mCallTopBar.setVisibility(View.GONE);
		mDialView.setVisibility(View.VISIBLE);
        mBottomBar.setVisibility(View.GONE);
	}		
}
