/*
 * Dials one phone number and returns an integer result code.
 */
package com.soltavan.contactpro.logic.interfaces;

public interface IDialHandle {
	int dialSingleNumber(String aNumber);
}
