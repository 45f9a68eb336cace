/*
 * Drives bulk delete from the contacts page. Menu item 101 starts ContactSelectionActivity for a
 * result with NAME_FILTER 3. The test toggles select-all, picks Bob and Carol, confirms, and waits
 * for the screen to finish. Result code 2 is then handed back to MainEntry, and after comeBack the
 * list and its count show the three contacts left.
 */
package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactSelectionActivity;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** Menu 101 deletes the contacts picked in the selection screen; the list and its count follow. */
@RunWith(RobolectricTestRunner.class)
public class BulkDeleteTest {
	@Test
	public void bulkDelete() throws Exception {
		SampleData.load();
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		SampleData.clickMenu(main, 101);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(3, pick.getIntExtra(ContactSelectionActivity.NAME_FILTER, -1));
		ContactSelectionActivity selection = Robolectric.buildActivity(ContactSelectionActivity.class, pick).setup().get();
		settle();
		ListView list = selection.getListView();
		Button ok = (Button) selection.findViewById(R.id.ok);
		Button all = (Button) selection.findViewById(R.id.select_all);

		// Select-all twice: the first click counts all five contacts in OK(5), the second clears
		// them and disables OK. The label tracks how many are picked.
		all.performClick();
		assertEquals("OK(5)", ok.getText().toString());
		all.performClick();
		assertEquals(false, ok.isEnabled());
		// Positions 3 and 5 are Bob Jones and Carol White, with headers at 0, 2 and 4.
		list.performItemClick(list.getChildAt(3), 3, 3);
		list.performItemClick(list.getChildAt(5), 5, 5);
		assertEquals("OK(2)", ok.getText().toString());
		ok.performClick();
		// The positive button of the confirmation dialog starts the delete.
		button(DialogInterface.BUTTON_POSITIVE);
		// Polls up to 20 settles of 100 ms, about two seconds, because the screen finishes only
		// once the delete is done.
		for (int i = 0; i < 20 && !selection.isFinishing(); i++) {
			SampleData.settle(100);
		}
		assertTrue(selection.isFinishing());
		assertEquals(2, shadowOf(selection).getResultCode());
		// Five sample contacts less the two deleted leaves three.
		assertEquals(3, count(ContactsContract.Contacts.CONTENT_URI, null));

		// MainEntry gets code 2 with no data, as the selection screen set it. comeBack then shows
		// the page again so its list reloads.
		shadowOf(main).receiveResult(pick, 2, null);
		comeBack(page);
		assertEquals("A,Alice Smith,D,David Brown,E,Emma Green", rows((ListView) view(main, R.id.contactlistview)));
		assertEquals("(3)", ((TextView) view(main, R.id.contactcount)).getText().toString());
	}
}
