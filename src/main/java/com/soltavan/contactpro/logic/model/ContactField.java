package com.soltavan.contactpro.logic.model;

import java.util.ArrayList;

/**
 * A single contact value with its type, primary flag and sort data.
 */
public class ContactField{
	/**
	 * -1 means the type has not been set.
	 */
	public int m_Type = -1;
	public String m_Value = null;
	public boolean m_IsPrimary = false;
	public ArrayList<String[]> m_pyList = null;
	public String m_SortKey = null;
	public int mActiveInfoStartPos = 0;
    public int mActiveInfoEndPos = 0;
}
