/*
 * Shows the user's favorite contacts as a grid on a sub-screen hosted by a container activity, and
 * lets the user add, remove or act on them. The constructor inflates the layout, and onCreateSyn
 * then builds the toast, popup, menu and grid and loads the favorites from ContactLogic. The
 * grid's list always ends with one placeholder cell that opens contact selection for adding.
 * showSelectDialog stores optCode, and onActivityResultSyn later reads it to decide whether the
 * returned contact IDs are added to or removed from favorites. dataUpdated refills the same list
 * the inner adapter holds, then refreshes the count and the grid; onStartSyn reloads skin
 * drawables that the adapter reads when it draws cells.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.ICommonFunctionHandler;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.GGMenu;
import com.soltavan.contactpro.ui.components.GGMenuItem;
import com.soltavan.contactpro.ui.components.OnMenuItemSelectedListener;
import com.soltavan.contactpro.ui.scrollview.LinearSubScreen;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.ui.widget.QuickPopupMenu;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.ArrayList;

/**
 * Display favorites
 */
public class FavActivity extends BaseEngine implements
        QuickPopupMenu.IPopupMenuListener, IDataUpdate,
        AdapterView.OnItemClickListener, View.OnClickListener {

    private ArrayList<ContactInfo> mFavContactList = null;
    private ContactLogic mContactLogic = null;
    private QuickPopupMenu mPopupMenu = null;
    private FavContactAdapter mAdapter = null;
    private GridView mFavGridView = null;
    private ThemeSkin mSkin = null;
    /**
     * Skin id last applied to this screen; it starts at -1 so the first onStartSyn loads the skin
     * and drawables, unless the current skin id is also -1.
     */
    private int mCurSkin = -1;
    private TextView mFavNumView = null;
    private Toast mToast = null;
    private View mTopBar = null;
    private GGMenu mMenu = null;
    /**
     * Set by showSelectDialog just before the selection activity starts, and read when its result
     * arrives, to choose between adding and deleting.
     */
    private int optCode = 0;
    private static final int UNFAVMEMBERLIST = 0;
    private static final int FAVMEMBERLIST = 1;

    public static final int OPT_CODE_DELETE = 0;
    public static final int OPT_CODE_ADD = 1;

    // Resource cache
    private Drawable m_Fav_item_bg = null;
    /**
     * Drawables cached by onStartSyn on a skin change and read by the adapter; they stay null
     * until then, and the adapter falls back to built-in resources for the two backgrounds.
     */
    private Drawable m_addfav = null;
    private Drawable m_photo_default = null;
    private Drawable m_photo_facebook = null;
    private Drawable m_photo_google = null;
    private Drawable m_photo_sim = null;

    /**
     * Marks the trailing placeholder item appended by getFavContactList; it is compared by
     * equality, never as bit flags.
     */
    private static final int TOKEN_FOR_ADD_FAV = 1001;

    private Activity mContainerActivity = null;
    private LinearSubScreen mContainerView = null;
    private LayoutInflater mInflater = null;
    private ICommonFunctionHandler mCommonHandler = null;
    private View mBottomBar = null;

    /**
     * initContainerView must run before onCreateSyn, because onCreateSyn looks up every child view
     * inside mContainerView.
     */
    public FavActivity(Activity aContainerActivity, ICommonFunctionHandler commonHandler) {
        mContainerActivity = aContainerActivity;
        mCommonHandler = commonHandler;

        initContainerView();
        onCreateSyn();
    }

    private void initContainerView() {
        mInflater = (LayoutInflater) mContainerActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the returned root is whatever the layout declares; only the
        // subtree under favcontactroot is kept as the screen's view.
        mContainerView = (LinearSubScreen) mInflater.inflate(R.layout.favcontact, null).findViewById(R.id.favcontactroot);

        initBottomTabView();
    }

    private void initBottomTabView() {
        mBottomBar = mContainerView.findViewById(R.id.layout_bottombar);
        // Only the three other tabs get click handling; the favorites tab itself is just
        // highlighted by setCurrentTab.
        mBottomBar.findViewById(R.id.sw_dialer).setOnClickListener(this);
        mBottomBar.findViewById(R.id.sw_contacts).setOnClickListener(this);
        mBottomBar.findViewById(R.id.sw_groups).setOnClickListener(this);
    }

    private void setCurrentTab() {
        mBottomBar.findViewById(R.id.sw_stared).setBackgroundDrawable(mSkin.getDrawable("ImageView", "selected", 0));
        mBottomBar.findViewById(R.id.sw_stared_iv).setBackgroundDrawable(mSkin.getDrawable("ImageView", "fav_sel", 0));

    }

    /**
     * Builds the screen once; the toast is created empty and reused, with its text replaced before
     * each show.
     */
    protected void onCreateSyn() {
        mToast = Toast.makeText(mContainerActivity, "", Toast.LENGTH_SHORT);

        mTopBar = mContainerView.findViewById(R.id.layout_topbar);

        mFavNumView = (TextView) mContainerView.findViewById(R.id.favcount);
        mFavGridView = (GridView) mContainerView.findViewById(R.id.fav_gridview);
        mFavGridView.setOnItemClickListener(this);

        mPopupMenu = new QuickPopupMenu(mContainerActivity, this);
        mPopupMenu.setStyle(QuickPopupMenu.STYLE_CONTACT_OPT);
        initMenu();
        initFavData();

        // Registers this screen in a static field on the app so other code can reach it;
        // onDestroySyn clears it again.
        GoContactApp.sFavActivity = this;
        // mSkin is assigned last, so nothing called earlier in this method may use it; onStartSyn
        // depends on it being set.
        mSkin = ThemeSkin.getInstance(mContainerActivity.getApplicationContext());
    }

    private void initFavData() {
        mContactLogic = GoContactApp.getInstances().GetContactLogic();
        // getFavContactList clears and refills mFavContactList in place, so the list must exist
        // before that call; the same instance is then handed to the adapter.
        mFavContactList = new ArrayList<ContactInfo>();
        mFavContactList = getFavContactList();
        mAdapter = new FavContactAdapter(mContainerActivity, mFavContactList);
        mFavGridView.setAdapter(mAdapter);
        setContactNum();
    }

    /**
     * Runs on each show; the skin block runs only when the current skin differs from the one last
     * applied.
     */
    protected void onStartSyn() {
        if (mCurSkin != mSkin.getCurrentSkin()) {
            mSkin.loadSkin(mContainerView.findViewById(R.id.favcontactroot), "Theme.RootViewID", 2);
            mSkin.loadSkin(mBottomBar, "Theme.RootViewID", 0);
            mCurSkin = mSkin.getCurrentSkin();

            m_Fav_item_bg = ThemeSkin.getInstance(GoContactApp.getInstances().getApplicationContext()).getDrawable("ImageView", "fav_itembg", 2);
            m_addfav = ThemeSkin.getInstance(GoContactApp.getInstances().getApplicationContext()).getDrawable("ImageView", "addfav", 2);

            m_photo_default = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), 4, 1);
            m_photo_facebook = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), 8, 1);
            m_photo_google = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), 1, 1);
            m_photo_sim = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), 2, 1);

            setCurrentTab();
            mCurSkin = mSkin.getCurrentSkin();
            // Redraws the grid so cells pick up the newly cached drawables.
            mAdapter.notifyDataSetChanged();
        }

        if (AndroidDevice.isLandScapeMode(mContainerActivity)) {
            // The top bar is hidden in landscape, and nothing here makes it visible again.
            mTopBar.setVisibility(View.GONE);
        }
        // A switch mode of 0 hides the bottom tab bar; any other value shows it.
        if(ContactSettings.getInstances(mContainerActivity).getSwitchMode() == 0L){
            mBottomBar.setVisibility(View.GONE);
        } else {
            mBottomBar.setVisibility(View.VISIBLE);
        }
        super.onStartSyn();
    }

    protected void onPauseSyn() {
        // Closes any open quick dialog so it does not stay on screen while the screen is paused.
        GoContactApp.dismissQuickDialog();
        super.onPauseSyn();
    }

    protected void onDestroySyn() {
        GoContactApp.sFavActivity = null;
        super.onDestroySyn();
    }

    protected boolean onKeyDownSyn(int keyCode, KeyEvent event) {
        // Swallows auto-repeated menu key events, so holding the key does not keep toggling the
        // menu.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() > 0) {
            return true; // stop long press menu event.
        }
        return super.onKeyDownSyn(keyCode, event);
    }

    protected void onActivityResultSyn(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        // Returns before calling super when there is no data or no selected IDs, so super only
        // sees results that carried at least one ID.
        ArrayList<Integer> result = data.getIntegerArrayListExtra("NAME_RETURN_DATA");
        if (null != result && result.size() >= 1) {
            // The request code is not consulted; the action comes from optCode as set by the most
            // recent showSelectDialog call.
            if (optCode == OPT_CODE_ADD) {
                mContactLogic.batAddFavMember(result, true);
            } else if (optCode == OPT_CODE_DELETE) {
                mContactLogic.batDelFavMember(result);
            }
        } else {
            return;
        }
        super.onActivityResultSyn(requestCode, resultCode, data);
    }

    /**
     * Reapplies skin and bar visibility and resumes every time the screen is shown.
     */
    protected void onShow() {
        super.onShow();
        onStartSyn();
        onResumeSyn();
    }

    protected boolean onPrepareOptionsMenuSyn(Menu menu) {
        // Toggles the custom menu instead of showing the system options menu, and returning true
        // consumes the event.
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.show();
        }
        return true;
    }

    /**
     * dialogId 0 selects from contacts that are not favorites (filter 1) for adding; any other
     * value selects from current favorites (filter 0) for deleting. Each path shows a toast and
     * returns when its source list is empty, leaving optCode unchanged.
     */
    private void showSelectDialog(int dialogId) {
        Intent intent = null;
        if (dialogId == 0) {
            if (mContactLogic.getNoFavContactList().size() < 1) {
                mToast.setText(R.string.contact_selected_no_contact);
                mToast.show();
                return;
            }
            intent = new Intent(mContainerActivity, ContactSelectionActivity.class);
            intent.putExtra("NAME_FILTER_DATA", 1);
            optCode = OPT_CODE_ADD;
        } else {
            if (mContactLogic.getFavContactList().size() < 1) {
                mToast.setText(R.string.bulk_delete_no_contact);
                mToast.show();
                return;
            }
            intent = new Intent(mContainerActivity, ContactSelectionActivity.class);
            intent.putExtra("NAME_FILTER_DATA", 0);
            optCode = OPT_CODE_DELETE;
        }
        intent.putExtra("NAME_FILTER", 0);
        // dialogId is reused as the request code.
        mContainerActivity.startActivityForResult(intent, dialogId);
    }

    /**
     * Handles popup actions for aItemInfo. Dial and SMS are skipped when the contact has no number
     * value, and email when it has no address.
     */
    public void onMenuClick(View aButton, int aIndex, float aPercentX, float aPercentY, ContactInfo aItemInfo) {
        switch (aIndex) {
            case 1:
                if (mFavGridView != null) {
                    int[] pos = new int[2];
                    mFavGridView.getLocationOnScreen(pos);
                }
                break;
            case 4096:
                if (aItemInfo.m_Number != null && aItemInfo.m_Number.m_Value != null) {
                    CallAndSmsUtil.getInstances(mContainerActivity).dial_contact(aItemInfo);
                }
                break;
            case 4097:
                ContactLogic.callSysViewContactDetail(mContainerActivity, aItemInfo.m_Contactid, 0);
                break;
            case 4098:
                if (aItemInfo.m_Number != null && aItemInfo.m_Number.m_Value != null) {
                    CallAndSmsUtil.getInstances(mContainerActivity).sendSms_contact(aItemInfo);
                }
                break;
            case 4099:
                if (aItemInfo.m_MailList != null && aItemInfo.m_MailList.size() > 0) {
                    CallAndSmsUtil.getInstances(mContainerActivity).sendEmail_contact(aItemInfo);
                }
                break;
            case 4100:
                // Removes the favorite through ContactLogic; the grid does not change here and is
                // refreshed only when dataUpdated is called.
                GoContactApp.getInstances().GetContactLogic().delFromFavorites(aItemInfo.m_Contactid);
                break;
            default:
                break;
        }
    }

    /**
     * Collects every real favorite ID, leaving out the placeholder, and deletes them in one batch.
     * It returns false when the list holds only the placeholder or nothing.
     */
    private boolean DelAllFavMember() {
        ArrayList<Integer> contactIDList = new ArrayList<Integer>();
        if (null != mFavContactList && mFavContactList.size() > 0) {
            final int nCnt = mFavContactList.size();
            for (int i = 0; i < nCnt; ++i) {
                if (mFavContactList.get(i).m_Type != TOKEN_FOR_ADD_FAV) {
                    contactIDList.add(mFavContactList.get(i).m_Contactid);
                }
            }
            if (contactIDList.isEmpty()) {
                return false;
            }
            mContactLogic.batDelFavMember(contactIDList);
            return true;
        }
        return false;
    }

    /*
     * get fav contact info list
     */
    public ArrayList<ContactInfo> getFavContactList() {
        // Refills the existing list instead of making a new one, because the adapter keeps a
        // reference to this same instance.
        mFavContactList.clear();
        mFavContactList.addAll(mContactLogic.getFavContactList());
        //fill an invalid item with type TOKEN_FOR_ADD_FAV
        ContactInfo emptyInfo = new ContactInfo();
        emptyInfo.m_Type = TOKEN_FOR_ADD_FAV;
        // The placeholder is always last, so the "add" cell is drawn after all favorites, and it
        // is present even when there are none.
        mFavContactList.add(emptyInfo);
        return mFavContactList;
    }

    /*
     * nofify data update
     */
    public void dataUpdated() {
        // Reassigns the same list instance that getFavContactList returns, so the adapter's
        // reference stays valid and only needs notifying.
        mFavContactList = getFavContactList();
        setContactNum();
        mAdapter.notifyDataSetChanged();
    }

    private void setContactNum() {
        int nTotal = 0;
        if (mFavContactList != null) {
            // The appended placeholder is excluded from the count; for example, 3 favorites give a
            // list of size 4, which is shown as "(3)".
            nTotal = mFavContactList.size() - 1;
        }
        String strContactCount = String.format("(%d)", nTotal);
        mFavNumView.setText(strContactCount);
    }

    /**
     * Init menu
     */
    private void initMenu() {
        View root = mContainerView.findViewById(R.id.favcontactroot);
        mMenu = new GGMenu(mContainerActivity, root, R.layout.ggmenu_default);
        mMenu.setMenuData(
                GGMenuData.FAV_MENU_TEXTS,
                GGMenuData.FAV_MENU_IMAGES,
                GGMenuData.FAV_MENU_IDS,
                R.layout.ggmenu_item_default);
        // Menu ID 301 adds favorites, 302 asks for confirmation before removing every favorite,
        // and 303 removes selected ones; any other ID is passed to ContactLogic.onMenu.
        mMenu.setMenuListener(new OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(GGMenuItem menuItem, int index, int id) {
                switch (id) {
                    case 301:
                        showSelectDialog(0);
                        break;
                    case 302:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContainerActivity)
                                .setTitle(R.string.dialog_delete_title)
                                .setMessage(R.string.dialog_favorite_delete_all)
                                .setPositiveButton(R.string.dialog_confirme, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int aWhich) {
                                        DelAllFavMember();
                                    }
                                });
                        builder.setNegativeButton(R.string.dialog_cancel, null);
                        builder.show();
                        break;
                    case 303:
                        showSelectDialog(1);
                        break;
                    default:
                        mContactLogic.onMenu(id, mContainerActivity);
                        break;
                }
            }
        });
    }

    public void onItemClick(AdapterView<?> av, View v, int position, long id) {

        // position indexes mFavContactList directly, which matches the grid because the adapter
        // shows this same list.
        ContactInfo info = mFavContactList.get(position);
        if (info != null) {
            if (info.m_Type == TOKEN_FOR_ADD_FAV) {
                showSelectDialog(0);
            } else if (info.m_Name.m_Value.length() > 0) {
                // The popup is anchored at the clicked cell.
                mPopupMenu.setActiveView(v);
                mPopupMenu.setContact(info);
                mPopupMenu.show();
            }
        }
    }

    @Override
    protected View getView() {
        return mContainerView;
    }

    /**
     * Binds the shared favorites list to grid cells, using the skin drawables cached on the outer
     * screen.
     */
    public class FavContactAdapter extends BaseAdapter {
        public final class FavlistItemViews {
            public ImageView mIconView;
            public TextView mNamev;
            /**
             * Skin id last applied to this recycled cell, so a cell is reskinned only after the
             * skin changes.
             */
            public int mCurSkin = -1;
        }

        private LayoutInflater mInflater = null;
        private ArrayList<ContactInfo> mData = null;
        private ThemeSkin mSkin = null;
        private Context mContext = null;

        FavContactAdapter(Context aContext, ArrayList<ContactInfo> aData) {
            this.mContext = aContext;
            this.mData = aData;
            mInflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Only swaps the list reference; the caller must call notifyDataSetChanged afterwards for
         * the grid to redraw.
         */
        public void changeData(ArrayList<ContactInfo> aData) {
            this.mData = aData;
        }

        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        public Object getItem(int aPosition) {
            // Positions past the end yield null, and getView then returns the cell without binding
            // any data.
            return aPosition < getCount() ? mData.get(aPosition) : null;
        }

        public long getItemId(int aPosition) {
            return aPosition;
        }

        public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
            ContactInfo info = (ContactInfo) getItem(aPosition);
            FavlistItemViews itemView;
            // A new cell is inflated only when no recycled view is offered; its child views are
            // looked up once and stored in the tag for reuse.
            if (aConvertView == null) {
                itemView = new FavlistItemViews();
                aConvertView = (LinearLayout) mInflater.inflate(R.layout.favlistitem, null);
                itemView.mIconView = (ImageView) aConvertView.findViewById(R.id.contactimg);
                itemView.mNamev = (TextView) aConvertView.findViewById(R.id.contactname);
                aConvertView.setTag(itemView);
            } else {
                itemView = (FavlistItemViews) aConvertView.getTag();
            }

            mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
            if (itemView.mCurSkin != mSkin.getCurrentSkin()) {
                try {
                    mSkin.loadSkin(aConvertView, "Theme.RootViewID", 31);
                    itemView.mCurSkin = mSkin.getCurrentSkin();
                } catch (OutOfMemoryError oom) {
                    System.gc();
                }
            }

            if (info != null) {
                ImageView imageView = itemView.mIconView;
                TextView nameView = itemView.mNamev;
                // The equality test must come before the bit tests below: 1001 has bits 8 and 1
                // set, so the placeholder would otherwise be drawn as an ordinary contact.
                if (info.m_Type == TOKEN_FOR_ADD_FAV) {
                    nameView.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    if (m_addfav != null) {
                        aConvertView.setBackgroundDrawable(m_addfav);
                    } else {
                        aConvertView.setBackgroundResource(R.drawable.addfav);
                    }
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.VISIBLE);
                    nameView.setText(info.m_Name.m_Value);
                    // Bits are tested in a fixed order, so the first matching bit chooses the
                    // icon; for example, a type of 9 has bits 8 and 1 set and gets the bit-8
                    // drawable.
                    if ((info.m_Type & 8) != 0) {
                        imageView.setImageDrawable(m_photo_facebook);
                    } else if ((info.m_Type & 1) != 0) {
                        imageView.setImageDrawable(m_photo_google);
                    } else if ((info.m_Type & 2) != 0) {
                        imageView.setImageDrawable(m_photo_sim);
                    } else {
                        imageView.setImageDrawable(m_photo_default);
                    }
                    // The type-based icon is set first as a fallback, then replaced by the
                    // contact's own photo through asynchronous loading when a photo ID exists.
                    if (info.m_PhotoId != -1L) {
                        GoContactApp.getInstances().GetContactLogic().asynLoadPhoto(imageView, info.m_PhotoId);
                    }
                    if (m_Fav_item_bg != null) {
                        aConvertView.setBackgroundDrawable(m_Fav_item_bg);
                    } else {
                        aConvertView.setBackgroundResource(R.drawable.headphoto_frame_large);
                    }
                }
            }
            return aConvertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Bottom-tab clicks are forwarded to the host's common handler, which switches to the
        // matching tab.
        switch (v.getId()) {
            case R.id.sw_dialer:
                mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_DIAL);
                break;
            case R.id.sw_contacts:
                mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_CONTACT);
                break;
            case R.id.sw_groups:
                mCommonHandler.HandleCommonFunction(MainEntry.FUNCTION_ID_TAB_GROUP);
                break;
            default:
                break;
        }
    }
}
