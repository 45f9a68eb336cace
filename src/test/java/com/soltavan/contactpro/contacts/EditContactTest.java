package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.contact;
import static com.soltavan.contactpro.testing.SampleData.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactStruct.ContactMethod;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactDetailActivity;
import com.soltavan.contactpro.ui.EditContactActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** New and edited contacts saved by EditContactActivity, read back on the list and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class EditContactTest {
	@Test
	public void insertAndEdit() throws Exception {
		SampleData.load();
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		ListView list = view(main, R.id.contactlistview);

		// The list's add button: a name and a number typed into an added row.
		view(main, R.id.ib_edit_add).performClick();
		EditContactActivity edit = open(nextStarted());
		name(edit).setText("Nina New");
		section(edit, 0).findViewById(R.id.edit_contact_section_add).performClick();
		value(edit, 0).setText("5550900");
		save(edit);
		assertTrue(edit.isFinishing());
		comeBack(page);
		assertTrue(rows(list).contains("N,Nina New"));

		// A number and a mail passed as extras fill the new contact's rows.
		edit = open(new Intent(main, EditContactActivity.class).setAction(Intent.ACTION_INSERT).putExtra("phone", "5559999")
				.putExtra("phone_type", Phone.TYPE_WORK).putExtra("email", "omar@example.com"));
		assertEquals("omar@example.com", value(edit, 1).getText().toString());
		name(edit).setText("Omar");
		save(edit);
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=? AND " + Data.DATA2 + "=?",
				"Omar", "5559999", String.valueOf(Phone.TYPE_WORK)));
		assertEquals(1, count(Data.CONTENT_URI, Data.DISPLAY_NAME + "=? AND " + Data.DATA1 + "=?", "Omar", "omar@example.com"));

		// Nothing typed: nothing saved.
		int contacts = count(Contacts.CONTENT_URI, null);
		save(open(new Intent(main, EditContactActivity.class).setAction(Intent.ACTION_INSERT)));
		assertEquals(main.getString(R.string.edit_contact_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(contacts, count(Contacts.CONTENT_URI, null));
		comeBack(page);
		assertTrue(rows(list).contains("N,Nina New,O,Omar"));

		// Bob edited from his context menu: the list and the detail screen show the change.
		assertTrue(list.showContextMenuForChild(list.getChildAt(3)));
		pick("Edit contact");
		edit = open(nextStarted());
		assertEquals("Bob Jones", name(edit).getText().toString());
		name(edit).setText("Robert Jones");
		value(edit, 0).setText("5550222");
		save(edit);
		comeBack(page);
		assertTrue(rows(list).contains("R,Robert Jones"));
		Intent view = new Intent(main, ContactDetailActivity.class).putExtra("CONTACT_ID",
				Integer.parseInt(contact("Robert Jones", Contacts._ID)));
		ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, view).setup().get();
		assertEquals("Robert Jones", ((TextView) detail.findViewById(R.id.nametext)).getText().toString());
		assertEquals("5550222", ((ContactMethod) ((ListView) detail.findViewById(R.id.contactdetail_list)).getItemAtPosition(0)).data);

		// A contact that is gone closes the screen.
		edit = open(new Intent(main, EditContactActivity.class).setAction(Intent.ACTION_EDIT).putExtra("CONTACT_ID", 9999));
		assertTrue(edit.isFinishing());
		assertEquals(main.getString(R.string.edit_contact_not_found), ShadowToast.getTextOfLatestToast());
	}

	/** Opens the screen; the user takes a few seconds to fill it in (the list ignores changes just after a load). */
	private static EditContactActivity open(Intent intent) {
		EditContactActivity edit = Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		return edit;
	}

	private static void save(EditContactActivity edit) {
		edit.findViewById(R.id.edit_contact_save).performClick();
	}

	private static EditText name(EditContactActivity edit) {
		return (EditText) edit.findViewById(R.id.edit_contact_name);
	}

	private static ViewGroup section(EditContactActivity edit, int section) {
		return (ViewGroup) ((ViewGroup) edit.findViewById(R.id.edit_contact_sections)).getChildAt(section);
	}

	/** The first row's value in a section (0 phones, 1 mails). */
	private static EditText value(EditContactActivity edit, int section) {
		ViewGroup rows = (ViewGroup) section(edit, section).findViewById(R.id.edit_contact_section_rows);
		return (EditText) rows.getChildAt(0).findViewById(R.id.edit_contact_item_value);
	}
}
