/*
 * Plain holder that pairs an account's type and name with a contact name and a raw contact ID.
 */
package com.soltavan.contactpro.logic.model;

public class AccountInfo {
	public int type;
	public String accountType = null; 
	public String accountName = null; 
	public String contactName = null;
    public int raw_contactid;
}
