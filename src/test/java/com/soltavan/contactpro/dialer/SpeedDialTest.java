/*
 * Opens the speed-dial screen from menu 8 and sets keys by answering the contact picker with a
 * result. It checks what is stored in ContactSettings.QuickDialNumber.number and that readData
 * gives it back. It then long-presses pad keys to dial a set key or offer to set an unset one,
 * clears a key again, and checks that the dial preferences open the same screen. Row r of the key
 * list is key r + 2, stored at number[r + 1]: row 2 is key 4 and number[3].
 */
package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactSelectionActivity;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.SpeedDialSettingActivity;
import com.soltavan.contactpro.ui.childsetting.DialPreference;

/** Speed dial set from menu 8 and dialled by a long press on the pad. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class SpeedDialTest {

	private static void clickDialogItem(int which) {
		// The latest dialog lists the choices: for a contact with several numbers, the numbers;
		// for a key already set, the change and clear actions.
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		items.performItemClick(null, which, which);
	}

	/** Taps an empty key's row and answers the contact picker it opens with this contact. */
	private static void pickContact(SpeedDialSettingActivity settings, ListView keys, int row, int contactId) {
		// Passes no view and uses the row as both position and id.
		keys.performItemClick(null, row, row);
		ShadowActivity shadow = Shadows.shadowOf(settings);
		// Removes the picker intent from the queue, so later checks see only activities started
		// after it.
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(ContactSelectionActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.add(contactId);
		// Hands the settings screen the picker's OK code and a list with the one chosen contact
		// id.
		shadow.receiveResult(pick, ContactSelectionActivity.SELECT_RESULT_OK,
				new Intent().putIntegerArrayListExtra(ContactSelectionActivity.NAME_RETURN_DATA, ids));
	}

	@Test
	public void menu8AssignsAKeyThatALongPressDials() throws Exception {
		SampleData.load();
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		SampleData.settle(800);
		View page = main.findViewById(R.id.recent_main);
		ShadowActivity shadow = Shadows.shadowOf(main);

		// Menu 8 opens the speed-dial screen: keys 2 to 9, none set.
		SampleData.clickMenu(main, 8);
		Intent open = shadow.getNextStartedActivity();
		assertEquals(SpeedDialSettingActivity.class.getName(), open.getComponent().getClassName());
		// Builds the speed-dial screen from the captured intent, as the main screen's start is
		// only recorded and not run.
		SpeedDialSettingActivity settings = Robolectric.buildActivity(SpeedDialSettingActivity.class, open).setup().get();
		ListView keys = (ListView) settings.findViewById(R.id.speeddial_list);
		// Eight rows, one for each of keys 2 to 9.
		assertEquals(8, keys.getAdapter().getCount());
		assertEquals("2", ((TextView) keys.getAdapter().getView(0, null, keys).findViewById(R.id.speeddial_key)).getText().toString());
		assertEquals("9", ((TextView) keys.getAdapter().getView(7, null, keys).findViewById(R.id.speeddial_key)).getText().toString());

		// Key 3: Emma has no number, so the slot stays empty. Key 4: Alice, then her second number.
		pickContact(settings, keys, 1, Integer.parseInt(SampleData.contact("Emma Green", ContactsContract.Contacts._ID)));
		assertEquals(settings.getString(R.string.speeddial_no_number), ShadowToast.getTextOfLatestToast());
		// Row 1 is key 3, stored at number[2], which stays empty after the toast.
		assertEquals("", ContactSettings.QuickDialNumber.number[2]);
		pickContact(settings, keys, 2, Integer.parseInt(SampleData.contact("Alice Smith", ContactsContract.Contacts._ID)));
		// Alice has two numbers, so a choice dialog appears, and item 1 picks 5550101 for key 4.
		clickDialogItem(1);
		assertEquals("5550101", ContactSettings.QuickDialNumber.number[3]);
		View row = keys.getAdapter().getView(2, null, keys);
		assertEquals("Alice Smith", ((TextView) row.findViewById(R.id.speeddial_name)).getText().toString());

		// It was saved: the settings file gives it back after a restart.
		ContactSettings.QuickDialNumber.number[3] = "";
		ContactSettings.getInstances(settings).readData();
		assertEquals("5550101", ContactSettings.QuickDialNumber.number[3]);

		// Long-press 4 on the pad dials it, but only from an empty field; long-press 5, unset, offers to set it.
		page.findViewById(R.id.dial_btn_num7).performClick();
		assertFalse(page.findViewById(R.id.dial_btn_num4).performLongClick());
		assertNull(shadow.getNextStartedActivity());
		// Clears the field so that the next long press on 4 dials the stored number.
		page.findViewById(R.id.btn_delete).performLongClick();
		page.findViewById(R.id.dial_btn_num4).performLongClick();
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.fromParts("tel", "5550101", null), call.getData());
		// Key 5, at number[4], is unset, so the long press offers a dialog whose positive button
		// leads to the speed-dial screen.
		page.findViewById(R.id.dial_btn_num5).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the pending main-looper tasks before checking which activity was started.
		ShadowLooper.idleMainLooper();
		assertEquals(SpeedDialSettingActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());

		// A set key offers change or clear; clear empties it.
		keys.performItemClick(null, 2, 2);
		clickDialogItem(1);
		assertEquals("", ContactSettings.QuickDialNumber.number[3]);

		// The dial settings (menu 7) open the same screen.
		DialPreference dial = Robolectric.buildActivity(DialPreference.class).setup().get();
		dial.onPreferenceTreeClick(dial.getPreferenceScreen(),
				dial.findPreference(dial.getString(R.string.key_preference_dial_speeddial)));
		assertEquals(SpeedDialSettingActivity.class.getName(),
				Shadows.shadowOf(dial).getNextStartedActivity().getComponent().getClassName());
	}
}
