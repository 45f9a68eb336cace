package com.soltavan.contactpro.standin;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

/**
 * STAND-IN for the version server update.example:8888 (VersionControl.ServiceUrl), which can't be
 * had. VersionUpdate.CheckVerson asks GET /versions/check?bn=BOOK&v=VERSION; this server compares
 * the version the app sends with the latest release it holds and answers, as
 * VersionUpdate.praseCheckVersionByteData reads it:
 * <pre>action|||tip|||update url|||release date|||latest version|||release note</pre>
 * action (VersionUpdate.VersionInfo): 1 compulsory update when the app is older than the oldest
 * version still served, 2 update when it is older than the latest, 3 normal otherwise. A request
 * without a numeric book id or a version gets 400. Versions compare part by part as numbers
 * ("1.10" is newer than "1.9"); a part that is no number counts as 0.
 */
public class UpdateServerStandIn extends StandInServer {
	public static final int PORT = 8888;

	private final String mLatest;
	private final String mOldestServed;
	private final String mUrl;
	private final String mDate;
	private final String mNote;

	public UpdateServerStandIn(String latest, String oldestServed, String url, String date, String note)
			throws IOException {
		super(PORT, "/versions/check");
		mLatest = latest;
		mOldestServed = oldestServed;
		mUrl = url;
		mDate = date;
		mNote = note;
	}

	@Override
	protected void serve(HttpExchange exchange) throws IOException {
		Map<String, List<String>> query = form(exchange.getRequestURI().getRawQuery());
		String book = first(query, "bn");
		String version = first(query, "v");
		if (book == null || !book.matches("\\d+") || version == null || version.length() == 0) {
			reply(exchange, 400, new byte[0]);
			return;
		}
		int action;
		String tip;
		if (compare(version, mOldestServed) < 0) {
			action = 1;
			tip = "Version " + version + " is no longer supported.\r\nPlease update to version " + mLatest + ".";
		} else if (compare(version, mLatest) < 0) {
			action = 2;
			tip = "Version " + mLatest + " is available.";
		} else {
			action = 3;
			tip = "Version " + version + " is the latest.";
		}
		String answer = action + "|||" + tip + "|||" + mUrl + "|||" + mDate + "|||" + mLatest + "|||" + mNote;
		reply(exchange, 200, answer.getBytes("UTF-8"));
	}

	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Long.compare(number(x, i), number(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static long number(String[] parts, int i) {
		try {
			return i < parts.length ? Long.parseLong(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
