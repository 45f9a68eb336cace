package com.soltavan.contactpro.groups;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** Group SMS and mail reach the members with a number or address; the member context menu. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessageTest {
	private static final int MENU_MAIL = 202;
	private static final int MENU_SMS = 205;

	private MainEntry mMain;

	@Test
	public void groupSmsMailRecipientsAndMemberMenu() throws Exception {
		ContentResolver cr = SampleData.load();
		ContentValues empty = new ContentValues();
		empty.put(Groups.TITLE, "Empty");
		cr.insert(Groups.CONTENT_URI, empty);
		mMain = Screens.start(2);
		View page = SampleData.pageView(mMain, 2);
		ListView groups = (ListView) page.findViewById(R.id.grouplist);
		ListView members = (ListView) page.findViewById(R.id.contactlist);

		// Family: Carol has one number, Alice two; a chooser offers Alice's with the first ticked.
		SampleData.clickMenu(mMain, MENU_SMS);
		ListView choices = chooser();
		assertEquals(3, choices.getAdapter().getCount());
		Screens.tap(choices, 1);
		Screens.tap(choices, 2);
		assertEquals("5550300;5550101;", confirm().getData().getSchemeSpecificPart());
		SampleData.clickMenu(mMain, MENU_MAIL);
		Screens.tap(chooser(), 2);
		Intent chosen = confirm();
		assertEquals(Intent.ACTION_CHOOSER, chosen.getAction());
		Intent mail = chosen.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "alice@example.com", "alice.smith@work.example" },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// Work: one number each, and only Bob has an address; no chooser.
		Screens.tap(groups, 1);
		SampleData.clickMenu(mMain, MENU_SMS);
		assertEquals("5550200;5550300;", sent().getData().getSchemeSpecificPart());
		SampleData.clickMenu(mMain, MENU_MAIL);
		assertEquals("mailto:bob@example.com", sent().getData().toString());
		// In edit mode only the ticked members get it.
		Screens.click(page.findViewById(R.id.ib_edit_add));
		Screens.tap(members, 2);
		SampleData.clickMenu(mMain, MENU_SMS);
		assertEquals("5550300;", sent().getData().getSchemeSpecificPart());
		Screens.click(page.findViewById(R.id.ib_edit_add));

		// A group with no members: a note, and nothing is sent.
		Screens.tap(groups, 2);
		SampleData.clickMenu(mMain, MENU_SMS);
		assertEquals(mMain.getString(R.string.group_nosms), ShadowToast.getTextOfLatestToast());
		assertNull(sent());
		SampleData.clickMenu(mMain, MENU_MAIL);
		assertEquals(mMain.getString(R.string.group_noemail), ShadowToast.getTextOfLatestToast());
		assertNull(sent());

		// The member context menu on Carol in Family: call, SMS and add to favourites.
		Screens.tap(groups, 0);
		assertEquals("tel:5550300", memberMenu(members, 2, "Call").getData().toString());
		assertEquals("sms:5550300", memberMenu(members, 2, "Send SMS").getData().toString());
		Screens.pause();
		memberMenu(members, 2, "Add to favourites");
		assertEquals(Arrays.asList("Alice Smith", "Carol White"), Screens.contacts(cr, Contacts.STARRED + "=1"));
	}

	/** The number or address chooser of the group send: its list, title rows included. */
	private static ListView chooser() {
		return (ListView) Screens.latestDialog().findViewById(R.id.contactlist);
	}

	private Intent confirm() {
		Screens.click(Screens.latestDialog().findViewById(R.id.ok));
		return sent();
	}

	private Intent sent() {
		return shadowOf(mMain).getNextStartedActivity();
	}

	/** Long-presses a member row and picks the context menu item with this title. */
	private Intent memberMenu(ListView members, int row, String title) {
		members.getChildAt(row).performLongClick();
		Dialog menu = Screens.latestDialog();
		ListView items = ((android.app.AlertDialog) menu).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				Screens.tap(items, i);
				return sent();
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
