/*
 * Supplies empty default implementations of activity-style hooks for lifecycle, keys, touch,
 * menus, dialogs, activity results and saved state, each named after its Activity counterpart with
 * a Syn suffix, so a subclass overrides only the hooks it needs. getView is the only abstract
 * member.
 */
package com.soltavan.contactpro.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

public abstract class BaseEngine {
	protected void onCreateSyn() {

	}

	protected void onStartSyn() {

	}

	protected void onResumeSyn() {

	}

	protected void onNewIntentSyn() {

	}

	protected void onPauseSyn() {

	}

	protected void onStopSyn() {

	}

	protected void onDestroySyn() {

	}

	/**
	 * Each boolean hook returns false by default, meaning the event was not handled here.
	 */
	protected boolean onKeyUpSyn(int keyCode, KeyEvent event) {

		return false;
	}

	protected boolean onKeyDownSyn(int keyCode, KeyEvent event) {

		return false;
	}

	protected boolean dispatchTouchEventSyn(MotionEvent event) {

		return false;

	}

	protected boolean onContextItemSelectedSyn(MenuItem item) {

		return false;
	}

	protected void onConfigurationChangedSyn(Configuration newConfig) {

	}

	/**
	 * Returns null by default, so no dialog is built for any id unless a subclass overrides this.
	 */
	protected Dialog onCreateDialogSyn(int id) {

		return null;
	}

	/**
	 * Each concrete subclass must supply the view it shows.
	 */
	protected abstract View getView();

	protected void onActivityResultSyn(int requestCode, int resultCode,
			Intent data) {

	}

	protected void onShow() {

	}

	protected void onDismiss() {

	}

	protected void onSaveInstanceStateSyn(Bundle outState) {

	}

	protected boolean onSearchRequestedSyn() {

		return false;
	}

	protected boolean onPrepareOptionsMenuSyn(Menu menu) {

		return false;
	}
	
	protected void dataUpdated(){
		
	}
	protected void RestoreInstanceStateSyn(Bundle savedInstanceState) {

	}
}
