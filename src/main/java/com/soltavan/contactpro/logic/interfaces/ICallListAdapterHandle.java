/*
 * Callbacks for a call list adapter: start a query, report that it completed, and fetch the
 * voicemail number.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface ICallListAdapterHandle {
	void startQuery(boolean pIsNeedToRefreshOrigin);
	void onQueryCompleted();
	String getVoiceMailNum();
}
