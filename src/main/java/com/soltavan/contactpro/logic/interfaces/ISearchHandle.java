/*
 * Receives the matching contacts when a search finishes, together with a string parameter.
 */
package com.soltavan.contactpro.logic.interfaces;

import com.soltavan.contactpro.logic.model.ContactInfo;

import java.util.ArrayList;

public interface ISearchHandle {
	void OnSearchOver(ArrayList<ContactInfo> pResult, String pParam);
}
