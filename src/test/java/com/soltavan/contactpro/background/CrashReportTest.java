/*
 * Checks that the app sets a CrashReport as the default uncaught-exception handler, that an
 * exception left uncaught on a worker thread is written to a log file under external storage, and
 * that the next onCreate turns that file into a send intent and deletes it. Both the handler
 * install and the offer happen off the test thread, so the test polls them with waitFor. The same
 * File object is checked before the crash, read after it, and watched during the restart.
 */
package com.soltavan.contactpro.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.report.CrashReport;

/** The crash report GoContactApp starts. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void crashIsLoggedAndOfferedAtTheNextStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// GoContactApp starts the reporter on a thread of its own.
		waitFor(new Check() {
			public boolean done() {
				return Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReport;
			}
		});
		// The path is external storage, then app_name_for_save_data, then log, then crash_file.
		// The restart below is expected to use this exact file.
		File log = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name_for_save_data)
				+ "/log/" + app.getString(R.string.crash_file));
		// Precondition: no crash log from an earlier run, or the restart would have a stale file
		// to offer.
		assertFalse(log.exists());
		assertNull("nothing to offer", shadowOf(app).getNextStartedActivity());

		Thread loader = new Thread("contact loader") {
			public void run() {
				throw new IllegalStateException("broken contact row");
			}
		};
		loader.start();
		// The uncaught-exception handler runs on the dying thread, so once join returns the log
		// has been written.
		loader.join();
		// The text is read with the default charset. The offer check below compares it with
		// EXTRA_TEXT, so the send intent must carry the file's contents unchanged.
		String text = new String(Files.readAllBytes(log.toPath()), Charset.defaultCharset());
		assertTrue(text, text.contains("thread: contact loader"));
		assertTrue(text, text.contains("java.lang.IllegalStateException: broken contact row"));

		// The next start of the app.
		app.onCreate();
		final File offered = log;
		waitFor(new Check() {
			public boolean done() {
				// The file disappearing is the sign that the offer has been built and started.
				return !offered.exists();
			}
		});
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, offer.getAction());
		assertArrayEquals(new String[] { app.getString(R.string.report_mail_address) },
				offer.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(text, offer.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(offer.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	private interface Check {
		boolean done();
	}

	/**
	 * Polls the check every 20 ms for up to 5000 ms. The last result is kept so the assert reports
	 * the check's own state, not the clock. For example, a check that turns true at 130 ms passes
	 * after about seven polls, and one that never does fails after roughly 250.
	 */
	private static void waitFor(Check check) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		boolean done;
		while (!(done = check.done()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(done);
	}
}
