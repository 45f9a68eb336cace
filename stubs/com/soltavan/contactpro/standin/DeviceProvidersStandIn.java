/*
 * One in-memory SQLite database answers the contacts, call log and SIM authorities. target turns
 * each URI into a table, a view to read, a row id and any kind or filter condition, and where
 * folds these into the caller's selection. Each write ends in changed. Except for SIM and call
 * rows, changed rebuilds every contact's derived columns and notifies observers, or queues the
 * notices until applyBatch commits.
 */
package com.soltavan.contactpro.standin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

/**
 * STAND-IN for the device's contacts provider (authority com.android.contacts), call-log
 * provider (authority call_log) and SIM card phone book (authority icc, table adn: name, number,
 * emails), which Robolectric does not have. It is not declared in the app's
 * manifest: the tests and the start register it with Robolectric.setupContentProvider for each
 * authority. A small SQLite database holds contacts, raw contacts, data rows, groups, aggregation
 * exceptions and calls; the views view_contacts, view_raw_contacts and view_data join them the way
 * the platform's provider exposes its columns, so the app's own projections, selections and sort
 * orders run as written. Each contact is aggregated from its raw contacts (one each, unless an
 * aggregation exception keeps two together).
 */
public class DeviceProvidersStandIn extends ContentProvider {
	public static final String CONTACTS = ContactsContract.AUTHORITY;
	public static final String CALL_LOG = CallLog.AUTHORITY;
	public static final String SIM = "icc";

	private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
	private static final String EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
	private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
	private static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;
	private static final String MEMBERSHIP = ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE;

	private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT,"
			+ " data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB,"
			+ " data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT";

	private static final String[] SCHEMA = {
		"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, display_name_alt TEXT,"
			+ " sort_key TEXT, sort_key_alt TEXT, phonetic_name TEXT, starred INTEGER NOT NULL DEFAULT 0,"
			+ " custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
			+ " last_time_contacted INTEGER, photo_id INTEGER, has_phone_number INTEGER NOT NULL DEFAULT 0,"
			+ " in_visible_group INTEGER NOT NULL DEFAULT 1, lookup TEXT, name_raw_contact_id INTEGER,"
			+ " contact_last_updated_timestamp INTEGER)",
		"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, account_name TEXT,"
			+ " account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER NOT NULL DEFAULT 1,"
			+ " dirty INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0, starred INTEGER NOT NULL DEFAULT 0,"
			+ " custom_ringtone TEXT, send_to_voicemail INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0,"
			+ " last_time_contacted INTEGER, aggregation_mode INTEGER NOT NULL DEFAULT 0, display_name TEXT,"
			+ " display_name_alt TEXT, sort_key TEXT, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
			+ " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
			+ " data_version INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")",
		"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, account_type TEXT,"
			+ " data_set TEXT, sourceid TEXT, notes TEXT, system_id TEXT, group_visible INTEGER NOT NULL DEFAULT 1,"
			+ " deleted INTEGER NOT NULL DEFAULT 0, should_sync INTEGER NOT NULL DEFAULT 1, dirty INTEGER NOT NULL DEFAULT 0,"
			+ " version INTEGER NOT NULL DEFAULT 1, favorites INTEGER NOT NULL DEFAULT 0, auto_add INTEGER NOT NULL DEFAULT 0,"
			+ " group_is_read_only INTEGER NOT NULL DEFAULT 0, title_res INTEGER, res_package TEXT,"
			+ " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
		"CREATE TABLE agg_exceptions (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL,"
			+ " raw_contact_id1 INTEGER, raw_contact_id2 INTEGER)",
		"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER NOT NULL DEFAULT 1,"
			+ " date INTEGER, duration INTEGER, data_usage INTEGER, type INTEGER, features INTEGER NOT NULL DEFAULT 0,"
			+ " new INTEGER, name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT,"
			+ " is_read INTEGER, geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT, normalized_number TEXT,"
			+ " photo_id INTEGER NOT NULL DEFAULT 0, photo_uri TEXT, formatted_number TEXT, transcription TEXT,"
			+ " subscription_component_name TEXT, subscription_id TEXT, last_modified INTEGER)",
		"CREATE TABLE adn (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT, emails TEXT)",
		"CREATE VIEW view_contacts AS SELECT * FROM contacts",
		"CREATE VIEW view_raw_contacts AS SELECT * FROM raw_contacts",
		"CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.mimetype AS mimetype,"
			+ " d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, d.data_version AS data_version,"
			+ " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4, d.data5 AS data5, d.data6 AS data6,"
			+ " d.data7 AS data7, d.data8 AS data8, d.data9 AS data9, d.data10 AS data10, d.data11 AS data11,"
			+ " d.data12 AS data12, d.data13 AS data13, d.data14 AS data14, d.data15 AS data15,"
			+ " d.data_sync1 AS data_sync1, d.data_sync2 AS data_sync2, d.data_sync3 AS data_sync3, d.data_sync4 AS data_sync4,"
			+ " r.contact_id AS contact_id, r.account_name AS account_name, r.account_type AS account_type,"
			+ " r.data_set AS data_set, r.sourceid AS sourceid, r.version AS version, r.dirty AS dirty,"
			+ " r.deleted AS deleted, r.aggregation_mode AS aggregation_mode, c.display_name AS display_name,"
			+ " c.display_name_alt AS display_name_alt, c.sort_key AS sort_key, c.sort_key_alt AS sort_key_alt,"
			+ " c.phonetic_name AS phonetic_name, c.starred AS starred, c.custom_ringtone AS custom_ringtone,"
			+ " c.send_to_voicemail AS send_to_voicemail, c.times_contacted AS times_contacted,"
			+ " c.last_time_contacted AS last_time_contacted, c.photo_id AS photo_id,"
			+ " c.has_phone_number AS has_phone_number, c.in_visible_group AS in_visible_group, c.lookup AS lookup,"
			+ " g.title AS group_title, g.sourceid AS group_sourceid"
			+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id JOIN contacts c ON r.contact_id = c._id"
			+ " LEFT JOIN groups g ON d.mimetype = '" + MEMBERSHIP + "' AND g._id = d.data1",
		"CREATE VIEW view_groups_summary AS SELECT g.*, (SELECT COUNT(DISTINCT r.contact_id) FROM data d"
			+ " JOIN raw_contacts r ON d.raw_contact_id = r._id WHERE d.mimetype = '" + MEMBERSHIP + "'"
			+ " AND d.data1 = g._id) AS summ_count FROM groups g",
	};

	private SQLiteDatabase mDb;
	/** What the batch that is being written has changed, told once it commits; only the thread in the transaction uses it. */
	private final Set<Uri> mBatchChanges = new LinkedHashSet<Uri>();

	@Override
	public boolean onCreate() {
		mDb = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (String sql : SCHEMA) {
					db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	/** The table or view a URI reads, and the row id its path carries (-1 when none). */
	private static final class Target {
		String table;
		String view;
		String idColumn = "_id";
		long id = -1;
		String filter;
		String extraWhere;
		String[] extraArgs;
		boolean photo;
	}

	private static Target target(Uri uri) {
		Target t = new Target();
		java.util.List<String> seg = uri.getPathSegments();
		String first = seg.isEmpty() ? "" : seg.get(0);
		if (SIM.equals(uri.getAuthority())) {
			t.table = t.view = "adn";
			return t;
		}
		if (CALL_LOG.equals(uri.getAuthority())) {
			t.table = t.view = "calls";
			if (seg.size() > 1 && "filter".equals(seg.get(1))) {
				t.filter = seg.size() > 2 ? seg.get(2) : "";
			} else if (seg.size() > 1) {
				t.id = Long.parseLong(seg.get(1));
			}
			return t;
		}
		if ("contacts".equals(first)) {
			t.table = "contacts";
			t.view = "view_contacts";
			if (seg.size() > 1 && "filter".equals(seg.get(1))) {
				t.filter = seg.size() > 2 ? seg.get(2) : "";
			} else if (seg.size() > 1) {
				t.id = Long.parseLong(seg.get(1));
				if (seg.size() > 2 && "data".equals(seg.get(2))) {
					t.table = "data";
					t.view = "view_data";
					t.idColumn = "contact_id";
				} else if (seg.size() > 2 && "photo".equals(seg.get(2))) {
					t.photo = true;
				}
			}
		} else if ("raw_contacts".equals(first)) {
			t.table = "raw_contacts";
			t.view = "view_raw_contacts";
			if (seg.size() > 1) {
				t.id = Long.parseLong(seg.get(1));
				if (seg.size() > 2 && "data".equals(seg.get(2))) {
					t.table = "data";
					t.view = "view_data";
					t.idColumn = "raw_contact_id";
				}
			}
		} else if ("data".equals(first)) {
			t.table = "data";
			t.view = "view_data";
			int next = 1;
			if (seg.size() > 1 && !Character.isDigit(seg.get(1).charAt(0))) {
				String kind = seg.get(1);
				String mimetype = "phones".equals(kind) ? PHONE : "emails".equals(kind) ? EMAIL
						: ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
				t.extraWhere = "mimetype=?";
				t.extraArgs = new String[] { mimetype };
				next = 2;
				if (seg.size() > 2 && "filter".equals(seg.get(2))) {
					t.filter = seg.size() > 3 ? seg.get(3) : "";
					next = seg.size();
				}
			}
			if (seg.size() > next) {
				t.id = Long.parseLong(seg.get(next));
			}
		} else if ("groups".equals(first) || "groups_summary".equals(first)) {
			t.table = "groups";
			t.view = "groups".equals(first) ? "groups" : "view_groups_summary";
			if (seg.size() > 1) {
				t.id = Long.parseLong(seg.get(1));
			}
		} else if ("aggregation_exceptions".equals(first)) {
			t.table = t.view = "agg_exceptions";
		} else if ("phone_lookup".equals(first)) {
			t.filter = seg.size() > 1 ? seg.get(1) : "";
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return t;
	}

	private static String and(String a, String b) {
		if (a == null || a.length() == 0) {
			return b;
		}
		return b == null || b.length() == 0 ? a : "(" + a + ") AND (" + b + ")";
	}

	private static String[] concat(String[] a, String[] b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		String[] r = new String[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** The selection a URI and the caller's selection make together, with its arguments. */
	private static Object[] where(Target t, String selection, String[] args) {
		String w = selection;
		String[] a = args;
		if (t.id >= 0) {
			w = and(t.idColumn + "=?", w);
			a = concat(new String[] { String.valueOf(t.id) }, a);
		}
		if (t.extraWhere != null) {
			w = and(t.extraWhere, w);
			a = concat(t.extraArgs, a);
		}
		if (t.filter != null) {
			// Filter URIs match any substring of the name or number with LIKE. The device's
			// provider matches names by word prefix, so "mit" finds "Smith" here but not on a
			// device.
			String column = "calls".equals(t.table) ? "number" : "view_data".equals(t.view) ? "data1 LIKE ? OR display_name" : "display_name";
			w = and(column + " LIKE ?", w);
			String like = "%" + t.filter + "%";
			a = concat(column.contains("OR") ? new String[] { like, like } : new String[] { like }, a);
		}
		return new Object[] { w, a };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Target t = target(uri);
		if (t.table == null) {
			return phoneLookup(t.filter, projection);
		}
		if (t.photo) {
			return mDb.rawQuery("SELECT data15 FROM data WHERE _id=(SELECT photo_id FROM contacts WHERE _id=?)",
					new String[] { String.valueOf(t.id) });
		}
		Object[] w = where(t, selection, selectionArgs);
		Cursor c = mDb.query(t.view, projection, (String) w[0], (String[]) w[1], null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/** Contacts whose phone number matches the number, one row per matching phone. */
	private Cursor phoneLookup(String number, String[] projection) {
		String[] columns = projection != null ? projection : new String[] { "_id", "display_name", "type", "label",
				"number", "normalized_number", "photo_id", "lookup", "starred", "custom_ringtone", "send_to_voicemail",
				"times_contacted", "last_time_contacted", "in_visible_group", "has_phone_number" };
		StringBuilder select = new StringBuilder();
		for (String col : columns) {
			String source = "_id".equals(col) ? "contact_id" : "type".equals(col) ? "data2" : "label".equals(col) ? "data3"
					: "number".equals(col) ? "data1" : "normalized_number".equals(col) ? "data4" : col;
			select.append(select.length() > 0 ? ", " : "").append(source).append(" AS ").append(col);
		}
		MatrixCursor result = new MatrixCursor(columns);
		Cursor c = mDb.rawQuery("SELECT " + select + ", data1 AS lookup_number FROM view_data WHERE mimetype=?",
				new String[] { PHONE });
		try {
			int numberIndex = c.getColumnIndex("lookup_number");
			while (c.moveToNext()) {
				if (number != null && PhoneNumberUtils.compare(number, c.getString(numberIndex))) {
					Object[] row = new Object[columns.length];
					for (int i = 0; i < columns.length; i++) {
						row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
					}
					result.addRow(row);
				}
			}
		} finally {
			c.close();
		}
		return result;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Target t = target(uri);
		ContentValues v = new ContentValues(values);
		long id;
		if ("raw_contacts".equals(t.table)) {
			ContentValues contact = new ContentValues();
			contact.put("starred", v.containsKey("starred") ? v.getAsInteger("starred") : 0);
			// Each new raw contact gets a contact of its own, and only an aggregation exception
			// joins two. The device's provider also joins raw contacts by itself when their names
			// or numbers match.
			long contactId = mDb.insertOrThrow("contacts", null, contact);
			v.put("contact_id", contactId);
			id = mDb.insertOrThrow("raw_contacts", null, v);
		} else if ("data".equals(t.table)) {
			if (t.id >= 0 && "raw_contact_id".equals(t.idColumn)) {
				v.put("raw_contact_id", t.id);
			}
			id = mDb.insertOrThrow("data", null, v);
			if (v.containsKey("is_super_primary") && v.getAsInteger("is_super_primary") != null
					&& v.getAsInteger("is_super_primary") != 0) {
				makeSuperPrimary(id);
			}
		} else if ("groups".equals(t.table) || "calls".equals(t.table) || "adn".equals(t.table)) {
			if ("calls".equals(t.table) && !v.containsKey("new")) {
				v.put("new", 1);
			}
			id = mDb.insertOrThrow(t.table, null, v);
		} else {
			throw new UnsupportedOperationException("Insert not supported on " + uri);
		}
		changed(t);
		return ContentUris.withAppendedId(baseUri(t), id);
	}

	private static Uri baseUri(Target t) {
		if ("calls".equals(t.table)) {
			return CallLog.Calls.CONTENT_URI;
		}
		if ("adn".equals(t.table)) {
			return Uri.parse("content://" + SIM + "/adn");
		}
		return Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, t.table);
	}

	/** Marks one data row primary in its raw contact and super primary in its contact. */
	private void makeSuperPrimary(long dataId) {
		String[] arg = { String.valueOf(dataId) };
		mDb.execSQL("UPDATE data SET is_primary=0, is_super_primary=0 WHERE mimetype=(SELECT mimetype FROM data WHERE _id=?)"
				+ " AND raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id=(SELECT contact_id FROM view_data"
				+ " WHERE _id=?))", new Object[] { arg[0], arg[0] });
		mDb.execSQL("UPDATE data SET is_primary=1, is_super_primary=1 WHERE _id=?", arg);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Target t = target(uri);
		if ("agg_exceptions".equals(t.table)) {
			return aggregationException(values);
		}
		Object[] w = where(t, selection, selectionArgs);
		String inView = "_id IN (SELECT _id FROM " + t.view + (w[0] != null ? " WHERE " + w[0] : "") + ")";
		int count;
		if ("contacts".equals(t.table)) {
			// The contact's own columns pass to its raw contacts, as on the device.
			count = mDb.update("raw_contacts", values, "contact_id IN (SELECT _id FROM view_contacts"
					+ (w[0] != null ? " WHERE " + w[0] : "") + ")", (String[]) w[1]);
		} else {
			count = mDb.update(t.table, values, inView, (String[]) w[1]);
		}
		if ("data".equals(t.table) && values.containsKey("is_super_primary")
				&& values.getAsInteger("is_super_primary") != null && values.getAsInteger("is_super_primary") != 0) {
			Cursor c = mDb.rawQuery("SELECT _id FROM data WHERE " + inView, (String[]) w[1]);
			try {
				while (c.moveToNext()) {
					makeSuperPrimary(c.getLong(0));
				}
			} finally {
				c.close();
			}
		}
		changed(t);
		return count;
	}

	/** TYPE_KEEP_TOGETHER joins the second raw contact's contact to the first's; KEEP_SEPARATE splits it off. */
	private int aggregationException(ContentValues values) {
		int type = values.getAsInteger("type");
		String first = values.getAsString("raw_contact_id1");
		String second = values.getAsString("raw_contact_id2");
		mDb.delete("agg_exceptions", "raw_contact_id1=? AND raw_contact_id2=?", new String[] { first, second });
		mDb.insert("agg_exceptions", null, values);
		if (type == ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER) {
			mDb.execSQL("UPDATE raw_contacts SET contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?)"
					+ " WHERE contact_id=(SELECT contact_id FROM raw_contacts WHERE _id=?)", new Object[] { first, second });
		} else if (type == ContactsContract.AggregationExceptions.TYPE_KEEP_SEPARATE) {
			Cursor c = mDb.rawQuery("SELECT COUNT(*) FROM raw_contacts WHERE contact_id=(SELECT contact_id FROM raw_contacts"
					+ " WHERE _id=?)", new String[] { second });
			try {
				if (c.moveToFirst() && c.getInt(0) > 1) {
					long contactId = mDb.insert("contacts", null, new ContentValues());
					mDb.execSQL("UPDATE raw_contacts SET contact_id=? WHERE _id=?", new Object[] { contactId, second });
				}
			} finally {
				c.close();
			}
		}
		changed(target(ContactsContract.Contacts.CONTENT_URI));
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Target t = target(uri);
		Object[] w = where(t, selection, selectionArgs);
		String sel = w[0] != null ? " WHERE " + w[0] : "";
		String[] args = (String[]) w[1];
		int count;
		// Rows are removed at once here. Unless the caller is a sync adapter, the device's
		// provider only marks raw contacts deleted and keeps the rows for sync.
		if ("contacts".equals(t.table)) {
			String raws = "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN (SELECT _id FROM view_contacts" + sel + "))";
			mDb.delete("data", raws, args);
			mDb.delete("raw_contacts", "contact_id IN (SELECT _id FROM view_contacts" + sel + ")", args);
			count = mDb.delete("contacts", "_id IN (SELECT _id FROM view_contacts" + sel + ")", args);
		} else if ("raw_contacts".equals(t.table)) {
			mDb.delete("data", "raw_contact_id IN (SELECT _id FROM view_raw_contacts" + sel + ")", args);
			count = mDb.delete("raw_contacts", "_id IN (SELECT _id FROM view_raw_contacts" + sel + ")", args);
		} else if ("groups".equals(t.table)) {
			mDb.delete("data", "mimetype=? AND data1 IN (SELECT _id FROM groups" + sel + ")", concat(new String[] { MEMBERSHIP }, args));
			count = mDb.delete("groups", "_id IN (SELECT _id FROM groups" + sel + ")", args);
		} else {
			count = mDb.delete(t.table, "_id IN (SELECT _id FROM " + t.view + sel + ")", args);
		}
		changed(t);
		return count;
	}

	/** Writes the operations in one transaction and, as a device does, tells the observers once, after it commits. */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		ContentProviderResult[] results;
		Uri[] changes;
		mDb.beginTransaction();
		try {
			results = super.applyBatch(operations);
			mDb.setTransactionSuccessful();
		} finally {
			// Taken while this thread still holds the database, so no other batch has added to them.
			changes = mBatchChanges.toArray(new Uri[mBatchChanges.size()]);
			mBatchChanges.clear();
			mDb.endTransaction();
		}
		for (Uri changed : changes) {
			getContext().getContentResolver().notifyChange(changed, null);
		}
		return results;
	}

	/** Tells the observers of the uri now, or after the batch that this thread is writing. */
	private void notifyChange(Uri uri) {
		if (mDb.inTransaction()) {
			mBatchChanges.add(uri);
		} else {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/** After a write: aggregates each contact anew from its raw contacts and tells the observers. */
	private void changed(Target t) {
		if ("adn".equals(t.table)) {
			return;
		}
		if ("calls".equals(t.table)) {
			notifyChange(CallLog.Calls.CONTENT_URI);
			return;
		}
		mDb.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
		// The display name comes from the structured name, else a phone, else an email; the device
		// also tries nickname and organization before a phone.
		mDb.execSQL("UPDATE raw_contacts SET display_name=(SELECT COALESCE(MAX(CASE WHEN mimetype=? THEN COALESCE(data1,"
				+ " TRIM(COALESCE(data2,'') || ' ' || COALESCE(data3,''))) END), MAX(CASE WHEN mimetype=? THEN data1 END),"
				+ " MAX(CASE WHEN mimetype=? THEN data1 END)) FROM data WHERE raw_contact_id=raw_contacts._id)",
				new Object[] { NAME, PHONE, EMAIL });
		// The alternative name and sort key are plain copies of display_name here. The device
		// builds the alternative name family name first and computes its own sort key.
		mDb.execSQL("UPDATE raw_contacts SET display_name_alt=display_name, sort_key=display_name");
		// lookup is the contact id as text, unlike the device, whose lookup keys are not contact
		// ids.
		mDb.execSQL("UPDATE contacts SET"
				+ " name_raw_contact_id=(SELECT MIN(_id) FROM raw_contacts WHERE contact_id=contacts._id),"
				+ " display_name=(SELECT display_name FROM raw_contacts WHERE contact_id=contacts._id AND display_name IS NOT NULL ORDER BY _id LIMIT 1),"
				+ " starred=(SELECT COALESCE(MAX(starred),0) FROM raw_contacts WHERE contact_id=contacts._id),"
				+ " custom_ringtone=(SELECT custom_ringtone FROM raw_contacts WHERE contact_id=contacts._id AND custom_ringtone IS NOT NULL LIMIT 1),"
				+ " send_to_voicemail=(SELECT COALESCE(MAX(send_to_voicemail),0) FROM raw_contacts WHERE contact_id=contacts._id),"
				+ " times_contacted=(SELECT COALESCE(MAX(times_contacted),0) FROM raw_contacts WHERE contact_id=contacts._id),"
				+ " last_time_contacted=(SELECT MAX(last_time_contacted) FROM raw_contacts WHERE contact_id=contacts._id),"
				+ " has_phone_number=EXISTS(SELECT 1 FROM view_data WHERE contact_id=contacts._id AND mimetype=?),"
				+ " photo_id=(SELECT _id FROM view_data WHERE contact_id=contacts._id AND mimetype=? AND data15 IS NOT NULL"
				+ " ORDER BY is_super_primary DESC, _id LIMIT 1),"
				+ " lookup=CAST(_id AS TEXT), contact_last_updated_timestamp=?", new Object[] { PHONE, PHOTO, System.currentTimeMillis() });
		mDb.execSQL("UPDATE contacts SET display_name_alt=display_name, sort_key=display_name, sort_key_alt=display_name");
		for (Uri changed : new Uri[] { ContactsContract.Contacts.CONTENT_URI, ContactsContract.RawContacts.CONTENT_URI,
				ContactsContract.Data.CONTENT_URI, ContactsContract.Groups.CONTENT_URI, ContactsContract.AUTHORITY_URI }) {
			notifyChange(changed);
		}
	}
}
