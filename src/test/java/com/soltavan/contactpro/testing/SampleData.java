package com.soltavan.contactpro.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import com.soltavan.contactpro.data.CallLogOperator;
import com.soltavan.contactpro.data.ContactDataMgr;
import com.soltavan.contactpro.data.ContactOperater;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.standin.DeviceProvidersStandIn;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.RecentCalllistActivity;

/** Registers the stand-in providers and fills them from stubs/sample-data.txt. */
public final class SampleData {
	public static final String FILE = "stubs/sample-data.txt";
	public static final String NUMBER_PLUGIN = "com.soltavan.contact.numdb.chs";

	private SampleData() {
	}

	/** Registers both stand-in providers, empty. */
	public static ContentResolver providers() {
		Robolectric.setupContentProvider(DeviceProvidersStandIn.class, DeviceProvidersStandIn.CONTACTS);
		Robolectric.setupContentProvider(DeviceProvidersStandIn.class, DeviceProvidersStandIn.CALL_LOG);
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** Registers the providers and puts the sample file's groups, contacts and calls in them. */
	public static ContentResolver load() throws Exception {
		ContentResolver cr = providers();
		// On a device the app's first load lies well in the past: its observer ignores changes
		// within 1200 ms of a load.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Map<String, Long> groups = new HashMap<String, Long>();
		long rawId = -1;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(FILE), "UTF-8"));
		try {
			for (String line; (line = in.readLine()) != null;) {
				if (line.startsWith("#") || line.trim().length() == 0) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if ("group".equals(f[0])) {
					ContentValues v = new ContentValues();
					v.put(ContactsContract.Groups.TITLE, f[1]);
					groups.put(f[1], ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, v)));
				} else if ("contact".equals(f[0])) {
					rawId = addContact(cr, f[1], "1".equals(f[2]));
					for (String g : f[3].split(",")) {
						if (g.length() > 0) {
							addData(cr, rawId, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(groups.get(g)), null);
						}
					}
				} else if ("phone".equals(f[0])) {
					addData(cr, rawId, Phone.CONTENT_ITEM_TYPE, f[1], f[2]);
				} else if ("email".equals(f[0])) {
					addData(cr, rawId, Email.CONTENT_ITEM_TYPE, f[1], f[2]);
				} else if ("call".equals(f[0])) {
					addCall(cr, f[1], Integer.parseInt(f[2]), System.currentTimeMillis() - Long.parseLong(f[3]) * 60000L,
							Long.parseLong(f[4]));
				}
			}
		} finally {
			in.close();
		}
		return cr;
	}

	/**
	 * Installs the stand-in number-location plugin (stubs/numdb, built by the pom into
	 * target/numdb.apk) as its package, so createPackageContext gives its raw resources.
	 */
	public static void installNumberPlugin() {
		PackageInfo pi = new PackageInfo();
		pi.packageName = NUMBER_PLUGIN;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = NUMBER_PLUGIN;
		pi.applicationInfo.sourceDir = new File("target/numdb.apk").getAbsolutePath();
		pi.applicationInfo.publicSourceDir = pi.applicationInfo.sourceDir;
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/**
	 * For a test class whose methods each start the app: drops the shared instances that keep the
	 * context or resolver of an earlier test (its data dir and providers are gone), its MainEntry
	 * (which would get this test's changes), the time of its call-log query (which would skip this
	 * test's first), and a contact load that test left marked as running.
	 */
	public static void forgetEarlierTests() {
		ReflectionHelpers.setStaticField(ContactSettings.class, "mSet", null);
		ReflectionHelpers.setStaticField(ContactOperater.class, "sInstance", null);
		ReflectionHelpers.setStaticField(CallLogOperator.class, "instance", null);
		ReflectionHelpers.setStaticField(GoContactApp.class, "mContactLogic", null);
		GoContactApp.sMainEntry = null;
		ReflectionHelpers.setStaticField(RecentCalllistActivity.class, "queryCallTime", 0L);
		ContactDataMgr.mLoadingContact = false;
	}

	/** Installs another app whose activity views links of the scheme: a store app (market), a browser (http, https). */
	public static void installViewer(String scheme) {
		ComponentName viewer = new ComponentName("com.example." + scheme, "com.example." + scheme + ".Viewer");
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(viewer, filter);
	}

	/** Lets the app's background loads finish: runs the main looper for the given time. */
	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		ShadowLooper.idleMainLooper();
	}

	/** Adds a contact with a structured name and gives its raw contact id. */
	public static long addContact(ContentResolver cr, String name, boolean starred) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.RawContacts.STARRED, starred ? 1 : 0);
		long rawId = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		addData(cr, rawId, StructuredName.CONTENT_ITEM_TYPE, name, null);
		return rawId;
	}

	public static Uri addData(ContentResolver cr, long rawId, String mimetype, String data1, String data2) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
		v.put(ContactsContract.Data.MIMETYPE, mimetype);
		v.put(ContactsContract.Data.DATA1, data1);
		v.put(ContactsContract.Data.DATA2, data2);
		return cr.insert(ContactsContract.Data.CONTENT_URI, v);
	}

	public static Uri addCall(ContentResolver cr, String number, int type, long date, long duration) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.TYPE, type);
		v.put(CallLog.Calls.DATE, date);
		v.put(CallLog.Calls.DURATION, duration);
		v.put(CallLog.Calls.NEW, 1);
		return cr.insert(CallLog.Calls.CONTENT_URI, v);
	}

	/**
	 * Shows the activity's grid menu as the menu key does and taps the item with the given id,
	 * turning to the menu's second page when it is there. An activity that keeps its own GGMenu
	 * in mMenu (opened from onPrepareOptionsMenu) has that menu's grid tapped.
	 */
	public static void clickMenu(Activity activity, long id) throws Exception {
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		GridView grid;
		try {
			grid = (GridView) field(field(activity, "mMenu"), "mGridView");
		} catch (NoSuchFieldException e) {
			grid = (GridView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		}
		for (int turn = 0; turn < 2; turn++) {
			for (int p = 0; p < grid.getCount(); p++) {
				if (grid.getItemIdAtPosition(p) == id) {
					grid.performItemClick(null, p, id);
					ShadowLooper.idleMainLooper();
					return;
				}
			}
			grid.performItemClick(null, grid.getCount() - 1, 0);
		}
		throw new AssertionError("no menu item " + id);
	}

	/** The intent the launcher starts the app with. */
	public static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** MainEntry, created and resumed from the launcher's intent. */
	public static ActivityController<MainEntry> launch() {
		return Robolectric.buildActivity(MainEntry.class, launcher()).setup();
	}

	/** The view of MainEntry's page (0 calls, 1 contacts, 2 groups, 3 favourites). */
	public static View pageView(MainEntry main, int page) {
		return ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(page);
	}

	/** A column of the contact with the name, from the provider; null when there is none. */
	public static String contact(String name, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { column }, ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] { name }, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public static int count(Uri uri, String selection, String... args) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The value of a private field of the object, looked up in its class and superclasses. */
	public static Object field(Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(object);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
