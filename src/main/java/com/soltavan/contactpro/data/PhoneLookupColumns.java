package com.soltavan.contactpro.data;

/**
 * Column definitions for the results returned from {@link RecentCallPhoneLookup}.
 * 
 */
 interface PhoneLookupColumns {
    /**
     * The actual phone number
     * <P>Type: TEXT</p>
     */
    public static final String NUMBER = "number";

    /**
     * The type of phone number.
     *  
     * @see {@link android.provider.ContactsContract.CommonDataKinds.Phone#TYPE}
     * <P>Type: INTEGER</p>
     */
    public static final String TYPE = "type";

    /**
     * The user defined label for the phone number.
     * 
     * @see {@link android.provider.ContactsContract.CommonDataKinds.Phone#LABEL}
     * <P>Type: TEXT</p>
     */
    public static final String LABEL = "label";
}
