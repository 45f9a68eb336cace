package com.soltavan.contactpro.logic.model;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import com.soltavan.contactpro.util.vcard.android.syncml.pim.PropertyNode;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.VNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Everything stored for one contact: names, phones, the other contact methods (mail, IM, postal,
 * web site, nickname, group), organisations, notes, events, app profile rows, photo and the
 * accounts it lives in. Type values are those of ContactsContract.CommonDataKinds.
 */
public class ContactStruct {
	/** Name order for constructContactFromVNode: given name first ("John Smith"). */
	public static final int NAME_ORDER_TYPE_GIVEN_FIRST = 0;
	/** Name order for constructContactFromVNode: family name first ("Smith John"). */
	public static final int NAME_ORDER_TYPE_FAMILY_FIRST = 1;

	/**
	 * A phone number. type is a Phone.TYPE_ value; label is the custom label (type
	 * Phone.TYPE_CUSTOM) or null.
	 */
	public static class PhoneData {
		public int type;
		public String data;
		public String label;
		public boolean isPrimary;

		public PhoneData() {
		}

		public PhoneData(int type, String data, String label, boolean isPrimary) {
			this.type = type;
			this.data = data;
			this.label = label;
			this.isPrimary = isPrimary;
		}
	}

	/**
	 * A mail address (kind 1, type Email.TYPE_), an IM account (kind 2, type an Im.PROTOCOL_
	 * value), a postal address (kind 3, type StructuredPostal.TYPE_, data the formatted
	 * address), a web site (kind 4, type Website.TYPE_), a nickname (kind 5) or a group (kind 8,
	 * data the group name). The detail screen also makes rows of its own kinds (6 to 12) with
	 * this class. label is a custom label or null.
	 */
	public static class ContactMethod {
		public int kind;
		public int type;
		public String data;
		public String label;
		public boolean isPrimary;

		public ContactMethod() {
		}

		public ContactMethod(int kind, int type, String data, String label, boolean isPrimary) {
			this.kind = kind;
			this.type = type;
			this.data = data;
			this.label = label;
			this.isPrimary = isPrimary;
		}
	}

	/** An organisation: type Organization.TYPE_, company and job title (either may be null). */
	public static class OrganizationData {
		public int type;
		public String companyName;
		public String positionName;
		public String label;
		public boolean isPrimary;

		public OrganizationData() {
		}

		public OrganizationData(int type, String companyName, String positionName, String label,
				boolean isPrimary) {
			this.type = type;
			this.companyName = companyName;
			this.positionName = positionName;
			this.label = label;
			this.isPrimary = isPrimary;
		}
	}

	/** An event (birthday, anniversary...): type Event.TYPE_, data the date as "yyyy-MM-dd". */
	public static class EspecialDay {
		public int type;
		public String data;
		public String label;

		public EspecialDay() {
		}

		public EspecialDay(int type, String data, String label) {
			this.type = type;
			this.data = data;
			this.label = label;
		}
	}

	/**
	 * A data row another app keeps on the contact (Facebook, Twitter, WhatsApp profile): its
	 * mimetype, the user id the app opens it with, and the DATA3 text the detail row shows.
	 */
	public static class PlusAppData {
		public String mimetype;
		public int id;
		public String data3;

		public PlusAppData() {
		}

		public PlusAppData(String mimetype, int id, String data3) {
			this.mimetype = mimetype;
			this.id = id;
			this.data3 = data3;
		}
	}

	/** The name shown for the contact. */
	public String mDisplayName = null;
	/** Structured name parts; any may be null. */
	public String mFamilyName = null;
	public String mGivenName = null;
	public String mMiddleName = null;
	public String mPrefix = null;
	public String mSuffix = null;

	public List<PhoneData> phoneList = null;
	public List<ContactMethod> contactmethodList = null;
	public List<OrganizationData> organizationList = null;
	public List<String> notes = null;
	public ArrayList<EspecialDay> especialDayList = null;
	public ArrayList<PlusAppData> mPlusData = null;

	/** The photo as encoded image bytes (JPEG/PNG), or null. */
	public byte[] photoBytes = null;
	/** The image format of photoBytes as a vCard type ("JPEG", "PNG"...), or null. */
	public String photoType = null;

	/** A ContactType value: where the contact lives (1 Google, 2 SIM, 4 phone...). */
	public int contactType = ContactType.CONTACT_TYPE_NONE;
	/** The accounts (with raw contact ids) the contact belongs to or is to be saved in. */
	public ArrayList<AccountInfo> accountMap = null;

	public void addPhone(int type, String data, String label, boolean isPrimary) {
		if (phoneList == null) {
			phoneList = new ArrayList<PhoneData>();
		}
		phoneList.add(new PhoneData(type, data, label, isPrimary));
	}

	public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
		if (contactmethodList == null) {
			contactmethodList = new ArrayList<ContactMethod>();
		}
		contactmethodList.add(new ContactMethod(kind, type, data, label, isPrimary));
	}

	public void addOrganization(int type, String companyName, String positionName, String label,
			boolean isPrimary) {
		if (organizationList == null) {
			organizationList = new ArrayList<OrganizationData>();
		}
		organizationList.add(new OrganizationData(type, companyName, positionName, label, isPrimary));
	}

	public void addNote(String note) {
		if (notes == null) {
			notes = new ArrayList<String>();
		}
		notes.add(note);
	}

	public void addEspecialDay(int type, String data, String label) {
		if (especialDayList == null) {
			especialDayList = new ArrayList<EspecialDay>();
		}
		especialDayList.add(new EspecialDay(type, data, label));
	}

	public void addPlusAppData(String mimetype, int id, String data3) {
		if (mPlusData == null) {
			mPlusData = new ArrayList<PlusAppData>();
		}
		mPlusData.add(new PlusAppData(mimetype, id, data3));
	}

	/**
	 * Builds the display name from the structured parts in the given order
	 * (NAME_ORDER_TYPE_GIVEN_FIRST or NAME_ORDER_TYPE_FAMILY_FIRST), the parts apart by spaces.
	 * A Chinese, Japanese or Korean name is always family name first with no spaces ("张三").
	 * Null when all parts are empty.
	 */
	public String buildDisplayName(int nameOrderType) {
		boolean cjk = isCjk(mFamilyName) || isCjk(mGivenName) || isCjk(mMiddleName);
		String[] parts;
		if (cjk || nameOrderType == NAME_ORDER_TYPE_FAMILY_FIRST) {
			parts = new String[] { mPrefix, mFamilyName, mMiddleName, mGivenName, mSuffix };
		} else {
			parts = new String[] { mPrefix, mGivenName, mMiddleName, mFamilyName, mSuffix };
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!isEmpty(part)) {
				if (sb.length() > 0 && !cjk) {
					sb.append(' ');
				}
				sb.append(part.trim());
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	private static boolean isCjk(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(s.charAt(i));
			if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
					|| block == Character.UnicodeBlock.HIRAGANA
					|| block == Character.UnicodeBlock.KATAKANA
					|| block == Character.UnicodeBlock.HANGUL_SYLLABLES) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Maps one parsed vCard to a contact. nameOrderType orders the name parts when the card has
	 * no FN (see NAME_ORDER_TYPE_*). Properties the contact has no place for are skipped.
	 */
	public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
		ContactStruct contact = new ContactStruct();
		if (node == null) {
			return contact;
		}
		String fullName = null;
		String nameFromN = null;
		// Titles are paired with the organisations in card order after all lines are read.
		List<String> titles = new ArrayList<String>();

		for (PropertyNode prop : node.propList) {
			String name = prop.propName;
			String value = prop.propValue == null ? "" : prop.propValue.trim();
			Set<String> types = prop.paramMap_TYPE;
			boolean isPrimary = prop.isPreferred();
			if (name == null) {
				continue;
			}

			if (name.equals("FN")) {
				if (value.length() > 0) {
					fullName = value;
				}
			} else if (name.equals("N")) {
				List<String> v = prop.propValue_vector;
				contact.mFamilyName = part(v, 0);
				contact.mGivenName = part(v, 1);
				contact.mMiddleName = part(v, 2);
				contact.mPrefix = part(v, 3);
				contact.mSuffix = part(v, 4);
				nameFromN = contact.buildDisplayName(nameOrderType);
			} else if (name.equals("NICKNAME")) {
				// 3.0 allows a comma-separated list; the parser keeps escaped commas apart.
				for (String nick : splitList(prop)) {
					contact.addContactmethod(ContactDataKind.DATA_KIND_NICKNAME, 0, nick, null, false);
				}
			} else if (name.equals("TEL")) {
				String number = value;
				if (number.regionMatches(true, 0, "tel:", 0, 4)) {
					number = number.substring(4);
				}
				if (number.length() > 0) {
					int type = getPhoneType(types);
					String label = type == Phone.TYPE_CUSTOM ? getCustomLabel(types) : null;
					contact.addPhone(type, number, label, isPrimary);
				}
			} else if (name.equals("EMAIL")) {
				String mail = value;
				if (mail.regionMatches(true, 0, "mailto:", 0, 7)) {
					mail = mail.substring(7);
				}
				if (mail.length() > 0) {
					int type = Email.TYPE_OTHER;
					String label = null;
					if (types.contains("HOME")) {
						type = Email.TYPE_HOME;
					} else if (types.contains("WORK")) {
						type = Email.TYPE_WORK;
					} else if (types.contains("CELL") || types.contains("MOBILE")) {
						type = Email.TYPE_MOBILE;
					} else if ((label = getCustomLabel(types)) != null) {
						type = Email.TYPE_CUSTOM;
					}
					contact.addContactmethod(ContactDataKind.DATA_KIND_EMAIL, type, mail, label, isPrimary);
				}
			} else if (name.equals("ADR")) {
				String address = formatAddress(prop.propValue_vector);
				if (address != null) {
					int type = StructuredPostal.TYPE_OTHER;
					String label = null;
					if (types.contains("HOME")) {
						type = StructuredPostal.TYPE_HOME;
					} else if (types.contains("WORK")) {
						type = StructuredPostal.TYPE_WORK;
					} else if ((label = getCustomLabel(types)) != null) {
						type = StructuredPostal.TYPE_CUSTOM;
					}
					contact.addContactmethod(ContactDataKind.DATA_KIND_POSTAL, type, address, label, isPrimary);
				}
			} else if (name.equals("ORG")) {
				StringBuilder company = new StringBuilder();
				for (String unit : prop.propValue_vector) {
					if (!isEmpty(unit)) {
						if (company.length() > 0) {
							company.append(' ');
						}
						company.append(unit.trim());
					}
				}
				if (company.length() > 0) {
					int type = types.contains("HOME") || types.contains("OTHER")
							? Organization.TYPE_OTHER : Organization.TYPE_WORK;
					contact.addOrganization(type, company.toString(), null, null, isPrimary);
				}
			} else if (name.equals("TITLE")) {
				if (value.length() > 0) {
					titles.add(value);
				}
			} else if (name.equals("NOTE")) {
				if (value.length() > 0) {
					contact.addNote(prop.propValue);
				}
			} else if (name.equals("URL")) {
				if (value.length() > 0) {
					int type = Website.TYPE_OTHER;
					if (types.contains("HOME")) {
						type = Website.TYPE_HOME;
					} else if (types.contains("WORK")) {
						type = Website.TYPE_WORK;
					}
					contact.addContactmethod(ContactDataKind.DATA_KIND_WEBSITE, type, value, null, isPrimary);
				}
			} else if (name.equals("BDAY")) {
				String date = normalizeDate(value);
				if (date != null) {
					contact.addEspecialDay(Event.TYPE_BIRTHDAY, date, null);
				}
			} else if (name.equals("ANNIVERSARY") || name.equals("X-ANNIVERSARY")
					|| name.equals("X-EVOLUTION-ANNIVERSARY") || name.equals("X-MS-ANNIVERSARY")) {
				String date = normalizeDate(value);
				if (date != null) {
					contact.addEspecialDay(Event.TYPE_ANNIVERSARY, date, null);
				}
			} else if (name.equals("CATEGORIES")) {
				for (String group : splitList(prop)) {
					contact.addContactmethod(ContactDataKind.DATA_KIND_GROUP, 0, group, null, false);
				}
			} else if (name.equals("PHOTO") || (name.equals("LOGO") && contact.photoBytes == null)) {
				if (prop.propValue_bytes != null && prop.propValue_bytes.length > 0) {
					contact.photoBytes = prop.propValue_bytes;
					String photoType = null;
					for (String t : types) {
						if (t.equals("JPEG") || t.equals("JPG") || t.equals("PNG") || t.equals("GIF")
								|| t.equals("BMP")) {
							photoType = t;
						}
					}
					contact.photoType = photoType;
				}
			} else if (name.equals("IMPP")) {
				int colon = value.indexOf(':');
				if (colon > 0 && colon < value.length() - 1) {
					String scheme = value.substring(0, colon).toLowerCase(Locale.US);
					int protocol = getImProtocolFromScheme(scheme);
					contact.addContactmethod(ContactDataKind.DATA_KIND_IM, protocol, value.substring(colon + 1),
							protocol == Im.PROTOCOL_CUSTOM ? scheme : null, isPrimary);
				}
			} else if (name.startsWith("X-")) {
				int protocol = getImProtocolFromProperty(name);
				if (protocol != NO_PROTOCOL && value.length() > 0) {
					contact.addContactmethod(ContactDataKind.DATA_KIND_IM, protocol, value, null, isPrimary);
				}
			}
		}

		// Each TITLE goes with the organisation at the same position; titles left over make
		// organisations of their own.
		for (int i = 0; i < titles.size(); i++) {
			if (contact.organizationList != null && i < contact.organizationList.size()) {
				contact.organizationList.get(i).positionName = titles.get(i);
			} else {
				contact.addOrganization(Organization.TYPE_WORK, null, titles.get(i), null, false);
			}
		}

		if (fullName != null) {
			contact.mDisplayName = fullName;
		} else if (nameFromN != null) {
			contact.mDisplayName = nameFromN;
		}
		return contact;
	}

	private static final int NO_PROTOCOL = -2;

	/** The IM protocol of the X- property names vCard writers use, or NO_PROTOCOL. */
	private static int getImProtocolFromProperty(String name) {
		if (name.equals("X-AIM")) {
			return Im.PROTOCOL_AIM;
		} else if (name.equals("X-MSN")) {
			return Im.PROTOCOL_MSN;
		} else if (name.equals("X-YAHOO")) {
			return Im.PROTOCOL_YAHOO;
		} else if (name.equals("X-SKYPE") || name.equals("X-SKYPE-USERNAME")) {
			return Im.PROTOCOL_SKYPE;
		} else if (name.equals("X-QQ")) {
			return Im.PROTOCOL_QQ;
		} else if (name.equals("X-GOOGLE-TALK") || name.equals("X-GTALK")) {
			return Im.PROTOCOL_GOOGLE_TALK;
		} else if (name.equals("X-ICQ")) {
			return Im.PROTOCOL_ICQ;
		} else if (name.equals("X-JABBER")) {
			return Im.PROTOCOL_JABBER;
		} else if (name.equals("X-NETMEETING")) {
			return Im.PROTOCOL_NETMEETING;
		}
		return NO_PROTOCOL;
	}

	/** The IM protocol of an IMPP URI scheme; unknown schemes are PROTOCOL_CUSTOM. */
	private static int getImProtocolFromScheme(String scheme) {
		if (scheme.equals("aim")) {
			return Im.PROTOCOL_AIM;
		} else if (scheme.equals("msn") || scheme.equals("msnim")) {
			return Im.PROTOCOL_MSN;
		} else if (scheme.equals("ymsgr")) {
			return Im.PROTOCOL_YAHOO;
		} else if (scheme.equals("skype") || scheme.equals("callto")) {
			return Im.PROTOCOL_SKYPE;
		} else if (scheme.equals("qq")) {
			return Im.PROTOCOL_QQ;
		} else if (scheme.equals("gtalk") || scheme.equals("google-talk")) {
			return Im.PROTOCOL_GOOGLE_TALK;
		} else if (scheme.equals("icq")) {
			return Im.PROTOCOL_ICQ;
		} else if (scheme.equals("xmpp") || scheme.equals("jabber")) {
			return Im.PROTOCOL_JABBER;
		}
		return Im.PROTOCOL_CUSTOM;
	}

	/** The Phone.TYPE_ value of a TEL line's types. */
	private static int getPhoneType(Set<String> types) {
		boolean home = types.contains("HOME");
		boolean work = types.contains("WORK");
		if (types.contains("FAX")) {
			if (home) {
				return Phone.TYPE_FAX_HOME;
			}
			return work ? Phone.TYPE_FAX_WORK : Phone.TYPE_OTHER_FAX;
		}
		if (types.contains("PAGER")) {
			return work ? Phone.TYPE_WORK_PAGER : Phone.TYPE_PAGER;
		}
		if (types.contains("CELL") || types.contains("MOBILE")) {
			return work ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE;
		}
		if (home) {
			return Phone.TYPE_HOME;
		}
		if (work) {
			return Phone.TYPE_WORK;
		}
		if (types.contains("CAR")) {
			return Phone.TYPE_CAR;
		}
		if (types.contains("ISDN")) {
			return Phone.TYPE_ISDN;
		}
		if (types.contains("MAIN")) {
			return Phone.TYPE_MAIN;
		}
		if (types.contains("TLX")) {
			return Phone.TYPE_TELEX;
		}
		if (types.contains("TTY") || types.contains("TTY-TDD")) {
			return Phone.TYPE_TTY_TDD;
		}
		if (types.contains("ASSISTANT")) {
			return Phone.TYPE_ASSISTANT;
		}
		if (types.contains("CALLBACK")) {
			return Phone.TYPE_CALLBACK;
		}
		if (types.contains("RADIO")) {
			return Phone.TYPE_RADIO;
		}
		if (types.contains("MMS")) {
			return Phone.TYPE_MMS;
		}
		if (getCustomLabel(types) != null) {
			return Phone.TYPE_CUSTOM;
		}
		return Phone.TYPE_OTHER;
	}

	/**
	 * A custom label written as an "X-" type ("TYPE=X-Holiday" gives "Holiday"), or null. The
	 * other "X-" types writers use for their own flags are not labels.
	 */
	private static String getCustomLabel(Set<String> types) {
		for (String t : types) {
			if (t.startsWith("X-") && t.length() > 2 && !t.equalsIgnoreCase("X-INTERNET")) {
				return t.substring(2);
			}
		}
		return null;
	}

	/** Joins the ADR parts (post box, extended, street, city, region, code, country). */
	private static String formatAddress(List<String> parts) {
		StringBuilder sb = new StringBuilder();
		for (String p : parts) {
			if (!isEmpty(p)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(p.trim());
			}
		}
		return sb.length() > 0 ? sb.toString() : null;
	}

	/**
	 * Brings a vCard date to "yyyy-MM-dd": "19800215", "1980-02-15", "1980-02-15T00:00:00Z" and
	 * the year-less "--0215" / "--02-15" (which keep the "--" form Event rows use). Anything else
	 * is kept as written; empty gives null.
	 */
	private static String normalizeDate(String value) {
		if (value == null) {
			return null;
		}
		String v = value.trim();
		if (v.length() == 0) {
			return null;
		}
		int t = v.indexOf('T');
		String date = t > 0 ? v.substring(0, t) : v;
		if (date.matches("\\d{8}")) {
			return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
		}
		if (date.matches("\\d{4}-\\d{2}-\\d{2}")) {
			return date;
		}
		if (date.matches("--\\d{4}")) {
			return "--" + date.substring(2, 4) + "-" + date.substring(4);
		}
		if (date.matches("--\\d{2}-\\d{2}")) {
			return date;
		}
		return v;
	}

	/** The list items of a NICKNAME or CATEGORIES value, trimmed, empty ones left out. */
	private static List<String> splitList(PropertyNode prop) {
		List<String> items = new ArrayList<String>();
		for (String item : prop.getValueList()) {
			String s = item.trim();
			if (s.length() > 0) {
				items.add(s);
			}
		}
		return items;
	}

	private static String part(List<String> v, int index) {
		if (v == null || index >= v.size()) {
			return null;
		}
		String s = v.get(index);
		if (s == null) {
			return null;
		}
		s = s.trim();
		return s.length() > 0 ? s : null;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
