/*
 * Converts the leading timestamp of a logcat line in time format, which has month, day and time
 * but no year, to epoch milliseconds by prefixing the current year before parsing.
 */
package com.soltavan.contactpro.util.CallMonitor;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

class LogTimeResolver {
	private static SimpleDateFormat SDF = new SimpleDateFormat(
	"yyyy-MM-dd HH:mm:ss");

static long resolve(final String aTime) {
	Calendar calendar = Calendar.getInstance();
	try {
		StringBuilder sb = new StringBuilder(String.valueOf(calendar
				.get(Calendar.YEAR))).append('-');

		// The first 14 characters cover "MM-dd HH:mm:ss", which drops the milliseconds; a shorter
		// or unparseable line throws, and the exception is swallowed, so the current time is
		// returned.
		String nowTime = aTime.substring(0, 14);
		sb.append(nowTime);
		Date date = SDF.parse(sb.toString());
		calendar.setTimeInMillis(date.getTime());

	} catch (Throwable t) {

	}

	return calendar.getTimeInMillis();
}
}
