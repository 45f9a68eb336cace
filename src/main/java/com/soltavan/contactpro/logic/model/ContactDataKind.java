/*
 * Integer codes from 1 to 12 for the kinds of contact detail, plus a lookup that maps a code to
 * the string resource that labels it. Any code without a case falls back to the generic other
 * label.
 */
package com.soltavan.contactpro.logic.model;

import com.soltavan.contactpro.R;

public class ContactDataKind {
	public static final int DATA_KIND_EMAIL    = 1;
	public static final int DATA_KIND_IM       = 2;
	public static final int DATA_KIND_POSTAL   = 3;
	public static final int DATA_KIND_WEBSITE  = 4;
	public static final int DATA_KIND_NICKNAME = 5;
	public static final int DATA_KIND_ORGANIZATION = 6;
	
	public static final int DATA_KIND_PHONE = 7;
	public static final int DATA_KIND_GROUP = 8;
	public static final int DATA_KIND_RING  = 9;
	public static final int DATA_KIND_EVENT = 10;
	public static final int DATA_KIND_NOTE  = 11;
	/**
	 * This kind has no case in getTypeLabelResource, so it is labelled with the other resource.
	 */
	public static final int DATA_KIND_APP = 12;
	
	/**
	 * Resolves the code through a switch that starts from the other label. Unmatched values such
	 * as 0, 12 or -1 leave that label in place, so the method never returns an unset value.
	 */
	public final static int getTypeLabelResource(int kindType){
		int typeLabelRes = R.string.contact_kind_other;
		
		switch (kindType) {
		case DATA_KIND_EMAIL:
			typeLabelRes = R.string.contact_kind_email;
			break;
		case DATA_KIND_IM:
			typeLabelRes = R.string.contact_kind_im;
			break;
		case DATA_KIND_POSTAL:
			typeLabelRes = R.string.contact_kind_postal;
			break;
		case DATA_KIND_WEBSITE:
			typeLabelRes = R.string.contact_kind_website;
			break;
		case DATA_KIND_NICKNAME:
			typeLabelRes = R.string.contact_kind_nickname;
			break;
		case DATA_KIND_ORGANIZATION:
			typeLabelRes = R.string.contact_kind_organization;
			break;
		case DATA_KIND_PHONE:
			typeLabelRes = R.string.contact_kind_phone;
			break;
		case DATA_KIND_GROUP:
			typeLabelRes = R.string.contact_kind_group;
			break;
		case DATA_KIND_RING:
			typeLabelRes = R.string.contact_kind_ring;
			break;
		case DATA_KIND_EVENT:
			typeLabelRes = R.string.contact_kind_event;
			break;
		case DATA_KIND_NOTE:
			typeLabelRes = R.string.contact_kind_note;
			break;
		default:
			break;
		}
		
		return typeLabelRes;
	}
}
