/*
 * Shows an ad screen in one of two layouts, picked by the type extra that AdShowController puts on
 * the intent. The full-screen layout has a single download button. The dialog-style layout has
 * close and download texts. Every handled click, the back key and onStop finish the activity.
 * Close, back and the dialog download text also call the controller's moveToBack, which sends the
 * task of the controller's stored Activity to the background.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.util.AdShowController;
import com.soltavan.contactpro.util.Util;

/**
 * 广告显示窗口
 */
public class AdShowActivity extends Activity implements View.OnClickListener {
    
    private Button downloadButton = null;
    
    private TextView closeText = null;
    
    private TextView downloadText = null;
    
    /**
     * Read once in onCreate; it picks the layout here and the download call in onClick.
     */
    private int adShowType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        Intent intent = getIntent();
        // An intent without the extra gets the browser layout.
        adShowType = intent.getIntExtra(AdShowController.AD_SHOW_TYPE, AdShowController.TYPE_BROWSER);
        // Only the views of the inflated layout are looked up, so the fields for the other layout
        // stay null.
        if (adShowType == AdShowController.TYPE_MINI_LAUNCHER) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.ad_mini_launcher_dialog);
            downloadButton = (Button) findViewById(R.id.downloadbutton);
            downloadButton.setOnClickListener(this);
        } else {
            setContentView(R.layout.ad_browser_dialog);
            closeText = (TextView) findViewById(R.id.close_text);
            downloadText = (TextView) findViewById(R.id.download_text);
            closeText.setOnClickListener(this);
            downloadText.setOnClickListener(this);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        //收藏下载按钮
        if (view.getId() == R.id.downloadbutton) {
            if (adShowType == AdShowController.TYPE_MINI_LAUNCHER) {
                Util.downLoadMiniLauncher(AdShowActivity.this);
            } else {
                Util.downLoadNextBrowser(AdShowActivity.this);
            }
            finish();
        } else if (view.getId() == R.id.close_text) {
            // dialog 点击取消
            AdShowController.getInstance(AdShowActivity.this).moveToBack();
            finish();
        } else if (view.getId() == R.id.download_text) {
            // This download call gets the application-wide context from GoContactApp rather than
            // this activity.
            Util.downLoadNextBrowser(GoContactApp.getInstances().getApplicationContext());
            AdShowController.getInstance(this).moveToBack();
            finish();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AdShowController.getInstance(AdShowActivity.this).moveToBack();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop means the ad screen never survives going to the background; returning
        // to the app does not show it again.
        finish();
    }
    
}
