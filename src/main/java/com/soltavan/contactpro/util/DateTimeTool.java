/*
 * Formats millisecond timestamps for display: dates in one of ten patterns chosen by an index,
 * times in 24-hour or 12-hour form, and a count of seconds as minutes and seconds.
 * getSimpleFormatDate can first ask showDateAlias for a relative label, and only formats the date
 * when that returns null. showDateAlias reads its labels from the app's date_alias string array
 * through the application instance.
 */
package com.soltavan.contactpro.util;

import android.text.format.DateFormat;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.ui.GoContactApp;

import java.util.Calendar;
import java.util.Date;

/**
 * Each pattern string is paired with the index constant after it, and getSimpleFormatDate maps the
 * index to its pattern.
 */
public class DateTimeTool {
	public static final String DATE_FORMART_LYLMLD_SLANT = "yyyy/MM/dd";
	public static final int DATE_FORMART_LYLMLD_SLANT_INDEX = 0;
	public static final String DATE_FORMART_LDLMSY_DOT = "dd.MM.yy";
	public static final int DATE_FORMART_LDLMSY_DOT_INDEX = 1;
	public static final String DATE_FORMART_LMLDSY_DOT = "MM.dd.yy";
	public static final int DATE_FORMART_LMLDSY_DOT_INDEX = 2;
	public static final String DATE_FORMART_LDLMSY_COMMA = "M dd,yyyy";
	public static final int DATE_FORMART_LDLMSY_COMMA_INDEX = 3;
	public static final String DATE_FORMART_SMSD_SPACE = "MMM.dd";
	public static final int DATE_FORMART_SMSD_SPACE_INDEX = 4;
	public static final String DATE_FORMART_SDSMLY_LINE = "d-M-yyyy";
	public static final int DATE_FORMART_SDSMLY_LINE_INDEX = 5;
	public static final String DATE_FORMART_LDLMLY_DOT = "dd.MM.yyyy";
	public static final int DATE_FORMART_LDLMLY_DOT_INDEX = 6;
	public static final String DATE_FORMART_LMLDLY_DOT = "MM.dd.yyyy";
	public static final int DATE_FORMART_LMLDLY_DOT_INDEX = 7;
	public static final String DATE_FORMART_LMLDLY_LINE = "MM/dd/yyyy";
	public static final int DATE_FORMART_LMLDLY_LINE_INDEX = 8;
	/**
	 * Selected by DATE_FORMART_LMLDLY_NONE_INDEX, not by a constant named after this one.
	 */
	public static final String DATE_FORMART_NONE_LINE = "MM dd yyyy";
	public static final int DATE_FORMART_LMLDLY_NONE_INDEX = 9;

	
	/**
	 * When isShow is true and showDateAlias finds a label, that label is returned and currFormat
	 * is ignored. Otherwise the index picks the pattern; for example, currFormat 6 gives
	 * "dd.MM.yyyy".
	 */
	public static String getSimpleFormatDate(long dateTaken, int currFormat, boolean
			isShow) {
		if(isShow) {
			String showStr = showDateAlias(dateTaken);
			if(showStr != null) return showStr;
		}
		// Fallback for any index outside 0 to 9, such as -1 or 10.
		String dateStyle = DATE_FORMART_LYLMLD_SLANT;
		switch(currFormat) {
		case DATE_FORMART_LYLMLD_SLANT_INDEX:
			dateStyle = DATE_FORMART_LYLMLD_SLANT;
			break;
		case DATE_FORMART_LDLMSY_DOT_INDEX:
			dateStyle = DATE_FORMART_LDLMSY_DOT;
			break;
		case DATE_FORMART_LMLDSY_DOT_INDEX:
			dateStyle = DATE_FORMART_LMLDSY_DOT;
			break;
		case DATE_FORMART_LDLMSY_COMMA_INDEX:
			dateStyle = DATE_FORMART_LDLMSY_COMMA;
			break;
		case DATE_FORMART_SMSD_SPACE_INDEX:
			dateStyle = DATE_FORMART_SMSD_SPACE;
			break;
		case DATE_FORMART_SDSMLY_LINE_INDEX:
			dateStyle = DATE_FORMART_SDSMLY_LINE;
			break;
		case DATE_FORMART_LDLMLY_DOT_INDEX:
			dateStyle = DATE_FORMART_LDLMLY_DOT;
			break;
		case DATE_FORMART_LMLDLY_DOT_INDEX:
			dateStyle = DATE_FORMART_LMLDLY_DOT;
			break;
		case DATE_FORMART_LMLDLY_LINE_INDEX:
			dateStyle = DATE_FORMART_LMLDLY_LINE;
			break;
		case DATE_FORMART_LMLDLY_NONE_INDEX:
			dateStyle = DATE_FORMART_NONE_LINE;
			break;
		}
		// The timestamp is rendered in the device's default time zone.
		return DateFormat.format(dateStyle, dateTaken).toString();
	}

	public static String getSimpleFormatTime(long dateTaken, boolean isTwentyfour) {
		String result = null;
		if(isTwentyfour) {
			result = DateFormat.format("kk:mm:ss", dateTaken).toString();
		} else {
			CharSequence long_time = DateFormat.format("hh:mm:ss A", dateTaken).toString();
			if(long_time != null) {
				result = long_time.toString();
				if(result != null) {
					// Only the first marker found is upper-cased: "am" is checked first, so "pm"
					// is replaced only when no "am" is present.
					if(result.contains("am")) {
						result = result.replace("am", "AM");
					} else if(result.contains("pm")) {
						result = result.replace("pm", "PM");
					}
				}
			}
		} 
		return result;
	}
	
	/**
	 * Splits a count of seconds into minutes and seconds, and clamps negative input to zero. For
	 * example, 125 gives "02:05". Minutes are not capped, so 6000 gives "100:00".
	 */
	public static String degreesTimeFormated(int dTime) {
		String timeFormated = null;
		if(dTime < 0) dTime = 0;
		timeFormated = String.format("%02d:%02d", dTime/60, dTime%60);
		return timeFormated;
	}
	
	//returns the alias for today or yesterday, or null otherwise
	public static String showDateAlias(long date) {
		Date now = new Date();
		Date befort = new Date(date);
		
		Calendar rightNow;
		int nowDays;
		int nowYear;
		int theDays;
		int theYear;

		try {
			// One Calendar first reads today's day of year and year, then is moved to the given
			// date and read again.
			rightNow = Calendar.getInstance();
			nowDays = rightNow.get(Calendar.DAY_OF_YEAR);
			nowYear = rightNow.get(Calendar.YEAR);
			rightNow.setTime(befort);
			theDays = rightNow.get(Calendar.DAY_OF_YEAR);
			theYear = rightNow.get(Calendar.YEAR);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		// Day difference within one calendar year only, so 31 December against 1 January of the
		// next year gets no alias.
		int dayDif = nowDays - theDays;
		// alias[1] is used for today and alias[2] for yesterday, so the array needs at least three
		// entries.
		String[] alias = GoContactApp.getInstances().getResources().getStringArray(R.array.date_alias);
		if(nowYear == theYear && dayDif == 0) {
			long lnow = now.getTime();
			long lbef = befort.getTime();
			// Whole hours elapsed. A timestamp later today gives a negative value, which still
			// passes the under-24 test.
			int hourDif = (int) (lnow - lbef)/(1000*60*60);
			if(hourDif < 24) return alias[1];
		} 
		// Example: now is day 100 at 10:00 and the date is day 99 at 23:00. dayDif is 1 and 11
		// hours have passed, so alias[2] is returned.
		if(nowYear == theYear && dayDif == 1) {
			long lnow = now.getTime();
			long lbef = befort.getTime();
			int hourDif = (int) (lnow - lbef)/(1000*60*60);
			if(hourDif < 24*2) return alias[2];
		}
		return null;
	}
}
