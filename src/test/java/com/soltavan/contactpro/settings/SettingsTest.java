/*
 * Drives the settings screens, the detail-opening choice, the IP dial rules, the number-location
 * position screen and help through Robolectric, and checks that ContactSettings writes its config
 * file and reads it back. SettingStruct's public static fields hold the settings that every test
 * and screen reads and writes. setUp snapshots those fields once and restores them before each
 * test, so one test's changes never reach the next. The helpers click a preference's row, pick a
 * list-dialog entry, fill the IP rule dialog, or build the next started activity from its intent.
 * Each helper idles the main looper so that posted work has run before the test asserts.
 */
package com.soltavan.contactpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.ContactSettings.SettingStruct;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ContactDetailActivity;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.HelpActivity;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.childsetting.ContactPreference;
import com.soltavan.contactpro.ui.childsetting.DialPreference;
import com.soltavan.contactpro.ui.childsetting.DisplayPreference;
import com.soltavan.contactpro.ui.childsetting.LanguagePreference;

/** Settings, the number-location position, help; and ContactSettings' config file. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** The settings as the first test found them: statics outlive a test, the data dir doesn't. */
	private static Object[] sDefaults;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SampleData.forgetEarlierTests();
		// sDefaults is indexed in the order getFields gives, so the snapshot loop and the restore
		// loop must both take the fields from SettingStruct this same way.
		Field[] fields = SettingStruct.class.getFields();
		// Only the first test's values are captured; every later test restores from that snapshot,
		// not from whatever an earlier test left behind.
		if (sDefaults == null) {
			sDefaults = new Object[fields.length];
			for (int i = 0; i < fields.length; i++) {
				// get(null) reads the field's static value; no instance is involved.
				sDefaults[i] = fields[i].get(null);
			}
		}
		// Restoring runs before every test, including the first, where it writes back the values
		// that were just read.
		for (int i = 0; i < fields.length; i++) {
			fields[i].set(null, sDefaults[i]);
		}
	}

	@Test
	public void settingsFromTheGridMenuChangeThePages() throws Exception {
		SampleData.load();
		// The intent targets the activity alias named by MainEntry.KContactListLanch, and the test
		// expects that launch to show the contacts page first.
		Intent alias = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, MainEntry.KContactListLanch));
		ActivityController<MainEntry> mc = Robolectric.buildActivity(MainEntry.class, alias).setup();
		MainEntry main = mc.get();
		// The settle gives the contact list time to fill before its count is read; the sample data
		// yields five contacts.
		SampleData.settle(1000);
		View contacts = main.findViewById(R.id.contactpanel);
		assertEquals(MainEntry.VIEW_ID_CONTACT, page(main));
		assertEquals("(5)", ((TextView) contacts.findViewById(R.id.contactcount)).getText().toString());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.layout_bottombar).getVisibility());

		// onMenu(507) starts the settings activity. main is then paused and stopped, as if covered
		// by it, and open(main, 0) builds that started activity; the key 0 is never used because
		// main is not a PreferenceActivity.
		GoContactApp.getInstances().GetContactLogic().onMenu(507, main);
		mc.pause().stop();
		ActivityController<PreferenceActivity> root = open(main, 0);
		ActivityController<PreferenceActivity> display = open(root.get(), R.string.key_preference_displaysetting);
		click(display.get(), R.string.key_preference_display1);
		// Entry 2 of the first-page list is the group page, which a fresh activity must show first
		// at the end of this test.
		choose(2); // groups
		click(display.get(), R.string.key_preference_switch_mode);
		choose(0); // swipe only, no tab bar
		display.pause().stop().destroy();
		ActivityController<PreferenceActivity> contact = open(root.get(), R.string.key_preference_contactsetting);
		// Ticking "only contacts with numbers" drops the count from (5) to (4), since one sample
		// contact has no number.
		click(contact.get(), R.string.key_preference_display5); // only contacts with numbers
		contact.pause().stop().destroy();
		root.pause().stop().destroy();

		// The same activity goes through restart and resume, so the count and bottom bar are read
		// from the same contacts view after it applies the changed settings.
		mc.restart().start().resume();
		SampleData.settle(1000);
		assertEquals("(4)", ((TextView) contacts.findViewById(R.id.contactcount)).getText().toString());
		assertEquals(View.GONE, contacts.findViewById(R.id.layout_bottombar).getVisibility());
		// A non-empty config.dat in the data dir shows the changes reached the file, not only
		// SettingStruct in memory.
		assertTrue(new File(app.getApplicationInfo().dataDir, "config.dat").length() > 0);
		// Even through the contact-list alias, a freshly built activity opens on the group page,
		// because the first-page setting now says groups.
		MainEntry again = Robolectric.buildActivity(MainEntry.class, alias).setup().get();
		assertEquals(MainEntry.VIEW_ID_GROUP, page(again));
	}

	/** Each preference of the contact, language, display and dial screens, stored and shown again. */
	@Test
	public void everyPreferenceIsStoredAndShownAgain() throws Exception {
		// Each row gives the screen class, the preference key resource and the SettingStruct field
		// that the checkbox stores.
		Object[][] boxes = {
				{ ContactPreference.class, R.string.key_preference_display5, "mShowContactWithNum" },
				{ ContactPreference.class, R.string.key_preference_acount1, "mShowPhonecontact" },
				{ ContactPreference.class, R.string.key_preference_acount2, "mShowGmailContact" },
				{ ContactPreference.class, R.string.key_preference_acount3, "mShowSimContact" },
				{ ContactPreference.class, R.string.key_preference_acount4, "mShowFacebookContact" },
				{ ContactPreference.class, R.string.key_preference_acount5, "mShowTwitterContact" },
				{ DisplayPreference.class, R.string.key_preference_landscreen, "mIsLandScreen" },
				{ DisplayPreference.class, R.string.key_preference_display2, "mDisplayHead" },
				{ DialPreference.class, R.string.key_preference_dial_sound, "mPlaySound" },
				{ DialPreference.class, R.string.key_preference_callvibrate_hangup, "mIsHangupVib" },
				{ DialPreference.class, R.string.key_preference_call_confirm, "mNeedCallConfirm" } };
		// Each row adds the index to pick in the list dialog; the field must then equal that
		// index. For example, picking 8 on key_preference_time2 stores 8 in mDateFormat.
		Object[][] lists = {
				{ DisplayPreference.class, R.string.key_preference_display1, "mFirstpage", 3 },
				{ DisplayPreference.class, R.string.key_preference_switch_effect, "mSwitchEffect", 6 },
				{ DisplayPreference.class, R.string.key_preference_switch_mode, "mSwitchMode", 0 },
				{ DisplayPreference.class, R.string.key_preference_display6, "mSortType", 1 },
				{ DisplayPreference.class, R.string.key_preference_detail_settings, "mDetailType", 0 },
				{ DisplayPreference.class, R.string.key_preference_time1, "mTimeFormat", 0 },
				{ DisplayPreference.class, R.string.key_preference_time2, "mDateFormat", 8 },
				{ LanguagePreference.class, R.string.key_preference_t9language, "mT9Language", 5 } };
		// A fresh screen is built for each row, so each checkbox starts from the current field;
		// one click must flip the field from its earlier value.
		for (Object[] b : boxes) {
			boolean before = (Boolean) field((String) b[2]);
			PreferenceActivity screen = screen((Class<?>) b[0]);
			click(screen, (Integer) b[1]);
			assertEquals((String) b[2], !before, field((String) b[2]));
		}
		for (Object[] l : lists) {
			click(screen((Class<?>) l[0]), (Integer) l[1]);
			choose((Integer) l[3]);
			// Fields are compared as longs through Number, because some of them are int and some
			// are long.
			assertEquals((String) l[2], ((Integer) l[3]).longValue(), ((Number) field((String) l[2])).longValue());
		}
		// Entry 5 of the T9 language list is the choice that sets mLocaleLanguage to Russian.
		assertEquals(ContactLogic.LANGUAGE_RUSSIAN, ContactLogic.mLocaleLanguage);
		// Vibration on: its strength is asked for at once.
		PreferenceActivity dial = screen(DialPreference.class);
		// Ticking dial vibration opens a strength dialog at once. Its weak button sets the dial
		// strength, and the connect-vibration dialog's strong button sets the call strength.
		click(dial, R.string.key_preference_dial_vibrate);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_vibrate_weak).performClick();
		click(dial, R.string.key_preference_callvibrate_connect);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_vibrate_strong).performClick();
		assertTrue(SettingStruct.mVirbleAble && SettingStruct.mIsConnectVib);
		assertEquals(ContactSettings.VibrateStrength.LOW_STRENGTH, ContactSettings.getInstances(app).getDialVibStrength());
		assertEquals(ContactSettings.VibrateStrength.HIGHT_STRENGTH, ContactSettings.getInstances(app).getCallVibStrength());
		// Offered only where the SIM is Chinese.
		assertFalse(dial.findPreference(dial.getString(R.string.key_preference_ipdial)).isEnabled());
		PreferenceActivity display = screen(DisplayPreference.class);
		// An unknown list value is refused and stores nothing.
		Preference time2 = display.findPreference(display.getString(R.string.key_preference_time2));
		// A false return from the change listener keeps the old value. 42 is not among the
		// date-format entries, so mDateFormat stays at the 8 picked above.
		assertFalse(time2.getOnPreferenceChangeListener().onPreferenceChange(time2, "42"));
		assertEquals(8L, SettingStruct.mDateFormat);

		// The config file holds them (configFileKeepsEverySetting... checks each field); each screen shows them again.
		SettingStruct.mDateFormat = 9L;
		// mDateFormat was overwritten with 9, so getting 8 back from readData shows the list
		// choice reached the file.
		ContactSettings.getInstances(app).readData();
		assertEquals(8L, SettingStruct.mDateFormat);
		// One index walks the boxes and then the lists. Each screen is rebuilt so its preference
		// shows the stored value, compared as text: a list's value string, or a checkbox's true or
		// false.
		for (int i = 0; i < boxes.length + lists.length; i++) {
			Object[] row = i < boxes.length ? boxes[i] : lists[i - boxes.length];
			PreferenceActivity screen = screen((Class<?>) row[0]);
			Preference p = screen.findPreference(screen.getString((Integer) row[1]));
			assertEquals((String) row[2], String.valueOf(field((String) row[2])), p instanceof ListPreference ? ((ListPreference) p).getValue()
					: String.valueOf(((CheckBoxPreference) p).isChecked()));
		}
	}

	@Test
	public void configFileKeepsEverySettingAndAMissingFileKeepsThoseInMemory() throws Exception {
		ContactSettings set = ContactSettings.getInstances(app);
		Field[] fields = SettingStruct.class.getFields();
		Object[] written = new Object[fields.length];
		for (int i = 0; i < fields.length; i++) {
			Class<?> t = fields[i].getType();
			// Each stored field gets a value distinct by type and index. A boolean at an even
			// index gets true, an int at index 3 gets 203, and a long at index 4 gets 104; any
			// other type gets "v" plus the index.
			written[i] = t == boolean.class ? (Object) (i % 2 == 0) : t == int.class ? (Object) (200 + i)
					: t == long.class ? (Object) (100L + i) : "v" + i;
			// Fields outside the file keep their values, so the comparison below covers only what
			// saveData writes.
			if (stored(fields[i])) {
				fields[i].set(null, written[i]);
			}
		}
		// The quick-dial slots get 550, 551 and so on, so slot 8 holds 558.
		for (int i = 0; i < ContactSettings.QuickDialNumber.number.length; i++) {
			ContactSettings.QuickDialNumber.number[i] = "55" + i;
		}
		set.saveData();
		// Every stored field is then set to something other than what was written: the opposite
		// boolean, -1, or an empty string. readData must therefore supply every value itself.
		for (int i = 0; i < fields.length; i++) {
			if (stored(fields[i])) {
				Class<?> t = fields[i].getType();
				fields[i].set(null, t == boolean.class ? (Object) !(Boolean) written[i] : t == int.class ? (Object) (-1)
						: t == long.class ? (Object) (-1L) : "");
			}
		}
		// Emptying slot 8 checks that the quick-dial numbers are read back from the file too.
		ContactSettings.QuickDialNumber.number[8] = "";
		set.readData();
		for (int i = 0; i < fields.length; i++) {
			if (stored(fields[i])) {
				assertEquals(fields[i].getName(), written[i], fields[i].get(null));
			}
		}
		assertEquals("558", ContactSettings.QuickDialNumber.number[8]);

		// With config.dat deleted, initVlue must still mark the settings as inited, and it keeps
		// the in-memory mFirstpage of 2 instead of resetting it.
		assertTrue(new File(app.getApplicationInfo().dataDir, "config.dat").delete());
		SettingStruct.mFirstpage = 2;
		ContactSettings.initVlue(app);
		assertTrue(ContactSettings.mInited);
		assertEquals(2L, SettingStruct.mFirstpage);
	}

	@Test
	public void detailSettingChoosesHowContactDetailsOpen() throws Exception {
		SampleData.providers();
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		// Type 1 hands the contact to the system with an ACTION_VIEW intent.
		SettingStruct.mDetailType = 1;
		ContactLogic.callSysViewContactDetail(main, 7, 0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
		// 2 asks; with "always use" ticked the choice becomes the setting.
		SettingStruct.mDetailType = 2;
		ContactLogic.callSysViewContactDetail(main, 7, 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// alwaysUse is ticked before the entry is clicked, so choosing entry 0 also stores 0 in
		// mDetailType.
		ask.findViewById(R.id.alwaysUse).performClick();
		ask.getListView().performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The contact id 7 passed in arrives as the CONTACT_ID extra.
		assertEquals(7, detail.getIntExtra("CONTACT_ID", 0));
		assertEquals(0, SettingStruct.mDetailType);
		// With mDetailType now 0, the next call opens ContactDetailActivity directly, without
		// asking.
		ContactLogic.callSysViewContactDetail(main, 7, 0);
		assertEquals(ContactDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void ipDialRulesAreKeptOnlyWhenValid() throws Exception {
		// Without the number-location plugin the tick is taken back and not kept.
		SettingStruct.mNeedIPDial = false;
		PreferenceActivity dial = screen(DialPreference.class);
		click(dial, R.string.key_preference_ipdial);
		assertFalse(SettingStruct.mNeedIPDial);
		// Yes to the offered download: with no store app, the browser fetches the plugin over https.
		shadowOf(app).checkActivities(true);
		SampleData.installViewer("https");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("https", shadowOf(dial).getNextStartedActivity().getData().getScheme());
		// Registering the number-location package with the shadow package manager makes the app
		// find it installed, so the next tick opens the rule dialog.
		installNumberLocationData();
		click(dial, R.string.key_preference_ipdial);
		ipRules("010", "17951", "110;12a"); // a letter among the excepted numbers
		assertEquals(dial.getString(R.string.ipdial_rule_set_err3), ShadowToast.getTextOfLatestToast());
		assertFalse(SettingStruct.mNeedIPDial);
		click(dial, R.string.key_preference_ipdial);
		// Valid rules turn IP dial on and store the IP number and the exception list exactly as
		// typed.
		ipRules("010", "17951", "110;120");
		assertTrue(SettingStruct.mNeedIPDial);
		assertEquals("17951", SettingStruct.mIpNum);
		assertEquals("110;120", SettingStruct.mIpExcept);
		assertTrue(((CheckBoxPreference) dial.findPreference(dial.getString(R.string.key_preference_ipdial))).isChecked());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void numberLocationPositionIsStoredForTheOverlay() throws Exception {
		installNumberLocationData();
		SettingStruct.mDisplayPlace = true;
		// -1 marks an unset position, and Cancel must leave it that way.
		SettingStruct.mNumLocation_Y = -1;
		PreferenceActivity display = screen(DisplayPreference.class);
		// Cancel keeps nothing.
		ActivityController<Activity> pos = open(display, R.string.key_preference_numlocation_pos);
		drag(pos.get(), 300);
		pos.get().findViewById(R.id.numlocation_cancel).performClick();
		assertEquals(-1L, SettingStruct.mNumLocation_Y);
		pos = open(display, R.string.key_preference_numlocation_pos);
		View root = drag(pos.get(), 300);
		View sample = ((android.view.ViewGroup) root).getChildAt(0);
		int[] top = new int[2];
		root.getLocationOnScreen(top);
		pos.get().findViewById(R.id.numlocation_ok).performClick();
		assertTrue(pos.get().isFinishing());
		// The stored y is the sample's centre: the area's top on screen, plus the 300 dragged,
		// minus half the sample's height.
		long y = top[1] + 300 - sample.getHeight() / 2;
		assertEquals(y, SettingStruct.mNumLocation_Y);
		// mNumLocationPositionY is that y as a whole percentage of the screen height. For example,
		// y 500 on an 800-pixel screen gives 62.
		assertEquals(y * 100 / app.getResources().getDisplayMetrics().heightPixels, SettingStruct.mNumLocationPositionY);
		SettingStruct.mNumLocation_Y = -1;
		// Resetting to -1 and then reading the file shows the position was saved, not only set in
		// memory.
		ContactSettings.getInstances(app).readData();
		assertEquals(y, SettingStruct.mNumLocation_Y);
	}

	@Test
	public void helpShowsTwoPagesAndAboutWithTheVersion() throws Exception {
		SampleData.providers();
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		// onMenu(502) starts the help activity, which is then built from the started intent.
		GoContactApp.getInstances().GetContactLogic().onMenu(502, main);
		Activity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView web = (WebView) help.findViewById(R.id.about_text_webview);
		// The QA tab shows first; focusing another tab reloads the web view with that tab's
		// content.
		assertEquals(help.getString(R.string.help_tab_qa_content), shadowOf(web).getLastLoadDataWithBaseURL().data);
		help.findViewById(R.id.tab_one).requestFocus();
		assertEquals(help.getString(R.string.help_tab_description_content), shadowOf(web).getLastLoadDataWithBaseURL().data);
		// The third tab hides the web view and shows a scroll view whose text carries the
		// package's versionName.
		help.findViewById(R.id.tab_three).requestFocus();
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.about_scrollview_id).getVisibility());
		String about = ((TextView) help.findViewById(R.id.about_text)).getText().toString();
		assertTrue(about, about.contains("Version " + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName));
	}

	private static int page(MainEntry main) {
		// mCurViewId is private, so it is read by reflection; it holds the page the activity
		// shows.
		return (Integer) ReflectionHelpers.getField(main, "mCurViewId");
	}

	private static Object field(String name) throws Exception {
		return SettingStruct.class.getField(name).get(null);
	}

	/** Fields of the config file: all but the version stamp and the one-shot update flag. */
	private static boolean stored(Field f) {
		return Modifier.isStatic(f.getModifiers()) && !f.getName().equals("mVersion")
				&& !f.getName().equals("mIsNeedShowUpdateInfo");
	}

	private void installNumberLocationData() {
		// After this, the shadow package manager reports this package name as installed.
		PackageInfo numdb = new PackageInfo();
		numdb.packageName = "com.soltavan.contact.numdb.chs";
		shadowOf(app.getPackageManager()).installPackage(numdb);
	}

	private static PreferenceActivity screen(Class<?> type) {
		// setup runs create, start and resume. asSubclass fails at once if the class is not an
		// Activity.
		return (PreferenceActivity) Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
	}

	/** Taps the preference's row of the screen's list. */
	private static void click(PreferenceActivity screen, int keyRes) {
		String key = screen.getString(keyRes);
		ListAdapter rows = screen.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows that are not Preferences are skipped, and the key compared is the string that
			// keyRes resolves to on this screen.
			if (rows.getItem(i) instanceof Preference && key.equals(((Preference) rows.getItem(i)).getKey())) {
				screen.getListView().performItemClick(null, i, i);
				// Idling runs what the click posted, such as showing a dialog or starting an
				// activity, before the caller looks for it.
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		// Failing here, instead of returning quietly, catches a key missing from the screen.
		throw new AssertionError("no preference " + key);
	}

	/** Picks an entry of the list dialog; the framework posts its dismiss to the unattached window. */
	private static void choose(int which) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getListView().performItemClick(null, which, which);
		// Dismissing here closes the dialog at once, so the next getLatestDialog finds whatever
		// the choice opens next.
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
	}

	/** Fills the IP dial rule dialog and confirms it. */
	private static void ipRules(String area, String ip, String except) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_areacode)).setText(area);
		((EditText) dialog.findViewById(R.id.edt_ipnum)).setText(ip);
		((EditText) dialog.findViewById(R.id.edt_ipexcept)).setText(except);
		// The positive button applies the rules, and idling lets a resulting toast or preference
		// update happen before the asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> open(Activity from, int keyRes) throws Exception {
		// A PreferenceActivity gets the row clicked first; any other activity must already have
		// started the next one itself.
		if (from instanceof PreferenceActivity) {
			click((PreferenceActivity) from, keyRes);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		// The started intent's component names the class to build, and passing that intent to
		// buildActivity lets its extras reach the new activity.
		Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Drags the overlay sample of the position screen to the given height of its area. */
	private static View drag(Activity pos, int y) {
		View root = pos.findViewById(R.id.numlocation_setting_main);
		long t = SystemClock.uptimeMillis();
		// The down event at (100, 50) grabs the sample, and the move and up events at height y
		// leave it there; all three share one timestamp.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
		return root;
	}
}
