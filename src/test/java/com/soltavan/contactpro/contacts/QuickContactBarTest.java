package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static com.soltavan.contactpro.testing.SampleData.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** The quick bar of a contact's photo on the contact list and of a bare number's photo in the call log. */
@RunWith(RobolectricTestRunner.class)
public class QuickContactBarTest {
	@Test
	public void contactAndNumberBars() throws Exception {
		SampleData.load();
		// The user chose this app's details for good (the detail setting 0).
		ContactSettings.SettingStruct.mDetailType = 0;
		MainEntry main = contactsPage().get();
		ListView list = view(main, R.id.contactlistview);
		// Bob: call, detail, SMS, mail.
		String[] bob = { "tel:5550200", "ContactDetailActivity", "sms:5550200", "mailto:bob@example.com" };
		for (int i = 0; i < bob.length; i++) {
			list.getChildAt(3).findViewById(R.id.dial_icon).performClick();
			ViewGroup actions = actions(bob.length);
			actions.getChildAt(i).performClick();
			assertNull(GoContactApp.sQuickActionBar);
			Intent started = nextStarted();
			assertEquals(bob[i], i == 1 ? started.getComponent().getShortClassName().replace(".ui.", "") : started.getDataString());
		}

		// A number without a contact in the call log: call, SMS, new contact.
		main.setCurView(MainEntry.VIEW_ID_DIAL, false);
		settle();
		ListView calls = view(main, R.id.recentlistview);
		calls.setSelection(3);
		settle();
		// (The call log hands the number over as it is stored, not as it shows it.)
		String[] number = { "tel:5559999", "sms:5559999", Intent.ACTION_INSERT + " 5559999" };
		for (int i = 0; i < number.length; i++) {
			calls.getChildAt(3 - calls.getFirstVisiblePosition()).findViewById(R.id.recent_image).performClick();
			actions(number.length).getChildAt(i).performClick();
			Intent started = nextStarted();
			assertEquals(number[i], i == 2 ? started.getAction() + " " + started.getStringExtra("phone") : started.getDataString());
		}
	}

	/** The shown quick bar's action views. */
	private static ViewGroup actions(int expected) throws Exception {
		ViewGroup actions = (ViewGroup) field(GoContactApp.sQuickActionBar, "mActionsLayout");
		assertEquals(expected, actions.getChildCount());
		return actions;
	}
}
