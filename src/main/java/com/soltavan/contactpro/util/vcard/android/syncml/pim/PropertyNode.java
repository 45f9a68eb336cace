package com.soltavan.contactpro.util.vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One property line of a record, e.g. "TEL;TYPE=CELL,PREF:123", with its value already decoded
 * (quoted-printable, base64) and unescaped.
 */
public class PropertyNode {
	/** Property name in upper case, without its group: "TEL", "X-AIM". */
	public String propName = null;

	/** The whole value as text, escapes resolved. For a structured value the ';' stay in. */
	public String propValue = "";

	/** The value as it stood in the card after quoted-printable decoding, escapes intact. */
	public String propValue_raw = "";

	/**
	 * The value split at its unescaped ';' separators, each part unescaped. A plain value gives
	 * one element.
	 */
	public List<String> propValue_vector = new ArrayList<String>();

	/** The decoded bytes of a base64 value (ENCODING=B or BASE64), otherwise null. */
	public byte[] propValue_bytes = null;

	/**
	 * The TYPE values in upper case, except that "X-" types keep the case of their text. vCard
	 * 2.1 nameless parameters ("TEL;HOME;VOICE") land here too.
	 */
	public Set<String> paramMap_TYPE = new HashSet<String>();

	/** Every other parameter: upper-case name to its first value. */
	public Map<String, String> paramMap = new HashMap<String, String>();

	/** The "PREF" flag in either form: TYPE=PREF (2.1/3.0) or PREF=n (4.0). */
	public boolean isPreferred() {
		return paramMap_TYPE.contains("PREF") || paramMap.containsKey("PREF");
	}

	/** The value split at its unescaped ',' (NICKNAME, CATEGORIES lists), each part unescaped. */
	public List<String> getValueList() {
		return splitValue(propValue_raw, ',');
	}

	/**
	 * Splits a raw value at the separator where it is not escaped by a backslash and unescapes
	 * each part. "a\;b;c" split at ';' gives "a;b" and "c".
	 */
	public static List<String> splitValue(String raw, char separator) {
		List<String> parts = new ArrayList<String>();
		if (raw == null) {
			return parts;
		}
		int start = 0;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == separator) {
				parts.add(unescape(raw.substring(start, i)));
				start = i + 1;
			}
		}
		parts.add(unescape(raw.substring(start)));
		return parts;
	}

	/** Resolves the backslash escapes of a text value: \\ \; \, \n (or \N). */
	public static String unescape(String raw) {
		if (raw == null || raw.indexOf('\\') < 0) {
			return raw;
		}
		StringBuilder sb = new StringBuilder(raw.length());
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '\\' && i + 1 < raw.length()) {
				char next = raw.charAt(++i);
				if (next == 'n' || next == 'N') {
					sb.append('\n');
				} else if (next == '\\' || next == ';' || next == ',' || next == ':') {
					sb.append(next);
				} else {
					// Not an escape vCard defines (e.g. a path "C:\x"): kept as written.
					sb.append(c).append(next);
				}
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
