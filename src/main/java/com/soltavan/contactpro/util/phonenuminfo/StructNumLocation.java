/*
 * Holds one lookup result: the input number plus area, province-and-city and card type text, each
 * defaulting to empty.
 */
package com.soltavan.contactpro.util.phonenuminfo;

public class StructNumLocation {
	public String mNum;
	public String mArea;
	public String mPrvAndcity;
	public String mCardType;
	
	StructNumLocation() {
		mNum = "";
		mArea = "";
		mPrvAndcity = "";
		mCardType = "";
	}
	
	StructNumLocation(String aNum) {
		mNum = aNum;
		mArea = "";
		mPrvAndcity = "";
		mCardType = "";
	}
}
