/*
 * Shows the contact list so the user can pick one or many contacts, limited to favourites,
 * non-favourites, contacts outside a group, or all contacts. It then either returns the picked
 * values or runs a bulk delete. onCreate reads the choice mode, filter and filter data from the
 * intent and builds the top bar, buttons, search box, list, ruler and floating letter overlay.
 * onResume fetches the source list and creates the adapter once. getContacts then shows either the
 * sorted source or a search result, and it runs again on every search text change and data update.
 * The selection count drives the OK button, and a finished bulk delete comes back through a
 * handler message that closes the screen.
 */
package com.soltavan.contactpro.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.components.PinnedHeaderListView;
import com.soltavan.contactpro.ui.components.RulerView;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.BulkDeleteUtils;
import com.soltavan.contactpro.util.ContactsSectionIndexer;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.MyGesture;

import java.util.ArrayList;
import java.util.Set;

/**
 * Activity for the user to select/unselect contacts
 */
public class ContactSelectionActivity extends ListActivity implements
		View.OnCreateContextMenuListener, RulerView.RulerViewListener,
		MyGesture.MyGestureListener, IDataUpdate, BulkDeleteUtils.onBulkDelListener {

	// name of choice mode,value of mode [1-single, 2-multiple]
	public static final String NAME_CHOICE_MODE = "NAME_CHOICE_MODE";
	// name of filter, value of filter mode
	public static final String NAME_FILTER = "NAME_FILTER";
	// name of filter data, value of filter data
	public static final String NAME_FILTER_DATA = "NAME_FILTER_DATA";
	// name of return data, value of return data
	public static final String NAME_RETURN_DATA = "NAME_RETURN_DATA";

	// view single mode
	public static final int CHOICE_MODE_SINGLE = 1;
	// view multi-choice mode
	public static final int CHOICE_MODE_MULTIPLE = 2;

	// favorite list
	public static final int FILTER_FAVORITE = 0;
	// groups
	public static final int FILTER_GROUP = 1;
	// speed dialer list
	public static final int FILTER_SPEEDDIALER = 2;
	// bulk delete mode
	public static final int FILTER_BULKDELETE = 3;
	// default filter, all contacts
	public static final int FILTER_ENTERNAL = 4;

	/**
	 * Result codes for a normal pick; after a bulk delete the result code is the deleted count
	 * instead (see the handler).
	 */
	public static final int SELECT_RESULT_CANCAL = 2;
	public static final int SELECT_RESULT_OK = 1;

	/**
	 * Meaning of NAME_FILTER_DATA under FILTER_FAVORITE: FILTER_DATA_FAVORITE loads favourites,
	 * any other value loads non-favourites. Under FILTER_GROUP the same extra carries a group id.
	 */
	public final static int FILTER_DATA_FAVORITE = 0;
	public final static int FILTER_DATA_UNFAVORITE = 1;

	private ThemeSkin mSkin;

	static final int MENU_ITEM_SELECTALL = 1;
	static final int MENU_ITEM_UNSELECTALL = 2;
	static final int MENU_ITEM_REVERSESELECT = 3;

	public final static String TAG = "Selection";

	private Context mContext = null;
	private ContactLogic mContactLogic = null;
	/**
	 * mOriginalContactList is the source for the current filter and every search runs over it;
	 * mContactList is what the adapter shows, either the sorted source or a search result.
	 */
	private ArrayList<ContactInfo> mContactList = null;
	private ArrayList<ContactInfo> mOriginalContactList = null;
	private ViewListAdapter mAdapter;
	private EditText mSearchEditText = null;
	private FrameLayout mLayout_SearchBox = null;
	private ImageView mSearchClear = null;

	private int mChoiceMode = CHOICE_MODE_MULTIPLE;
	private int mFilterMode = FILTER_ENTERNAL;
	/**
	 * Read as a favourite flag or a group id depending on mFilterMode; onCreate replaces it with
	 * the intent extra, defaulting to FILTER_FAVORITE.
	 */
	private int mFilterData = FILTER_ENTERNAL;
	private Button mBtOk = null;
	private Button mBtCancel = null;
	private Button mBtSelection = null;
	/**
	 * Base OK label; setSltNumAndBtStyle appends the selection count to it.
	 */
	private String mBtOkLabel = null;

	/**
	 * Floating letter shown while the ruler is dragged; mShowing tracks its visibility, and mReady
	 * turns true once the posted runnable in iniAlphabet has run.
	 */
	private TextView mDialogText;
	private boolean mShowing;
	private boolean mReady;
	private WindowManager mWindowManager;
	private Handler mHandler = new Handler();
	/**
	 * Letter last shown in the overlay; Character.MIN_VALUE until the ruler is first used.
	 */
	private char mPrevLetter = Character.MIN_VALUE;
	/**
	 * Posted one second after the latest ruler change to hide the overlay.
	 */
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	private LayoutInflater mInflater = null;

	private RulerView mRulerView = null;
	private View mTopBar = null;
	private TextView mTvCrtTitle = null;
	/**
	 * Skin id last applied; -1 makes the first onStart load the skin unless the current skin id is
	 * also -1.
	 */
	private int mCurSkin = -1;

	private View mPinnedHeader = null;

	/**
	 * The bulk delete result is handed to this handler, so the toast, setResult and finish run on
	 * the handler's thread.
	 */
	public final static int MSG_BULKDET_FINISH = 3;
	private Handler mMSG_Handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_BULKDET_FINISH:
				// Undoes the orientation lock set when the delete started.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				// When nothing was deleted the activity stays open, with only the orientation lock
				// released.
				if (msg.arg1 > 0) {
					// finish bulk delete
					Toast.makeText(
							mContext,
							String.format(
									getString(R.string.bulk_delete_success),
									msg.arg1), 0).show();
					// Marks the shared logic for a full reload, and passes the deleted count as
					// the result code instead of SELECT_RESULT_OK.
					GoContactApp.getInstances().GetContactLogic()
							.setUpdateAll(true);
					setResult(msg.arg1);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes a message from the handler's pool and queues it, so handleMessage runs later, not
	 * inside this call.
	 */
	public void postMessage(int messageID, int arg1, int arg2) {
		Message message = mMSG_Handler.obtainMessage();
		message.what = messageID;
		message.arg1 = arg1;
		message.arg2 = arg2;
		mMSG_Handler.sendMessage(message);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Only hides the overlay; it stays attached to the window manager until onDestroy removes it.
	 */
	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			// The delayed hide may fire after finish(); the check skips touching views then.
			if (!isFinishing()) {
				removeWindow();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screen orientation policy is applied before the layout is inflated.
		GoContactApp.getInstances().GetContactLogic()
				.SetScreenOrientation(ContactSelectionActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_selection);
		mContext = this;
		mContactLogic = GoContactApp.getInstances().GetContactLogic();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Extras must be read before the init calls below, because the top bar title, button
		// layout and list contents depend on them.
		Intent intent = getIntent();
		if (intent != null) {
			mChoiceMode = intent.getIntExtra(NAME_CHOICE_MODE,
					CHOICE_MODE_MULTIPLE);
			mFilterMode = intent.getIntExtra(NAME_FILTER, FILTER_ENTERNAL);
			mFilterData = intent.getIntExtra(NAME_FILTER_DATA, FILTER_FAVORITE);
		}

		// The order matters: iniAlphabet creates mDialogText, which onStart skins and onRuleChange
		// updates.
		iniTopBar();
		iniBottom();
		iniSearchEditText();
		setupListView();
		setupRulerView();
		iniAlphabet();
	}

	@Override
	protected void onStart() {
		JbLog.i(TAG, "onStart");
		super.onStart();

		// Skin views are reloaded only when the skin id changed. On OutOfMemoryError mCurSkin
		// keeps its old value, so the next onStart tries again.
		mSkin = ThemeSkin.getInstance(getApplicationContext());
		if (mCurSkin != mSkin.getCurrentSkin()) {
			// skin changed, update it
			try {
				mSkin.loadSkin(getListView(), "Theme.ContactListViewID", 24);
				mSkin.loadSkin(mTopBar, "Theme.RootViewID", 3);
				mSkin.loadSkin(mDialogText, "Theme.RootViewID", 19);
				mSkin.loadSkin(mLayout_SearchBox, "Theme.RootViewID", 20);
				mSkin.loadSkin(findViewById(R.id.contact_sel_panel),
						"Theme.RootViewID", 33);
				if (mPinnedHeader != null) {
					mSkin.loadSkin(mPinnedHeader, "Theme.RootViewID", 17);
				}
				mCurSkin = mSkin.getCurrentSkin();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
		}

		// A static reference to this activity is held only between onStart and onStop.
		GoContactApp.sContactSelectionActivity = this;
	}

	@Override
	protected void onStop() {
		GoContactApp.sContactSelectionActivity = null;
		super.onStop();
	}

	/**
	 * Scrolls to the top and feeds the list a synthetic ACTION_CANCEL to end any touch in
	 * progress. It then focuses the search box and toggles the soft keyboard, and returns true to
	 * consume the search key.
	 */
	public boolean onSearchRequested() {
		ListView listView = (ListView) getListView();
		listView.setSelection(0);
		MotionEvent evt = MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
		listView.onTouchEvent(evt);
		if (mSearchEditText.requestFocus()) {
			JbLog.i(TAG, "search: focused");
			AndroidDevice.toggleSoftInput(ContactSelectionActivity.this);
		} else {
			JbLog.i(TAG, "search: unfocused");
		}
		return true;
	}

	/**
	 * With isUpdate true the source list is fetched again for the current filter; with false the
	 * existing source is only re-sorted. If the source is null, mContactList is left as it was.
	 */
	private void getOriginalContactData(boolean isUpdate) {
		JbLog.i(TAG, "getOriginalContactData");
		if (isUpdate) {
			switch (mFilterMode) {
			case FILTER_FAVORITE:
				JbLog.i(TAG, "getOriginalContactData FILTER_FAVORITE");
				if (mFilterData == FILTER_DATA_FAVORITE) {
					mOriginalContactList = mContactLogic.getFavContactList();
				} else {
					// The return value of getFavContactList is dropped; the call stays ahead of
					// getNoFavContactList.
					mContactLogic.getFavContactList();
					mOriginalContactList = mContactLogic.getNoFavContactList();
				}
				break;

			case FILTER_GROUP:
				JbLog.i(TAG, "getOriginalContactData FILTER_GROUP");
				// In group mode the list offers only contacts not yet in the group whose id is
				// mFilterData.
				GroupInfo groupInfo = new GroupInfo();
				groupInfo.nGroupId = mFilterData;
				mOriginalContactList = mContactLogic
						.getNotInGroupList(groupInfo);
				break;
			// Speed dialer, all-contacts and every other mode, including FILTER_BULKDELETE, use
			// the full contact list.
			case FILTER_SPEEDDIALER:
				JbLog.i(TAG, "getOriginalContactData FILTER_SPEEDDIALER");
				mOriginalContactList = mContactLogic.getContactList();
				break;
			case FILTER_ENTERNAL:
				JbLog.i(TAG, "getOriginalContactData default");
				mOriginalContactList = mContactLogic.getContactList();
				break;
			default:
				JbLog.i(TAG, "getOriginalContactData default");
				mOriginalContactList = mContactLogic.getContactList();
				break;
			}
		}
		if (null != mOriginalContactList) {
			JbLog.i(TAG, "mOriginalContactList != null");
			mContactList = mContactLogic
					.GetSortContactList(mOriginalContactList);
		}
	}

	/**
	 * Re-fetches the logic and the source list on every resume. The adapter is built only once,
	 * and if no list is available yet it returns before any search is applied. The current search
	 * text is applied last, so a query still in the box stays in effect.
	 */
	protected void onResume() {
		super.onResume();

		mContactLogic = GoContactApp.getInstances().GetContactLogic();

		getOriginalContactData(true);
		if (mAdapter == null) {
			if (mContactList == null) {
				return;
			}
			mAdapter = new ViewListAdapter(
					ContactSelectionActivity.this, mContactList);
			ContactsSectionIndexer indexer = mContactLogic
					.getKeysIndexer();
			// Choice mode and indexer are set before setListAdapter so the first layout already
			// uses them.
			mAdapter.setChoiceMode(mChoiceMode);
			mAdapter.setIndexer(indexer);

			setListAdapter(mAdapter);
			setSearchStyle(false);
		}

		getContacts(mSearchEditText.getText().toString());
	}

	@Override
	protected void onDestroy() {
		JbLog.i("FC", "ContactSelectionActivity onDestroy");
		JbLog.v("TestSpeed", "ContactSelectionActivity onDestroy");
		// The overlay was added straight to the window manager and must be removed here; the catch
		// covers the case where the posted addView never ran or failed.
		if (null != mWindowManager && mDialogText != null) {
			try {
				mWindowManager.removeView(mDialogText);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onDestroy();
	}

	/**
	 * Init widgets on search box.
	 */
	private void iniSearchEditText() {
		mLayout_SearchBox = (FrameLayout) findViewById(R.id.layout_search);
		mSearchClear = (ImageView) mLayout_SearchBox
				.findViewById(R.id.search_box_clear);
		mSearchEditText = (EditText) mLayout_SearchBox
				.findViewById(R.id.search_box);
		// Any touch action on the clear icon empties the text. That fires afterTextChanged, which
		// restores the full list.
		mSearchClear.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				JbLog.i(TAG, "is down:clear");
				mSearchEditText.setText("");
				return true;
			}
		});
		mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Reloads the list for the new text; the clear icon and right drawable change only
			// when the text moves between empty and non-empty.
			@Override
			public void afterTextChanged(Editable s) {
				JbLog.d(TAG, "afterTextChanged:" + s);
				getContacts(s.toString());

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
		});

	}

	private void setupListView() {
		ListView listView = getListView();
		listView.setOnCreateContextMenuListener(this);
		// The list's own state is not saved, so its scroll position is not restored after
		// recreation.
		listView.setSaveEnabled(false);
		listView.setDividerHeight(1);
		listView.setVerticalScrollBarEnabled(false);
		// Touch events on the list go through MyGesture, which reports back through onFlingEvent.
		MyGesture mGesture = new MyGesture(this, this);
		mGesture.setSensitivity(100, 300, 25);
		mGesture.registerTouchEvent(listView);
		// The pinned header exists only when the layout's list is a PinnedHeaderListView;
		// otherwise mPinnedHeader stays null, which onStart checks.
		if (listView instanceof PinnedHeaderListView) {
			PinnedHeaderListView pinnedHeaderListView = (PinnedHeaderListView) listView;
			mPinnedHeader = mInflater.inflate(R.layout.contact_list_sort,
					listView, false);
			pinnedHeaderListView.setPinnedHeaderView(mPinnedHeader);
		}
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mContactLogic.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).configureHeaderView(
							firstVisibleItem);
				}
			}
		});
		// The row id, not the position, is passed to the adapter, then the list and OK button are
		// refreshed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JbLog.i(TAG, "onitemclick id=" + id);
				mAdapter.onItemClick((int) id);
				mAdapter.notifyDataSetChanged();
				setSltNumAndBtStyle();
			}
		});
	}

	private void setupRulerView() {
		mRulerView = (RulerView) findViewById(R.id.ruler);
		mRulerView.setLabel(ContactLogic.getSortKey());
		mRulerView.setListener(this);
		// A touch down on the ruler hides the keyboard; returning false lets RulerView still
		// handle the touch.
		mRulerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AndroidDevice.hideInputMethod(ContactSelectionActivity.this);
				}
				return false;
			}
		});
	}

	/**
	 * addView is posted so it runs after onCreate returns. The overlay is not focusable or
	 * touchable, so it never takes input from the list. mReady is set before addView, so it is
	 * true even if addView throws.
	 */
	private void iniAlphabet() {
		mDialogText = (TextView) mInflater.inflate(R.layout.list_position,
				null);
		mDialogText.setVisibility(View.INVISIBLE);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mHandler.post(new Runnable() {
			public void run() {
				if (!isFinishing()) {
					mReady = true;
					try {
						WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.WRAP_CONTENT,
								WindowManager.LayoutParams.TYPE_APPLICATION,
								WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
								PixelFormat.TRANSPARENT);
						mWindowManager.addView(mDialogText, lp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Index -1 scrolls to the top. Otherwise the list jumps to the letter's position if one
	 * exists, and the overlay shows the first character. Each call cancels the pending hide and
	 * posts a new one, so dragging from A to B within a second shows B and hides it one second
	 * after B. Picking the same letter again after the overlay hid keeps it hidden, because
	 * visibility is set only when the letter differs from mPrevLetter.
	 */
	public void onRuleChange(int index, String letter, int y) {
		JbLog.i(TAG, "letter:" + letter + ",index:" + index + ",y:" + y);
		if (index == -1) {
			this.getListView().setSelection(0);
		} else {
			int pos = mContactLogic.getSortCharPos(letter);
			if (pos > -1) {
				this.getListView().setSelection(pos);
			}
			if (mReady) {
				if (letter != null && letter.length() > 0) {
					char firstLetter = letter.charAt(0);
					if (!mShowing
							&& (firstLetter != mPrevLetter)) {
						mShowing = true;
						mDialogText.setVisibility(View.VISIBLE);
					}
					mDialogText.setText(Character.valueOf(firstLetter)
							.toString());
					mHandler.removeCallbacks(mRemoveWindow);
					mHandler.postDelayed(mRemoveWindow, 1000);
					mPrevLetter = firstLetter;
				}
			}
		}
	}

	/**
	 * Title depends on the filter mode, and in favourite mode also on whether favourites or
	 * non-favourites are listed.
	 */
	private void iniTopBar() {
		mTopBar = findViewById(R.id.rtlayout_topbar);
		mTvCrtTitle = (TextView) mTopBar.findViewById(R.id.panel_title);
		switch (mFilterMode) {
			case FILTER_FAVORITE:
				if (mFilterData == FILTER_DATA_FAVORITE) {
					mTvCrtTitle.setText(R.string.menu_delete_batch);
				} else {
					mTvCrtTitle.setText(R.string.contact_selected);
				}
			break;
			case FILTER_BULKDELETE:
				mTvCrtTitle.setText(R.string.contact_selected_delete);
			break;
			default:
				mTvCrtTitle.setText(R.string.contact_selected);
			break;
		}

		// hide top bar if landscape mode
		if (AndroidDevice.isLandScapeMode(ContactSelectionActivity.this)) {
			mTopBar.setVisibility(View.GONE);
		}
	}

	private void iniBottom() {
		mBtOk = (Button) findViewById(R.id.ok);
		mBtCancel = (Button) findViewById(R.id.cancel);
		mBtSelection = (Button) findViewById(R.id.select_all);
		mBtOkLabel = getString(R.string.dialog_confirme);

		mBtOk.setEnabled(false);
		mBtOk.setText(mBtOkLabel);
		mBtOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bulk delete keeps the activity open and locks orientation while BulkDeleteUtils
				// runs, with this activity as listener. The activity closes only through
				// onBulkDelFinish.
				if (mFilterMode == FILTER_BULKDELETE) {
					if (null != mAdapter) {
						Set<Integer> selection = mAdapter.getSelection();
						if (null != selection) {
							ArrayList<Integer> returnDataList = new ArrayList<Integer>(selection);
							if (returnDataList.size() >= 1) {
								ContactSelectionActivity.this.setRequestedOrientation(5);
								BulkDeleteUtils.bulkDelete(ContactSelectionActivity.this,
										returnDataList,
										ContactSelectionActivity.this);
							}
						}
					}
				} else {
					if (null != mAdapter) {
						Set<Integer> selection = mAdapter.getSelection();
						// With an empty selection no result is set here, yet the activity still
						// finishes.
						if (null != selection && selection.size() > 0) {
							ArrayList<Integer> returnDataList = new ArrayList<Integer>(selection);
							Intent dataIntent = new Intent();
							// The list is stored as a Serializable extra under NAME_RETURN_DATA.
							dataIntent.putExtra(NAME_RETURN_DATA, returnDataList);
							setResult(SELECT_RESULT_OK, dataIntent);
						}
					} else {
						setResult(SELECT_RESULT_CANCAL);
					}
					finish();
				}
			}
		});

		mBtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(SELECT_RESULT_CANCAL);
				finish();
			}
		});

		// Select-all and clear-all are offered only in multiple mode.
		if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
			mBtSelection.setVisibility(View.VISIBLE);
			mBtSelection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != mAdapter) {
						if (!mAdapter.isSelectAll()) {
							mAdapter.selectAll();
							mBtSelection
									.setText(R.string.contact_selected_select_clear);
						} else {
							mAdapter.clearSeletion();
							mBtSelection
									.setText(R.string.contact_selected_select_all);
						}
						mAdapter.notifyDataSetChanged();
						setSltNumAndBtStyle();
					}
				}
			});
		} else {
			mBtSelection.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing until both the adapter and the source list exist. An empty keyword re-sorts the
	 * source without fetching it again, restores the section indexer and shows the ruler. Any
	 * other keyword runs AdvanceSearch over the source, drops the indexer and switches to fast
	 * scroll.
	 */
	private void getContacts(String keyWord) {
		if (mAdapter != null && mOriginalContactList != null) {
			if (keyWord == null || keyWord.equals("")) {
				getOriginalContactData(false);
				if (null != mContactList) {
					ContactsSectionIndexer indexer = mContactLogic
							.getKeysIndexer();
					mAdapter.changeData(mContactList, false);
					mAdapter.setIndexer(indexer);
					setSltNumAndBtStyle();
					setSearchStyle(false);
				}
			} else {
				mContactList = mContactLogic.AdvanceSearch(
						mOriginalContactList, keyWord);
				if (mContactList != null) {
					mAdapter.changeData(mContactList, true);
					mAdapter.setIndexer(null);
					setSltNumAndBtStyle();
					setSearchStyle(true);
				}
			}
		}
	}

	/**
	 * Search mode swaps the letter ruler for the list's scrollbar and fast scroll; normal mode
	 * does the reverse.
	 */
	public void setSearchStyle(boolean showSearchStyle) {
		JbLog.i("SS", "setSearchStyle");
		ListView vListView = getListView();

		vListView.setVerticalScrollBarEnabled(showSearchStyle);
		vListView.setFastScrollEnabled(showSearchStyle);

		if (showSearchStyle) {
			mRulerView.setVisibility(View.GONE);
		} else {
			mRulerView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		JbLog.i("mainentry", "contact::onkeydown");
		// Repeats of a held menu key are consumed; only the first press reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() > 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Re-fetches the source for the current filter and applies the current search text again.
	 */
	@Override
	public void dataUpdated() {
		getOriginalContactData(true);
		getContacts(mSearchEditText.getText().toString());
	}

	/**
	 * Zero selected disables OK and shows the bare label. With three selected in multiple mode,
	 * label L becomes "L(3)"; single mode always shows L. The select-all button text then follows
	 * isSelectAll.
	 */
	private void setSltNumAndBtStyle() {
		int nTotal = mAdapter.selectCount();
		String strContactCount;
		if (0 == nTotal) {
			mBtOk.setEnabled(false);
			strContactCount = mBtOkLabel;
		} else {
			mBtOk.setEnabled(true);
			if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
				strContactCount = String
						.format(mBtOkLabel + "(%d)", nTotal);
			} else {
				strContactCount = mBtOkLabel;
			}
		}

		mBtOk.setText(strContactCount);
		if (mAdapter.isSelectAll()) {
			mBtSelection.setText(R.string.contact_selected_select_clear);
		} else {
			mBtSelection.setText(R.string.contact_selected_select_all);
		}
	}

	/**
	 * Only event code 8 reacts; other codes from MyGesture are ignored.
	 */
	@Override
	public void onFlingEvent(View touchView, int eventCode, MotionEvent event) {
		// hide the soft keyboard when the list is scrolled
		if (eventCode == 8) {
			AndroidDevice.hideInputMethod(ContactSelectionActivity.this);
		}
	}

	/**
	 * The count is sent as a message, not acted on here, so the closing steps run through
	 * mMSG_Handler.
	 */
	@Override
	public void onBulkDelFinish(int delCount) {
		postMessage(MSG_BULKDET_FINISH, delCount, 0);
	}
}
