package com.soltavan.contactpro.util.pinyinlib;

import com.soltavan.contactpro.logic.model.ContactField;

import java.util.ArrayList;

/**
 * Korean spelling for the sort order and the dial-pad search. A Hangul syllable (U+AC00 to
 * U+D7A3) is spelled by its initial consonant, written as the compatibility jamo (U+3131 to
 * U+314E) that ContactLogic's Korean index letters and ContactSearch's Korean key table use.
 */
public class HanyulUtil {
	private static final char HANGUL_FIRST = 0xAC00;
	private static final char HANGUL_LAST = 0xD7A3;
	/**
	 * Each initial consonant covers 21 vowels times 28 final consonants in the syllable block.
	 */
	private static final int SYLLABLES_PER_INITIAL = 21 * 28;
	private static final char[] INITIALS = { '\u3131', '\u3132', '\u3134', '\u3137', '\u3138',
			'\u3139', '\u3141', '\u3142', '\u3143', '\u3145', '\u3146', '\u3147', '\u3148',
			'\u3149', '\u314a', '\u314b', '\u314c', '\u314d', '\u314e' };

	public static boolean isHanyul(char c) {
		return c >= HANGUL_FIRST && c <= HANGUL_LAST;
	}

	/**
	 * The initial consonant of a Hangul syllable, e.g. "\u3131" for "\uae40". Any other character
	 * is returned as itself.
	 */
	public static String getFirstByHanyul(char c) {
		if (!isHanyul(c)) {
			return String.valueOf(c);
		}
		return String.valueOf(INITIALS[(c - HANGUL_FIRST) / SYLLABLES_PER_INITIAL]);
	}

	/**
	 * Fills aName.m_pyList with one entry per character (the initial consonant of a syllable, the
	 * lower-cased character otherwise) and appends to aName.m_SortKey. A syllable adds its initial
	 * followed by itself, so names fall under their initial's index letter and keep the syllable
	 * order within it: "\uae40a" gives [["\u3131"], ["a"]] and "\u3131\uae40a".
	 */
	public static ArrayList<String[]> converterToSpell(ContactField aName) {
		String chs = aName.m_Value;
		if (chs == null) {
			aName.m_pyList = null;
			return null;
		}
		if (aName.m_SortKey == null) {
			aName.m_SortKey = "";
		}
		StringBuilder sortKey = new StringBuilder(aName.m_SortKey);
		int len = chs.length();
		ArrayList<String[]> pyList = new ArrayList<String[]>(len);
		for (int i = 0; i < len; i++) {
			char c = chs.charAt(i);
			String[] value;
			if (isHanyul(c)) {
				value = new String[] { getFirstByHanyul(c) };
				sortKey.append(value[0]).append(c);
			} else {
				value = new String[] { String.valueOf(c).toLowerCase() };
				sortKey.append(value[0]);
			}
			pyList.add(value);
		}
		aName.m_SortKey = sortKey.toString();
		aName.m_pyList = pyList;
		return pyList;
	}
}
