/*
 * Seeds the sample contacts plus a second Alice Smith, a Bobby whose number is written with a
 * dash, and an Em who shares a mail, then opens the duplicate finder from the contacts page. Each
 * search menu reruns the search, and found() renders the rows of the result list. The test then
 * merges the first group and goes back to MainEntry to check the contact list. The main looper
 * must be idled after each dialog click and each search, which button() and settle() do.
 */
package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.count;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.CombationActivity;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** Menu 102 finds contacts sharing a name, a number or a mail; merging shows them as one on the list. */
@RunWith(RobolectricTestRunner.class)
public class MergeTest {
	@Test
	public void findAndMerge() throws Exception {
		SampleData.load();
		// Each added contact gets one data row, and addContact's result is the contact that
		// addData attaches it to.
		SampleData.addData(cr(), SampleData.addContact(cr(), "Alice Smith", false), Phone.CONTENT_ITEM_TYPE, "5550199", "2");
		// Bobby's "555-0200" equals Bob Jones's 5550200 only once the dash is dropped; the
		// expected group after menu 403 pairs them.
		SampleData.addData(cr(), SampleData.addContact(cr(), "Bobby", false), Phone.CONTENT_ITEM_TYPE, "555-0200", "2");
		SampleData.addData(cr(), SampleData.addContact(cr(), "Em", false), Email.CONTENT_ITEM_TYPE, "emma@example.com", "1");
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		SampleData.clickMenu(main, 102);
		CombationActivity comb = Robolectric.buildActivity(CombationActivity.class, nextStarted()).setup().get();

		// The first search, by name, starts from the type dialog.
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Alice Smith:Alice Smith,Alice Smith", found(comb));
		SampleData.clickMenu(comb, 403);
		assertEquals("Bob Jones:Bob Jones,Bobby", found(comb));
		SampleData.clickMenu(comb, 401);
		assertEquals("Em:Em,Emma Green", found(comb));

		SampleData.clickMenu(comb, 402);
		// Only waits for the search; its rows are not checked here.
		found(comb);
		ListView list = (ListView) comb.findViewById(R.id.comblist);
		// Merges the group in the first row, then confirms in the dialog that follows.
		list.getChildAt(0).findViewById(R.id.Btn_Combcation).performClick();
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals(comb.getString(R.string.comb_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, ContactsContract.Contacts.DISPLAY_NAME + "=?", "Alice Smith"));

		comeBack(page);
		// Only the first group was merged, so Bob Jones and Bobby, and Em and Emma Green, stay
		// separate rows.
		assertEquals("A,Alice Smith,B,Bob Jones,Bobby,C,Carol White,D,David Brown,E,Em,Emma Green",
				rows((ListView) view(main, R.id.contactlistview)));
	}

	/** Waits for the search; gives each group as its title and the names of its contacts. */
	private static String found(CombationActivity comb) throws Exception {
		// Groups are appended with no separator between them, so two groups read as "A:x,yB:z".
		// Only rows that exist as child views of the list are read.
		settle();
		ListView list = (ListView) comb.findViewById(R.id.comblist);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.Repeated_name)).getText()).append(':');
			android.view.ViewGroup people = (android.view.ViewGroup) row.findViewById(R.id.Repeated_List);
			for (int j = 0; j < people.getChildCount(); j++) {
				sb.append(j == 0 ? "" : ",").append(((TextView) people.getChildAt(j).findViewById(R.id.nametext)).getText());
			}
		}
		return sb.toString();
	}
}
