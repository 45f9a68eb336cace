/*
 * Describes one search hit: the matched contact field, the kind of data it came from, and the
 * start and end of the match. The length is computed as end minus start, so start 2 and end 5 give
 * 3.
 */
package com.soltavan.contactpro.logic.model;

public class ContactSearchResultItem {
	public static int DATAITEMTYPE_DEFINE_START = 0;
	
	public static int DATAITEMTYPE_NAME = DATAITEMTYPE_DEFINE_START + 1;
	public static int DATAITEMTYPE_EMAIL = DATAITEMTYPE_DEFINE_START + 2;
	public static int DATAITEMTYPE_PHONE = DATAITEMTYPE_DEFINE_START + 3;
	public static int DATAITEMTYPE_ADDR = DATAITEMTYPE_DEFINE_START + 4;
	
	public static int DATAITEMTYPE_DEFINE_END = DATAITEMTYPE_DEFINE_START + 5;
	
	private ContactField mField = null;
	private int mDatatype = 0;
	private int mMatchStart = -1;
	private int mMatchEnd = -1;
	
	public ContactField GetField(){return mField;}
	public int GetMatchStart(){return mMatchStart;}
	/**
	 * Before either bound is set, this returns -1 minus -1, which is 0.
	 */
	public int GetMatchLength(){return mMatchEnd - mMatchStart;}
	public int GetDataItemType(){return mDatatype;}
	
	public void SetDataItemType(int aType){
		// The assert only runs when assertions are enabled; it accepts the values 1 to 4.
		assert (aType > DATAITEMTYPE_DEFINE_START && aType < DATAITEMTYPE_DEFINE_END);
		
		mDatatype = aType;}
	
	public void SetMatchStart(int aStartPos){mMatchStart = aStartPos;}
	public void SetMatchEnd(int aEndPos){
		// Set the start first, because the end is checked against the current mMatchStart.
		assert (aEndPos > mMatchStart);
		
		mMatchEnd = aEndPos;}
	public void SetField(ContactField aField){mField = aField;}

}
