package com.soltavan.contactpro.util.pinyinlib;

import com.jb.util.pylib.Hanzi2Pinyin;
import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.model.ContactField;

import java.util.ArrayList;

/**
 * Spells names for the Chinese sort order and pinyin search. Readings come from Hanzi2Pinyin,
 * whose instance ContactLogic.InitLanguage creates; without it (no native library, or not created
 * yet) a Chinese character stands for itself, and other characters are spelled the same either
 * way.
 */
public class PinyinTool {

	/**
	 * The toneless readings of a Chinese character, most common first, or null when the character
	 * has none or no table is loaded.
	 */
	public static String[] converterToSpell(char c) {
		// The context is only needed to create the instance, which ContactLogic has done.
		Hanzi2Pinyin hanzi2Pinyin = Hanzi2Pinyin.getInstance(null, R.raw.unicode2pinyin);
		if (hanzi2Pinyin == null) {
			return null;
		}
		String[] readings = hanzi2Pinyin.GetPinyin(c);
		if (readings == null || readings.length == 0 || readings[0] == null) {
			return null;
		}
		return readings;
	}

	/**
	 * Fills aName.m_pyList with one entry per character (the readings of a Chinese character, the
	 * lower-cased character otherwise) and appends to aName.m_SortKey, which the caller has set to
	 * "" or a prefix. A Chinese character adds its first reading followed by itself, so names that
	 * sound alike still sort apart: "李a" gives [["li"], ["a"]] and "li李a". A Hangul syllable adds
	 * its initial consonant; ContactLogic.converterToSpellForEnglish does the work.
	 */
	public static ArrayList<String[]> converterToSpell(ContactField aName) {
		if (aName.m_Value == null) {
			aName.m_pyList = null;
			return null;
		}
		if (aName.m_SortKey == null) {
			aName.m_SortKey = "";
		}
		return ContactLogic.converterToSpellForEnglish(aName);
	}
}
