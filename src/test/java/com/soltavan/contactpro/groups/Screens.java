package com.soltavan.contactpro.groups;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.ContactDataMgr;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactSelectionActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** Drives MainEntry's groups and favourites pages the way a user does, for the tests here. */
final class Screens {
	private Screens() {
	}

	/** Launches the app from the launcher and turns to the page (2 groups, 3 favourites). */
	static MainEntry start(int page) throws Exception {
		MainEntry main = SampleData.launch().get();
		main.setCurView(page, false);
		settle();
		return main;
	}

	/** A user's pause before a change: the app ignores provider changes within 1.2 s of a load. */
	static void pause() {
		ShadowLooper.idleMainLooper(1300, TimeUnit.MILLISECONDS);
	}

	/** Lets a change reach the pages: runs the main looper until the contact loader threads end. */
	static void settle() throws InterruptedException {
		SampleData.settle(200);
		for (int i = 0; i < 100 && loading(); i++) {
			SampleData.settle(50);
		}
		SampleData.settle(100);
	}

	private static boolean loading() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith(ContactDataMgr.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	static Dialog latestDialog() {
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	static void click(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row of a list at an adapter position (list headers counted). */
	static void tap(AdapterView<?> list, int position) {
		ShadowLooper.idleMainLooper();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getAdapter().getItemId(position));
		ShadowLooper.idleMainLooper();
	}

	/** Names of the contact rows an adapter shows, letter headers left out. */
	static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ContactInfo && ((ContactInfo) item).m_Type != 0 && ((ContactInfo) item).m_Name != null) {
				names.add(((ContactInfo) item).m_Name.m_Value);
			}
		}
		return names;
	}

	/** "name count" of each row of the groups page's group list. */
	static List<String> groups(View groupsPage) {
		Adapter adapter = ((ListView) groupsPage.findViewById(R.id.grouplist)).getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			GroupInfo g = (GroupInfo) adapter.getItem(i);
			rows.add(g.strGroupName + " " + g.nMemberCnt);
		}
		return rows;
	}

	/** Names of the contacts the provider has in a group. */
	static List<String> members(ContentResolver cr, String group) {
		List<String> names = new ArrayList<String>();
		Cursor c = cr.query(ContactsContract.Data.CONTENT_URI, new String[] { ContactsContract.Data.DISPLAY_NAME },
				ContactsContract.Data.MIMETYPE + "=? AND " + GroupMembership.GROUP_ROW_ID
						+ " IN (SELECT _id FROM groups WHERE title=?)",
				new String[] { GroupMembership.CONTENT_ITEM_TYPE, group }, ContactsContract.Data.DISPLAY_NAME);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	/** Titles of the provider's groups, with account name and type where they have one. */
	static List<String> groupRows(ContentResolver cr) {
		List<String> rows = new ArrayList<String>();
		Cursor c = cr.query(Groups.CONTENT_URI, new String[] { Groups.TITLE, Groups.ACCOUNT_NAME, Groups.ACCOUNT_TYPE },
				null, null, Groups.TITLE);
		while (c.moveToNext()) {
			rows.add(c.getString(0) + (c.isNull(1) ? "" : "/" + c.getString(1) + "/" + c.getString(2)));
		}
		c.close();
		return rows;
	}

	/** Names of the provider's contacts that match the selection. */
	static List<String> contacts(ContentResolver cr, String selection, String... args) {
		List<String> names = new ArrayList<String>();
		Cursor c = cr.query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME }, selection, args,
				Contacts.DISPLAY_NAME);
		while (c.moveToNext()) {
			names.add(c.getString(0));
		}
		c.close();
		return names;
	}

	/**
	 * Runs the contact picker the page started: ticks the named contacts, confirms, and hands the
	 * result back to MainEntry. Gives the names the picker offered.
	 */
	static List<String> pick(MainEntry main, Intent request, String... chosen) {
		Activity picker = Robolectric.buildActivity(ContactSelectionActivity.class, request).setup().get();
		ListView list = ((ContactSelectionActivity) picker).getListView();
		List<String> offered = names(list.getAdapter());
		for (String name : chosen) {
			tap(list, indexOf(list.getAdapter(), name));
		}
		click(picker.findViewById(R.id.ok));
		pause();
		shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		return offered;
	}

	private static int indexOf(Adapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof ContactInfo && ((ContactInfo) item).m_Name != null
					&& name.equals(((ContactInfo) item).m_Name.m_Value) && ((ContactInfo) item).m_Type != 0) {
				return i;
			}
		}
		throw new AssertionError(name + " not offered");
	}
}
