/*
 * Shows the result of a version check as a dialog-style activity with no title bar. It reads the
 * tip text, action code and update URL that VersionUpdate's parser left in the static VersionInfo
 * fields, so a check must have succeeded before show is called. A compulsory action gets Yes/Back
 * buttons and sets the shared force-exit flag, so closing the screen either way ends the whole
 * process in onDestroy. Any other action gets Download now/Later and leaves the app running. The
 * confirm button hands off to VersionUpdate.Update to open a store or the URL.
 */
package com.soltavan.contactpro.update;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.update.VersionUpdate.VersionInfo;

public class UpdateReportDialog extends Activity {

    public static void show(Context context) {

        Intent intent = new Intent(context, UpdateReportDialog.class);
        // NEW_TASK is needed because the caller may pass a non-Activity context such as an
        // application or service context, and startActivity from those throws without it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    		
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, since requesting a window feature after content is set
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_report);
		
		final TextView content = (TextView)findViewById(R.id.content);
		String contentText = VersionInfo.mTipInfo;
		content.setText(contentText);

		// Only COMPULSORY_UPDATE picks the forced layout; for example, mAction 2 (REQUEST_UPDATE)
		// goes to showUpdate.
		if(VersionInfo.mAction == VersionInfo.COMPULSORY_UPDATE){
			showForceUpdate();
		}else {
			showUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		// In forced mode both buttons call finish(), so either choice reaches this point and ends
		// the process.
		if(VersionInfo.mIsForceExit){
			exitApp();
		}
	}
	
	private void showForceUpdate(){

		((CheckBox)findViewById(R.id.checkbox)).setVisibility(View.GONE);
		
		Button sure = (Button)findViewById(R.id.sure_report);
		Button cancel = (Button)findViewById(R.id.cancel_report);
		
		sure.setText(R.string.yes);
		cancel.setText(R.string.back);
		// Set before any click, so that whichever button finishes the activity, onDestroy will
		// exit the app.
		VersionInfo.mIsForceExit = true;
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// The boolean result of Update is ignored, and the screen closes whether or not a
				// store or browser opened.
				VersionUpdate.Update(VersionInfo.mUpdateUrl, UpdateReportDialog.this, VersionUpdate.SEARCH_KEY);
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				finish();	
			}
		});
	}
	
	private void showUpdate(){

		((CheckBox)findViewById(R.id.checkbox)).setVisibility(View.GONE);
		
		Button sure = (Button)findViewById(R.id.sure_report);
		Button cancel = (Button)findViewById(R.id.cancel_report);
		
		sure.setText(R.string.download_now);
		cancel.setText(R.string.later);
		
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				VersionUpdate.Update(VersionInfo.mUpdateUrl, UpdateReportDialog.this, VersionUpdate.SEARCH_KEY);
				finish();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				finish();	
			}
		});
	}
	
	private void exitApp() {
        // API levels below 8 use ActivityManager.restartPackage; from 8 on, the process kills
        // itself by its own pid.
        if (Build.VERSION.SDK_INT < 8) {
	        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	        am.restartPackage(getPackageName());
	    } else {
	        android.os.Process.killProcess(android.os.Process.myPid());
	    }
    }
}
