package com.soltavan.contactpro.contacts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltavan.contactpro.ui.MainEntry;

/** What the contact tests share: MainEntry on its contacts page, views, dialogs and provider reads. */
final class Pages {
	private Pages() {
	}

	static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Launches MainEntry as the launcher does and shows the contacts page. */
	static ActivityController<MainEntry> contactsPage() throws Exception {
		// A touch screen: the list's selection then scrolls rows to the top.
		new android.app.Instrumentation().setInTouchMode(true);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<MainEntry> main = Robolectric.buildActivity(MainEntry.class, launcher).setup();
		main.get().setCurView(MainEntry.VIEW_ID_CONTACT, false);
		settle(main.get());
		return main;
	}

	/** The user leaves MainEntry for another screen and comes back to it. */
	static void comeBack(ActivityController<MainEntry> main) throws Exception {
		main.pause().stop().restart().start().resume();
		settle(main.get());
	}

	/** Lets the loads and the layout passes finish. */
	static void settle(Activity activity) throws Exception {
		com.soltavan.contactpro.testing.SampleData.settle(600);
	}

	/** The shown view with the id under root (the pages share ids, so hidden pages are skipped). */
	@SuppressWarnings("unchecked")
	static <T extends View> T view(View root, int id) {
		if (root.getId() == id && root.isShown()) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View found = view(g.getChildAt(i), id);
				if (found != null) {
					return (T) found;
				}
			}
		}
		return null;
	}

	static <T extends View> T view(Activity activity, int id) {
		T v = view(activity.getWindow().getDecorView(), id);
		assertNotNull("view " + id, v);
		return v;
	}

	/** The list's rows as text: a header's letter or a contact's name. */
	static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = (ListAdapter) list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			com.soltavan.contactpro.logic.model.ContactInfo info = (com.soltavan.contactpro.logic.model.ContactInfo) a.getItem(i);
			sb.append(i == 0 ? "" : ",").append(info.m_Name == null ? null : info.m_Name.m_Value);
		}
		return sb.toString();
	}

	/** Clicks the item of the latest list dialog (a context menu, a choice) whose text starts with the label. */
	static void pick(String label) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog for " + label, d);
		ListAdapter items = d.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (String.valueOf(items.getItem(i)).startsWith(label)) {
				d.getListView().performItemClick(null, i, items.getItemId(i));
				return;
			}
		}
		throw new AssertionError(label + " not among the items");
	}

	/** The items of the latest list dialog. */
	static String items() {
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.getCount(); i++) {
			sb.append(i == 0 ? "" : "|").append(items.getItem(i));
		}
		return sb.toString();
	}

	/** Clicks a button of the latest dialog. */
	static void button(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the page's grid menu with the menu key and clicks the item with the id. */
	static void menuItem(Activity activity, Object page, long id) throws Exception {
		activity.onKeyUp(android.view.KeyEvent.KEYCODE_MENU,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
		settle(activity);
		AdapterView<?> grid = (AdapterView<?>) field(field(page, "mMenu"), "mGridView");
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItemIdAtPosition(i) == id) {
				grid.performItemClick(grid.getChildAt(i), i, id);
				shadowOf(android.os.Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + id);
	}

	static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class) {
					throw e;
				}
			}
		}
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** One column of the contacts provider's contacts, by contact name. */
	static String contact(String name, String column) {
		Cursor c = cr().query(ContactsContract.Contacts.CONTENT_URI, new String[] { column },
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	static int count(android.net.Uri uri, String selection, String... args) {
		Cursor c = cr().query(uri, null, selection, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}
}
