/*
 * Runs ShowService, the service MainEntry asks to start on launch, against a NoticeServerStandIn
 * and checks which notices it fetches, shows and reports. startFromMainEntry captures MainEntry's
 * start request and runs the service with it. passTimeUntil then advances the main looper's clock
 * and lets the app's threads run until a condition holds. One service outlives several servers: a
 * test closes one server and opens the next while fetching goes on. Reports and no-show records
 * are read back from the server, and the kept statistics and fail flag are read through
 * NoticeUtils.
 */
package com.soltavan.contactpro.ui.noticeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.standin.NoticeServerStandIn;
import com.soltavan.contactpro.standin.StandInServer;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;
import com.sun.net.httpserver.HttpExchange;

/** The notice service that MainEntry starts, against the notice stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
	/**
	 * 10 * 60 * 1000 = 600000, ten minutes counted in milliseconds, handed to every
	 * NoticeServerStandIn this class opens.
	 */
	private static final int NEXT_FETCH = 10 * 60 * 1000;

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void storageMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * The store link, titles and log id are all derived from the id and package. For id 7 and
	 * com.example.notes this gives the app title Notes 7, the ticker Try Notes 7 and the log id
	 * log7, which the assertions match.
	 */
	private static NoticeServerStandIn.Notice notice(String id, String packageName, String... filterPackages) {
		NoticeServerStandIn.Notice n = new NoticeServerStandIn.Notice();
		n.id = id;
		n.logid = "log" + id;
		n.pushType = 0;
		n.url = "market://details?id=" + packageName;
		n.appTitle = "Notes " + id;
		n.notifyTitle = "Try Notes " + id;
		n.notifyContent = "Write it down";
		n.packageName = packageName;
		n.filterPackages = filterPackages;
		return n;
	}

	/** Starts ShowService as MainEntry does: MainEntry's start asks for it, the test runs it. */
	private ServiceController<ShowService> startFromMainEntry() throws Exception {
		SampleData.providers();
		SampleData.launch();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ShowService.class.getName(), start.getComponent().getClassName());
		// The service is built from the captured intent, so it starts with whatever MainEntry put
		// in that intent. It runs with start id 1, and a tap is later delivered by hand with id 2.
		return Robolectric.buildService(ShowService.class, start).create().startCommand(0, 1);
	}

	/**
	 * Moves the clock on five minutes at a time, two hours at most, until done gives true; the
	 * app's threads get a few seconds at each step and about 15 s after the last.
	 */
	private static void passTimeUntil(Callable<Boolean> done) throws Exception {
		// The clock moves only when i is a multiple of 3 below 72, that is at i = 0, 3, …, 69: 24
		// moves of five minutes, 120 minutes in all. The 250 iterations after i = 69 only call
		// settle(50).
		for (int i = 0; i < 320 && !done.call(); i++) {
			if (i % 3 == 0 && i < 72) {
				ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
			}
			SampleData.settle(50);
		}
		assertTrue(done.call());
	}

	@Test
	public void fetchesShowsAndReportsShowClickInstall() throws Exception {
		try (NoticeServerStandIn server = new NoticeServerStandIn(NEXT_FETCH)) {
			server.publish(notice("7", "com.example.notes"));
			ServiceController<ShowService> service = startFromMainEntry();
			// The first fetch comes after the first interval (30 minutes).
			passTimeUntil(() -> shadowOf(notifications).size() == 1);
			// The notification id is expected to be the notice id times 1234, so notice 7 gives
			// 8638.
			Notification shown = shadowOf(notifications).getNotification(7 * 1234);
			assertEquals("Try Notes 7", shown.tickerText.toString());
			View content = shown.contentView.apply(app, null);
			assertEquals("Notes 7", ((TextView) content.findViewById(R.id.app_title)).getText().toString());
			assertEquals("Write it down", ((TextView) content.findViewById(R.id.notice_content)).getText().toString());

			// A tap opens the store link through the service.
			Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
			// The pending intent is not fired. Its saved intent goes straight to the running
			// service, and that is what makes the store activity start.
			service.get().onStartCommand(tap, 0, 2);
			Intent store = shadowOf(app).getNextStartedActivity();
			assertEquals(Uri.parse("market://details?id=com.example.notes"), store.getData());

			// The app is installed within the hour.
			PackageInfo notes = new PackageInfo();
			notes.packageName = "com.example.notes";
			shadowOf(app.getPackageManager()).installPackage(notes);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes")));

			// The app clears its kept statistics once the server has answered the report.
			passTimeUntil(() -> !server.reports().isEmpty() && "".equals(NoticeUtils.getStatisticesNoticead(app)));
			// The report fields as the test reads them: index 0 is a 14-digit stamp, 1 is the
			// notice id, and 2 to 4 are each 1 (joined with # so that one assertion checks all
			// three). Index 5 is the log id.
			String[] report = server.reports().get(0);
			assertEquals("7", report[1]);
			assertEquals("1#1#1", report[2] + "#" + report[3] + "#" + report[4]);
			assertEquals("log7", report[5]);
			assertTrue(report[0], report[0].matches("\\d{14}"));
			assertEquals("", NoticeUtils.getStatisticesNoticead(app));
			service.destroy();
		}
	}

	/**
	 * Returns the server's no-show record for a notice id, or null while the server holds none;
	 * passTimeUntil polls this.
	 */
	private static String[] noShow(NoticeServerStandIn server, String id) {
		for (String[] record : server.noShows()) {
			if (record[1].equals(id)) {
				return record;
			}
		}
		return null;
	}

	@Test
	public void filtersReportWhyANoticeWasNotShown() throws Exception {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.installed";
		shadowOf(app.getPackageManager()).installPackage(installed);
		ServiceController<ShowService> service;
		try (NoticeServerStandIn server = new NoticeServerStandIn(NEXT_FETCH)) {
			server.publish(notice("1", "com.example.one"));
			service = startFromMainEntry();
			passTimeUntil(() -> shadowOf(notifications).size() == 1 && !server.reports().isEmpty());
		}
		// Each row holds a notice id, a package and the expected cause code. Case 1 reuses id 1,
		// which is already shown, with another package. Case 2 targets the package installed
		// above. Case 3 lists that installed package among its filter packages. Case 4 is fetched
		// with storage removed.
		String[][] cases = { { "1", "com.example.again", "3" }, { "2", "com.example.installed", "4" },
				{ "3", "com.example.three", "5" }, { "4", "com.example.four", "1" } };
		for (String[] c : cases) {
			try (NoticeServerStandIn server = new NoticeServerStandIn(NEXT_FETCH)) {
				server.publish("3".equals(c[0]) ? notice(c[0], c[1], "com.example.installed") : notice(c[0], c[1]));
				if ("4".equals(c[0])) {
					ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
				}
				passTimeUntil(() -> noShow(server, c[0]) != null);
				assertEquals("1", noShow(server, c[0])[2]);
				assertEquals("cause of notice " + c[0], c[2], noShow(server, c[0])[3]);
			}
		}
		// Only notice 1 ever became a notification; none of the four cases added one.
		assertEquals(1, shadowOf(notifications).size());
		service.destroy();
	}

	@Test
	public void failedFetchesRetryAfterAQuarterHour() throws Exception {
		ServiceController<ShowService> service = startFromMainEntry();
		// Server down.
		passTimeUntil(() -> NoticeUtils.getFailGetNotice(app));

		// A malformed answer: not gzip.
		final int[] asked = { 0 };
		try (StandInServer plain = new StandInServer(NoticeServerStandIn.PORT, "/") {
			@Override
			protected void serve(HttpExchange exchange) throws IOException {
				asked[0]++;
				reply(exchange, 200, "{\"header\":{\"data\":{\"status\":200}}}".getBytes("UTF-8"));
			}
		}) {
			// The flag is cleared by hand first. Requiring asked[0] > 0 as well means the flag
			// seen true was set after this server answered, not left over from the refused
			// connection.
			NoticeUtils.setFailGetNotice(app, false);
			passTimeUntil(() -> asked[0] > 0 && NoticeUtils.getFailGetNotice(app));
		}

		try (NoticeServerStandIn server = new NoticeServerStandIn(NEXT_FETCH)) {
			server.publish(notice("9", "com.example.nine"));
			passTimeUntil(() -> shadowOf(notifications).size() == 1);
			// A readable answer clears the fail flag again, and notice 9 shows under id 9 × 1234 =
			// 11106.
			assertFalse(NoticeUtils.getFailGetNotice(app));
			assertNotNull(shadowOf(notifications).getNotification(9 * 1234));
		}
		service.destroy();
	}
}
