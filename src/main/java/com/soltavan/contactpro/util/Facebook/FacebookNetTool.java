package com.soltavan.contactpro.util.Facebook;

import com.soltavan.contactpro.util.JbLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking picture download for FacebookNetUpdater's simple mode.
 */
public class FacebookNetTool {
	private static final String LOG_TAG = "FacebookNetTool";
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Opens a GET of the picture's address and returns the body stream, which the caller reads
	 * and closes. Returns null when the address is bad, the server answers with another status
	 * than 200 or the connection fails.
	 */
	public static InputStream requestPicFromNet(String aUrl) {
		if (aUrl == null) {
			return null;
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(aUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setInstanceFollowRedirects(true);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return connection.getInputStream();
			}
			JbLog.w(LOG_TAG, "requestPicFromNet status " + connection.getResponseCode());
		} catch (IOException e) {
			JbLog.w(LOG_TAG, "requestPicFromNet failed: " + e);
		} catch (ClassCastException e) {
			// not an http address
			JbLog.w(LOG_TAG, "requestPicFromNet not http: " + aUrl);
		}
		if (connection != null) {
			connection.disconnect();
		}
		return null;
	}
}
