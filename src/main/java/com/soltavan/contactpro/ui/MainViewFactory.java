/*
 * Creates the main screens' engines lazily and caches one per type, so repeated calls return the
 * same instance. Types 0 to 3 map to the recent calls, contact list, group and favourites engines,
 * and any other type returns null. The parent and handler are used only on the first call for a
 * type; later calls ignore them.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;

import com.soltavan.contactpro.logic.interfaces.ICommonFunctionHandler;

public class MainViewFactory {
	private RecentCalllistActivity mDialEngine = null;
	private ContactListActivity mContactEngine = null;
	private GroupActivity mGroupEngine = null;
	private FavActivity mFavEngine = null;
	
	public BaseEngine getEngine(int type, Activity parent, ICommonFunctionHandler functionHandler) {
		BaseEngine engine = null;
		switch (type) {
			case 0:
				if ( null == mDialEngine ) {
					mDialEngine = new RecentCalllistActivity(parent, functionHandler);
				}
				engine = mDialEngine;
				break;
			case 1:
				if ( null == mContactEngine ) {
					mContactEngine = new ContactListActivity(parent, functionHandler);
				}
				engine = mContactEngine;
				break;
			case 2:
				if ( null == mGroupEngine ) {
					mGroupEngine = new GroupActivity(parent, functionHandler);
				}
				engine = mGroupEngine;
				break;
			case 3:
				if ( null == mFavEngine ) {
					mFavEngine = new FavActivity(parent, functionHandler);
				}
				engine = mFavEngine;
				break;
		}	
		
		return engine;
	}
}
