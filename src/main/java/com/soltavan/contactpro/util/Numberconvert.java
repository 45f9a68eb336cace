/*
 * Adds hyphen grouping to digit strings for display and strips it again.
 */
package com.soltavan.contactpro.util;

public class Numberconvert {
	
	/**
	 * Letters are lower-cased first, so "W" and "P" also count. A null number throws.
	 */
	public static boolean containWP(String number) {
		number = number.toLowerCase();
		return number.contains("w") || number.contains("p") ||
			   number.contains("+") || number.contains("*") || number.contains("#");
	}
	/**
	 * Strings of five or fewer characters, or strings containing any character that containWP
	 * checks for, are returned unchanged.
	 */
	public static String convert2EnFormat(String number) {
		if(number.length() > 5) {
			if(!containWP(number)) {
				int count = 0;
				int numberLength = number.length();
				String result = "";
				// A leading 1 gets a hyphen after the 1st, 4th and 7th characters: "15551234567"
				// becomes "1-555-123-4567".
				if(number.startsWith("1")) {
					for(int i = 0 ; i < numberLength; i++) {
						++count;
						result += number.charAt(i);
						if(1 == count) {
							result += "-";
						} else if(4 == count && count < numberLength) {
							result += "-";
						} else if(7 == count && count < numberLength) {
							result += "-";
						}
					}
				} else {
					// Otherwise hyphens follow the 3rd and 6th characters: "5551234567" becomes
					// "555-123-4567".
					for(int i = 0 ; i < numberLength; i++) {
						++count;
						result += number.charAt(i);
						if(3 == count && count < numberLength) {
							result += "-";
						} else if(6 == count && count < numberLength) {
							result += "-";
						}
					}
				}
				number = result;
			}
		} 
		return number;
	}
	
	public static String convert2NumFormat(String number) {
		// Removes every hyphen: "1-555-123-4567" becomes "15551234567".
		return number.replace("-", "");
	}
}
