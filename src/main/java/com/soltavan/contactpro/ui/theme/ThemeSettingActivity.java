/*
 * Shows a grid of themes in one of two modes chosen by the isMine extra. One mode lists installed
 * themes, which can be applied, updated or rated; the other lists themes not installed, which can
 * be downloaded. InitTask refreshes install state through ThemeManager off the UI thread, then
 * rebuilds the adapter from the manager's map. A click opens a popup whose items depend on install
 * state and architecture. Applying a theme notifies ThemeSkin, moves the checked mark in the list
 * and saves the settings.
 */
package com.soltavan.contactpro.ui.theme;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.util.WeakAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class ThemeSettingActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ThemeSettingActivity";
    ArrayList<String> mContactNames;
    ArrayList<String> mContactPhones;
    private GridView mGridView;
    private ThemeSkin mSkin;
    private ThemeListAdapter mAdapter;
    
    private ThemeManager mThemeManager = null;
    
    /**
     * Position of the last theme applied in the current adapter, or -1 after each rebuild. At -1,
     * apply clears the check on every item.
     */
    private int mLastPosition = -1;
    
    private PopupMenu mPopupMenu;
    
    /**
     * Set with mTheme on each click and read by the popup callback, so a popup action works on the
     * most recently clicked item.
     */
    private int mPosition;
    
    private int mTheme;
    
    private static final int POPUP_MENU_APPLY = 100;
    private static final int POPUP_MENU_DOWNLOAD = 101;
    private static final int POPUP_MENU_UPDATE = 102;
    private static final int POPUP_MENU_RATE = 103;
    
    /**
     * When true, installed themes are listed. When false, uninstalled themes are listed and the
     * download-more button is shown.
     */
    private boolean mIsMine;
    
    private Button mDownloadMoreButton;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_setting_view);
        mGridView = (GridView)this.findViewById(R.id.grid_view);
        mGridView.setOnItemClickListener(this);
        
        initSkin();
        
        // Defaults to installed mode when the extra is missing. It must be read before
        // initDownloadMoreButton, which depends on it.
        mIsMine = this.getIntent().getBooleanExtra("isMine", true);

        // InitTask is started here and again in onStart, so both run on first launch.
        new InitTask(this).execute();
        
        initDownloadMoreButton();
        
        mPopupMenu = new PopupMenu(this, mGridView);
        mPopupMenu.setPopupMenuItemClickLisnter(new PopupMenu.PopupMenuItemClickListner() {
            @Override
            public void OnPopupMenuItemClick(int id) {
                switch (id) {
                    case POPUP_MENU_APPLY:
                        apply(mPosition, mTheme);
                        break;
                    case POPUP_MENU_DOWNLOAD:
                        updateOrDownload(mTheme);
                        break;
                    case POPUP_MENU_UPDATE:
                        updateOrDownload(mTheme);
                        break;
                    case POPUP_MENU_RATE:
                        rate(mTheme);
                        break;
                    default:
                        break;
                }
            }
        });
        
        // The task's post step runs on the main thread after onCreate returns, so mThemeManager is
        // already set when initListAdapter reads it.
        mThemeManager = ThemeManager.getInstance(this);
    }
    
    private void initDownloadMoreButton() {
        mDownloadMoreButton = (Button)findViewById(R.id.download_theme_button);
        if (mIsMine) {
            mDownloadMoreButton.setVisibility(View.GONE);
        }else {
            mDownloadMoreButton.setVisibility(View.VISIBLE);
            mDownloadMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadMoreTheme();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        //do Init
        new InitTask(this).execute();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the popup once the activity is no longer visible.
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    private void initSkin() {
        mSkin = ThemeSkin.getInstance(getApplicationContext());
    }
    
    /**
     * Rebuilds the list from the manager's map and replaces the adapter. In installed mode, an
     * installed entry is checked when its id equals the current skin id. In the other mode, every
     * uninstalled entry is listed. The list is sorted with ThemeDataComparator.
     */
    private void initListAdapter() {
        ArrayList<ThemeSkinData> list = new ArrayList<ThemeSkinData>();
        ThemeSkinData data = null;
        String sCurPackage = null;
        int curThemeId = mSkin.getCurrentSkin();
        for (Iterator<Map.Entry<String, ThemeSkinData>> it = mThemeManager.getThemeDatas().entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, ThemeSkinData> entry = it.next();
            data = entry.getValue();
            
            // A checked, uninstalled, non-default theme whose package context cannot be created
            // loses its check, and the skin is switched to id 0.
            if (data.mbIsChecked && (!data.mbIsInstall) && (!data.mbIsDefaultTheme)) {
                Log.i("Theme", "Theme = " + data.theme_name);
                Context ct = null;
                try {
                    ct = createPackageContext(data.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                } catch (Exception e) {
                }
                if (ct == null) {
                    data.mbIsChecked = false;
                    mSkin.notifySkinChanged(0);
                }
            }
            if (mIsMine) {
                if (data.mbIsInstall) {
                    if (curThemeId == data.getId()) {
                        data.mbIsChecked = true;
                    }else {
                        // 999 marks an external theme selected by package name
                        if (mSkin.getCurrentSkin() == 999) {
                            sCurPackage = ContactSettings.SettingStruct.mThemeSelect;
                            String itemPackageName = data.getPackageName();
                            if (itemPackageName != null && sCurPackage != null) {
                                if (itemPackageName.compareTo(sCurPackage) == 0) {
                                    data.mbIsChecked = true;
                                    // Records the matched entry's id as the current skin, so later
                                    // lookups can match by id.
                                    mSkin.InitCurSkinId(data.getId());
                                }
                            }
                        }
                    }
                    list.add(data);
                }
            }else {
                if (!data.mbIsInstall) {
                    list.add(data);
                }
            }
        }
        ThemeDataComparator comp = new ThemeDataComparator();
        Collections.sort(list, comp);
        mAdapter = new ThemeListAdapter(this, list);
        // Positions from the old adapter no longer apply, so apply must clear every check on its
        // next run.
        mLastPosition = -1;
        mGridView.setAdapter(mAdapter);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThemeSkinData item = (ThemeSkinData)mAdapter.getItem(position);
        if (item != null) {
            // Anchors the popup at the center of the clicked cell, using coordinates relative to
            // the grid.
            mPopupMenu.setPos(view.getLeft() + view.getWidth() / 2, view.getTop() + view.getHeight() / 2);
            mPopupMenu.removeAllItems();
            mPosition = position;
            mTheme = item.getId();
            // An uninstalled theme offers only download. An installed theme with architecture 3
            // offers apply, plus rate unless it is a default theme. Any other installed theme
            // offers update and rate.
            if (!item.mbIsInstall) {
                mPopupMenu.addMenuItem(new PopupMenuItem(POPUP_MENU_DOWNLOAD, R.drawable.popupmenu_download, R.string.theme_download));   
            }else {
                if (item.architecture == 3) {
                    mPopupMenu.addMenuItem(new PopupMenuItem(POPUP_MENU_APPLY, R.drawable.popupmenu_apply, R.string.theme_apply));
                    if (!item.mbIsDefaultTheme) {
                        mPopupMenu.addMenuItem(new PopupMenuItem(POPUP_MENU_RATE, R.drawable.popupmenu_rate, R.string.theme_rate));
                    }
                }else {
                    mPopupMenu.addMenuItem(new PopupMenuItem(POPUP_MENU_UPDATE, R.drawable.popupmenu_update, R.string.theme_update_shop));
                    mPopupMenu.addMenuItem(new PopupMenuItem(POPUP_MENU_RATE, R.drawable.popupmenu_rate, R.string.theme_rate));
                }
            }
            mPopupMenu.show();
        }
    }
    
    /**
     * Does nothing when the theme is already current. The previous check is cleared by the
     * remembered position. On the first apply after the list is built, every item is cleared,
     * because the initial check came from the settings. The choice is then persisted, and a save
     * failure is ignored.
     */
    private void apply(int position, int theme) {
        if (theme != mSkin.getCurrentSkin()) {
            //onThemeChanged
            mSkin.notifySkinChanged(theme);
            if (mLastPosition != -1) {
                ThemeSkinData itemLast = (ThemeSkinData)mAdapter.getItem(mLastPosition);
                itemLast.mbIsChecked = false;
            }else {
                //do application init check 
                int cnt = mAdapter.getCount();
                ThemeSkinData itemLast;
                for (int i = 0; i < cnt; i ++) {
                    itemLast = (ThemeSkinData)mAdapter.getItem(i);
                    itemLast.mbIsChecked = false;
                }
            }
            
            ((ThemeSkinData)mAdapter.getItem(position)).mbIsChecked = true;
            mAdapter.notifyDataSetChanged();
            
            mLastPosition = position;  
            try {
                ContactSettings.getInstances(this).saveData();
            } catch (Exception e) {
            }
        }
    }
    
    private void updateOrDownload(int theme) {
        // Looks the theme up by id in ThemeSkin and does nothing for an unknown id. The apk,
        // package name, a "theme" tag and the charge flag go to the downloader.
        ThemeSkinData data = mSkin.getThemeSkinData(theme);
        if (data != null) {
            ApkDownLoader.DownLoadApk(data.getApk(), data.getPackageName(),
                    "theme", this, data.mbIsCharge);
        }
    }
    
    private void rate(int theme) {
      String sPackage = "market://details?id=";
      // Opens the store's details page for the theme's package, limited to the Play Store app. A
      // toast is shown when no activity can handle it.
      Uri uri = Uri.parse(sPackage + mSkin.getThemeSkinData(theme).getPackageName());
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.setPackage("com.android.vending");
      try {
          startActivity(intent);
      } catch (ActivityNotFoundException ex) {
          Toast.makeText(this, R.string.google_market_not_found, Toast.LENGTH_LONG).show();
      }
    }
    
    private void downloadMoreTheme() {
        // Searches the market for the theme keywords string. No package is set, so any app that
        // handles market URIs may open it.
        final String key = getString(R.string.theme_keywords);
        String sPackage = "market://search?q=";
        Uri uri = Uri.parse(sPackage + key);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, R.string.google_market_not_found, Toast.LENGTH_LONG)
            .show();
        }
    }
    
    /**
     * The background step refreshes install state through the shared ThemeManager, and the post
     * step rebuilds the grid's adapter. WeakAsyncTask passes the activity to each step as target.
     */
    private static class InitTask extends WeakAsyncTask<Void, Void, Void, ThemeSettingActivity> {
        
        public InitTask(ThemeSettingActivity aTabActivity) {
            super(aTabActivity);
        }

        @Override
        protected Void doInBackground(ThemeSettingActivity target, Void... params) {
            ThemeManager tm = ThemeManager.getInstance(target);
            tm.UpdateInstall(target);
            
            return null;
        }

        @Override
        protected void onPostExecute(ThemeSettingActivity target, Void result) {
            target.initListAdapter();
        }
    }
}
