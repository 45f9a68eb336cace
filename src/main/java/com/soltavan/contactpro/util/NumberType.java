/*
 * Maps contact type codes to label strings. Codes copied from ContactsContract Phone types keep
 * their values, the app's own kinds run from 0x1f up, and codes at or above PHONE_EMAIL_SPAN stand
 * for Email types shifted by that span. getTypeLabelResource picks a resource id, and
 * getNumberType turns it into text or null.
 */
package com.soltavan.contactpro.util;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.soltavan.contactpro.R;

public class NumberType {
	public static final int TYPE_HOME = Phone.TYPE_HOME;
	public static final int TYPE_MOBILE = Phone.TYPE_MOBILE;
	public static final int TYPE_WORK = Phone.TYPE_WORK;
	public static final int TYPE_FAX_WORK = Phone.TYPE_FAX_WORK;
	public static final int TYPE_FAX_HOME = Phone.TYPE_FAX_HOME;
	public static final int TYPE_PAGER = Phone.TYPE_PAGER;
	public static final int TYPE_OTHER = Phone.TYPE_OTHER;
	public static final int TYPE_CALLBACK = Phone.TYPE_CALLBACK;
	public static final int TYPE_CAR = Phone.TYPE_CAR;
	public static final int TYPE_COMPANY_MAIN = Phone.TYPE_COMPANY_MAIN;
	public static final int TYPE_ISDN = Phone.TYPE_ISDN;
	public static final int TYPE_MAIN = Phone.TYPE_MAIN;
	public static final int TYPE_OTHER_FAX = Phone.TYPE_OTHER_FAX;
	public static final int TYPE_RADIO = Phone.TYPE_RADIO;
	public static final int TYPE_TELEX = Phone.TYPE_TELEX;
	public static final int TYPE_TTY_TDD = Phone.TYPE_TTY_TDD;
	public static final int TYPE_WORK_MOBILE = Phone.TYPE_WORK_MOBILE;
	public static final int TYPE_WORK_PAGER = Phone.TYPE_WORK_PAGER;
	public static final int TYPE_ASSISTANT = Phone.TYPE_ASSISTANT;
	public static final int TYPE_MMS = Phone.TYPE_MMS;
	
	/**
	 * The app's own kinds run from 31 for TYPE_NAME to 37 for TYPE_NOTE.
	 */
	public static final int TYPE_NAME = 0x1f;
	public static final int TYPE_MAIL = TYPE_NAME + 1;
	public static final int TYPE_ADDR = TYPE_NAME + 2;
	public static final int TYPE_COMPANY = TYPE_NAME + 3;
	public static final int TYPE_POSITION = TYPE_NAME + 4;
    public static final int TYPE_IM = TYPE_NAME + 5;
    public static final int TYPE_NOTE = TYPE_NAME + 6;
    
    /**
     * An Email type t is encoded as t + 100; for example, Email type 2 becomes 102.
     */
    public static final int PHONE_EMAIL_SPAN = 0x64;
	
	public static final int getTypeLabelResource(int type) {
		int ResourceId = -1;
		switch(type) {
		case TYPE_NAME:
			ResourceId = R.string.phoneTypeName;
			break;
		case TYPE_MAIL:
			ResourceId = R.string.phoneTypeMail;
			break;
		case TYPE_ADDR:
			ResourceId = R.string.phoneTypeAddr;
			break;
		case TYPE_COMPANY:
			ResourceId = R.string.phoneTypeCompany;
			break;
		case TYPE_POSITION:
			ResourceId = R.string.phoneTypePosition;
			break;
		// -1 and 0 both yield -1, meaning there is no label.
		case -1:
		case 0x0:
			ResourceId = -1;
			break;
        // TYPE_IM and TYPE_NOTE have no label of their own. They fall into the default branch and,
        // being below 100, go to the Phone lookup.
        case TYPE_IM:
        case TYPE_NOTE:
		default:
			if(type < PHONE_EMAIL_SPAN) {
				ResourceId = Phone.getTypeLabelResource(type);
			} else {
				// Example: 102 looks up the Email label for type 2.
				ResourceId = Email.getTypeLabelResource(type-PHONE_EMAIL_SPAN);
			}
		}
		return ResourceId;
	}
	
	public static String getNumberType(Context context, int type) {
		int resource = getTypeLabelResource(type);
		String numberType = null;
		// With no label resource the result is null, except for TYPE_OTHER, which yields the
		// literal "other".
		if(resource == -1) {
			numberType  = (type == TYPE_OTHER) ? "other" : null;
		} else {
			numberType = context.getString(resource);
	    }
	    return numberType;
	}
}
