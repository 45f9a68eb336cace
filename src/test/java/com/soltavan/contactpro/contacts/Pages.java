package com.soltavan.contactpro.contacts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** What the contact tests share: MainEntry on its contacts page, views, dialogs, menus and provider reads. */
final class Pages {
	private Pages() {
	}

	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** MainEntry, launched as the launcher does, on a touch screen, showing the contacts page. */
	static ActivityController<MainEntry> contactsPage() throws Exception {
		new android.app.Instrumentation().setInTouchMode(true);
		ActivityController<MainEntry> main = SampleData.launch();
		main.get().setCurView(MainEntry.VIEW_ID_CONTACT, false);
		settle();
		return main;
	}

	/** The user leaves MainEntry for another screen and comes back. */
	static void comeBack(ActivityController<MainEntry> main) throws Exception {
		main.pause().stop().restart().start().resume();
		settle();
	}

	/** Lets the background loads and the layout passes finish. */
	static void settle() throws Exception {
		SampleData.settle(600);
	}

	/** The shown view with the id (the pages share ids). */
	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return (T) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = view(((ViewGroup) root).getChildAt(i), id);
			if (found != null) {
				return (T) found;
			}
		}
		return null;
	}

	static <T extends View> T view(Activity activity, int id) {
		T v = view(activity.getWindow().getDecorView(), id);
		assertNotNull("view " + id, v);
		return v;
	}

	/** A contact list's rows: each header's letter and each contact's name. */
	static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(i == 0 ? "" : ",").append(((ContactInfo) list.getAdapter().getItem(i)).m_Name.m_Value);
		}
		return sb.toString();
	}

	/** Clicks the item of the latest list dialog (a context menu, a choice) that starts with the label. */
	static void pick(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter items = d.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (String.valueOf(items.getItem(i)).startsWith(label)) {
				d.getListView().performItemClick(null, i, items.getItemId(i));
				return;
			}
		}
		throw new AssertionError(label + " not in " + items());
	}

	static String items() {
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(items.getItem(i));
		}
		return sb.toString();
	}

	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
