/*
 * Checks MainEntry's contact list under zh-rCN qualifiers. It covers seven contacts with letter
 * headers and a count, the ruler's jump and pinned header, search filtering, and every entry of
 * the long-press menu on Bob, including delete. It ends with two settings opened from menu 109.
 * Frank and Gina are added to the sample data, Gina with an account type and name, so each setting
 * has a contact to drop. menu opens Bob's context menu wherever the list is scrolled; tick clicks
 * a preference row by its title.
 */
package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.field;
import static com.soltavan.contactpro.testing.SampleData.contact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** MainEntry's contact list, on a phone with a Chinese SIM (its context menu offers IP dial). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactListTest {
	@Test
	public void contactList() throws Exception {
		SampleData.load();
		// Frank has a number, so he survives the numbers-only setting later.
		SampleData.addData(cr(), SampleData.addContact(cr(), "Frank", false), Phone.CONTENT_ITEM_TYPE, "5550600", "2");
		ContentValues google = new ContentValues();
		google.put(RawContacts.ACCOUNT_TYPE, "com.google");
		google.put(RawContacts.ACCOUNT_NAME, "me@gmail.example");
		// Gina's raw contact carries an account type and name; the second setting below removes
		// her while Frank stays.
		long gina = ContentUris.parseId(cr().insert(RawContacts.CONTENT_URI, google));
		SampleData.addData(cr(), gina, StructuredName.CONTENT_ITEM_TYPE, "Gina", null);
		SampleData.addData(cr(), gina, Phone.CONTENT_ITEM_TYPE, "5550500", "2");
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		ListView list = view(main, R.id.contactlistview);
		String all = "A,Alice Smith,B,Bob Jones,C,Carol White,D,David Brown,E,Emma Green,F,Frank,G,Gina";
		assertEquals(all, rows(list));
		assertEquals("(7)", ((TextView) view(main, R.id.contactcount)).getText().toString());

		// The ruler's letter scrolls the list to its header, and the pinned header follows.
		GoContactApp.sContactListActivity.onRuleChange(4, "D", 0);
		settle();
		// Position 6 is the D header: A 0, Alice 1, B 2, Bob 3, C 4, Carol 5.
		assertEquals(6, list.getFirstVisiblePosition());
		// The pinned header is read from the private mHeaderView field through SampleData.field.
		assertEquals("D", ((TextView) ((View) field(list, "mHeaderView")).findViewById(R.id.nametext)).getText().toString());

		// The search box filters the list and hides the ruler; clearing it brings both back.
		EditText search = view(main, R.id.search_box);
		search.setText("jones");
		assertEquals("Bob Jones", rows(list));
		assertEquals(View.GONE, main.findViewById(R.id.ruler).getVisibility());
		search.setText("");
		assertEquals(all, rows(list));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ruler).getVisibility());
		// Back to the top, so Bob at position 3 is a visible child for menu.
		list.setSelection(0);
		settle();

		// Bob's context menu.
		menu(list);
		// Under the zh-rCN qualifiers the IP dial entry sits second in the menu.
		assertEquals("Call|IP\u62e8\u53f7|Edit number before call|Send SMS|Send contact|Add to favourites|Send email|View contact"
				+ "|Edit contact|Delete contact", items());
		String[] simple = { "Call", "tel:5550200", "Send SMS", "sms:5550200", "Send email", "mailto:bob@example.com" };
		// Pairs of menu title and the data URI its intent carries. The menu is opened again each
		// time because a pick closes it.
		for (int i = 0; i < simple.length; i += 2) {
			menu(list);
			pick(simple[i]);
			assertEquals(simple[i + 1], nextStarted().getDataString());
		}
		menu(list);
		pick("IP\u62e8\u53f7");
		// The chosen prefix 12593 is put before Bob's number 5550200.
		pick("12593");
		assertEquals("tel:125935550200", nextStarted().getDataString());
		menu(list);
		pick("Edit number before call");
		// Confirming the edit dialog without changes dials the number as it was.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:5550200", nextStarted().getDataString());
		menu(list);
		pick("Send contact");
		// The shared body starts with the name, a Tel: line and a Mail: line.
		assertTrue(nextStarted().getStringExtra("sms_body").startsWith("Bob Jones\nTel:5550200\nMail:bob@example.com"));
		menu(list);
		pick("Add to favourites");
		assertEquals("1", contact("Bob Jones", Contacts.STARRED));
		String bob = contact("Bob Jones", Contacts._ID);
		// The user chose this app's details for good (the detail setting 0).
		ContactSettings.SettingStruct.mDetailType = 0;
		// With mDetailType 0, both entries start this app's screens. substring(4) drops the
		// four-character package part of the short class name, leaving only the activity name.
		String[] screens = { "View contact", "ContactDetailActivity", "Edit contact", "EditContactActivity" };
		for (int i = 0; i < screens.length; i += 2) {
			menu(list);
			pick(screens[i]);
			Intent intent = nextStarted();
			assertEquals(screens[i + 1] + " " + bob, intent.getComponent().getShortClassName().substring(4) + " "
					+ intent.getIntExtra("CONTACT_ID", -1));
		}
		menu(list);
		pick("Delete contact");
		// Confirming removes Bob from the provider, the list and the count, which goes from 7 to
		// 6.
		button(DialogInterface.BUTTON_POSITIVE);
		assertNull(contact("Bob Jones", Contacts._ID));
		all = all.replace("B,Bob Jones,", "");
		assertEquals(all, rows(list));
		assertEquals("(6)", ((TextView) view(main, R.id.contactcount)).getText().toString());

		// Menu 109, the contact settings: only contacts with numbers, then no Google contacts.
		SampleData.clickMenu(main, 109);
		PreferenceActivity prefs = (PreferenceActivity) Robolectric.buildActivity(
				com.soltavan.contactpro.ui.childsetting.ContactPreference.class, nextStarted()).setup().get();
		// The numbers-only setting drops Emma, the one contact here that goes.
		tick(prefs, R.string.pref_display5_title);
		// comeBack shows the page again so the list reflects the changed setting.
		comeBack(page);
		assertEquals(all.replace(",E,Emma Green", ""), rows(list));
		tick(prefs, R.string.pref_acount2_title);
		comeBack(page);
		assertEquals(all.replace(",E,Emma Green", "").replace(",G,Gina", ""), rows(list));
	}

	/**
	 * Opens the context menu on position 3, Bob, turning the position into a child index by the
	 * first visible position so it still works after scrolling.
	 */
	private static void menu(ListView list) {
		assertTrue(list.showContextMenuForChild(list.getChildAt(3 - list.getFirstVisiblePosition())));
	}

	/**
	 * Clicks every row whose title equals the resource string, the way a tap would, toggling that
	 * preference. A title matched twice would toggle twice.
	 */
	private static void tick(PreferenceActivity prefs, int title) {
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			if (prefs.getString(title).equals(String.valueOf(((Preference) list.getItemAtPosition(i)).getTitle()))) {
				list.performItemClick(null, i, i);
			}
		}
	}
}
