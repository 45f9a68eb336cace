package com.soltavan.contactpro.util.vcard.android.syncml.pim;

import java.util.ArrayList;

/**
 * One parsed record (BEGIN:VCARD ... END:VCARD) with its properties in file order.
 */
public class VNode {
	/** The record type named by BEGIN, upper case, e.g. "VCARD". */
	public String VName = null;

	/** The version the record declared ("2.1", "3.0", "4.0"), or null if it gave none. */
	public String version = null;

	public ArrayList<PropertyNode> propList = new ArrayList<PropertyNode>();
}
