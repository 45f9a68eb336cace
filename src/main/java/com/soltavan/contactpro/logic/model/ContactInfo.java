/*
 * Mutable record for one contact or call log row. It holds IDs, name and number fields, lists of
 * phones, mails, addresses and IMs, account entries and search match state. Numeric IDs start at
 * DATA_INIT_NONE (-1) to mark them unset, and object fields start at null.
 */
package com.soltavan.contactpro.logic.model;

import java.util.ArrayList;

public class ContactInfo implements Cloneable{
	public static final int DATA_INIT_NONE = -1;
	public int       m_Contactid = DATA_INIT_NONE;
	public ContactField m_Name = null;
	public ContactField m_Number = null;
	/**
	 * The photo ID is a long but uses the same -1 marker.
	 */
	public long        m_PhotoId = DATA_INIT_NONE;
	public int         m_Type = 0;
	public int         m_DialLogType = DATA_INIT_NONE;
	public int         m_Logid = DATA_INIT_NONE;
	public long        mDialDate = 0;
	public ArrayList<ContactField> m_PhoneList = null;
	public ArrayList<ContactField> m_MailList = null;
	public ArrayList<ContactField> m_AddrList = null;
	
	public ContactField SearchResult = null; //if NULL, it means no result
	public boolean mIsSearchName = false;  //if true, it means current match content is from NAME
	
	public String m_Sourceid = null;
	/**
	 * The group ID starts at -1 written as a literal, which is the same value as DATA_INIT_NONE.
	 */
	public int m_GroupId = -1;
	public int m_RawContactId = DATA_INIT_NONE;
	public int m_Starred = 0;
	public String mFacebookPicUrl = null;
    public ArrayList<AccountInfo> m_accountMap;
    public ContactField m_Company = null;
    public ContactField m_Position = null;
    
    public ArrayList<ContactField> m_IMList = null;
    public ContactField m_Note = null;
    public boolean m_bIsNameContainChineseChar = false;

    public String m_RingTong = null;
}
