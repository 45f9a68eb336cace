/*
 * Callback through which FacebookNetUpdater reports the end of a pass over its picture list.
 */
package com.soltavan.contactpro.util.Facebook;

public interface IFBNetUpdaterHandler {

	void onAllFBDataUpdated(boolean aSuccess);
}
