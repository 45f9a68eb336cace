package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** J9: the contact list page of MainEntry on the sample contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
	private static final String ALL = "A,Alice Smith,B,Bob Jones,C,Carol White,D,David Brown,E,Emma Green,F,Frank,G,Grace,H,Henry,I,Ivy,J,Jack,K,Kate";

	@Test
	public void listRulerSearchAndMenu() throws Exception {
		SampleData.load();
		for (String name : new String[] { "Frank", "Grace", "Henry", "Ivy", "Jack", "Kate" }) {
			SampleData.addContact(cr(), name, false);
		}
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		ListView list = view(main, R.id.contactlistview);
		assertEquals(ALL, rows(list));
		assertEquals("(11)", ((TextView) view(main, R.id.contactcount)).getText().toString());

		// The ruler's letter scrolls the list to its header, and the pinned header follows.
		GoContactApp.sContactListActivity.onRuleChange(4, "D", 0);
		settle(main);
		assertEquals(6, list.getFirstVisiblePosition());
		View header = (View) field(list, "mHeaderView");
		assertEquals("D", ((TextView) header.findViewById(R.id.nametext)).getText().toString());

		// Typing in the search box filters the list and hides the ruler; clearing brings both back.
		EditText search = view(main, R.id.search_box);
		search.setText("jones");
		assertEquals("Bob Jones", rows(list));
		assertEquals(View.GONE, main.findViewById(R.id.ruler).getVisibility());
		search.setText("");
		assertEquals(ALL, rows(list));
		list.setSelection(0);
		settle(main);

		// The context menu of Bob's row.
		menu(list, 3);
		assertEquals("Call|Edit number before call|Send SMS|Send contact|Add to favourites|Send email|View contact|Edit contact|Delete contact", items());
		pick("Call");
		assertEquals("tel:5550200", started(Intent.ACTION_CALL).getDataString());
		menu(list, 3);
		pick("Send SMS");
		assertEquals("sms:5550200", started(Intent.ACTION_SENDTO).getDataString());
		menu(list, 3);
		pick("Send email");
		assertEquals("mailto:bob@example.com", started(Intent.ACTION_SENDTO).getDataString());
		menu(list, 3);
		pick("Send contact");
		assertTrue(started(Intent.ACTION_SENDTO).getStringExtra("sms_body").startsWith("Bob Jones\nTel:5550200\nMail:bob@example.com"));
		menu(list, 3);
		pick("Edit number before call");
		button(DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:5550200", started(Intent.ACTION_CALL).getDataString());
		menu(list, 3);
		pick("Add to favourites");
		assertEquals("1", contact("Bob Jones", ContactsContract.Contacts.STARRED));
		String bobId = contact("Bob Jones", ContactsContract.Contacts._ID);
		menu(list, 3);
		pick("View contact");
		Intent view = nextStarted();
		assertEquals("com.soltavan.contactpro.ui.ContactDetailActivity", view.getComponent().getClassName());
		assertEquals(bobId, String.valueOf(view.getIntExtra("CONTACT_ID", -1)));
		menu(list, 3);
		pick("Edit contact");
		Intent edit = nextStarted();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(bobId, String.valueOf(edit.getIntExtra("CONTACT_ID", -1)));

		menu(list, 3);
		pick("Delete contact");
		button(DialogInterface.BUTTON_POSITIVE);
		settle(main);
		assertNull(contact("Bob Jones", ContactsContract.Contacts._ID));
		assertEquals(ALL.replace("B,Bob Jones,", ""), rows(list));
		assertEquals("(10)", ((TextView) view(main, R.id.contactcount)).getText().toString());
	}

	private static void menu(ListView list, int position) {
		assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
	}

	private static Intent started(String action) {
		Intent intent = nextStarted();
		assertEquals(action, intent.getAction());
		assertFalse(nextStarted() != null);
		return intent;
	}
}
