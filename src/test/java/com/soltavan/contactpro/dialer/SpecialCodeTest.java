/*
 * Sets up a device whose TelephonyManager grants phone-state access and reports a fixed device id,
 * then starts the main screen with the sample data. It types the code on the pad and checks that
 * the latest dialog has the IMEI title, shows that id verbatim and leaves the field empty.
 */
package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** The IMEI code typed on the pad shows the device id and clears the field. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCodeTest {
	@Test
	public void imeiCodeShowsTheDeviceIdAndClearsTheField() throws Exception {
		SampleData.load();
		// The grant and the device id are set before the activity is built, so both are in place
		// when the code is typed.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setDeviceId("490154203237518");
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		SampleData.settle(500);
		View page = main.findViewById(R.id.recent_main);
		// Star, pound, 0, 6, pound spell *#06#, and the dialog is expected once the final pound is
		// pressed.
		for (int id : new int[] { R.id.dial_btn_numstar, R.id.dial_btn_poundkey, R.id.dial_btn_num0, R.id.dial_btn_num6,
				R.id.dial_btn_poundkey }) {
			page.findViewById(id).performClick();
		}
		// Takes the most recently shown dialog, which must be an AlertDialog for the title and
		// message checks.
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialer_imei_title), Shadows.shadowOf(shown).getTitle().toString());
		assertEquals("490154203237518", Shadows.shadowOf(shown).getMessage().toString());
		assertEquals("", ((TextView) page.findViewById(R.id.telshower)).getText().toString());
	}
}
