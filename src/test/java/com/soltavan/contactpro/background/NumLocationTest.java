/*
 * Exercises number-location lookup with the plugin installed, under zh-rCN qualifiers, in two
 * places: the call-log rows of MainEntry's calls page and the overlay CallDevice shows on
 * call-state changes. callLogLocations is shared with the no-plugin test: it opens the calls page
 * and reads each row's location view through the row's tag. The overlay test drives CallDevice
 * with dial and state calls and uses waitSeconds so timed hides run. It checks the stored
 * position, the hide times for an outgoing, answered and unanswered call, and the cases that show
 * no overlay.
 */
package com.soltavan.contactpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.content.ContentResolver;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.RecentCallListDataDef;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/**
 * Where a number is from, in the call log rows and in the in-call overlay, with the
 * number-location plugin (the stand-in of stubs/numdb) installed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class NumLocationTest {

	@Test
	public void callLogRowsShowWhereEachNumberIsFrom() throws Exception {
		SampleData.installNumberPlugin();
		ContentResolver cr = SampleData.providers();
		// The first two numbers resolve to the same place, and the seven-digit third gets an empty
		// location.
		String[] numbers = { "13800001234", "010-12345678", "5550100" };
		long now = System.currentTimeMillis();
		for (int i = 0; i < numbers.length; i++) {
			// The call times are now-60000, now-120000 and now-180000 ms, so newest-first rows
			// keep the array's order.
			SampleData.addCall(cr, numbers[i], 1, now - (i + 1) * 60000L, 30);
		}
		assertEquals(Arrays.asList("北京", "北京", ""),
				callLogLocations(numbers.length));
	}

	/** Opens the app on its calls page and gives the location shown in each row, newest first. */
	static List<String> callLogLocations(int rows) throws Exception {
		// On a device the phone has been up a while: the call page requeries at most once in 1100 ms.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// setCurView(0, false) shows the calls page, and settle lets its query and lookups finish
		// before rows are read.
		MainEntry main = SampleData.launch().get();
		main.setCurView(0, false);
		SampleData.settle(1000);
		ListView list = (ListView) main.findViewById(R.id.recentlistview);
		ListAdapter adapter = list.getAdapter();
		// A different row count fails here, before any location is read.
		assertEquals(rows, adapter.getCount());
		List<String> locations = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			// getView with no convertView inflates a fresh row. The location is read through the
			// holder in its tag, so the tag must stay a RecentCallsListItemViews.
			View row = adapter.getView(i, null, list);
			TextView location = ((RecentCallListDataDef.RecentCallsListItemViews) row.getTag()).location;
			locations.add(location.getText().toString());
		}
		return locations;
	}

	@Test
	public void overlayShowsAtTheStoredPlaceAndHidesAfterTheMonitorsTimes() {
		SampleData.installNumberPlugin();
		SampleData.providers();
		CallDevice phone = new CallDevice();
		// The place NumLocationSettingActivity stores.
		ContactSettings.getInstances(RuntimeEnvironment.getApplication()).setNumLocationPosition(0, 200);

		assertEquals("02112345678", phone.dial("02112345678"));
		// Going off-hook with a null number after a dial is the outgoing case. The overlay appears
		// at x 0, y 200, from the stored setting.
		phone.state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		TextView overlay = phone.overlays().get(0);
		assertEquals("上海", overlay.getText().toString());
		assertEquals(200, ((WindowManager.LayoutParams) overlay.getLayoutParams()).y);
		assertEquals(0, ((WindowManager.LayoutParams) overlay.getLayoutParams()).x);
		// Nine seconds in, the overlay is still up; one more second passes the 10 s limit for an
		// outgoing call.
		waitSeconds(phone, 9);
		assertEquals(1, phone.overlays().size());
		waitSeconds(phone, 1);
		assertEquals("hidden 10 s after an outgoing call starts", 0, phone.overlays().size());
		phone.state(TelephonyManager.CALL_STATE_IDLE, null);

		// Ringing shows the caller's place, and going off-hook with the same number hides it at
		// once instead of on a timer.
		phone.state(TelephonyManager.CALL_STATE_RINGING, "13800001234");
		assertEquals("北京", phone.overlays().get(0).getText().toString());
		phone.state(TelephonyManager.CALL_STATE_OFFHOOK, "13800001234");
		assertEquals("hidden when answered", 0, phone.overlays().size());
		phone.state(TelephonyManager.CALL_STATE_IDLE, null);

		phone.state(TelephonyManager.CALL_STATE_RINGING, "075512345678");
		assertEquals("广东 深圳", phone.overlays().get(0).getText().toString());
		// An unanswered ring keeps the overlay for 15 s: it is present at 14 s and gone at 15 s.
		waitSeconds(phone, 14);
		assertEquals(1, phone.overlays().size());
		waitSeconds(phone, 1);
		assertEquals("hidden 15 s after it rang", 0, phone.overlays().size());
		phone.state(TelephonyManager.CALL_STATE_IDLE, null);

		// No overlay for a call without a number, nor for one whose place is unknown.
		phone.state(TelephonyManager.CALL_STATE_RINGING, "");
		// An empty incoming number gives no lookup and no overlay.
		assertTrue(phone.overlays().isEmpty());
		phone.state(TelephonyManager.CALL_STATE_IDLE, null);
		// A number with no known place gives no overlay either, even on the outgoing path that
		// showed one above.
		phone.dial("5550100");
		phone.state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertTrue(phone.overlays().isEmpty());
	}

	/**
	 * Advances the main looper by the given seconds, then calls phone.startServices(), so work
	 * started by the delayed callbacks also takes effect before the next check.
	 */
	private static void waitSeconds(CallDevice phone, int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		phone.startServices();
	}
}
