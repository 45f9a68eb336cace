package com.soltavan.contactpro.logic.pysearch;

/**
 * One search hit: the match score and the object that matched (a ContactInfo in ContactSearch).
 */
public class Content {
	private int mMatchValue;
	private Object mValue;

	public Content(int aMatchValue, Object aValue) {
		mMatchValue = aMatchValue;
		mValue = aValue;
	}

	public int getMatchValue() {
		return mMatchValue;
	}

	public Object getValue() {
		return mValue;
	}
}
