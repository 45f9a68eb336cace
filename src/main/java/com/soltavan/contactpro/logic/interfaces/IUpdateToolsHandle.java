/*
 * Callback that receives the result of an update check as an integer type.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface IUpdateToolsHandle {
	void OnUpdateCheckResult(int pType);
}
