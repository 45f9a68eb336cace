/*
 * Checks the update check from grid menu item 505, from the settings' update preference and from
 * MainEntry's message handler, and also through a direct VersionUpdate.CheckVerson call. Each case
 * runs against an UpdateServerStandIn or a plain server on the same port. server sets the latest
 * and oldest versions, and the installed version reads as 1.0 in the messages. So 1.2 over 0.9
 * offers an update, 1.0 over 0.9 gives none, and 1.2 over 1.1 makes the update compulsory.
 * nextStarted and nextDialogMessage poll the main looper, since the answer arrives later.
 */
package com.soltavan.contactpro.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.Collections;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings.SettingStruct;
import com.soltavan.contactpro.standin.StandInServer;
import com.soltavan.contactpro.standin.UpdateServerStandIn;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactPreference;
import com.soltavan.contactpro.ui.MainEntry;
import com.sun.net.httpserver.HttpExchange;

/** The update check from the grid menu, the settings and MainEntry's timer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	private static final String APK = "http://downloads.example/contactpro-1.2.apk";

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Every server gives the same download link, release date and note; only the two version
	 * strings vary.
	 */
	private static UpdateServerStandIn server(String latest, String oldest) throws Exception {
		return new UpdateServerStandIn(latest, oldest, APK, "2024-05-01", "Faster search");
	}

	private static ActivityController<MainEntry> launch() throws Exception {
		SampleData.load();
		ActivityController<MainEntry> controller = SampleData.launch();
		SampleData.settle(300);
		return controller;
	}

	/** Runs the main looper until the activity starts another, for some 15 s at most. */
	private static Intent nextStarted(android.app.Activity activity) throws Exception {
		// peekNextStartedActivity leaves the intent queued, so the final get still returns it. If
		// nothing starts within 250 settle(50) calls, the result is null.
		for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			SampleData.settle(50);
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The message of the next dialog after last, not counting the check's progress dialog. */
	private static String nextDialogMessage(AlertDialog last) throws Exception {
		AlertDialog dialog = last;
		// ProgressDialog extends AlertDialog, so without this check the progress dialog would
		// count as the answer. A null last accepts the first non-progress dialog, and the method
		// returns null if none appears.
		for (int i = 0; i < 250 && (dialog == last || dialog instanceof ProgressDialog); i++) {
			SampleData.settle(50);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		return dialog == last ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void menuCheckFindsNewerVersionAndDownloadOpensStore() throws Exception {
		try (UpdateServerStandIn server = server("1.2", "0.9")) {
			MainEntry main = launch().get();
			main.setCurView(MainEntry.VIEW_ID_CONTACT, false);
			// Item 505 on the contacts page leads, once the check answers, to UpdateReportDialog
			// being started.
			SampleData.clickMenu(main, 505);
			Intent report = nextStarted(main);
			assertEquals(UpdateReportDialog.class.getName(), report.getComponent().getClassName());

			// Robolectric does not run a started intent, so the report activity is built from it
			// here.
			UpdateReportDialog dialog = Robolectric.buildActivity(UpdateReportDialog.class, report).setup().get();
			assertEquals("Version 1.2 is available.", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
			Button download = (Button) dialog.findViewById(R.id.sure_report);
			assertEquals(app.getString(R.string.download_now), download.getText().toString());
			download.performClick();
			Intent store = shadowOf(dialog).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("market://search?q=com.soltavan.contactpro", store.getDataString());
			assertEquals("com.android.vending", store.getPackage());
			assertTrue(dialog.isFinishing());
		}
	}

	@Test
	public void settingsCheckSaysLatestOrFailed() throws Exception {
		GoContactPreference settings = Robolectric.buildActivity(GoContactPreference.class).setup().get();
		SampleData.settle(100);
		ListView list = settings.getListView();
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The update preference's position is found by key in the root adapter, so the clicks
		// below hit that row whatever precedes it.
		int position = 0;
		while (!app.getString(R.string.key_preference_update).equals(
				((android.preference.Preference) screen.getRootAdapter().getItem(position)).getKey())) {
			position++;
		}

		try (UpdateServerStandIn server = server("1.0", "0.9")) {
			list.performItemClick(null, position, 0);
			assertEquals(app.getString(R.string.no_update), nextDialogMessage(null));
		}
		// Server down.
		AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
		list.performItemClick(null, position, 0);
		assertEquals(app.getString(R.string.check_failed), nextDialogMessage(last));
		assertNull(shadowOf(settings).getNextStartedActivity());

		// A malformed answer.
		try (StandInServer garbage = new StandInServer(UpdateServerStandIn.PORT, "/") {
			@Override
			protected void serve(HttpExchange exchange) throws IOException {
				reply(exchange, 200, "no update here".getBytes("UTF-8"));
			}
		}) {
			last = ShadowAlertDialog.getLatestAlertDialog();
			list.performItemClick(null, position, 0);
			assertEquals(app.getString(R.string.check_failed), nextDialogMessage(last));
		}
	}

	@Test
	public void timerChecksInBackgroundAndContactsPageShowsReport() throws Exception {
		try (UpdateServerStandIn server = server("1.2", "0.9")) {
			ActivityController<MainEntry> controller = launch();
			MainEntry main = controller.get();
			// mIsNeedShowUpdateInfo is static, so it is cleared first; the loop below then waits
			// for this check to set it.
			SettingStruct.mIsNeedShowUpdateInfo = false;
			// The private handler is read through SampleData.field and sent message 121. That
			// starts a check with no menu, dialog or activity, as the assertions below expect.
			Handler timer = (Handler) SampleData.field(main, "mMsgHandler");
			timer.sendEmptyMessage(121);
			for (int i = 0; i < 250 && !SettingStruct.mIsNeedShowUpdateInfo; i++) {
				SampleData.settle(50);
			}
			assertTrue(SettingStruct.mIsNeedShowUpdateInfo);
			assertNull(ShadowAlertDialog.getLatestDialog());
			assertNull(shadowOf(main).getNextStartedActivity());

			// The contacts page shows the report when the app's own task is on top.
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.baseActivity = new ComponentName(app, MainEntry.class);
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
					.setTasks(Collections.singletonList(task));
			main.setCurView(MainEntry.VIEW_ID_CONTACT, false);
			controller.pause().resume();
			Intent report = shadowOf(main).getNextStartedActivity();
			assertEquals(UpdateReportDialog.class.getName(), report.getComponent().getClassName());
			assertFalse(SettingStruct.mIsNeedShowUpdateInfo);
			assertTrue(app.getSharedPreferences("SIM_PREF", 0).getLong("LastUpdateTime", 0) > 0);
		}
	}

	@Test
	public void answerActionsCompulsoryUpdateFallsBackToBrowser() throws Exception {
		try (UpdateServerStandIn server = server("1.2", "1.1")) {
			// CheckVerson is called directly and returns its status. The answer stays in
			// VersionUpdate.VersionInfo's static fields after the server closes.
			assertEquals(VersionUpdate.CHECKVERSION_SUCCEED, VersionUpdate.CheckVerson(app));
		}
		assertEquals(VersionUpdate.VersionInfo.COMPULSORY_UPDATE, VersionUpdate.VersionInfo.mAction);
		assertEquals("Version 1.0 is no longer supported.\nPlease update to version 1.2.",
				VersionUpdate.VersionInfo.mTipInfo);
		assertEquals(APK, VersionUpdate.VersionInfo.mUpdateUrl);
		assertEquals("2024-05-01", VersionUpdate.VersionInfo.mReleaseDate);
		assertEquals("1.2", VersionUpdate.VersionInfo.mLatestVerson);
		assertEquals("Faster search", VersionUpdate.VersionInfo.mReleaseNote);

		// No store app: the download goes to the browser.
		shadowOf(app).checkActivities(true);
		SampleData.installViewer("http");

		ActivityController<UpdateReportDialog> controller = Robolectric.buildActivity(UpdateReportDialog.class,
				new Intent(app, UpdateReportDialog.class)).setup();
		UpdateReportDialog dialog = controller.get();
		Button yes = (Button) dialog.findViewById(R.id.sure_report);
		assertEquals(app.getString(R.string.yes), yes.getText().toString());
		assertEquals(app.getString(R.string.back),
				((Button) dialog.findViewById(R.id.cancel_report)).getText().toString());
		yes.performClick();
		Intent open = shadowOf(dialog).getNextStartedActivity();
		assertNotNull(open);
		assertEquals(APK, open.getDataString());
		assertNull(open.getPackage());
		// A compulsory update ends the app when its report closes.
		controller.destroy();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
