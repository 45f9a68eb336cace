/*
 * Drives the duplicate-contact merge screen. On creation it asks for a match type (name, number or
 * e-mail). Confirming that choice, or picking a type from the menu, runs a background search that
 * groups the contact list through CombContact and posts the result to a UI-thread Handler. That
 * Handler builds a CombationListAdapter and updates the status line. Pressing a row's merge button
 * collects the checked people in that row, asks for confirmation, then merges them and drops the
 * row; mCombcationType, mCombList, mItem, mSelectedPeople and mSelectIndex are each set by an
 * earlier step before a later one reads them.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.CombContact;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.CombationListItem;
import com.soltavan.contactpro.ui.components.GGMenu;
import com.soltavan.contactpro.ui.components.GGMenuItem;
import com.soltavan.contactpro.ui.components.OnMenuItemSelectedListener;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.AndroidDevice;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * @ingroup UI
 * @class CombationActivity
 * @brief this is the main entrance of contact combination feature in Contact pro
 * 
 * 
 */
public class CombationActivity extends Activity implements View.OnClickListener, IDataUpdate {

	private static final String KActivityTag = "CombationActivity";
	/**
	 * Position last clicked in the match-type dialog; it starts at 0 to match that dialog's preset
	 * first choice.
	 */
	private int mTypeDlgSelected = 0;

	/// @brief the spec below is for the communication between thread and UI thread.
	//@{
	private static final int KSearchedFinished = 1;
	/**
	 * Message commands are stored in the Bundle under the key KActivityTag; KSearching is only
	 * used as a state value and is never posted.
	 */
	private static final int KSearching = KSearchedFinished + 1;
	//@}

	/// @brief the spec below is dailog id.
	//@{
	private static final int KDialogCombationType = 11;
	/**
	 * Ids understood by createDialog.
	 */
	private static final int KDialogConfirmMerge = KDialogCombationType + 1;
	//@}	

	private Map<String, ArrayList<ContactInfo>> mCombList = null;
	private ListView mListView = null;
	/**
	 * Created in onCreate, so its messages are handled on the UI thread.
	 */
	private Handler mHandle = null;
	/**
	 * Stays KSearching until a search result arrives; setStateTag reads it to pick the status
	 * text.
	 */
	private int mSearchFinishType = KSearching;
	private int mCombcationType = 0;
	private CombationListAdapter mAdapter = null;
	/**
	 * Row tag, checked people and chosen index are captured by combContact and consumed by
	 * reallyComb, which resets mItem and mSelectedPeople to null afterwards.
	 */
	private CombationListItem mItem = null;
	private ArrayList<ContactInfo> mSelectedPeople = null;
	/**
	 * Row index j of the checked person whose id equals the row's mContactIdSelected, or -1 when
	 * no checked person matches.
	 */
	private int mSelectIndex = -1;
	private ProgressDialog mDialog = null;
	/**
	 * Skin id last applied; -1 forces a load on the first onStart.
	 */
	private int mCurSkin = -1;
	private ThemeSkin mSkin;
	private View mLayoutTopbar = null;

	private GGMenu mMenu;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.combcontact);

		mLayoutTopbar = this.findViewById(R.id.layout_topbar);
		// The top bar is shown only in portrait; onConfigurationChanged keeps this in step on
		// rotation.
		if(AndroidDevice.isLandScapeMode(this)) {
			if(mLayoutTopbar != null) {
				mLayoutTopbar.setVisibility(View.GONE);
			}
		} else {
			if(mLayoutTopbar != null) {
				mLayoutTopbar.setVisibility(View.VISIBLE);
			}
		}
		TextView title = (TextView)this.findViewById(R.id.panel_title);
		if(title != null) {
			title.setText(getString(R.string.menu_combation_contact));
		}

		mListView = (ListView)findViewById(R.id.comblist);

		// mSearchFinishType is still KSearching here, so this shows the searching text and does
		// not read the adapter, which is still null.
		setStateTag(mSearchFinishType);

		mHandle = new Handler()
		{

			@Override
			public void handleMessage(Message msg) 
			{
				// The command travels in the message Bundle under KActivityTag; any value other
				// than KSearchedFinished is ignored.
				int commond = msg.getData().getInt(KActivityTag);
				switch(commond)
				{
				case KSearchedFinished:
					mSearchFinishType = KSearchedFinished;
					// The adapter must exist before setStateTag runs, because setStateTag reads
					// its count.
					setupAdapter();
					setStateTag(mSearchFinishType);
					break;
				}
			}
		};

		// The search starts only once the user confirms a match type; Cancel or Back finishes the
		// activity instead.
		createDialog(KDialogCombationType).show();

		initMenu();

	}

	@Override
	protected void onStart()
	{
		super.onStart();

		mSkin = ThemeSkin.getInstance(getApplicationContext());
		// The skin is reloaded only when the current skin differs from the one last applied.
		if(mCurSkin != mSkin.getCurrentSkin()) {
			try{
				mSkin.loadSkin(findViewById(R.id.ly_combcontact), "Theme.RootViewID", 5);
				mCurSkin = mSkin.getCurrentSkin();
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError is swallowed, and mCurSkin is not updated, so a failed
				// load is retried on the next start.
				System.gc();
			}
		}

		// Exposes this instance app-wide while it is started; onStop clears it again.
		GoContactApp.sCombationActivity = this;
	}

	@Override
	protected void onStop() {
		GoContactApp.sCombationActivity = null;
		super.onStop();
	}

	private  void setupAdapter()
	{

		// Nothing is shown if no search has produced groups yet or if the list view is missing.
		if(mCombList == null)
		{
			return;
		}

		if(mListView == null)
		{
			return;
		}

		mAdapter = new CombationListAdapter(this, mCombList, mCombcationType);
		mAdapter.setOnclickLinster(this);
		mListView.setAdapter(mAdapter);

		// Scroll state changes are forwarded to the shared ContactLogic once an adapter is set.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(mAdapter != null)
				{
					GoContactApp.getInstances().GetContactLogic().onScrollStateChanged(view, scrollState);
				}
			}			
		});
	}

	private void setStateTag(int state)
	{
		TextView view = (TextView)findViewById(R.id.Tag_state);

		// The first branch tests the field mSearchFinishType and the second tests the argument.
		// The found text is part1, the group count, then part2. For example, 3 groups on an
		// English locale gives that text followed by 's', while 1 group or any other language adds
		// nothing.
		if(KSearchedFinished == mSearchFinishType)
		{
			int count = mAdapter.getCount();
			String tipContext = getString(R.string.search_result_part1) + " " + count + " " + getString(R.string.search_result_part2);
			if(count > 1) {
				Configuration conf = getResources().getConfiguration();
				String language = conf.locale.getLanguage();
				if(language != null && language.equals(Locale.ENGLISH.getLanguage())) {
					tipContext += "s";
				}
			}
			view.setText(tipContext);
		}
		else if(KSearching == state)
		{
			view.setText(getString(R.string.comb_searching));
		}

	}

	private synchronized void startSearch() {
		// Set before the thread starts, so the status text treats the screen as searching until
		// the Handler sees KSearchedFinished.
		mSearchFinishType = KSearching;

		mDialog = ProgressDialog.show(CombationActivity.this, getString(R.string.tips), getString(R.string.comb_searching), true);
		Thread thread = new Thread()
		{
			@Override
			public void run() 
			{
				ArrayList<ContactInfo> list = null;

				ContactLogic logic = GoContactApp.getInstances().GetContactLogic();
				// The contact list read lock is held while the list is read and grouped; the
				// finally block releases it even if grouping throws.
				logic.readContactListLock(true);
				try {
					list = logic.getContactList();
					mCombList = CombContact.genCombationList(list, mCombcationType);
				} finally {
					logic.readContactListLock(false);
				}

				// The result goes back through mHandle so the adapter is built on the UI thread,
				// not on this worker.
				Bundle data = new Bundle();
				data.putInt(KActivityTag, KSearchedFinished);
				Message msg = new Message();
				msg.setData(data);
				mHandle.sendMessage(msg);

				// The progress dialog stays up about one second after the result is posted before
				// it is dismissed.
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				try {
					mDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	private AlertDialog showConfirmationDlg()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.comb_combcation)
		.setMessage(getString(R.string.merge_confirm))
		.setPositiveButton(getString(R.string.dialog_confirme), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Merging proceeds only if a first selected person exists; get on an empty list
				// throws, which is caught and leaves info null.
				if(mSelectedPeople != null)
				{
					ContactInfo info = null;
					try{
						info = mSelectedPeople.get(0);
					}catch(Exception e){}
					if(info != null)
					{
						reallyComb();
					}
				}
			}

		})
		.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {				
			}
		});


		AlertDialog alert = builder.create();
		return alert;
	}

	private AlertDialog chooseCombType()
	{
		// The entry order fixes the positions that the OK handler maps to match types.
		String[] StrArray = new String[3];
		StrArray[0] = getString(R.string.comb_byname);
		StrArray[1] = getString(R.string.comb_bynumber);
		StrArray[2] = getString(R.string.comb_byemail);
		AlertDialog.Builder builder = new AlertDialog.Builder(CombationActivity.this);
		builder.setTitle(R.string.comb_choose_combtype)
		.setSingleChoiceItems(StrArray, 0, 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// This only records the choice; the search waits for OK.
				mTypeDlgSelected = whichButton;
			}
		}
		)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				// list position -> combination type: name = 2, number = 1, e-mail = 3
				if(mTypeDlgSelected == 0)
				{
					mCombcationType = CombContact.KCombName;
				}
				else if(1 == mTypeDlgSelected)
				{
					mCombcationType = CombContact.KCombNumber;
				}
				else if(2 == mTypeDlgSelected)
				{
					mCombcationType = CombContact.KCombEmail;
				}
				// A position outside 0 to 2 keeps the previous mCombcationType and still starts a
				// search.
				startSearch();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				CombationActivity.this.finish();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				// Back on this dialog leaves the screen, as Cancel does, rather than only closing
				// the dialog.
				case KeyEvent.KEYCODE_BACK:
					CombationActivity.this.finish();
					return true;
				default:
					return false;
				}
			}
		});

		AlertDialog alert = builder.create();
		return alert;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each option sets the match type and starts a fresh search, the same as the custom menu
		// does in onClickMenu.
		switch (item.getItemId()) {
		case R.id.comb_menu_number:
			mCombcationType = CombContact.KCombNumber;
			startSearch();
			break;
		case R.id.comb_menu_name:
			mCombcationType = CombContact.KCombName;
			startSearch();
			break;
		case R.id.comb_menu_email:
			mCombcationType = CombContact.KCombEmail;
			startSearch();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The options menu is replaced by GGMenu, and each call toggles it between shown and
		// dismissed.
		if(mMenu.isShowing()) {
			mMenu.dismiss();
		} else {
			mMenu.show();
		}
		return true;
	}


	private Dialog createDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
		case KDialogCombationType:
			dialog = chooseCombType();
			break;
		case KDialogConfirmMerge:
			dialog = showConfirmationDlg();
			break;
		default:
			// Unknown ids fall through to the framework's onCreateDialog.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;

	}

	public void onClick(View v) 
	{
		// Hides the soft keyboard before handling a merge-button press.
		AndroidDevice.hideInputMethod(this);
		combContact(v);
	}

	/**
	 * Finds which visible row owns the clicked merge button and gathers that row's checked people
	 * into mSelectedPeople. It then shows the confirmation dialog, or a failure toast when nobody
	 * is checked. Returns -1 only when the list view is missing and 0 otherwise; onClick ignores
	 * the result.
	 */
	private int combContact(View v)
	{
		int id = -1;
		if(mListView != null)
		{
			View selectView = null;
			int selectid = -1;
			// Only attached child views are scanned, so i is an index among visible rows; the
			// row's data is taken from its tag instead.
			int count = mListView.getChildCount();
			for(int i=0;i<count;i++)
			{
				View child = mListView.getChildAt(i);
				if(child != null)
				{
					View ComBtn = child.findViewById(R.id.Btn_Combcation);
					if(ComBtn == v)
					{						
						selectView = child;
						selectid = i;
						break;
					}
				}
			}

			if(-1 == selectid)
			{
				return 0;
			}
			LinearLayout peopleList = (LinearLayout)selectView.findViewById(R.id.Repeated_List);
			if(peopleList == null)
			{
				return 0;
			}

			mItem = (CombationListItem)selectView.getTag();

			mSelectIndex = -1;
			mSelectedPeople = new ArrayList<ContactInfo>();
			count = peopleList.getChildCount();
			// Child j is read as entry j of mItem.mList. For example, if boxes 0 and 2 of three
			// are checked and entry 2 has mContactIdSelected, that gives two selected people and
			// mSelectIndex 2.
			for(int j=0;j<count;j++)
			{
				View childPeople = peopleList.getChildAt(j);
				if(childPeople != null)
				{
					CheckBox checkBox = (CheckBox)childPeople.findViewById(R.id.CombSelect);
					if(checkBox != null && checkBox.isChecked())
					{
						ContactInfo info = mItem.mList.get(j);
						if(info != null)
						{
							mSelectedPeople.add(info);
							if(mItem.mContactIdSelected == info.m_Contactid)
							{
								mSelectIndex = j;
							}
						}
					}
				}
			}

			if(mSelectedPeople.size() > 0)
			{
				createDialog(KDialogConfirmMerge).show();
			}
			else
			{
				ShowCombResultToast(false);
			}

			id = 0;
		}
		return id;
	}

	private void reallyComb()
	{
		if(mItem != null && mSelectedPeople != null)
		{
			// The row is removed before the merge runs, so it disappears whatever the outcome,
			// including the single-person case.
			mAdapter.delContact(mItem.mPosition);
			boolean bCombResult = false;
			int selectCount = mSelectedPeople.size();
			// A merge needs at least two people; with one person only the failure toast is shown.
			if(selectCount > 1) {
				// setFilterDB is switched on around the merge and off afterwards, and
				// setUpdateAll(true) is raised once the merge returns.
				GoContactApp.getInstances().GetContactLogic().setFilterDB(true);
				bCombResult = CombContact.combContacts2OneInfo(mSelectedPeople, getContentResolver(), mSelectIndex);
				mSelectedPeople.clear();
				GoContactApp.getInstances().GetContactLogic().setUpdateAll(true);
				GoContactApp.getInstances().GetContactLogic().setFilterDB(false);
				ShowCombResultToast(bCombResult);
			} else {
				ShowCombResultToast(false);
			}
			mSelectedPeople = null;
			mItem = null;
		}
	}

	private void ShowCombResultToast(boolean bResult)
	{
		String text = "";
		if(bResult)
		{
			text = getString(R.string.comb_success);
		}
		else
		{
			text = getString(R.string.comb_failed);
		}

		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		// Refreshes the status line so the count reflects any removed row.
		setStateTag(mSearchFinishType);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Mirrors the top-bar rule from onCreate; any other orientation leaves the bar as it is.
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if(mLayoutTopbar != null) {
				mLayoutTopbar.setVisibility(View.VISIBLE);
			}
		} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if(mLayoutTopbar != null) {
				mLayoutTopbar.setVisibility(View.GONE);
			}
		}
		// An open menu is closed before the rebuild; initMenu replaces mMenu either way.
		if(mMenu != null && mMenu.isShowing()) {
			mMenu.dismiss();
			mMenu = null;
		}
		initMenu();
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Empty implementation of IDataUpdate.
	 */
	public void dataUpdated() {
		
	}

	/////////////////////////////////////////////////////////////////////////
	// private functions

	private void initMenu() {
		
        // The menu is anchored to the root layout, the same view the skin is loaded into.
        final View view = findViewById(R.id.ly_combcontact);
        mMenu = new GGMenu(this, view, R.layout.ggmenu_default);
        mMenu.setMenuData(GGMenuData.COMB_MENU_TEXTS, GGMenuData.COMB_MENU_IMAGES, GGMenuData.COMB_MENU_IDS, R.layout.ggmenu_item_default);
        mMenu.setMenuListener(new OnMenuItemSelectedListener() {
			
			public void onMenuItemSelected(GGMenuItem menuItem, int nIndex, int id) {
				onClickMenu(id);
			}
		});
        
	}

	/**
	 * Maps GGMenu ids to match types and restarts the search; unknown ids do nothing.
	 */
	private void onClickMenu(int nId) {
		switch (nId) {
		case GGMenuData.comb_menu_email:
			mCombcationType = CombContact.KCombEmail;
			startSearch();
			break;
		case GGMenuData.comb_menu_name:
			mCombcationType = CombContact.KCombName;
			startSearch();
			break;
		case GGMenuData.comb_menu_number:
			mCombcationType = CombContact.KCombNumber;
			startSearch();
			break;
		}
	}

}
