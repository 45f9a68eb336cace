package com.soltavan.contactpro.data;

import android.content.ContentProviderOperation;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;

import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.AccountInfo;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactMimetype;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.logic.model.ContactType;
import com.soltavan.contactpro.util.Facebook.FacebookPicDataStruct;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.NumberType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads and writes contacts through the contacts provider. Ids named contactId are
 * Contacts._ID values, ids named rawContactId RawContacts._ID values.
 */
public class ContactOperater {
	private static final String LOG_TAG = "ContactOperater";

	/**
	 * Shared instance. The first resolver passed to getInstance is kept, and later arguments are
	 * ignored.
	 */
	private static ContactOperater sInstance = null;

	/**
	 * The SIM card's own contacts (name, number, emails), read by getSimContact.
	 */
	private static final Uri SIM_CONTENT_URI = Uri.parse("content://icc/adn");

	private static final String[] RAW_CONTACTS_PROJECTION = new String[] {
		RawContacts._ID,            /* 0 */
		RawContacts.CONTACT_ID,     /* 1 */
		RawContacts.ACCOUNT_TYPE,   /* 2 */
		RawContacts.ACCOUNT_NAME    /* 3 */
	};

	private static final String[] CONTACTS_PROJECTION = new String[] {
		Contacts._ID,                                /* 0 */
		ContactsColumns.DISPLAY_NAME,                /* 1 */
		ContactsColumns.PHOTO_ID,                    /* 2 */
		ContactOptionsColumns.STARRED,               /* 3 */
		ContactOptionsColumns.CUSTOM_RINGTONE,       /* 4 */
		ContactsColumns.NAME_RAW_CONTACT_ID          /* 5 */
	};

	/**
	 * The generic data columns; what each holds depends on the row's mimetype.
	 */
	private static final String[] DATA_PROJECTION = new String[] {
		Data._ID,             /* 0 */
		Data.CONTACT_ID,      /* 1 */
		Data.MIMETYPE,        /* 2 */
		Data.IS_PRIMARY,      /* 3 */
		Data.DATA1,           /* 4 */
		Data.DATA2,           /* 5 */
		Data.DATA3,           /* 6 */
		Data.DATA4,           /* 7 */
		Data.DATA5,           /* 8 */
		Data.DATA6            /* 9 */
	};
	private static final int DATA_ID = 0;
	private static final int DATA_CONTACT_ID = 1;
	private static final int DATA_MIMETYPE = 2;
	private static final int DATA_IS_PRIMARY = 3;
	private static final int DATA_1 = 4;
	private static final int DATA_2 = 5;
	private static final int DATA_3 = 6;
	private static final int DATA_4 = 7;
	private static final int DATA_5 = 8;
	private static final int DATA_6 = 9;

	/**
	 * The data kinds EditContactActivity shows; updateContact replaces exactly these.
	 */
	private static final String[] EDITABLE_MIMETYPES = new String[] {
		StructuredName.CONTENT_ITEM_TYPE,
		Phone.CONTENT_ITEM_TYPE,
		Email.CONTENT_ITEM_TYPE,
		Im.CONTENT_ITEM_TYPE,
		StructuredPostal.CONTENT_ITEM_TYPE,
		Website.CONTENT_ITEM_TYPE,
		Nickname.CONTENT_ITEM_TYPE,
		Organization.CONTENT_ITEM_TYPE,
		Note.CONTENT_ITEM_TYPE,
		Event.CONTENT_ITEM_TYPE
	};

	/**
	 * App profile rows shown on the detail screen, which opens them in their app.
	 */
	private static final String[] PLUS_APP_MIMETYPES = new String[] {
		ContactMimetype.USERID_MIMITYPE_G7,
		ContactMimetype.USERID_MIMITYPE_TWITTER,
		ContactMimetype.USERID_MIMITYPE_WHATSAPP
	};

	protected ContentResolver mContentResolver = null;

	private ContactOperater(ContentResolver contentResolver) {
		mContentResolver = contentResolver;
	}

	public static synchronized ContactOperater getInstance(ContentResolver contentResolver) {
		if (sInstance == null) {
			sInstance = new ContactOperater(contentResolver);
		}
		return sInstance;
	}

	public Uri getPersonUri(int contactId) {
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
	}

	/**
	 * The ContactType bit of an account type. Local contacts have no account type; SIM, Facebook
	 * and Twitter account types differ between makers, so they are matched by name. Accounts of
	 * any other kind count as phone contacts.
	 */
	public static int getContactType(String accountType) {
		if (accountType == null) {
			return ContactType.CONTACT_TYPE_PHONE;
		}
		String type = accountType.toLowerCase(Locale.US);
		if (type.equals("com.google")) {
			return ContactType.CONTACT_TYPE_GOOGLE;
		} else if (type.contains("sim") || type.contains("icc") || type.contains("adn")) {
			return ContactType.CONTACT_TYPE_SIMCARD;
		} else if (type.contains("facebook")) {
			return ContactType.CONTACT_TYPE_FaceBook;
		} else if (type.contains("twitter")) {
			return ContactType.CONTACT_TYPE_TWITTER;
		}
		return ContactType.CONTACT_TYPE_PHONE;
	}

	/**
	 * All contacts with at least one account whose ContactType bit is in typeMask (1 Google, 2
	 * SIM, 4 phone, 8 Facebook, 16 Twitter), unsorted. Each has its id, name (spelled for sorting
	 * and search by ContactLogic.convertToSpell), type bits, accounts, the raw contact that names
	 * it, photo id (-1 when none), starred flag, ringtone, phones (m_Number is the primary one,
	 * else the first) and Facebook picture address. When the contact settings show only contacts
	 * with numbers, the others are left out. Mails, addresses and the rest come from
	 * getAllContactDetails.
	 */
	public ArrayList<ContactInfo> getSysContact(int typeMask) {
		ArrayList<ContactInfo> contactList = new ArrayList<ContactInfo>();
		Map<Integer, ContactInfo> accountsById = readAccounts(null, null);

		Map<Integer, ContactInfo> contactsById = new HashMap<Integer, ContactInfo>();
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				int contactId = cursor.getInt(0);
				ContactInfo info = accountsById.get(contactId);
				// A contact whose raw contacts are all deleted, or of unwanted accounts, is left out.
				if (info == null || (info.m_Type & typeMask) == 0) {
					continue;
				}
				fillContactRow(info, cursor);
				contactsById.put(contactId, info);
				contactList.add(info);
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "getSysContact contacts", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		readPhones(contactsById);

		boolean onlyWithNumber = ContactSettings.SettingStruct.mShowContactWithNum;
		ArrayList<ContactInfo> result = new ArrayList<ContactInfo>(contactList.size());
		for (ContactInfo info : contactList) {
			if (onlyWithNumber && (info.m_PhoneList == null || info.m_PhoneList.isEmpty())) {
				continue;
			}
			if (info.m_Name.m_Value != null) {
				ContactLogic.convertToSpell(info.m_Name);
			}
			result.add(info);
		}
		return result;
	}

	/**
	 * Contact id to a ContactInfo holding only the contact's accounts (m_accountMap), their
	 * ContactType bits (m_Type) and its first raw contact id, for the live raw contacts matching
	 * the selection.
	 */
	private Map<Integer, ContactInfo> readAccounts(String selection, String[] selectionArgs) {
		Map<Integer, ContactInfo> infos = new HashMap<Integer, ContactInfo>();
		String where = RawContacts.DELETED + "=?";
		String[] args = new String[] { "0" };
		if (selection != null) {
			where += " AND (" + selection + ")";
			args = new String[selectionArgs.length + 1];
			args[0] = "0";
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(RawContacts.CONTENT_URI, RAW_CONTACTS_PROJECTION, where,
					args, RawContacts._ID);
			while (cursor != null && cursor.moveToNext()) {
				int contactId = cursor.getInt(1);
				ContactInfo info = infos.get(contactId);
				if (info == null) {
					info = new ContactInfo();
					info.m_Contactid = contactId;
					info.m_accountMap = new ArrayList<AccountInfo>();
					info.m_RawContactId = cursor.getInt(0);
					infos.put(contactId, info);
				}
				AccountInfo account = new AccountInfo();
				account.raw_contactid = cursor.getInt(0);
				account.accountType = cursor.getString(2);
				account.accountName = cursor.getString(3);
				account.type = getContactType(account.accountType);
				info.m_Type |= account.type;
				info.m_accountMap.add(account);
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "readAccounts", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return infos;
	}

	/**
	 * Fills name, photo, starred, ringtone and naming raw contact from a CONTACTS_PROJECTION row.
	 */
	private void fillContactRow(ContactInfo info, Cursor cursor) {
		info.m_Contactid = cursor.getInt(0);
		info.m_Name = new ContactField();
		info.m_Name.m_Type = NumberType.TYPE_NAME;
		info.m_Name.m_Value = cursor.getString(1);
		info.m_PhotoId = cursor.isNull(2) || cursor.getLong(2) <= 0 ? ContactInfo.DATA_INIT_NONE : cursor.getLong(2);
		info.m_Starred = cursor.getInt(3);
		info.m_RingTong = cursor.getString(4);
		if (!cursor.isNull(5) && info.m_accountMap != null) {
			int nameRawContactId = cursor.getInt(5);
			for (AccountInfo account : info.m_accountMap) {
				if (account.raw_contactid == nameRawContactId) {
					info.m_RawContactId = nameRawContactId;
					account.contactName = info.m_Name.m_Value;
					break;
				}
			}
		}
	}

	/**
	 * Adds the phone rows (and the Facebook picture address rows) to the given contacts.
	 */
	private void readPhones(Map<Integer, ContactInfo> contactsById) {
		if (contactsById.isEmpty()) {
			return;
		}
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Data.CONTENT_URI, DATA_PROJECTION,
					Data.MIMETYPE + "=? OR " + Data.MIMETYPE + "=?",
					new String[] { Phone.CONTENT_ITEM_TYPE, ContactMimetype.PICURL_MIMITYPE_G7 }, Data._ID);
			while (cursor != null && cursor.moveToNext()) {
				ContactInfo info = contactsById.get(cursor.getInt(DATA_CONTACT_ID));
				if (info == null) {
					continue;
				}
				if (!Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(DATA_MIMETYPE))) {
					info.mFacebookPicUrl = cursor.getString(DATA_1);
					continue;
				}
				String number = cursor.getString(DATA_1);
				if (number == null || number.length() == 0) {
					continue;
				}
				ContactField field = new ContactField();
				field.m_Value = number;
				field.m_Type = cursor.getInt(DATA_2);
				field.m_IsPrimary = cursor.getInt(DATA_IS_PRIMARY) != 0;
				if (info.m_PhoneList == null) {
					info.m_PhoneList = new ArrayList<ContactField>();
				}
				info.m_PhoneList.add(field);
				// The default number: the first primary one, else the first one.
				if (info.m_Number == null || (field.m_IsPrimary && !info.m_Number.m_IsPrimary)) {
					info.m_Number = field;
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "readPhones", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Contact id to a ContactInfo holding that contact's mails (m_Type the Email type), IMs,
	 * addresses, first company, first position and first note, for ContactDataMgr to merge into
	 * its list. IM, address, company, position and note fields carry NumberType's TYPE_ values.
	 */
	public Map<Integer, ContactInfo> getAllContactDetails() {
		Map<Integer, ContactInfo> details = new HashMap<Integer, ContactInfo>();
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Data.CONTENT_URI, DATA_PROJECTION,
					Data.MIMETYPE + " IN (?,?,?,?,?)",
					new String[] { Email.CONTENT_ITEM_TYPE, Im.CONTENT_ITEM_TYPE,
							StructuredPostal.CONTENT_ITEM_TYPE, Organization.CONTENT_ITEM_TYPE,
							Note.CONTENT_ITEM_TYPE }, Data._ID);
			while (cursor != null && cursor.moveToNext()) {
				int contactId = cursor.getInt(DATA_CONTACT_ID);
				ContactInfo info = details.get(contactId);
				if (info == null) {
					info = new ContactInfo();
					info.m_Contactid = contactId;
					details.put(contactId, info);
				}
				String mimetype = cursor.getString(DATA_MIMETYPE);
				String value = cursor.getString(DATA_1);
				boolean isPrimary = cursor.getInt(DATA_IS_PRIMARY) != 0;
				if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
					info.m_MailList = addField(info.m_MailList, value, cursor.getInt(DATA_2), isPrimary);
				} else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
					info.m_IMList = addField(info.m_IMList, value, NumberType.TYPE_IM, isPrimary);
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
					info.m_AddrList = addField(info.m_AddrList, value, NumberType.TYPE_ADDR, isPrimary);
				} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
					if (info.m_Company == null && !isEmpty(value)) {
						info.m_Company = newField(value, NumberType.TYPE_COMPANY, isPrimary);
					}
					String title = cursor.getString(DATA_4);
					if (info.m_Position == null && !isEmpty(title)) {
						info.m_Position = newField(title, NumberType.TYPE_POSITION, isPrimary);
					}
				} else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
					if (info.m_Note == null && !isEmpty(value)) {
						info.m_Note = newField(value, NumberType.TYPE_NOTE, false);
					}
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "getAllContactDetails", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return details;
	}

	private static ContactField newField(String value, int type, boolean isPrimary) {
		ContactField field = new ContactField();
		field.m_Value = value;
		field.m_Type = type;
		field.m_IsPrimary = isPrimary;
		return field;
	}

	/**
	 * Appends a field unless the value is empty; returns the list, made when it was null.
	 */
	private static ArrayList<ContactField> addField(ArrayList<ContactField> list, String value, int type,
			boolean isPrimary) {
		if (isEmpty(value)) {
			return list;
		}
		if (list == null) {
			list = new ArrayList<ContactField>();
		}
		list.add(newField(value, type, isPrimary));
		return list;
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/**
	 * Everything stored for the contact, or null when it has no live raw contact. The contact
	 * methods include the groups it is in (kind 8, the group's title); the accounts carry their
	 * raw contact ids and contactType their ContactType bits.
	 */
	public ContactStruct getContactStruct(int contactId) {
		ContactInfo accounts = readAccounts(RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }).get(contactId);
		if (accounts == null) {
			return null;
		}
		ContactStruct contact = new ContactStruct();
		contact.contactType = accounts.m_Type;
		contact.accountMap = accounts.m_accountMap;

		ArrayList<Long> groupIds = new ArrayList<Long>();
		String[] projection = new String[DATA_PROJECTION.length + 1];
		System.arraycopy(DATA_PROJECTION, 0, projection, 0, DATA_PROJECTION.length);
		projection[DATA_PROJECTION.length] = Photo.PHOTO;
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Data.CONTENT_URI, projection, Data.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactId) }, Data._ID);
			while (cursor != null && cursor.moveToNext()) {
				readDataRow(contact, cursor, DATA_PROJECTION.length, groupIds);
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "getContactStruct", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		if (contact.mDisplayName == null) {
			contact.mDisplayName = readDisplayName(contactId);
		}
		for (String title : getGroupTitles(groupIds)) {
			contact.addContactmethod(ContactDataKind.DATA_KIND_GROUP, 0, title, null, false);
		}
		return contact;
	}

	/**
	 * Adds one data row of the contact to the struct; group memberships only collect their group
	 * ids.
	 */
	private void readDataRow(ContactStruct contact, Cursor cursor, int photoColumn, ArrayList<Long> groupIds) {
		String mimetype = cursor.getString(DATA_MIMETYPE);
		String data1 = cursor.getString(DATA_1);
		boolean isPrimary = cursor.getInt(DATA_IS_PRIMARY) != 0;
		int type = cursor.getInt(DATA_2);
		String label = cursor.getString(DATA_3);
		if (mimetype == null) {
			return;
		}

		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
			if (contact.mDisplayName == null) {
				contact.mDisplayName = data1;
				contact.mGivenName = cursor.getString(DATA_2);
				contact.mFamilyName = cursor.getString(DATA_3);
				contact.mPrefix = cursor.getString(DATA_4);
				contact.mMiddleName = cursor.getString(DATA_5);
				contact.mSuffix = cursor.getString(DATA_6);
			}
		} else if (Organization.CONTENT_ITEM_TYPE.equals(mimetype)) {
			String title = cursor.getString(DATA_4);
			if (!isEmpty(data1) || !isEmpty(title)) {
				contact.addOrganization(type, data1, title, label, isPrimary);
			}
		} else if (Photo.CONTENT_ITEM_TYPE.equals(mimetype)) {
			if (contact.photoBytes == null) {
				contact.photoBytes = cursor.getBlob(photoColumn);
			}
		} else if (isEmpty(data1)) {
			// every other kind keeps its value in DATA1
			return;
		} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addPhone(type, data1, label, isPrimary);
		} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addContactmethod(ContactDataKind.DATA_KIND_EMAIL, type, data1, label, isPrimary);
		} else if (Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
			// For IM the method's type is the protocol; a custom protocol is its label.
			int protocol = cursor.isNull(DATA_5) ? Im.PROTOCOL_CUSTOM : cursor.getInt(DATA_5);
			String protocolLabel = protocol == Im.PROTOCOL_CUSTOM ? cursor.getString(DATA_6) : null;
			contact.addContactmethod(ContactDataKind.DATA_KIND_IM, protocol, data1, protocolLabel, isPrimary);
		} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addContactmethod(ContactDataKind.DATA_KIND_POSTAL, type, data1, label, isPrimary);
		} else if (Website.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addContactmethod(ContactDataKind.DATA_KIND_WEBSITE, type, data1, label, isPrimary);
		} else if (Nickname.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addContactmethod(ContactDataKind.DATA_KIND_NICKNAME, type, data1, label, isPrimary);
		} else if (Note.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addNote(data1);
		} else if (Event.CONTENT_ITEM_TYPE.equals(mimetype)) {
			contact.addEspecialDay(type, data1, label);
		} else if (GroupMembership.CONTENT_ITEM_TYPE.equals(mimetype)) {
			try {
				groupIds.add(Long.parseLong(data1));
			} catch (NumberFormatException e) {
				JbLog.w(LOG_TAG, "bad group id " + data1);
			}
		} else {
			for (String plus : PLUS_APP_MIMETYPES) {
				if (plus.equals(mimetype)) {
					contact.addPlusAppData(mimetype, cursor.getInt(DATA_ID), cursor.getString(DATA_3));
					break;
				}
			}
		}
	}

	private String readDisplayName(int contactId) {
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Contacts.CONTENT_URI, new String[] { ContactsColumns.DISPLAY_NAME },
					Contacts._ID + "=?", new String[] { String.valueOf(contactId) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "readDisplayName", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * The titles of the live groups among the given ids.
	 */
	private ArrayList<String> getGroupTitles(ArrayList<Long> groupIds) {
		ArrayList<String> titles = new ArrayList<String>();
		if (groupIds.isEmpty()) {
			return titles;
		}
		StringBuilder selection = new StringBuilder(Groups.DELETED + "=? AND " + Groups._ID + " IN (");
		String[] args = new String[groupIds.size() + 1];
		args[0] = "0";
		for (int i = 1; i < args.length; i++) {
			selection.append(i == 1 ? "?" : ",?");
			args[i] = String.valueOf(groupIds.get(i - 1));
		}
		selection.append(')');
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Groups.CONTENT_URI, new String[] { Groups.TITLE },
					selection.toString(), args, null);
			while (cursor != null && cursor.moveToNext()) {
				String title = cursor.getString(0);
				if (title != null && !titles.contains(title)) {
					titles.add(title);
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "getGroupTitles", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return titles;
	}

	/**
	 * The contact's own row: id, name, photo id (-1 when none), starred flag and ringtone. Null
	 * when no contact has the id.
	 */
	public ContactInfo getInfoFromDB(int contactId) {
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Contacts.CONTENT_URI, CONTACTS_PROJECTION, Contacts._ID + "=?",
					new String[] { String.valueOf(contactId) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				ContactInfo info = new ContactInfo();
				fillContactRow(info, cursor);
				return info;
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "getInfoFromDB", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Saves the contact as a new raw contact in the first account of its accountMap (none: a
	 * local contact), with its name, phones, contact methods, organisations, notes, events and
	 * photo. Group methods (kind 8) join the groups of that title that exist. Returns false for
	 * a null contact or when the provider refuses it.
	 */
	public boolean addContact(ContactStruct contact) {
		if (contact == null) {
			return false;
		}
		String accountType = null;
		String accountName = null;
		if (contact.accountMap != null && contact.accountMap.size() > 0) {
			AccountInfo account = contact.accountMap.get(0);
			accountType = account.accountType;
			accountName = account.accountName;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, accountType)
				.withValue(RawContacts.ACCOUNT_NAME, accountName)
				.build());
		addDataOperations(ops, contact, -1);
		addGroupOperations(ops, contact, accountType, accountName);
		if (contact.photoBytes != null) {
			ops.add(newDataInsert(-1, Photo.CONTENT_ITEM_TYPE).withValue(Photo.PHOTO, contact.photoBytes).build());
		}
		return applyBatch(ops);
	}

	/**
	 * Replaces the name, phones, mails, IMs, addresses, web sites, nicknames, organisations,
	 * notes and events of an existing contact with those of the struct, as EditContactActivity
	 * edits them. The old rows of these kinds go from all the contact's raw contacts; the new
	 * ones go into its first raw contact. Photo, groups and app rows stay. Returns false when the
	 * contact has no live raw contact or the provider refuses the change.
	 */
	public boolean updateContact(int contactId, ContactStruct contact) {
		if (contact == null) {
			return false;
		}
		ContactInfo accounts = readAccounts(RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }).get(contactId);
		if (accounts == null) {
			return false;
		}

		StringBuilder mimetypeIn = new StringBuilder(" AND " + Data.MIMETYPE + " IN (");
		for (int i = 0; i < EDITABLE_MIMETYPES.length; i++) {
			mimetypeIn.append(i == 0 ? "?" : ",?");
		}
		mimetypeIn.append(')');

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (AccountInfo account : accounts.m_accountMap) {
			String[] args = new String[EDITABLE_MIMETYPES.length + 1];
			args[0] = String.valueOf(account.raw_contactid);
			System.arraycopy(EDITABLE_MIMETYPES, 0, args, 1, EDITABLE_MIMETYPES.length);
			ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=?" + mimetypeIn, args)
					.build());
		}
		addDataOperations(ops, contact, accounts.m_accountMap.get(0).raw_contactid);
		return applyBatch(ops);
	}

	/**
	 * A data row insert for the raw contact; -1 takes the raw contact the batch inserted first.
	 */
	private static ContentProviderOperation.Builder newDataInsert(int rawContactId, String mimetype) {
		ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI);
		if (rawContactId < 0) {
			builder.withValueBackReference(Data.RAW_CONTACT_ID, 0);
		} else {
			builder.withValue(Data.RAW_CONTACT_ID, rawContactId);
		}
		return builder.withValue(Data.MIMETYPE, mimetype);
	}

	/**
	 * Inserts for the name, phones, contact methods (not groups), organisations, notes and
	 * events of the struct; empty values are skipped.
	 */
	private void addDataOperations(ArrayList<ContentProviderOperation> ops, ContactStruct contact,
			int rawContactId) {
		if (!isEmpty(contact.mDisplayName) || !isEmpty(contact.mGivenName) || !isEmpty(contact.mFamilyName)
				|| !isEmpty(contact.mMiddleName) || !isEmpty(contact.mPrefix) || !isEmpty(contact.mSuffix)) {
			ops.add(newDataInsert(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
					.withValue(StructuredName.DISPLAY_NAME, contact.mDisplayName)
					.withValue(StructuredName.GIVEN_NAME, contact.mGivenName)
					.withValue(StructuredName.FAMILY_NAME, contact.mFamilyName)
					.withValue(StructuredName.MIDDLE_NAME, contact.mMiddleName)
					.withValue(StructuredName.PREFIX, contact.mPrefix)
					.withValue(StructuredName.SUFFIX, contact.mSuffix)
					.build());
		}

		if (contact.phoneList != null) {
			for (ContactStruct.PhoneData phone : contact.phoneList) {
				if (isEmpty(phone.data)) {
					continue;
				}
				ops.add(newDataInsert(rawContactId, Phone.CONTENT_ITEM_TYPE)
						.withValue(Phone.NUMBER, phone.data)
						.withValue(Phone.TYPE, phone.type)
						.withValue(Phone.LABEL, phone.label)
						.withValue(Data.IS_PRIMARY, phone.isPrimary ? 1 : 0)
						.build());
			}
		}

		if (contact.contactmethodList != null) {
			for (ContactStruct.ContactMethod method : contact.contactmethodList) {
				if (isEmpty(method.data)) {
					continue;
				}
				ContentProviderOperation.Builder builder = null;
				switch (method.kind) {
				case ContactDataKind.DATA_KIND_EMAIL:
					builder = newDataInsert(rawContactId, Email.CONTENT_ITEM_TYPE)
							.withValue(Email.DATA, method.data)
							.withValue(Email.TYPE, method.type)
							.withValue(Email.LABEL, method.label);
					break;
				case ContactDataKind.DATA_KIND_IM:
					builder = newDataInsert(rawContactId, Im.CONTENT_ITEM_TYPE)
							.withValue(Im.DATA, method.data)
							.withValue(Im.TYPE, Im.TYPE_OTHER)
							.withValue(Im.PROTOCOL, method.type)
							.withValue(Im.CUSTOM_PROTOCOL,
									method.type == Im.PROTOCOL_CUSTOM ? method.label : null);
					break;
				case ContactDataKind.DATA_KIND_POSTAL:
					builder = newDataInsert(rawContactId, StructuredPostal.CONTENT_ITEM_TYPE)
							.withValue(StructuredPostal.FORMATTED_ADDRESS, method.data)
							.withValue(StructuredPostal.TYPE, method.type)
							.withValue(StructuredPostal.LABEL, method.label);
					break;
				case ContactDataKind.DATA_KIND_WEBSITE:
					builder = newDataInsert(rawContactId, Website.CONTENT_ITEM_TYPE)
							.withValue(Website.URL, method.data)
							.withValue(Website.TYPE, method.type == 0 ? Website.TYPE_OTHER : method.type)
							.withValue(Website.LABEL, method.label);
					break;
				case ContactDataKind.DATA_KIND_NICKNAME:
					builder = newDataInsert(rawContactId, Nickname.CONTENT_ITEM_TYPE)
							.withValue(Nickname.NAME, method.data)
							.withValue(Nickname.TYPE, method.type == 0 ? Nickname.TYPE_DEFAULT : method.type)
							.withValue(Nickname.LABEL, method.label);
					break;
				default:
					// groups are joined by addGroupOperations
					break;
				}
				if (builder != null) {
					ops.add(builder.withValue(Data.IS_PRIMARY, method.isPrimary ? 1 : 0).build());
				}
			}
		}

		if (contact.organizationList != null) {
			for (ContactStruct.OrganizationData org : contact.organizationList) {
				if (isEmpty(org.companyName) && isEmpty(org.positionName)) {
					continue;
				}
				ops.add(newDataInsert(rawContactId, Organization.CONTENT_ITEM_TYPE)
						.withValue(Organization.COMPANY, org.companyName)
						.withValue(Organization.TITLE, org.positionName)
						.withValue(Organization.TYPE, org.type)
						.withValue(Organization.LABEL, org.label)
						.withValue(Data.IS_PRIMARY, org.isPrimary ? 1 : 0)
						.build());
			}
		}

		if (contact.notes != null) {
			for (String note : contact.notes) {
				if (isEmpty(note)) {
					continue;
				}
				ops.add(newDataInsert(rawContactId, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
			}
		}

		if (contact.especialDayList != null) {
			for (ContactStruct.EspecialDay day : contact.especialDayList) {
				if (isEmpty(day.data)) {
					continue;
				}
				ops.add(newDataInsert(rawContactId, Event.CONTENT_ITEM_TYPE)
						.withValue(Event.START_DATE, day.data)
						.withValue(Event.TYPE, day.type)
						.withValue(Event.LABEL, day.label)
						.build());
			}
		}
	}

	/**
	 * Memberships of the new raw contact in the existing groups named by its group methods,
	 * preferring a group of the contact's own account.
	 */
	private void addGroupOperations(ArrayList<ContentProviderOperation> ops, ContactStruct contact,
			String accountType, String accountName) {
		if (contact.contactmethodList == null) {
			return;
		}
		ArrayList<Long> joined = new ArrayList<Long>();
		for (ContactStruct.ContactMethod method : contact.contactmethodList) {
			if (method.kind != ContactDataKind.DATA_KIND_GROUP || isEmpty(method.data)) {
				continue;
			}
			long groupId = findGroup(method.data, accountType, accountName);
			if (groupId >= 0 && !joined.contains(groupId)) {
				joined.add(groupId);
				ops.add(newDataInsert(-1, GroupMembership.CONTENT_ITEM_TYPE)
						.withValue(GroupMembership.GROUP_ROW_ID, groupId)
						.build());
			}
		}
	}

	/**
	 * The id of a live group with the title, one of the given account if there is one; -1 when
	 * none has it.
	 */
	private long findGroup(String title, String accountType, String accountName) {
		long groupId = -1;
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(Groups.CONTENT_URI,
					new String[] { Groups._ID, Groups.ACCOUNT_TYPE, Groups.ACCOUNT_NAME },
					Groups.DELETED + "=? AND " + Groups.TITLE + "=?", new String[] { "0", title }, Groups._ID);
			while (cursor != null && cursor.moveToNext()) {
				if (groupId < 0) {
					groupId = cursor.getLong(0);
				}
				if (equalsOrBothNull(accountType, cursor.getString(1))
						&& equalsOrBothNull(accountName, cursor.getString(2))) {
					groupId = cursor.getLong(0);
					break;
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "findGroup", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return groupId;
	}

	private static boolean equalsOrBothNull(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private boolean applyBatch(ArrayList<ContentProviderOperation> ops) {
		try {
			ContentProviderResult[] results = mContentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
			return results != null && results.length == ops.size();
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "applyBatch", e);
			return false;
		}
	}

	/**
	 * Deletes all raw contacts of the contact. True when at least one went.
	 */
	public boolean delContact(int contactId) {
		try {
			return mContentResolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + "=?",
					new String[] { String.valueOf(contactId) }) > 0;
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "delContact", e);
			return false;
		}
	}

	/**
	 * Deletes one raw contact. True when it went.
	 */
	public boolean delContactWithRawContactId(int rawContactId) {
		try {
			return mContentResolver.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId),
					null, null) > 0;
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "delContactWithRawContactId", e);
			return false;
		}
	}

	/**
	 * The contacts stored on the SIM card, each with its name, number (mobile) and mails. Empty
	 * when there is no SIM or it can't be read.
	 */
	public ArrayList<ContactStruct> getSimContact() {
		ArrayList<ContactStruct> contacts = new ArrayList<ContactStruct>();
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(SIM_CONTENT_URI, null, null, null, null);
			if (cursor != null) {
				int nameColumn = cursor.getColumnIndex("name");
				int numberColumn = cursor.getColumnIndex("number");
				int emailsColumn = cursor.getColumnIndex("emails");
				while (cursor.moveToNext()) {
					ContactStruct contact = new ContactStruct();
					contact.contactType = ContactType.CONTACT_TYPE_SIMCARD;
					if (nameColumn >= 0 && !isEmpty(cursor.getString(nameColumn))) {
						contact.mDisplayName = cursor.getString(nameColumn).trim();
					}
					String number = numberColumn >= 0 ? cursor.getString(numberColumn) : null;
					if (!isEmpty(number)) {
						contact.addPhone(Phone.TYPE_MOBILE, number.trim(), null, false);
					}
					String emails = emailsColumn >= 0 ? cursor.getString(emailsColumn) : null;
					if (!isEmpty(emails)) {
						for (String email : emails.split(",")) {
							if (!isEmpty(email)) {
								contact.addContactmethod(ContactDataKind.DATA_KIND_EMAIL, Email.TYPE_HOME, email.trim(),
										null, false);
							}
						}
					}
					if (contact.mDisplayName != null || contact.phoneList != null
							|| contact.contactmethodList != null) {
						contacts.add(contact);
					}
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "getSimContact", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return contacts;
	}

	/**
	 * Stores the picture as the photo of the contact's first raw contact, replacing the photo it
	 * has. True when stored.
	 */
	public boolean addFacebookContactPhoto(int contactId, byte[] photo) {
		if (photo == null) {
			return false;
		}
		ContactInfo accounts = readAccounts(RawContacts.CONTACT_ID + "=?",
				new String[] { String.valueOf(contactId) }).get(contactId);
		if (accounts == null) {
			return false;
		}
		int rawContactId = accounts.m_RawContactId;
		try {
			ContentValues values = new ContentValues();
			values.put(Photo.PHOTO, photo);
			int updated = mContentResolver.update(Data.CONTENT_URI, values,
					Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(rawContactId), Photo.CONTENT_ITEM_TYPE });
			if (updated > 0) {
				return true;
			}
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			return mContentResolver.insert(Data.CONTENT_URI, values) != null;
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "addFacebookContactPhoto", e);
			return false;
		}
	}

	/**
	 * Saves a Facebook friend as a new local contact with the friend's name and picture. False
	 * when the record has neither, or the provider refuses it.
	 */
	public boolean addFacebookContact(FacebookPicDataStruct data) {
		if (data == null || (isEmpty(data.getName()) && data.getPic() == null)) {
			return false;
		}
		ContactStruct contact = new ContactStruct();
		contact.mDisplayName = data.getName();
		contact.photoBytes = data.getPic();
		return addContact(contact);
	}

	/**
	 * Sets the contact's ringtone (a ringtone uri; null for the default). True when the contact
	 * exists.
	 */
	public boolean setContactRingTong(int contactId, String ringtone) {
		ContentValues values = new ContentValues();
		values.put(ContactOptionsColumns.CUSTOM_RINGTONE, ringtone);
		try {
			return mContentResolver.update(Contacts.CONTENT_URI, values, Contacts._ID + "=?",
					new String[] { String.valueOf(contactId) }) > 0;
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "setContactRingTong", e);
			return false;
		}
	}

	/**
	 * Sets the ringtone of each contact in one batch; the callers pass contact ids. True when the
	 * batch went through.
	 */
	public boolean setGroupRingTone(int[] contactIds, String ringtone) {
		if (contactIds == null) {
			return false;
		}
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int contactId : contactIds) {
			ops.add(ContentProviderOperation.newUpdate(Contacts.CONTENT_URI)
					.withSelection(Contacts._ID + "=?", new String[] { String.valueOf(contactId) })
					.withValue(ContactOptionsColumns.CUSTOM_RINGTONE, ringtone)
					.build());
		}
		return ops.isEmpty() || applyBatch(ops);
	}

	/**
	 * Makes the number the default of the contact that the raw contact belongs to: its row gets
	 * the primary flags, the contact's other numbers lose them. False when the contact has no
	 * such number.
	 */
	public boolean setPhonePrimary(int rawContactId, String phone) {
		return setPrimary(rawContactId, Phone.CONTENT_ITEM_TYPE, phone, false);
	}

	/**
	 * As setPhonePrimary, for a mail address (compared ignoring case).
	 */
	public boolean setEmailPrimary(int rawContactId, String email) {
		return setPrimary(rawContactId, Email.CONTENT_ITEM_TYPE, email, true);
	}

	private boolean setPrimary(int rawContactId, String mimetype, String value, boolean ignoreCase) {
		if (value == null) {
			return false;
		}
		long contactId = -1;
		Cursor cursor = null;
		ArrayList<Long> rowIds = new ArrayList<Long>();
		long primaryRowId = -1;
		try {
			cursor = mContentResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID },
					RawContacts._ID + "=?", new String[] { String.valueOf(rawContactId) }, null);
			if (cursor != null && cursor.moveToFirst()) {
				contactId = cursor.getLong(0);
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (contactId < 0) {
				return false;
			}
			cursor = mContentResolver.query(Data.CONTENT_URI, new String[] { Data._ID, Data.DATA1 },
					Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
					new String[] { String.valueOf(contactId), mimetype }, Data._ID);
			while (cursor != null && cursor.moveToNext()) {
				long rowId = cursor.getLong(0);
				String data = cursor.getString(1);
				rowIds.add(rowId);
				if (primaryRowId < 0 && data != null
						&& (ignoreCase ? data.equalsIgnoreCase(value) : data.equals(value))) {
					primaryRowId = rowId;
				}
			}
		} catch (Exception e) {
			JbLog.e(LOG_TAG, "setPrimary", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (primaryRowId < 0) {
			return false;
		}

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (long rowId : rowIds) {
			int flag = rowId == primaryRowId ? 1 : 0;
			ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(Data.CONTENT_URI, rowId))
					.withValue(Data.IS_PRIMARY, flag)
					.withValue(Data.IS_SUPER_PRIMARY, flag)
					.build());
		}
		return applyBatch(ops);
	}
}
