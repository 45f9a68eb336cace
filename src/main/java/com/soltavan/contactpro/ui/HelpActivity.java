/*
 * Shows a help screen with three tabs. The first two load HTML strings into a WebView. The third
 * shows the about text in a scroll view, with the app's version name substituted into it. A tab
 * switches when its button gains focus rather than on a click. onCreate finds the views before
 * attaching the listeners, because every tab handler uses them, and then opens the second tab.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soltavan.contactpro.R;

public class HelpActivity extends Activity {
    private static final String TAG = "About_Activity";
    TextView aboutTextHeadThird = null;
    WebView aboutTextHeadFourth = null;
    ScrollView aboutScrollView = null;
    View aboutTextHeadUpdate = null;
    View aboutTextHeadUpdateContent = null;
    View aboutTextHeadSet = null;
    View aboutTextHeadSetContent = null;
    View aboutTextHeadProblem = null;
    View aboutTextHeadProblemContent = null;
    View aboutTextHeadAboutWe = null;
    View aboutTextHeadAboutWeContent = null;
    View aboutTextHeadAboutVersion = null;
    View aboutTextHeadAboutVersionContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
        // The no-title feature must be requested before setContentView; requesting it afterwards
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_view);
        setTabText();
        setAboutTextHead();
        setTabOnMyClickListener();

        // The plain about text starts hidden, and tab_threeclick makes it visible again.
        aboutTextHeadThird.setVisibility(View.GONE);
        aboutTextHeadFourth.setVisibility(View.VISIBLE);
        // Called directly because the second button gets focus before its listener is attached, so
        // that focus triggers no handler.
        tab_twoclick();
    }

    private void setTabOnMyClickListener() {
        Button tabOne = (Button) findViewById(R.id.tab_one);
        tabOne.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tab_oneclick();
                }
            }
        });

        Button tabTwo = (Button) findViewById(R.id.tab_two);
        // Focus is requested before the listener below is set, so this initial focus does not call
        // tab_twoclick.
        tabTwo.requestFocus();
        tabTwo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tab_twoclick();
                }
            }
        });
        
        Button tabThree = (Button) findViewById(R.id.tab_three);
        tabThree.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    tab_threeclick();
                }
            }
        });
    }

    private void setAboutTextHead() {
        this.aboutTextHeadThird = (TextView) findViewById(R.id.about_text);
        this.aboutTextHeadFourth = (WebView) findViewById(R.id.about_text_webview);
        aboutScrollView = (ScrollView) findViewById(R.id.about_scrollview_id);
    }

    private void setTabText() {
    }

    protected void tab_oneclick() {
        // The first two tabs hide the scroll view and render their string as HTML in the WebView.
        aboutScrollView.setVisibility(View.GONE);
    	aboutTextHeadFourth.setVisibility(View.VISIBLE);
    	String sum =getString(R.string.help_tab_description_content);
    	aboutTextHeadFourth.loadDataWithBaseURL(null, sum, "text/html", "utf-8", null);
    	
    }

    protected void tab_twoclick() {
        aboutScrollView.setVisibility(View.GONE);
    	aboutTextHeadFourth.setVisibility(View.VISIBLE);
    	String sum =getString(R.string.help_tab_qa_content);
    	aboutTextHeadFourth.loadDataWithBaseURL(null, sum, "text/html", "utf-8", null);
		
    }
    
    protected void tab_threeclick() {
        // The third tab hides the WebView and shows the scroll view with its plain text view.
        aboutScrollView.setVisibility(View.VISIBLE);
        aboutTextHeadThird.setVisibility(View.VISIBLE);
    	aboutTextHeadFourth.setVisibility(View.GONE);
    	String sum =getString(R.string.help_tab_about_content);
		try {
			// Every %s in the about text becomes the installed version name. If the package lookup
			// throws, every %s becomes "unknown" instead.
			sum = sum.replace("%s", getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES).versionName);
		} catch (Exception e) {
			sum = sum.replace("%s", "unknown");
		}
		
		aboutTextHeadThird.setText(sum);
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
