/*
 * Drives MainEntry's grid menu item 504 and the settings' more-apps preference, and checks where
 * each choice leads. moreApps loads the sample contacts, launches MainEntry, opens the dialog and
 * returns its ListView, and rowTitle renders one row to read its label. The application shadow
 * shows the results: started activities carry the store link, and started services carry the
 * download request. Under zh-rCN the dialog is expected to have a second row, which starts a
 * download instead of opening a link.
 */
package com.soltavan.contactpro.ui.moreapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactPreference;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.util.GoDownloadService;

/** More apps from the grid menu (504) and from the settings. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest {
	/**
	 * This is the part of the store link after the scheme and host. Both expected URIs end with
	 * it, so the web case and the market case differ only in what comes before it.
	 */
	private static final String LAUNCHER = "details?id=com.gau.go.launcherex&referrer="
			+ "utm_source%3DGOContact_recommend%26utm_medium%3Drecommend%26utm_campaign%3DGO%2520Contact";

	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the grid menu's more apps on the contacts page and gives the list it shows. */
	private ListView moreApps() throws Exception {
		SampleData.load();
		MainEntry main = SampleData.launch().get();
		SampleData.settle(200);
		// MainEntry's launch starts services of its own, as NoticeServiceTest reads ShowService
		// this way. Emptying the queue here means the download test's getNextStartedService
		// returns the download request and not one of those services.
		shadowOf(app).clearStartedServices();
		main.setCurView(MainEntry.VIEW_ID_CONTACT, false);
		SampleData.clickMenu(main, 504);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.receivebox_more_apps), shadowOf(dialog).getTitle().toString());
		return dialog.getListView();
	}

	private static String rowTitle(ListView list, int row) {
		// The row view is built afresh with a null convert view, so the label is read from what
		// the adapter draws for that position.
		View view = list.getAdapter().getView(row, null, list);
		return ((TextView) view.findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void launcherOpensTheStorePageOrItsWebPage() throws Exception {
		ListView list = moreApps();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.go_launcher), rowTitle(list, 0));

		// No store app: the store's web page.
		list.performItemClick(null, 0, 0);
		assertEquals("https://play.google.com/store/apps/" + LAUNCHER,
				shadowOf(app).getNextStartedActivity().getDataString());

		// With a store app: its page.
		SampleData.installViewer("market");
		// The same row is clicked again, but now a viewer for market URIs is installed, so the
		// link keeps the market scheme.
		list.performItemClick(null, 0, 0);
		assertEquals("market://" + LAUNCHER, shadowOf(app).getNextStartedActivity().getDataString());

		// The settings' more apps asks the ad SDK (a stand-in that sends nothing).
		GoContactPreference settings = Robolectric.buildActivity(GoContactPreference.class).setup().get();
		PreferenceScreen screen = settings.getPreferenceScreen();
		Preference more = settings.findPreference(app.getString(R.string.key_preference_moreapp));
		settings.onPreferenceTreeClick(screen, more);
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseUsersAlsoGetTheReaderAsADownload() throws Exception {
		ListView list = moreApps();
		// The zh-rCN qualifier adds a second row after the launcher. Clicking it starts
		// GoDownloadService rather than an activity, and the file name it sends equals the row's
		// label.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(app.getString(R.string.ad_ggbook), rowTitle(list, 1));
		list.performItemClick(null, 1, 1);
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(GoDownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("https://downloads.example/soft/ggbook/android/com.jb.ggbook.apk",
				download.getStringExtra("downloadUrl"));
		assertEquals(app.getString(R.string.ad_ggbook), download.getStringExtra("downloadFileName"));
	}
}
