/*
 * Covers theme selection end to end: the built-in skins, two theme packages installed as separate
 * apps, and the downloadable themes listed by the app. setUp clears the cached singletons and
 * installs both packages before each test. Each test then opens the theme list activity with
 * themes(), lays it out, taps cells through menu() and picks an action through choose(). Effects
 * are checked on SettingStruct.mThemeSelect, on view background colours, and on the intents the
 * activities start. Several steps depend on order: the singletons must be reset before
 * getInstance, and the list must be laid out before its cells can be tapped.
 */
package com.soltavan.contactpro.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.ContactSettings.SettingStruct;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.theme.ApkDownLoader;
import com.soltavan.contactpro.ui.theme.ThemeManager;
import com.soltavan.contactpro.ui.theme.ThemeSettingActivity;
import com.soltavan.contactpro.ui.theme.ThemeSettingTabActivity;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.ui.theme.ThemeSkinData;

/**
 * Themes: the built-in skins, the stand-in theme packages of stubs/themes (ocean of the
 * current format, classic without the architecture string), installed as other apps, and the
 * themes to download that assets/Theme.xml lists.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // decoding a missing thumbnail gives null, as on a device
public class ThemeTest {
	/**
	 * Package names for installed themes; OCEAN is the package the tests apply, and CLASSIC is the
	 * package ThemeSkin falls back from.
	 */
	private static final String OCEAN = "com.example.contacttheme.ocean";
	private static final String CLASSIC = "com.example.contacttheme.classic";
	/**
	 * Item ids of the actions in a theme's popup grid, compared with that adapter's getItemId
	 * values.
	 */
	private static final int APPLY = 100, DOWNLOAD = 101, UPDATE = 102, RATE = 103;
	private Application app;
	/**
	 * Keeps the controller of the latest list from themes(), so a test can pause, stop and restart
	 * that same activity.
	 */
	private ActivityController<ThemeSettingActivity> mThemes;

	/**
	 * ThemeSkin and ThemeManager cache instances in static fields, so they are cleared here;
	 * otherwise a test would see the packages and selection of an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SampleData.forgetEarlierTests();
		ReflectionHelpers.setStaticField(ThemeSkin.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ThemeManager.class, "sInstance", null);
		// With the selection at the default value, the Go skin starts out as the checked cell.
		SettingStruct.mThemeSelect = ThemeSkin.SKIN_VALUE_DEFAULT;
		install(OCEAN, "ocean");
		install(CLASSIC, "classic");
	}

	@Test
	public void themesFromTheGridMenuReskinThePages() throws Exception {
		SampleData.load();
		ActivityController<MainEntry> mc = Robolectric.buildActivity(MainEntry.class).setup();
		MainEntry main = mc.get();
		main.setCurView(MainEntry.VIEW_ID_CONTACT, false);
		SampleData.settle(500);
		View contacts = main.findViewById(R.id.contactpanel);
		assertEquals(0xFFF5F5F5, color(contacts)); // skin/go/contact.xml

		// Menu id 501 starts ThemeSettingTabActivity; the test builds that activity from the
		// intent MainEntry recorded, because it is not started for real.
		GoContactApp.getInstances().GetContactLogic().onMenu(501, main);
		// MainEntry is stopped here, so restarting it later makes it re-skin its pages with the
		// newly chosen theme.
		mc.pause().stop();
		ThemeSettingTabActivity tabs = Robolectric.buildActivity(ThemeSettingTabActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("free_theme", tabs.getTabHost().getCurrentTabTag());
		ThemeSettingActivity mine = themes(true);
		assertEquals(Arrays.asList("Ocean", "Classic", app.getString(R.string.skin_dark), app.getString(R.string.skin_go)),
				names(mine));
		assertTrue(item(mine, app.getString(R.string.skin_go)).mbIsChecked);

		assertEquals(Arrays.asList(APPLY), menu(mine, app.getString(R.string.skin_dark)));
		choose(APPLY);
		assertEquals("dark", SettingStruct.mThemeSelect);
		// The same contacts view object is checked again: the restart re-skins the existing view
		// instead of replacing it.
		mc.restart().start().resume();
		SampleData.settle(300);
		assertEquals(0xFF121212, color(contacts)); // skin/dark/contact.xml

		mc.pause().stop();
		assertEquals(Arrays.asList(APPLY, RATE), menu(mine, "Ocean"));
		choose(APPLY);
		assertEquals(OCEAN, SettingStruct.mThemeSelect);
		mc.restart().start().resume();
		SampleData.settle(300);
		assertEquals(0xFF01579B, color(contacts)); // the package's skin/contact.xml
		// Clearing the in-memory choice and then calling readData shows the choice was saved to
		// settings, not only held in memory.
		SettingStruct.mThemeSelect = "";
		ContactSettings.getInstances(app).readData();
		assertEquals(OCEAN, SettingStruct.mThemeSelect);
	}

	@Test
	public void chosenThemeAtStartAndAnOldOrMissingOne() throws Exception {
		// A package of the current format plays its own files; a screen it has none for keeps its look.
		SettingStruct.mThemeSelect = OCEAN;
		// getInstance reads mThemeSelect when it creates the instance, which is why the loop below
		// resets mInstance before each new choice.
		ThemeSkin skin = ThemeSkin.getInstance(app);
		assertEquals(ThemeSkin.SKIN_OTHER, skin.getCurrentSkin());
		View contacts = new FrameLayout(app);
		skin.loadSkin(contacts, ThemeSkin.ROOT_VIEW_ID, ThemeSkin.CONTACTMAIN_ID);
		assertEquals(0xFF01579B, color(contacts));
		View groups = new FrameLayout(app);
		groups.setBackgroundColor(0xFF00FF00);
		// The package supplies no file for the groups screen, so the colour set beforehand stays.
		skin.loadSkin(groups, ThemeSkin.ROOT_VIEW_ID, ThemeSkin.GROUPMAIN_ID);
		assertEquals(0xFF00FF00, color(groups));

		// Without the architecture string, or uninstalled, the default skin plays instead.
		for (String chosen : new String[] { CLASSIC, "com.example.contacttheme.gone" }) {
			ReflectionHelpers.setStaticField(ThemeSkin.class, "mInstance", null);
			SettingStruct.mThemeSelect = chosen;
			skin = ThemeSkin.getInstance(app);
			assertEquals(chosen, ThemeSkin.SKIN_DEFAULT, skin.getCurrentSkin());
			skin.loadSkin(contacts, ThemeSkin.ROOT_VIEW_ID, ThemeSkin.CONTACTMAIN_ID);
			assertEquals(chosen, 0xFFF5F5F5, color(contacts));
		}

		// In the list the old package can be updated in the store or rated, not applied.
		ThemeSettingActivity mine = themes(true);
		assertEquals(Arrays.asList(UPDATE, RATE), menu(mine, "Classic"));
		choose(UPDATE);
		// Update sends the user to a store search for the package's own name.
		assertEquals("market://search?q=pname:" + CLASSIC, shadowOf(mine).getNextStartedActivity().getDataString());

		// Dark applied, then two packages removed while the list is away: on its return the list is
		// shorter, and applying Go checks Go alone.
		menu(mine, app.getString(R.string.skin_dark));
		choose(APPLY);
		// The list is stopped while both packages are removed; after restart, layOut rescans, so
		// only the built-in skins remain.
		mThemes.pause().stop();
		shadowOf(app.getPackageManager()).deletePackage(OCEAN);
		shadowOf(app.getPackageManager()).deletePackage(CLASSIC);
		mThemes.restart().start().resume();
		layOut(mine);
		menu(mine, app.getString(R.string.skin_go));
		choose(APPLY);
		// Applying Go must uncheck Dark, so exactly one cell stays checked.
		assertTrue(item(mine, app.getString(R.string.skin_go)).mbIsChecked);
		assertFalse(item(mine, app.getString(R.string.skin_dark)).mbIsChecked);
	}

	@Test
	public void themesToDownloadOpenTheStoreOrTheirApk() throws Exception {
		SampleData.load();
		MainEntry main = SampleData.launch().get();
		SampleData.clickMenu(main, 501);
		// The tab activity is only set up here; its tabs are started separately through
		// themes(false).
		Robolectric.buildActivity(ThemeSettingTabActivity.class, shadowOf(main).getNextStartedActivity()).setup();

		// The other tab lists the themes of assets/Theme.xml, with their thumbnail, and the store's search.
		ThemeSettingActivity more = themes(false);
		assertEquals(Arrays.asList("Sunset", "Forest"), names(more));
		assertNotNull(item(more, "Forest").getIcon());
		more.findViewById(R.id.download_theme_button).performClick();
		assertEquals("market://search?q=" + app.getString(R.string.theme_keywords),
				shadowOf(more).getNextStartedActivity().getDataString());

		assertEquals(Arrays.asList(DOWNLOAD), menu(more, "Forest"));
		choose(DOWNLOAD);
		Intent store = shadowOf(more).getNextStartedActivity();
		assertEquals("market://search?q=pname:com.example.contacttheme.forest", store.getDataString());
		// The store intent is aimed at the store app's package, so no other viewer is offered for
		// it.
		assertEquals("com.android.vending", store.getPackage());

		// No store app: the browser gets its APK.
		shadowOf(app).checkActivities(true);
		SampleData.installViewer("https");
		menu(more, "Forest");
		choose(DOWNLOAD);
		assertEquals(ApkDownLoader.url + "theme/forest.apk",
				shadowOf(more).getNextStartedActivity().getDataString());
	}

	/** Installs a stand-in theme package as another app that answers the theme intent. */
	private void install(String packageName, String apk) throws Exception {
		// The sourceDir points at the APK built for the test, so the app can open the package's
		// resources.
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.sourceDir = new File("target/theme-packages/" + apk + ".apk").getAbsolutePath();
		info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		// The activity answers the theme action and category, which is how ThemeManager finds the
		// package among installed apps.
		ComponentName activity = new ComponentName(packageName, packageName + ".ThemeInfo");
		pm.addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(ThemeManager.GOCONTACT_THEME_ACTION);
		filter.addCategory(ThemeManager.THEME_CATEGORY);
		pm.addIntentFilterForActivity(activity, filter);
	}

	/** A tab's content, as the tab host's LocalActivityManager starts it (which Robolectric can't). */
	private ThemeSettingActivity themes(boolean mine) throws Exception {
		// The isMine extra picks the tab: true lists installed and built-in skins, false lists the
		// themes to download.
		Intent tab = new Intent(app, ThemeSettingActivity.class).putExtra("isMine", mine);
		mThemes = Robolectric.buildActivity(ThemeSettingActivity.class, tab).setup();
		return layOut(mThemes.get());
	}

	/** Lets the list's scan finish and lays the screen out at 480x800. */
	private static ThemeSettingActivity layOut(ThemeSettingActivity themes) throws Exception {
		// Settling first lets the background scan fill the grid; the fixed measure and layout then
		// create child views, which grid.getChildAt in menu needs.
		SampleData.settle(300);
		View root = themes.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return themes;
	}

	/** The names the cells show. */
	private static List<String> names(ThemeSettingActivity themes) {
		GridView grid = (GridView) themes.findViewById(R.id.grid_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built fresh with getView and a null convertView, so this reads the
			// adapter's text rather than what is on screen.
			names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.text)).getText().toString());
		}
		return names;
	}

	private static ThemeSkinData item(ThemeSettingActivity themes, String name) {
		GridView grid = (GridView) themes.findViewById(R.id.grid_view);
		return (ThemeSkinData) grid.getAdapter().getItem(names(themes).indexOf(name));
	}

	/** Taps a theme and gives the ids of the actions its popup menu offers. */
	private static List<Integer> menu(ThemeSettingActivity themes, String name) {
		GridView grid = (GridView) themes.findViewById(R.id.grid_view);
		int position = names(themes).indexOf(name);
		grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
		// The tap opens a dialog; ShadowDialog.getLatestDialog returns that dialog, and its grid
		// lists the offered actions.
		ListAdapter actions = ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view)).getAdapter();
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < actions.getCount(); i++) {
			ids.add((int) actions.getItemId(i));
		}
		return ids;
	}

	/**
	 * Clicks every action whose id matches; if none matches, nothing happens and no error is
	 * raised.
	 */
	private static void choose(int action) {
		GridView actions = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view);
		for (int i = 0; i < actions.getAdapter().getCount(); i++) {
			if (actions.getAdapter().getItemId(i) == action) {
				actions.performItemClick(null, i, action);
			}
		}
	}

	/**
	 * Works only for plain colour backgrounds; any other drawable makes the cast throw a
	 * ClassCastException.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
