package com.soltavan.contactpro.ui.components;

/**
 * Callback for edit text context menu clicks.
 */
public interface IEditTextMenuClickListener {
	
	/**
	 * Process context menu item clicked.
	 * @param id The id of the clicked menu item
	 **/
	public void onTextContextMenuItem(int id);
}
