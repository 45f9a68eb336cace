/*
 * Callback that is fired when some data has been updated.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface IDataUpdate {
	public void dataUpdated();
}
