/*
 * Builds the text of one vCard from a ContactStruct in a single pass. createVCard writes BEGIN and
 * VERSION, then names, phones, contact methods, organizations, special days, notes, categories and
 * the photo, in that order, and ends with END. Every property line goes through appendProperty,
 * which joins the TYPE parameters and then either quoted-printable encodes the value (2.1) or
 * folds the line (3.0); escape and joinList prepare text values before that call. The version and
 * the output being built live in the fields mIs30 and mBuilder, which all helpers share, so one
 * instance composes one card at a time.
 */
package com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import com.soltavan.contactpro.util.Base64;

import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.logic.model.ContactStruct.ContactMethod;
import com.soltavan.contactpro.logic.model.ContactStruct.EspecialDay;
import com.soltavan.contactpro.logic.model.ContactStruct.OrganizationData;
import com.soltavan.contactpro.logic.model.ContactStruct.PhoneData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Writes a ContactStruct as one vCard, the reverse of ContactStruct.constructContactFromVNode.
 * Version 1 is vCard 2.1 (non-ASCII and multi-line values quoted-printable in UTF-8), version 2
 * is vCard 3.0 (backslash escapes, lines folded at 75 octets). Lines end in CRLF.
 */
public class VCardComposer {
	/**
	 * Values for createVCard's version argument; any other value is rejected with a VCardException
	 * before anything is written.
	 */
	public static final int VERSION_VCARD21_INT = 1;
	public static final int VERSION_VCARD30_INT = 2;

	private static final String CRLF = "\r\n";
	/**
	 * Octet limit for a folded 3.0 line, not counting its CRLF; a continuation line counts its
	 * leading blank as one of these octets.
	 */
	private static final int MAX_LINE_OCTETS = 75;

	/**
	 * Set at the start of each createVCard call and read by escape, appendProperty and
	 * appendPhoto, so it decides the syntax of every helper's output.
	 */
	private boolean mIs30;
	/**
	 * Holds the card while it is being written; it is null outside createVCard, which drops it
	 * after toString.
	 */
	private StringBuilder mBuilder;

	/** Returns the card for contact in the given version (VERSION_VCARD21_INT or VERSION_VCARD30_INT). */
	public String createVCard(ContactStruct contact, int version) throws VCardException {
		if (contact == null) {
			throw new VCardException("No contact to write");
		}
		if (version != VERSION_VCARD21_INT && version != VERSION_VCARD30_INT) {
			throw new VCardException("Unsupported vCard version: " + version);
		}
		mIs30 = version == VERSION_VCARD30_INT;
		mBuilder = new StringBuilder();
		mBuilder.append("BEGIN:VCARD").append(CRLF);
		mBuilder.append("VERSION:").append(mIs30 ? "3.0" : "2.1").append(CRLF);

		// N and FN are always written; for a contact with no name at all, N is ";;;;" and FN is
		// empty.
		appendNames(contact);

		if (contact.phoneList != null) {
			for (PhoneData phone : contact.phoneList) {
				if (!isEmpty(phone.data)) {
					// getPhoneTypes returns a new list on each call, so adding PREF changes only
					// this line's types.
					List<String> types = getPhoneTypes(phone.type, phone.label);
					if (phone.isPrimary) {
						types.add("PREF");
					}
					appendProperty("TEL", types, phone.data.trim());
				}
			}
		}

		// Nicknames and groups are collected over the whole loop, so each set becomes one
		// comma-joined NICKNAME or CATEGORIES line rather than one line per item; joinList escapes
		// them later.
		List<String> nicknames = new ArrayList<String>();
		List<String> groups = new ArrayList<String>();
		if (contact.contactmethodList != null) {
			for (ContactMethod method : contact.contactmethodList) {
				// Entries whose data is null or only whitespace are skipped for every kind, so the
				// helpers below can call data.trim() without a null check.
				if (isEmpty(method.data)) {
					continue;
				}
				switch (method.kind) {
				case ContactDataKind.DATA_KIND_EMAIL:
					appendEmail(method);
					break;
				case ContactDataKind.DATA_KIND_IM:
					appendIm(method);
					break;
				case ContactDataKind.DATA_KIND_POSTAL:
					appendAddress(method);
					break;
				case ContactDataKind.DATA_KIND_WEBSITE: {
					List<String> types = new ArrayList<String>();
					// Only home and work map to a type; any other website type gives a URL line
					// with no TYPE. The URL is not escaped, so its commas and semicolons are
					// written as they are.
					if (method.type == Website.TYPE_HOME) {
						types.add("HOME");
					} else if (method.type == Website.TYPE_WORK) {
						types.add("WORK");
					}
					appendProperty("URL", types, method.data.trim());
					break;
				}
				case ContactDataKind.DATA_KIND_NICKNAME:
					nicknames.add(method.data.trim());
					break;
				case ContactDataKind.DATA_KIND_GROUP:
					groups.add(method.data.trim());
					break;
				// Kinds not handled here are left out of the card.
				default:
					break;
				}
			}
		}
		if (!nicknames.isEmpty()) {
			appendProperty("NICKNAME", null, joinList(nicknames));
		}

		if (contact.organizationList != null) {
			for (OrganizationData org : contact.organizationList) {
				if (!isEmpty(org.companyName)) {
					// Each organization gives its own ORG and TITLE lines; ORG carries only the
					// company, as a single component.
					appendProperty("ORG", null, escape(org.companyName.trim()));
				}
				if (!isEmpty(org.positionName)) {
					appendProperty("TITLE", null, escape(org.positionName.trim()));
				}
			}
		}

		if (contact.especialDayList != null) {
			for (EspecialDay day : contact.especialDayList) {
				if (isEmpty(day.data)) {
					continue;
				}
				// The date text is written as stored, with no check on its format; event types
				// other than these two are left out.
				if (day.type == Event.TYPE_BIRTHDAY) {
					appendProperty("BDAY", null, day.data.trim());
				} else if (day.type == Event.TYPE_ANNIVERSARY) {
					appendProperty("X-ANNIVERSARY", null, day.data.trim());
				}
			}
		}

		if (contact.notes != null) {
			for (String note : contact.notes) {
				if (!isEmpty(note)) {
					// Notes are not trimmed, so their outer blanks and inner line breaks are kept;
					// in 2.1 a line break makes appendProperty choose quoted-printable.
					appendProperty("NOTE", null, escape(note));
				}
			}
		}

		if (!groups.isEmpty()) {
			appendProperty("CATEGORIES", null, joinList(groups));
		}

		// An empty photo array writes no PHOTO line.
		if (contact.photoBytes != null && contact.photoBytes.length > 0) {
			appendPhoto(contact);
		}

		mBuilder.append("END:VCARD").append(CRLF);
		String card = mBuilder.toString();
		mBuilder = null;
		return card;
	}

	/** N and FN; a contact with only a display name gets it as the given name in N. */
	private void appendNames(ContactStruct contact) {
		// Any non-blank structured part switches N to the five-part form, with blank parts written
		// empty; FN then falls back to the given-first display name built from those parts.
		boolean hasParts = !isEmpty(contact.mFamilyName) || !isEmpty(contact.mGivenName)
				|| !isEmpty(contact.mMiddleName) || !isEmpty(contact.mPrefix)
				|| !isEmpty(contact.mSuffix);
		String displayName = contact.mDisplayName;
		if (isEmpty(displayName) && hasParts) {
			displayName = contact.buildDisplayName(ContactStruct.NAME_ORDER_TYPE_GIVEN_FIRST);
		}
		String n;
		if (hasParts) {
			n = escape(trim(contact.mFamilyName)) + ";" + escape(trim(contact.mGivenName)) + ";"
					+ escape(trim(contact.mMiddleName)) + ";" + escape(trim(contact.mPrefix)) + ";"
					+ escape(trim(contact.mSuffix));
		} else {
			// Example: display name "Dr; Who" in 3.0 gives N:;Dr\; Who;;; with the display name in
			// the given-name slot and the other four slots empty.
			n = ";" + escape(trim(displayName)) + ";;;";
		}
		appendProperty("N", null, n);
		appendProperty("FN", null, escape(trim(displayName)));
	}

	private void appendEmail(ContactMethod method) {
		List<String> types = new ArrayList<String>();
		// INTERNET is first on every EMAIL line; a custom label whose characters are all stripped
		// adds no type.
		types.add("INTERNET");
		switch (method.type) {
		case Email.TYPE_HOME:
			types.add("HOME");
			break;
		case Email.TYPE_WORK:
			types.add("WORK");
			break;
		case Email.TYPE_MOBILE:
			types.add("CELL");
			break;
		case Email.TYPE_CUSTOM:
			addCustomType(types, method.label);
			break;
		default:
			break;
		}
		if (method.isPrimary) {
			types.add("PREF");
		}
		appendProperty("EMAIL", types, escape(method.data.trim()));
	}

	/** The formatted address goes in the street part of ADR. */
	private void appendAddress(ContactMethod method) {
		List<String> types = new ArrayList<String>();
		if (method.type == StructuredPostal.TYPE_HOME) {
			types.add("HOME");
		} else if (method.type == StructuredPostal.TYPE_WORK) {
			types.add("WORK");
		} else if (method.type == StructuredPostal.TYPE_CUSTOM) {
			addCustomType(types, method.label);
		}
		if (method.isPrimary) {
			types.add("PREF");
		}
		// The whole formatted address, line breaks included, is the third of seven ADR components;
		// e.g. "1 Main St" for a home address gives ADR;HOME:;;1 Main St;;;; in 2.1. Other address
		// types get no type.
		appendProperty("ADR", types, ";;" + escape(method.data.trim()) + ";;;;");
	}

	private void appendIm(ContactMethod method) {
		String name;
		switch (method.type) {
		case Im.PROTOCOL_AIM:
			name = "X-AIM";
			break;
		case Im.PROTOCOL_MSN:
			name = "X-MSN";
			break;
		case Im.PROTOCOL_YAHOO:
			name = "X-YAHOO";
			break;
		case Im.PROTOCOL_SKYPE:
			name = "X-SKYPE-USERNAME";
			break;
		case Im.PROTOCOL_QQ:
			name = "X-QQ";
			break;
		case Im.PROTOCOL_GOOGLE_TALK:
			name = "X-GOOGLE-TALK";
			break;
		case Im.PROTOCOL_ICQ:
			name = "X-ICQ";
			break;
		case Im.PROTOCOL_JABBER:
			name = "X-JABBER";
			break;
		case Im.PROTOCOL_NETMEETING:
			name = "X-NETMEETING";
			break;
		default: {
			// A custom protocol is written as an IMPP URI whose scheme is the protocol's label.
			String scheme = method.label == null ? ""
					: method.label.toLowerCase(Locale.US).replaceAll("[^a-z0-9+.-]", "");
			if (scheme.length() == 0 || !Character.isLetter(scheme.charAt(0))) {
				scheme = "x-im";
			}
			// The IMPP value is not passed through escape, unlike the values of the named
			// protocols below.
			appendProperty("IMPP", method.isPrimary ? listOf("PREF") : null,
					scheme + ":" + method.data.trim());
			return;
		}
		}
		appendProperty(name, method.isPrimary ? listOf("PREF") : null, escape(method.data.trim()));
	}

	private void appendPhoto(ContactStruct contact) {
		// A null photoType defaults to JPEG; any other type is upper-cased but otherwise written
		// as stored.
		String type = contact.photoType == null ? "JPEG" : contact.photoType.toUpperCase(Locale.US);
		String data = Base64.encodeBytes(contact.photoBytes);
		if (mIs30) {
			// In 3.0 the whole base64 text is one logical line, and appendFolded splits it.
			appendFolded("PHOTO;ENCODING=b;TYPE=" + type + ":" + data);
		} else {
			// vCard 2.1: the base64 text on indented lines, ended by an empty line.
			mBuilder.append("PHOTO;ENCODING=BASE64;TYPE=").append(type).append(':').append(CRLF);
			// Each indented line holds 74 base64 characters, which with its blank makes 75; e.g.
			// 200 characters give lines of 74, 74 and 52.
			for (int i = 0; i < data.length(); i += 74) {
				mBuilder.append(' ').append(data, i, Math.min(data.length(), i + 74)).append(CRLF);
			}
			mBuilder.append(CRLF);
		}
	}

	/** The TEL types of a Phone.TYPE_ value. */
	private static List<String> getPhoneTypes(int type, String label) {
		List<String> types = new ArrayList<String>();
		// Several types map to two vCard types, e.g. TYPE_WORK to WORK and VOICE; TYPE_MAIN and
		// TYPE_COMPANY_MAIN both become MAIN; unlisted types, TYPE_OTHER among them, become VOICE.
		switch (type) {
		case Phone.TYPE_HOME:
			types.add("HOME");
			types.add("VOICE");
			break;
		case Phone.TYPE_MOBILE:
			types.add("CELL");
			break;
		case Phone.TYPE_WORK:
			types.add("WORK");
			types.add("VOICE");
			break;
		case Phone.TYPE_FAX_WORK:
			types.add("WORK");
			types.add("FAX");
			break;
		case Phone.TYPE_FAX_HOME:
			types.add("HOME");
			types.add("FAX");
			break;
		case Phone.TYPE_OTHER_FAX:
			types.add("FAX");
			break;
		case Phone.TYPE_PAGER:
			types.add("PAGER");
			break;
		case Phone.TYPE_WORK_PAGER:
			types.add("WORK");
			types.add("PAGER");
			break;
		case Phone.TYPE_WORK_MOBILE:
			types.add("WORK");
			types.add("CELL");
			break;
		case Phone.TYPE_CAR:
			types.add("CAR");
			break;
		case Phone.TYPE_ISDN:
			types.add("ISDN");
			break;
		case Phone.TYPE_MAIN:
		case Phone.TYPE_COMPANY_MAIN:
			types.add("MAIN");
			break;
		case Phone.TYPE_TELEX:
			types.add("TLX");
			break;
		case Phone.TYPE_TTY_TDD:
			types.add("TTY-TDD");
			break;
		case Phone.TYPE_ASSISTANT:
			types.add("ASSISTANT");
			break;
		case Phone.TYPE_CALLBACK:
			types.add("CALLBACK");
			break;
		case Phone.TYPE_RADIO:
			types.add("RADIO");
			break;
		case Phone.TYPE_MMS:
			types.add("MMS");
			break;
		case Phone.TYPE_CUSTOM:
			// A custom label adds at most one X- type and none when it cleans to empty, so such a
			// TEL line may carry only PREF or no type.
			addCustomType(types, label);
			break;
		default:
			types.add("VOICE");
			break;
		}
		return types;
	}

	/** A custom label as an "X-" type, with the characters a type may not hold left out. */
	private static void addCustomType(List<String> types, String label) {
		if (label == null) {
			return;
		}
		// Example: label "Car 2 (old)" becomes X-Car2old; letters keep their case.
		String clean = label.replaceAll("[^A-Za-z0-9-]", "");
		if (clean.length() > 0) {
			types.add("X-" + clean);
		}
	}

	/**
	 * Writes one property line. value is already escaped. In 2.1 a value with non-ASCII
	 * characters or line breaks is written quoted-printable; in 3.0 the line is folded.
	 */
	private void appendProperty(String name, List<String> types, String value) {
		StringBuilder line = new StringBuilder(name);
		// 3.0 writes one TYPE parameter with commas, 2.1 writes bare parameters: HOME and VOICE
		// give TEL;TYPE=HOME,VOICE in 3.0 and TEL;HOME;VOICE in 2.1.
		if (types != null && !types.isEmpty()) {
			if (mIs30) {
				line.append(";TYPE=");
				for (int i = 0; i < types.size(); i++) {
					if (i > 0) {
						line.append(',');
					}
					line.append(types.get(i));
				}
			} else {
				for (String t : types) {
					line.append(';').append(t);
				}
			}
		}
		// The test runs on the escaped value, so in 2.1 any char above 126 or any line break
		// switches the whole value to quoted-printable; 3.0 never uses it.
		if (!mIs30 && needsQuotedPrintable(value)) {
			line.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
			// Line breaks are first made CRLF, so each one is written as =0D=0A.
			appendQuotedPrintable(line, value.replaceAll("\r?\n", "\r\n"));
			// This line is not passed to appendFolded; appendQuotedPrintable has already split it
			// with soft breaks.
			mBuilder.append(line).append(CRLF);
			return;
		}
		line.append(':').append(value);
		if (mIs30) {
			appendFolded(line.toString());
		} else {
			// A 2.1 line without quoted-printable is written whole, with no length limit.
			mBuilder.append(line).append(CRLF);
		}
	}

	/** Appends line folded so that no physical line is longer than 75 UTF-8 octets. */
	private void appendFolded(String line) {
		int octets = 0;
		for (int i = 0; i < line.length();) {
			int cp = line.codePointAt(i);
			int len = utf8Length(cp);
			// A code point is never split across lines, because the check uses its full UTF-8
			// length; after a break the count restarts at 1 for the blank. Example: 80 ASCII chars
			// give 75 on the first line, then a blank and 5.
			if (octets + len > MAX_LINE_OCTETS) {
				mBuilder.append(CRLF).append(' ');
				octets = 1;
			}
			mBuilder.appendCodePoint(cp);
			octets += len;
			i += Character.charCount(cp);
		}
		mBuilder.append(CRLF);
	}

	/** Encodes value's UTF-8 bytes onto line, with soft breaks so no line passes 76 chars. */
	private static void appendQuotedPrintable(StringBuilder line, String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			bytes = value.getBytes();
		}
		// The count starts at the header's length, so the property name and parameters count
		// toward the first line's limit.
		int lineLength = line.length();
		for (int i = 0; i < bytes.length; i++) {
			int b = bytes[i] & 0xff;
			String piece;
			boolean last = i == bytes.length - 1;
			// Printable ASCII except '=' is written as is; a blank is literal unless it is the
			// last byte, which is written =20. Example: "é" is UTF-8 C3 A9, written =C3=A9.
			if ((b >= 33 && b <= 126 && b != '=') || (b == ' ' && !last)) {
				piece = String.valueOf((char) b);
			} else {
				piece = String.format(Locale.US, "=%02X", b);
			}
			// The limit is 75 so that, with the soft-break '=', no line passes 76; an encoded
			// triple is never split.
			if (lineLength + piece.length() > 75) {
				line.append('=').append(CRLF);
				lineLength = 0;
				// A line that begins with a blank reads as a folded line, whose blank is dropped.
				if (b == ' ') {
					piece = "=20";
				}
			}
			line.append(piece);
			lineLength += piece.length();
		}
	}

	private static boolean needsQuotedPrintable(String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Checks chars, not bytes: a char above 126 (DEL included) or a CR or LF decides it;
			// other control characters do not.
			if (c > 126 || c == '\r' || c == '\n') {
				return true;
			}
		}
		return false;
	}

	private static int utf8Length(int cp) {
		// Octets UTF-8 uses for a code point: 1 below U+0080, 2 below U+0800, 3 below U+10000,
		// else 4; appendFolded passes whole code points, so a surrogate pair counts 4.
		if (cp < 0x80) {
			return 1;
		} else if (cp < 0x800) {
			return 2;
		} else if (cp < 0x10000) {
			return 3;
		}
		return 4;
	}

	/**
	 * Escapes a text value. 3.0 escapes backslash, ';', ',' and line breaks; 2.1 has only "\;"
	 * and carries line breaks in quoted-printable.
	 */
	private String escape(String value) {
		// Null gives an empty string, which is how appendNames writes empty N parts.
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (mIs30) {
				if (c == '\\' || c == ';' || c == ',') {
					sb.append('\\').append(c);
				} else if (c == '\r') {
					// CRLF is collapsed so it yields one \n, not two; a lone CR or LF also becomes
					// \n. Example: a, CR, LF, b becomes the four characters a\nb.
					if (i + 1 < value.length() && value.charAt(i + 1) == '\n') {
						i++;
					}
					sb.append("\\n");
				} else if (c == '\n') {
					sb.append("\\n");
				} else {
					sb.append(c);
				}
			} else {
				// 2.1 escapes only ';'; backslashes and commas pass unchanged.
				if (c == ';') {
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A NICKNAME or CATEGORIES list: the items escaped and joined with ','. */
	private String joinList(List<String> items) {
		// Example in 2.1: items "a" and "b, c" give a,b\, c, where only the bare comma separates
		// items.
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			String escaped = escape(item);
			// 3.0 escape() already did commas; 2.1 gets the same "\," the reader resolves.
			sb.append(mIs30 ? escaped : escaped.replace(",", "\\,"));
		}
		return sb.toString();
	}

	private static List<String> listOf(String type) {
		List<String> types = new ArrayList<String>();
		types.add(type);
		return types;
	}

	/**
	 * Null stays null so escape can turn it into an empty string.
	 */
	private static String trim(String s) {
		return s == null ? null : s.trim();
	}

	/**
	 * A value of only blanks counts as empty, so it writes no line.
	 */
	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
