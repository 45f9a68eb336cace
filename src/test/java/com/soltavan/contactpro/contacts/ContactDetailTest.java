/*
 * Opens ContactDetailActivity for Alice Smith after adding one data row of each further kind. It
 * checks the rows listed and then the actions on them: dial, text and mail buttons, the website,
 * default number, mail copy, the star, the ringtone, groups and the editor. Last, an id with no
 * contact makes the screen start the system viewer and finish. rows renders each ContactMethod as
 * label=data, with * for the primary one, so one string comparison covers order, labels and
 * formatting.
 */
package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.contact;
import static com.soltavan.contactpro.testing.SampleData.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactStruct.ContactMethod;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactDetailActivity;

/** The detail screen of a contact with every kind of data, and of a contact that is gone. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
	@Test
	public void detail() throws Exception {
		SampleData.load();
		// The rows are attached to the raw contact that gives Alice her name, so they appear on
		// her contact.
		long raw = Long.parseLong(contact("Alice Smith", Contacts.NAME_RAW_CONTACT_ID));
		// Each row is mimetype, DATA1, DATA2, DATA4 and DATA5 in that order. A null is put as it
		// is, leaving that column empty.
		String[][] rows = { { CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "1 Main St", "1", null, null },
				{ CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "Acme", "1", "Engineer", null },
				{ CommonDataKinds.Im.CONTENT_ITEM_TYPE, "alice_im", "3", null, "4" },
				{ CommonDataKinds.Event.CONTENT_ITEM_TYPE, "2000-01-15", "3", null, null },
				{ CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, "Al", "1", null, null },
				{ CommonDataKinds.Website.CONTENT_ITEM_TYPE, "https://alice.example", "7", null, null },
				{ CommonDataKinds.Note.CONTENT_ITEM_TYPE, "Likes tea", null, null, null } };
		for (String[] row : rows) {
			ContentValues v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, raw);
			v.put(Data.MIMETYPE, row[0]);
			v.put(Data.DATA1, row[1]);
			v.put(Data.DATA2, row[2]);
			v.put(Data.DATA4, row[3]);
			v.put(Data.DATA5, row[4]);
			cr().insert(Data.CONTENT_URI, v);
		}
		// Lets the inserted rows settle before the screen loads them.
		SampleData.settle(1500);
		int id = Integer.parseInt(contact("Alice Smith", Contacts._ID));
		ActivityController<ContactDetailActivity> screen = detail(id);
		ContactDetailActivity detail = screen.get();
		ListView list = (ListView) detail.findViewById(R.id.contactdetail_list);
		// Traced from the inserts: the event 2000-01-15 shows as January 15, 2000, and
		// Organization's DATA1 and DATA4 join as "Acme Engineer". The Groups and Ringtone rows sit
		// between the address and IM rows.
		assertEquals("Phone(Mobile)=5550100|Phone(Home)=5550101|Email(Home)=alice@example.com|Email(Work)=alice.smith@work.example"
				+ "|Address(Home)=1 Main St|Work=Acme Engineer|Groups=Family|Ringtone=Default ringtone|IM(QQ)=alice_im"
				+ "|Birthday=January 15, 2000|Nickname=Al|Website=https://alice.example|Note=Likes tea", rows(list));

		// The row buttons dial, text and mail.
		int[][] buttons = { { 0, R.id.btn_dial }, { 0, R.id.btn_sms }, { 3, R.id.btn_email } };
		// Pairs are row and button. Row 0, the mobile number, is used for call and text, and row
		// 3, the work mail, for mail. Each started intent's data is matched in turn.
		String[] started = { "tel:5550100", "sms:5550100", "mailto:alice.smith@work.example" };
		for (int i = 0; i < buttons.length; i++) {
			list.getChildAt(buttons[i][0]).findViewById(buttons[i][1]).performClick();
			assertEquals(started[i], nextStarted().getDataString());
		}

		// The website row opens its address as given.
		list.performItemClick(null, 11, 11);
		assertEquals("https://alice.example", nextStarted().getDataString());

		// Long-press: the home number becomes the default; a mail is copied.
		assertTrue(list.showContextMenuForChild(list.getChildAt(1)));
		pick("Set as default number");
		// Only the home number is super primary afterwards, and rows marks it with a trailing
		// star.
		assertEquals(1, count(Data.CONTENT_URI, Data.DATA1 + "=? AND " + Data.IS_SUPER_PRIMARY + "=1", "5550101"));
		assertTrue(rows(list).startsWith("Phone(Mobile)=5550100|Phone(Home)=5550101*|"));
		// Row 2 is the home mail. Copying puts its address on the clipboard, which is read back
		// through the text ClipboardManager.
		assertTrue(list.showContextMenuForChild(list.getChildAt(2)));
		pick(detail.getString(R.string.menu_email_copy));
		assertEquals("alice@example.com", ((android.text.ClipboardManager) detail.getSystemService("clipboard")).getText().toString());

		// The star takes Alice out of the favourites and puts her back.
		detail.findViewById(R.id.icon_contact_star).performClick();
		// The first click clearing STARRED shows Alice starts as a favourite; the second click
		// sets it again.
		assertEquals("0", contact("Alice Smith", Contacts.STARRED));
		detail.findViewById(R.id.icon_contact_star).performClick();
		assertEquals("1", contact("Alice Smith", Contacts.STARRED));

		// The ringtone row opens the picker; the chosen ringtone is stored with the contact.
		list.performItemClick(list.getChildAt(7), 7, 7);
		Intent picker = shadowOf(detail).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		String tone = "content://media/internal/audio/media/7";
		// The result is delivered between pause and resume, as when coming back from the picker.
		// The chosen URI is stored as the contact's CUSTOM_RINGTONE.
		screen.pause();
		shadowOf(detail).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, android.net.Uri.parse(tone)));
		screen.resume();
		assertEquals(tone, contact("Alice Smith", Contacts.CUSTOM_RINGTONE));

		// The groups row moves her from Family to Work.
		list.performItemClick(list.getChildAt(6), 6, 6);
		// The dialog lists both groups. Tapping row 0 then row 1 unticks Family and ticks Work
		// before confirming.
		assertEquals("Family|Work", items());
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Groups=Work", rows(list).split("\\|")[6]);
		android.database.Cursor work = cr().query(android.provider.ContactsContract.Groups.CONTENT_URI, new String[] { "_id" },
				"title=?", new String[] { "Work" }, null);
		work.moveToFirst();
		// Alice has one membership row, and it holds Work's group id, so Family was removed rather
		// than kept beside Work.
		assertEquals(1, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", String.valueOf(raw),
				CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE));
		assertEquals(1, count(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=? AND " + Data.DATA1 + "=?", String.valueOf(raw), work.getString(0)));
		work.close();

		detail.findViewById(R.id.icon_contact_edit).performClick();
		Intent edit = nextStarted();
		// Action and CONTACT_ID are compared as one string, so a failure shows both.
		assertEquals(Intent.ACTION_EDIT + id, edit.getAction() + edit.getIntExtra("CONTACT_ID", -1));

		// A contact that is gone: the screen hands over to the system viewer and closes.
		assertTrue(detail(id + 100).get().isFinishing());
		// An id 100 past Alice's has no contact. The screen finishes and passes the content URI
		// with that id to the system viewer.
		Intent system = nextStarted();
		assertEquals(Intent.ACTION_VIEW + " " + Contacts.CONTENT_URI + "/" + (id + 100), system.getAction() + " " + system.getDataString());
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ContactMethod m = (ContactMethod) list.getAdapter().getItem(i);
			sb.append(i == 0 ? "" : "|").append(m.label).append('=').append(m.data).append(m.isPrimary ? "*" : "");
		}
		return sb.toString();
	}

	/**
	 * Starts the screen with the id in the CONTACT_ID extra and settles, so its load has run
	 * before callers read the list.
	 */
	private static ActivityController<ContactDetailActivity> detail(int id) throws Exception {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
		ActivityController<ContactDetailActivity> c = Robolectric.buildActivity(ContactDetailActivity.class,
				intent.putExtra("CONTACT_ID", id)).setup();
		settle();
		return c;
	}
}
