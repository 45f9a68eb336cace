package com.soltavan.contactpro.util.net;

import org.apache.http.HttpEntity;

/**
 * Receives the outcome of an HttpDown request on HttpDown's worker thread.
 */
public interface INetEngineObserver {
	/**
	 * @param aError the HTTP status code (200 on success), or -1 when no response came
	 * @param aEntity the response body, or null; readable only during this call
	 * @param aErrorDetail the status line or the failure message
	 */
	void binaryPostResponse(int aError, HttpEntity aEntity, String aErrorDetail);
}
