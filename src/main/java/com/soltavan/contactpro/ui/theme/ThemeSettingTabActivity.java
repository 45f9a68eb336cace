/*
 * Hosts two tabs, and each tab runs ThemeSettingActivity. The first tab lists installed themes and
 * the second lists themes still to download; which one is chosen by the isMine extra. Each tab's
 * indicator is an inflated button that takes an equal share of the tab bar width.
 */
package com.soltavan.contactpro.ui.theme;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.soltavan.contactpro.R;

public class ThemeSettingTabActivity extends TabActivity{
    private final static String FREE_THEME = "free_theme";
    private final static String CHARGED_THEME = "charged_theme";
    private TabHost mTabHost;
    LayoutInflater mInflater;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.theme_tab);
        mTabHost = getTabHost();
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupFreeTab();
        setupChargedTab();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    private void setupFreeTab() {
        TabHost.TabSpec spec = mTabHost.newTabSpec(FREE_THEME);
        View indicator = mInflater.inflate(R.layout.theme_native_tab, null);
        updateTextFree(indicator);
        // Width 0 with weight 1 gives each of the two indicators half of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(0, 0, 0, 0);
        indicator.setLayoutParams(lp);
        spec.setIndicator(indicator);
        Intent i = new Intent(this, ThemeSettingActivity.class);
        // fillIn merges this activity's intent, including the isMine value just written, and its
        // data into the tab's intent.
        getIntent().putExtra("isMine", true);
        i.fillIn(getIntent(), Intent.FILL_IN_DATA);
        spec.setContent(i);
        mTabHost.addTab(spec);
    }

    private void setupChargedTab() {
        TabHost.TabSpec spec = mTabHost.newTabSpec(CHARGED_THEME);
        View indicator = mInflater.inflate(R.layout.theme_category_tab, null);
        updateTextCharged(indicator);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(0, 0, 0, 0);
        indicator.setLayoutParams(lp);
        spec.setIndicator(indicator);
        Intent i = new Intent(this, ThemeSettingActivity.class);
        // Overwrites the extra with false before merging it into the second tab's intent.
        getIntent().putExtra("isMine", false);
        i.fillIn(getIntent(), Intent.FILL_IN_DATA);
        spec.setContent(i);
        mTabHost.addTab(spec);
    }
    
    /**
     * The indicator layout's root must be a Button for this cast. A null view is skipped.
     */
    private void updateTextFree(View view) {
        if (view != null) {
            ((Button) view).setText(R.string.str_mytheme);
        }
    }
    
    private void updateTextCharged(View view) {
        if (view != null) {
            ((Button) view).setText(R.string.str_moretheme);
        }
    }

}
