/*
 * Contact source codes, each a distinct power of two apart from NONE, with a lookup from a single
 * code to its label string resource.
 */
package com.soltavan.contactpro.logic.model;

import com.soltavan.contactpro.R;

public class ContactType {
	public final static int CONTACT_TYPE_NONE = 0;
	public final static int CONTACT_TYPE_GOOGLE = 1;
	public final static int CONTACT_TYPE_SIMCARD = 2;
	public final static int CONTACT_TYPE_PHONE = 4;
	public final static int CONTACT_TYPE_FaceBook = 8;
	public final static int CONTACT_TYPE_TWITTER = 16;
	public final static int CONTACT_TYPE_DEVICE = 32;
	
	public final static int getTypeLabelResource(int contactType){
		// This starting value is always replaced, because the switch has a default branch.
		int labelFresId = contactType;
		
		switch (contactType) {
		case ContactType.CONTACT_TYPE_GOOGLE:
			labelFresId = R.string.contact_type_google;
			break;
		case ContactType.CONTACT_TYPE_SIMCARD:
			labelFresId = R.string.contact_type_sim;
			break;
		case ContactType.CONTACT_TYPE_PHONE:
			labelFresId = R.string.contact_type_phone;
			break;
		case ContactType.CONTACT_TYPE_FaceBook:
			labelFresId = R.string.contact_type_facebook;
			break;
		case ContactType.CONTACT_TYPE_TWITTER:
			labelFresId = R.string.contact_type_twitter;
			break;
		// NONE, DEVICE (32) and combined values such as 1|4 = 5 all fall through to the other
		// label.
		default:
			labelFresId = R.string.contact_type_other;
			break;
		}
		
		return labelFresId;
	}
}
