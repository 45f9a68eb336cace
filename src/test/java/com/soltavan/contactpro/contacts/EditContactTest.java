package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactStruct.ContactMethod;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactDetailActivity;
import com.soltavan.contactpro.ui.EditContactActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** J11: new and edited contacts, saved through EditContactActivity and read back on the list and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class EditContactTest {
	@Test
	public void insertEditAndEmpty() throws Exception {
		SampleData.load();
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		ListView list = view(main, R.id.contactlistview);

		// The list's add button: a new contact with what was typed, a number in an added row.
		view(main, R.id.ib_edit_add).performClick();
		EditContactActivity edit = open(nextStarted());
		((EditText) edit.findViewById(R.id.edit_contact_name)).setText("Nina New");
		section(edit, 0).findViewById(R.id.edit_contact_section_add).performClick();
		value(edit, 0, 0).setText("5550900");
		edit.findViewById(R.id.edit_contact_save).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Nina New", "5550900"));

		// A new contact from a number and a mail passed as extras.
		Intent insert = new Intent(main, EditContactActivity.class).setAction(Intent.ACTION_INSERT)
				.putExtra("phone", "5559999").putExtra("phone_type", Phone.TYPE_WORK).putExtra("email", "omar@example.com");
		edit = open(insert);
		assertEquals("5559999", value(edit, 0, 0).getText().toString());
		assertEquals("omar@example.com", value(edit, 1, 0).getText().toString());
		((EditText) edit.findViewById(R.id.edit_contact_name)).setText("Omar");
		edit.findViewById(R.id.edit_contact_save).performClick();
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=? AND " + Data.DATA2 + "=?",
				"Omar", "5559999", String.valueOf(Phone.TYPE_WORK)));
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.MIMETYPE + "=?", "Omar", Email.CONTENT_ITEM_TYPE));

		// Nothing typed: nothing saved.
		int contacts = count(ContactsContract.Contacts.CONTENT_URI, null);
		edit = open(new Intent(main, EditContactActivity.class).setAction(Intent.ACTION_INSERT));
		edit.findViewById(R.id.edit_contact_save).performClick();
		assertEquals(edit.getString(R.string.edit_contact_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(contacts, count(ContactsContract.Contacts.CONTENT_URI, null));

		comeBack(page);
		assertTrue(rows(list).contains("N,Nina New,O,Omar"));

		// Editing Bob from his context menu: the new name and number show on the list and the detail screen.
		assertTrue(list.showContextMenuForChild(list.getChildAt(3)));
		pick("Edit contact");
		edit = open(nextStarted());
		assertEquals("Bob Jones", ((EditText) edit.findViewById(R.id.edit_contact_name)).getText().toString());
		((EditText) edit.findViewById(R.id.edit_contact_name)).setText("Robert Jones");
		value(edit, 0, 0).setText("5550222");
		edit.findViewById(R.id.edit_contact_save).performClick();
		comeBack(page);
		assertTrue(rows(list).contains("R,Robert Jones"));
		Intent view = new Intent(main, ContactDetailActivity.class).putExtra("CONTACT_ID",
				Integer.parseInt(contact("Robert Jones", ContactsContract.Contacts._ID)));
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, view).setup().get();
		assertEquals("Robert Jones", ((TextView) detail.findViewById(R.id.nametext)).getText().toString());
		assertEquals("5550222", ((ContactMethod) ((ListView) detail.findViewById(R.id.contactdetail_list)).getAdapter().getItem(0)).data);

		// Editing a contact that is gone closes the screen.
		edit = open(new Intent(main, EditContactActivity.class).setAction(Intent.ACTION_EDIT).putExtra("CONTACT_ID", 9999));
		assertTrue(edit.isFinishing());
		assertEquals(edit.getString(R.string.edit_contact_not_found), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the screen; the user takes a few seconds to fill it (the list ignores changes right after a load). */
	private static EditContactActivity open(Intent intent) {
		EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
		org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		return edit;
	}

	private static ViewGroup section(EditContactActivity edit, int section) {
		return (ViewGroup) ((ViewGroup) edit.findViewById(R.id.edit_contact_sections)).getChildAt(section);
	}

	private static EditText value(EditContactActivity edit, int section, int row) {
		ViewGroup rows = (ViewGroup) section(edit, section).findViewById(R.id.edit_contact_section_rows);
		return (EditText) rows.getChildAt(row).findViewById(R.id.edit_contact_item_value);
	}
}
