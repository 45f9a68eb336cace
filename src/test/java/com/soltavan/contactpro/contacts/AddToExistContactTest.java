package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.Data;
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

/** J12: a number from the call log is added to a contact the user picks. */
@RunWith(RobolectricTestRunner.class)
public class AddToExistContactTest {
	@Test
	public void addNumberFromCallLog() throws Exception {
		SampleData.load();
		MainEntry main = SampleData.launch().get();
		main.setCurView(MainEntry.VIEW_ID_DIAL, false);
		settle();
		ListView calls = view(main, R.id.recentlistview);
		calls.setSelection(3);
		settle();
		assertTrue(calls.showContextMenuForChild(calls.getChildAt(3 - calls.getFirstVisiblePosition())));
		pick("Add to existing contact");
		AddToExistContact add = Robolectric.buildActivity(AddToExistContact.class, nextStarted()).setup().get();

		// The pick: Carol, in a single-choice list of all contacts.
		Intent choose = shadowOf(add).getNextStartedActivity();
		assertEquals(ContactSelectionActivity.class.getName(), choose.getComponent().getClassName());
		ContactSelectionActivity selection = Robolectric.buildActivity(ContactSelectionActivity.class, choose).setup().get();
		settle();
		ListView list = selection.getListView();
		assertEquals("A,Alice Smith,B,Bob Jones,C,Carol White,D,David Brown,E,Emma Green", rows(list));
		list.performItemClick(list.getChildAt(5), 5, 5);
		selection.findViewById(R.id.ok).performClick();
		assertTrue(selection.isFinishing());
		shadowOf(add).receiveResult(choose, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());

		// Carol opens for editing with the number in a new row, and keeps it once saved.
		Intent editIntent = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, editIntent.getAction());
		EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, editIntent).setup().get();
		edit.findViewById(R.id.edit_contact_save).performClick();
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Carol White", "5559999"));
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Carol White", "5550300"));
	}
}
