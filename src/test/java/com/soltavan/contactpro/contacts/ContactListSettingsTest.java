package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.childsetting.ContactPreference;

/**
 * J9: what the settings change on the contact list: IP dial in the context menu on a Chinese
 * SIM, and the contact settings' "only contacts with numbers" and accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ContactListSettingsTest {
	@Test
	public void ipDialAndContactSettings() throws Exception {
		SampleData.load();
		ContentValues google = new ContentValues();
		google.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
		google.put(ContactsContract.RawContacts.ACCOUNT_NAME, "me@gmail.example");
		long raw = ContentUris.parseId(cr().insert(ContactsContract.RawContacts.CONTENT_URI, google));
		SampleData.addData(cr(), raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Gina", null);
		SampleData.addData(cr(), raw, Phone.CONTENT_ITEM_TYPE, "5550500", "2");
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		ListView list = view(main, R.id.contactlistview);
		String all = "A,Alice Smith,B,Bob Jones,C,Carol White,D,David Brown,E,Emma Green,G,Gina";
		assertEquals(all, rows(list));

		assertTrue(list.showContextMenuForChild(list.getChildAt(3)));
		pick("IP\u62e8\u53f7");
		assertEquals("12593|17951|17909|\u624b\u52a8\u8f93\u5165", items());
		pick("12593");
		assertEquals("tel:125935550200", nextStarted().getDataString());

		// Menu 109 opens the contact settings; each change shows on the list when the user is back.
		menuItem(main, GoContactApp.sContactListActivity, 109);
		Intent settings = nextStarted();
		assertEquals(ContactPreference.class.getName(), settings.getComponent().getClassName());
		PreferenceActivity prefs = Robolectric.buildActivity(ContactPreference.class, settings).setup().get();
		click(prefs, R.string.pref_display5_title);
		comeBack(page);
		assertEquals(all.replace(",E,Emma Green", ""), rows(list));
		click(prefs, R.string.pref_acount2_title);
		comeBack(page);
		assertEquals(all.replace(",E,Emma Green,G,Gina", ""), rows(list));
	}

	/** Clicks the preference row with the title, as the user ticks or unticks it. */
	private static void click(PreferenceActivity prefs, int title) {
		ListView list = prefs.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (prefs.getString(title).equals(String.valueOf(((android.preference.Preference) item).getTitle()))) {
				list.performItemClick(null, i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no preference " + prefs.getString(title));
	}
}
