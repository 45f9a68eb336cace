/*
 * Checks the three places where a location would show, this time without installing the plugin.
 * The call-log rows show empty locations, an outgoing call gets no overlay, and the show-place
 * setting stays unchecked with an error summary. Clicking that setting offers the download
 * instead, and accepting opens a market search for SampleData.NUMBER_PLUGIN. The rows are read
 * with NumLocationTest.callLogLocations, so both tests read the page the same way.
 */
package com.soltavan.contactpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.childsetting.DisplayPreference;

/** Where a number is from, without the number-location plugin: no location shows, and its download is offered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NumLocationWithoutPluginTest {

	@Test
	public void noLocationShowsAndThePluginIsOffered() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver cr = SampleData.providers();
		SampleData.addCall(cr, "13800001234", 1, System.currentTimeMillis() - 60000L, 30);
		SampleData.addCall(cr, "10086", 2, System.currentTimeMillis() - 120000L, 30);
		// Even the number that the plugin test places gives an empty location here.
		assertEquals(Arrays.asList("", ""), NumLocationTest.callLogLocations(2));

		CallDevice phone = new CallDevice();
		assertEquals("02112345678", phone.dial("02112345678"));
		phone.state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		// Without the plugin the overlay list stays empty, even for a number the plugin would
		// place.
		assertTrue(phone.overlays().isEmpty());
		phone.state(TelephonyManager.CALL_STATE_IDLE, null);

		DisplayPreference display = Robolectric.buildActivity(DisplayPreference.class).setup().get();
		CheckBoxPreference showPlace = (CheckBoxPreference) display.findPreference(app.getString(R.string.key_preference_display3));
		assertFalse(showPlace.isChecked());
		assertEquals(app.getString(R.string.preference_display3sum_err), showPlace.getSummary());
		PreferenceScreen screen = display.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		// The setting is found by identity among the screen's rows. It is then clicked through the
		// list view at that position, the way a tap reaches the preference.
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == showPlace) {
				display.getListView().performItemClick(null, i, rows.getItemId(i));
			}
		}
		// The click does not tick the box: the setting stays off both on screen and in
		// ContactSettings.
		assertFalse(showPlace.isChecked());
		assertFalse(ContactSettings.getInstances(app).getDisplayPlace());
		AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_numlocationdb_info), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the button run before the started activity is taken.
		CallDevice.idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The data URI is the market search prefix followed by SampleData.NUMBER_PLUGIN unchanged.
		assertEquals("market://search?q=" + SampleData.NUMBER_PLUGIN, market.getDataString());
	}
}
