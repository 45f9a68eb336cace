package com.soltavan.contactpro.util;

/**
 * Parsing helpers for values read from skin files.
 */
public class ArrayUtils {

	/**
	 * Parses the leading integer of a value, so a unit after the number is ignored: "2", "2px"
	 * and "2dip" all give 2. Leading and trailing blanks are skipped and a sign is allowed.
	 * 
	 * @throws NumberFormatException when the value does not start with a number
	 */
	public static int parseInt(String value) {
		if (value == null) {
			throw new NumberFormatException("null");
		}
		String str = value.trim();
		int end = 0;
		if (end < str.length() && (str.charAt(end) == '-' || str.charAt(end) == '+')) {
			end++;
		}
		while (end < str.length() && Character.isDigit(str.charAt(end))) {
			end++;
		}
		return Integer.parseInt(str.substring(0, end));
	}
}
