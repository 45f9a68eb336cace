/*
 * Reads friend pictures and friend lists from the Facebook app's content provider. The constructor
 * detects the installed app's version name and maps it to a schema type, kept in static fields
 * shared by all instances. getLocalProfilePic looks up one picture by display name. For the new
 * schema it matches computed full-name columns, and otherwise it falls back to the old schema's
 * user_name column with several name orderings, downgrading the schema type when a query fails.
 * doGetFacebookContactListFromLocal instead copies every friend row into structures the caller
 * supplies.
 */
package com.soltavan.contactpro.util.Facebook;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.soltavan.contactpro.util.JbLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class FacebookProfileTool {
	private static final String DATA_USER_ID = "user_id";
	private static final String DATA_IMAGE_URL = "user_image_url";
	private static final String DATA_NAME = "user_name";
	private static final String DATA_IMAGE = "user_image";
	private final Context mContext;

	private static Uri FACEBOOK_FRIENDS_URI = Uri.parse("content://com.facebook.katana.provider.FriendsProvider/friends");
	private ContentResolver mContentResolver;
	private static final String TAG = "FacebookPic";
	private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
	private static final String FACEBOOK_VERSION_NEW = "new";
	private static final String FACEBOOK_VERSION_OLD = "old";
	private static final String FACEBOOK_VERSION_UNKNOWN = "unknown";
	private static final String SPERATOR_SPACE = " ";
	/** Whether the app is installed with a version name; set by every constructor. */
	private static boolean facebookAssociated;
	/**
	 * These are static like facebookAssociated: each constructor call overwrites them for all
	 * instances, and getLocalPictureByName changes the type in place when a query fails.
	 */
	private static String facebookVersionName = null;
	private static String facebookVersionType =  null;
	public FacebookProfileTool(final Context aContext, ContentResolver aContentResolver) {
		mContext = aContext;
		mContentResolver = aContentResolver;
		facebookVersionName = getFacebookVersionName(mContext);
		facebookVersionType = getFacebookVersionType(facebookVersionName);
		// With a null context the version name is null, so this is true and the type becomes new.
		facebookAssociated = !FACEBOOK_VERSION_UNKNOWN.equals(facebookVersionName);
	}
	
	public InputStream getLocalProfilePic(String aName) {
		InputStream is = null;
		
		// Empty names, a missing app or one without a version name, and a type downgraded to
		// unknown by an earlier failure all return null without a query; the == test matches
		// because the literal and FACEBOOK_VERSION_UNKNOWN are the same interned string.
		if(null == aName || aName.length() <=0) {
			// do nothing
		}else if(!facebookAssociated)
		{
			
		}else if(facebookVersionType == "unknown")
		{
			
		}else{
			try{
				is = getLocalPictureByName(aName);
			}catch(Exception aException) {
				is = null;
			}
		}
		
		return is;
	}
	
	public boolean getFacebookContactListFromLocal(ArrayList<FacebookPicDataStruct> aPicList) {
		return doGetFacebookContactListFromLocal(aPicList);
	}

	/**
	 * Appends one structure per friend row, with contact id -1 since no local contact is known.
	 * Returns true when a cursor was obtained; rows added before an exception stay in the list
	 * even though false is returned.
	 */
	private boolean doGetFacebookContactListFromLocal(ArrayList<FacebookPicDataStruct> aPicList) {
		boolean isOK = false;
		String user_id;
		String user_image_url;
		String  user_name;
		byte[] user_image;
		Cursor cursor = null;
		
		try {
			ArrayList<FacebookPicDataStruct> contactList = aPicList;
			
			cursor = mContentResolver.query(FACEBOOK_FRIENDS_URI, new String[] { DATA_USER_ID, DATA_NAME,DATA_IMAGE, DATA_IMAGE_URL},null,
					null, null);
			
			if(null != cursor) {
				isOK = true;
				
				while(cursor.moveToNext()) {
					user_id = cursor.getString(0);
					user_name = cursor.getString(1);
					user_image = cursor.getBlob(2);
					user_image_url = cursor.getString(3);
					FacebookPicDataStruct dataStruct = new FacebookPicDataStruct(-1, user_id, user_name, user_image_url, user_image);
						
					if(null != dataStruct) {
						contactList.add(dataStruct);
					}
				}
			}
			
		}catch(Exception aException){
			isOK = false;
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return isOK;
	}
	private InputStream getLocalPictureByName(String user_name) {
		Cursor cursor = null;
		String newVerCause = "";
		
		// Reference comparison works because the type field only ever holds one of the three
		// constant strings.
		if (facebookVersionType == FACEBOOK_VERSION_NEW) {
			try{
			  // SQLite concatenation lets one selection match both name orders: for first name
			  // "Wei" and last name "Li", cn_name is "LiWei" and en_name is "Wei Li".
			  String cn_name = "(last_name || first_name) as cn_name ";
			  String en_name = "(first_name || ' ' || last_name) as en_name ";
			  String selection = "cn_name = ? or en_name = ? ";
			  String[] selectionArgs = new String[] { user_name, user_name };

			cursor = mContentResolver.query(FACEBOOK_FRIENDS_URI,
					new String[] { DATA_IMAGE, cn_name, en_name, }, selection,
					selectionArgs, null);
			// A null cursor switches to the old schema, and because the old-schema block is a
			// separate if, it runs in this same call.
			if(cursor == null){
				facebookVersionType = FACEBOOK_VERSION_OLD;
			}
			}catch (Exception aException) {
	    		newVerCause = aException.getMessage();
	    		if(newVerCause == null){
	    			newVerCause = FACEBOOK_VERSION_UNKNOWN;
	    		}
	    		// The exception message is kept only for the log line written if the old query
	    		// fails too.
	    		facebookVersionType = FACEBOOK_VERSION_OLD;
	    	}
		}
			
	    	if (facebookVersionType == FACEBOOK_VERSION_OLD) {				
	    		try{
	    			String[] projection =  { DATA_IMAGE, DATA_NAME };
	    			// The four placeholders take the name as given, the name with the part after
	    			// the first space moved to the front, and the name with its first one or two
	    			// characters moved to the end.
	    			String selection = "user_name = ? or user_name = ? or user_name = ? or user_name = ?";
	    			String user_en_name_single = user_name ;
	    			String user_en_name_compound = user_name;
	    			String user_name_sperate_by_Space = user_name;
	    			int name_len = user_name.length();
	    			try{
		    			if( name_len >= 2){
		    				// Example for "Li Wei": compound is " Wei" + " " + "Li", giving " Wei
		    				// Li"; single gives "i Wei L"; the space split gives "Wei Li". A name
		    				// shorter than a threshold keeps the unchanged name in that slot.
		    				user_en_name_compound = user_name.substring(2) + SPERATOR_SPACE + user_name.substring(0, 2);
		    			}
		    			if(name_len >= 1){
		    				user_en_name_single = user_name.substring(1) + SPERATOR_SPACE + user_name.substring(0, 1);
		    			}
		    			if( name_len >= 3){
		    				int indexOfSpace = user_name.indexOf(SPERATOR_SPACE);
		    				if(indexOfSpace >= 1 && indexOfSpace < name_len){
		    					user_name_sperate_by_Space = user_name.substring(indexOfSpace +1) + SPERATOR_SPACE + user_name.substring(0, indexOfSpace);
		    				}
		    			}
	    			}catch (IndexOutOfBoundsException aException) {
	    	    		aException.printStackTrace();
	    	    	}
	    			String[] selectionArgs = new String[] { user_name, user_name_sperate_by_Space, user_en_name_single, user_en_name_compound };
					cursor = mContentResolver.query(FACEBOOK_FRIENDS_URI, projection, selection,selectionArgs, null);
					
					if(cursor == null){
						facebookVersionType = FACEBOOK_VERSION_OLD;
					}
				} catch (Exception aException) {
		    		// A failed old-schema query marks the type unknown, so later
		    		// getLocalProfilePic calls skip the lookup until a constructor resets it.
		    		facebookVersionType = FACEBOOK_VERSION_UNKNOWN;	
		    		String version = getFacebookVersionName(mContext);
		    		JbLog.e(TAG, "facebook database access error!");
		    		String epCause = aException.getMessage();
		    		if(epCause == null){
		    			epCause  = FACEBOOK_VERSION_UNKNOWN;
		    		}
		    		JbLog.e(TAG, "facebook version: " + version + ", Cause is: " + newVerCause + "(new) and " + epCause + "(old)");
		    		return null;
		    	}
	    	}
	    	
			try{
				// Only the first matching row is used, and its first column is the image blob; the
				// bytes are wrapped in memory, so the stream stays readable after the finally
				// block closes the cursor.
				if(null != cursor && cursor.moveToNext()) {

					byte[] data = cursor.getBlob(0);
					if(data == null){
						return null;
					}
					InputStream istr = new ByteArrayInputStream(data);

					return istr;
				}
			}catch (Exception aException) {
	    		aException.printStackTrace();
	    	}finally{
	    		if(cursor != null){
		    		cursor.close();
		    	}
	    	}
		return null;
	}
	
	/**
	 * Returns null for a null context and "unknown" when the package is missing or has no version
	 * name.
	 */
	private String getFacebookVersionName(final Context context) {  
		if (context == null){
			return null;
		}else{
			try {
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE_NAME , 0);
				String version = null;
				if (pinfo != null) {
					version =pinfo.versionName;
				}
				if (version == null) {
					version = FACEBOOK_VERSION_UNKNOWN;
				}
				return version;
			} catch (PackageManager.NameNotFoundException e) {
				return FACEBOOK_VERSION_UNKNOWN;
			}
		}
	}
	
	/**
	 * Only the three listed version names map to the old schema; null and every other name map to
	 * new.
	 */
	static private String getFacebookVersionType(String facebookVersionName) {
		String versionType = FACEBOOK_VERSION_NEW;
		if (facebookVersionName == null) {
			return versionType;
		} else if(facebookVersionName.equals("1.1.3")
				||facebookVersionName.equals("1.1.4")
				||facebookVersionName.equals("1.2")){
			versionType = FACEBOOK_VERSION_OLD;
			return versionType;
		}else {
			return versionType;
		}
	}
}
