package com.soltavan.contactpro.data;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A table that provides per partial phone number lookup of person info.  To perform a lookup you 
 * must append the number you want to find in the person info to the 
 * {@link #CONTENT_FILTER_URI} url.
 * 
 */
public class RecentCallPhoneLookup implements BaseColumns, PhoneLookupColumns, ContactsColumns, ContactOptionsColumns {
    /**
     * Same string as ContactsContract.AUTHORITY, so these URIs address the system contacts
     * provider.
     */
    public static final String AUTHORITY = "com.android.contacts";

    /**
     * The content:// style URI of the contacts authority
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * The content:// style URL for the contacts table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "contacts");

    /**
     * The content:// style URL for looking up people by phone number. The filter
     * argument should be Uri-encoded and appended to the base URL.
     */
    public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(AUTHORITY_URI, "phone_lookup");

    /**
     * The MIME-type of a phone lookup result directory.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/phone_lookup";

    /**
     * Holds only constants and is never instantiated.
     */
    private RecentCallPhoneLookup() {
    }
   
}
