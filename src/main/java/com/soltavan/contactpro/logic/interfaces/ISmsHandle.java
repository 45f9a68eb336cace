/*
 * Starts text messages by number, by body, by both, or by a list of group integers; each call
 * returns an int code.
 */
package com.soltavan.contactpro.logic.interfaces;

import java.util.ArrayList;

public interface ISmsHandle {
	int sendSms(String aNumber, String aBody);
	int sendSmsByNumber(String aNumber);
	int sendSmsByContent(String aBody);
	int sendSmsByGroup(ArrayList<Integer> aGroupArray);
}
