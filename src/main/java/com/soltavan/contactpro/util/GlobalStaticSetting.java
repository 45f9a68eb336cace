/*
 * Constant flags and three distinct push-menu codes shared across the app.
 */
package com.soltavan.contactpro.util;

public final class GlobalStaticSetting {
		public final static boolean mIsUpdateDiabled = false;
		public final static boolean mIsMoreSoftDiabled = false;
	
		public static final int PUSH_MENU_POP = 1;
		public static final int PUSH_MENU_ITEM = 2;
		public static final int PUSH_MENU_RECOMMAND = 3;
}
