/*
 * Receives a request to run a shared function chosen by an integer ID.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface ICommonFunctionHandler {
	void HandleCommonFunction(int aFuncID);	
}
