/*
 * Drives MainEntry's daily statistics post through its message handler and checks what
 * StatServerStandIn receives and what the SIM_PREF preferences record. Each test launches
 * MainEntry on the sample data and then sends timer messages straight to mMsgHandler. The first
 * test checks the fields of one posted record and that a second tick on the same day sends
 * nothing. The second test checks that a post made with no active network, or with no server open,
 * leaves LastPostStatInfo at its default and that the next tick retries.
 */
package com.soltavan.contactpro.stat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltavan.contactpro.standin.StatServerStandIn;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** MainEntry's daily statistics post, encrypted by CryptTool, to the stats stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatPostTest {
	/**
	 * The message what sent to MainEntry's mMsgHandler, so a tick fires at once instead of waiting
	 * for the timer.
	 */
	private static final int MSG_TIMER_ONEHOUR = 123;

	/**
	 * Seeds the providers first, so MainEntry starts with contacts and calls, then runs the looper
	 * for 200 ms so its startup loads finish before any tick.
	 */
	private MainEntry launch() throws Exception {
		SampleData.load();
		Context app = RuntimeEnvironment.getApplication();
		MainEntry main = SampleData.launch().get();
		SampleData.settle(200);
		return main;
	}

	/**
	 * The preferences that hold the generated UserId and LastPostStatInfo, the day of year of the
	 * last successful post.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SIM_PREF", Context.MODE_PRIVATE);
	}

	@Test
	public void timerPostsTheDaysRecordOnce() throws Exception {
		// The server is opened before launch so the first tick has a receiver; try-with-resources
		// closes it at the end.
		try (StatServerStandIn server = new StatServerStandIn()) {
			MainEntry main = launch();
			Handler timer = (Handler) SampleData.field(main, "mMsgHandler");
			timer.sendEmptyMessage(MSG_TIMER_ONEHOUR);
			SampleData.settle(100);

			List<String> records = server.records();
			assertEquals(1, records.size());
			// The fields are separated by "||"; the limit -1 keeps trailing empty fields, so the
			// indexes stay fixed.
			String[] f = records.get(0).split("\\|\\|", -1);
			assertTrue(f[0], f[0].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
			String userId = prefs().getString("UserId", null);
			assertTrue(userId, userId.matches("[0-9A-F]{16}"));
			assertArrayEquals(new String[] { userId, "-1", "android", Build.VERSION.RELEASE, Build.MODEL, "101", "3",
					"1.0", "0", "en-US" }, java.util.Arrays.copyOfRange(f, 1, 11));
			// LastPostStatInfo is stored only after a post; its matching the current day is what
			// keeps a later tick that day from posting again.
			assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), prefs().getInt("LastPostStatInfo", -1));

			// The day is posted: later ticks of the same day send nothing.
			timer.sendEmptyMessage(MSG_TIMER_ONEHOUR);
			SampleData.settle(100);
			assertEquals(1, server.records().size());
		}
	}

	@Test
	public void noNetworkOrServerDownLeavesTheDayUnposted() throws Exception {
		MainEntry main = launch();
		Handler timer = (Handler) SampleData.field(main, "mMsgHandler");
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		// With no active network the tick posts nothing, even though a server is open.
		shadowOf(cm).setActiveNetworkInfo(null);
		try (StatServerStandIn server = new StatServerStandIn()) {
			timer.sendEmptyMessage(MSG_TIMER_ONEHOUR);
			SampleData.settle(100);
			assertEquals(0, server.records().size());
		}
		assertEquals(-1, prefs().getInt("LastPostStatInfo", -1));

		// Network back, but the server is down.
		shadowOf(cm).setActiveNetworkInfo(connected);
		timer.sendEmptyMessage(MSG_TIMER_ONEHOUR);
		SampleData.settle(100);
		assertEquals(-1, prefs().getInt("LastPostStatInfo", -1));

		// The next tick after the server is back posts the day.
		try (StatServerStandIn server = new StatServerStandIn()) {
			timer.sendEmptyMessage(MSG_TIMER_ONEHOUR);
			SampleData.settle(100);
			assertEquals(1, server.records().size());
		}
		// Only the successful post writes the day; the two failed ticks left it at -1.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), prefs().getInt("LastPostStatInfo", -1));
	}
}
