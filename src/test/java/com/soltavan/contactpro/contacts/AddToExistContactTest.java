/*
 * Walks the add-to-existing-contact flow twice from MainEntry. The first run starts from the
 * no-match list under a number typed on the dial pad, the second from a call-log row's context
 * menu. Each time, addTo takes the started intent through AddToExistContact,
 * ContactSelectionActivity and EditContactActivity, handing the picker's result back by hand. The
 * data table is then queried for the new number under the chosen name. The helpers view, settle,
 * pick and nextStarted come from Pages.
 */
package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.AddToExistContact;
import com.soltavan.contactpro.ui.ContactSelectionActivity;
import com.soltavan.contactpro.ui.EditContactActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** Numbers from the pad and from the call log are added, one after the other, to contacts the user picks. */
@RunWith(RobolectricTestRunner.class)
public class AddToExistContactTest {
	@Test
	public void addNumbersFromPadAndCallLog() throws Exception {
		SampleData.load();
		MainEntry main = SampleData.launch().get();
		main.setCurView(MainEntry.VIEW_ID_DIAL, false);
		settle();

		// A number that matches nobody, typed on the pad: the no-match list's "add to existing contact".
		View pad = view(main, R.id.recent_main);
		// Keys 5, 5, 7, 7 type 5577, which matches no sample contact, so the pad shows the
		// no-match list.
		for (int key : new int[] { R.id.dial_btn_num5, R.id.dial_btn_num5, R.id.dial_btn_num7, R.id.dial_btn_num7 }) {
			pad.findViewById(key).performClick();
		}
		SampleData.settle(900);
		((ListView) view(main, R.id.new_contact)).performItemClick(null, 1, 1);
		// The picker interleaves letter headers with names (A 0, Alice 1, B 2, Bob 3), so row 3 is
		// Bob Jones.
		addTo(nextStarted(), 3);
		// Exactly one data row pairs Bob with 5577, so the number was saved once.
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Bob Jones", "5577"));

		// Then a call-log row's "Add to existing contact".
		ListView calls = view(main, R.id.recentlistview);
		// setSelection plus settle brings call-log row 3 on screen. The child index is then the
		// position minus the first visible one.
		calls.setSelection(3);
		settle();
		assertTrue(calls.showContextMenuForChild(calls.getChildAt(3 - calls.getFirstVisiblePosition())));
		pick("Add to existing contact");
		// Row 5 is Carol White, with the C header at 4.
		addTo(nextStarted(), 5);
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Carol White", "5559999"));
		// Both numbers are on Carol afterwards, so the edit added the call's number without
		// dropping 5550300.
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Carol White", "5550300"));
	}

	/** The picker opens on all contacts; the row is picked, and the contact, opened for editing with the number, is saved. */
	private static void addTo(Intent intent, int row) throws Exception {
		// AddToExistContact starts the picker on setup. The test takes that intent and builds the
		// picker itself.
		AddToExistContact add = Robolectric.buildActivity(AddToExistContact.class, intent).setup().get();
		settle();
		Intent choose = shadowOf(add).getNextStartedActivity();
		assertEquals(ContactSelectionActivity.class.getName(), choose.getComponent().getClassName());
		ContactSelectionActivity selection = Robolectric.buildActivity(ContactSelectionActivity.class, choose).setup().get();
		settle();
		ListView list = selection.getListView();
		assertEquals("A,Alice Smith,B,Bob Jones,C,Carol White,D,David Brown,E,Emma Green", rows(list));
		// The tap marks the row, and ok finishes the picker with that choice as its result.
		list.performItemClick(list.getChildAt(row), row, row);
		selection.findViewById(R.id.ok).performClick();
		assertTrue(selection.isFinishing());
		// Robolectric does not carry results between activities built separately, so the picker's
		// code and intent are delivered to AddToExistContact by hand.
		shadowOf(add).receiveResult(choose, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

		Intent editIntent = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, editIntent.getAction());
		// Saving the edit screen, opened with ACTION_EDIT, is what writes the number to the
		// contact.
		Robolectric.buildActivity(EditContactActivity.class, editIntent).setup().get().findViewById(R.id.edit_contact_save)
				.performClick();
	}
}
