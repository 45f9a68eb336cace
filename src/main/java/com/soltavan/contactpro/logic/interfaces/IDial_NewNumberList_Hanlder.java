/*
 * Callback for a click on an item in a new-number list.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface IDial_NewNumberList_Hanlder {
	void onNewNumberItemClick();
}
