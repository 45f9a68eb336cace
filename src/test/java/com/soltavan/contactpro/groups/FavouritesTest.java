package com.soltavan.contactpro.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactDetailActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** The favourites page: grid, adding through the picker, popup actions, batch remove, remove all. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private ContentResolver mCr;
	private MainEntry mMain;
	private View mPage;
	private GridView mGrid;

	@Test
	public void addPopupActionsAndRemoveFavourites() throws Exception {
		mCr = SampleData.load();
		mMain = Screens.start(3);
		mPage = SampleData.pageView(mMain, 3);
		mGrid = (GridView) mPage.findViewById(R.id.fav_gridview);
		assertEquals(Arrays.asList("Alice Smith"), Screens.names(mGrid.getAdapter()));
		assertEquals(2, mGrid.getAdapter().getCount());
		assertEquals("(1)", ((TextView) mPage.findViewById(R.id.favcount)).getText().toString());

		// The add tile opens the picker on the contacts that are no favourites; the chosen are starred.
		Screens.tap(mGrid, 1);
		Intent add = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Arrays.asList("Bob Jones", "Carol White", "David Brown", "Emma Green"),
				Screens.pick(mMain, add, "Bob Jones", "Emma Green"));
		Screens.settle();
		assertEquals(Arrays.asList("Alice Smith", "Bob Jones", "Emma Green"), Screens.contacts(mCr, Contacts.STARRED + "=1"));
		assertEquals(Arrays.asList("Alice Smith", "Bob Jones", "Emma Green"), Screens.names(mGrid.getAdapter()));

		// Each popup action on Bob (one number, one mail address); the user chose this app's details
		// for good (the detail setting 0).
		ContactSettings.SettingStruct.mDetailType = 0;
		assertEquals("tel:5550200", popup(1, R.id.imagebutton0).getData().toString());
		Intent view = popup(1, R.id.imagebutton1);
		assertEquals(ContactDetailActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(2, view.getIntExtra("CONTACT_ID", 0));
		assertEquals("sms:5550200", popup(1, R.id.imagebutton2).getData().toString());
		assertEquals("mailto:bob@example.com", popup(1, R.id.imagebutton3).getData().toString());
		Screens.pause();
		assertNull(popup(1, R.id.imagebutton4));
		Screens.settle();
		assertEquals(Arrays.asList("Alice Smith", "Emma Green"), Screens.contacts(mCr, Contacts.STARRED + "=1"));
		assertEquals(Arrays.asList("Alice Smith", "Emma Green"), Screens.names(mGrid.getAdapter()));
		// Emma has no number: no call or SMS button.
		Screens.tap(mGrid, 1);
		Dialog menu = Screens.latestDialog();
		assertEquals(View.GONE, menu.findViewById(R.id.button0).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.button2).getVisibility());
		menu.dismiss();

		// Batch remove: the picker offers the favourites; the chosen lose their star.
		Screens.pause();
		SampleData.clickMenu(mMain, 303);
		Intent remove = shadowOf(mMain).getNextStartedActivity();
		assertEquals(Arrays.asList("Alice Smith", "Emma Green"), Screens.pick(mMain, remove, "Emma Green"));
		Screens.settle();
		assertEquals(Arrays.asList("Alice Smith"), Screens.contacts(mCr, Contacts.STARRED + "=1"));

		// Remove all, after confirmation.
		Screens.pause();
		SampleData.clickMenu(mMain, 302);
		AlertDialog confirm = (AlertDialog) Screens.latestDialog();
		assertEquals(Arrays.asList("Alice Smith"), Screens.contacts(mCr, Contacts.STARRED + "=1"));
		Screens.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		Screens.settle();
		assertEquals(Collections.emptyList(), Screens.contacts(mCr, Contacts.STARRED + "=1"));
		assertEquals(Collections.emptyList(), Screens.names(mGrid.getAdapter()));
		assertEquals("(0)", ((TextView) mPage.findViewById(R.id.favcount)).getText().toString());

		// No favourites left: batch remove says so and opens no picker.
		Screens.pause();
		SampleData.clickMenu(mMain, 303);
		assertEquals(mMain.getString(R.string.bulk_delete_no_contact), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mMain).getNextStartedActivity());
	}

	/** Taps a favourite and a button of its popup; gives the activity that started, if any. */
	private Intent popup(int position, int button) {
		Screens.tap(mGrid, position);
		Screens.click(Screens.latestDialog().findViewById(button));
		return shadowOf(mMain).getNextStartedActivity();
	}
}
