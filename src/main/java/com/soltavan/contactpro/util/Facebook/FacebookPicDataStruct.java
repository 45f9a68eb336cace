/*
 * Holds one contact's Facebook picture request: contact id, display name, user id, image URL and
 * the downloaded picture bytes. The picture, name and URL setters store copies, and a null
 * argument clears the field.
 */
package com.soltavan.contactpro.util.Facebook;

public class FacebookPicDataStruct {
	private int mContactId;
	private String mName;
	private byte []mPicData;
	private String mImageUrl;
	private String mUserId;
	
	public FacebookPicDataStruct() {
		mContactId = -1;
		mName = null;
		mImageUrl = null;
		mPicData = null;
		mUserId = null;
	}
	
	/**
	 * This constructor leaves the URL, picture and user id at their Java default of null.
	 */
	public FacebookPicDataStruct(int aContactId, String aName) {
		setContactId(aContactId);
		mName = aName;
	}
	
	
	public FacebookPicDataStruct(int aContactId, String aName, String aImageUrl ) {
		setContactId(aContactId);
		setName(aName);
		setImageUrl(aImageUrl);
	}
	
	

	public FacebookPicDataStruct(int aContactId, String aUserId, String aName,
			String aImageUrl, byte[] aPicData) {
		super();
		
		setContactId(aContactId);
		setName(aName);
		setPic(aPicData);
		setImageUrl(aImageUrl);
		setUserId(aUserId);
		
	}

	public byte[] getPic() {
		return mPicData;
	}

	/**
	 * Stores a clone, so later changes to the caller's array do not alter the stored picture; any
	 * exception during cloning clears the picture.
	 */
	public void setPic(byte[] aPic) {
		if(null == aPic) {
			mPicData = null;
		}else {
			try {
				mPicData = aPic.clone();
			}catch(Exception aException) {
				mPicData = null;
			}
		}
	}
	
	public void setName(String name) {
		if(null != name) {
			mName = new String(name);
		}else {
			mName = null;
		}
	}

	public String getName() {
		return mName;
	}

	public void setContactId(int contactId) {
		this.mContactId = contactId;
	}

	public int getContactId() {
		return mContactId;
	}

	public void setImageUrl(String aImageUrl) {
		
		if(null == aImageUrl) {
			mImageUrl = null;
		}else {
			mImageUrl = new String(aImageUrl);
		}
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * Unlike the other string setters, this one stores the user id as given, without copying.
	 */
	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getUserId() {
		return mUserId;
	}

}
