package com.soltavan.contactpro.data;

/**
 * Column names for contact rows, visible only within this package. The string values are the
 * column names themselves, so changing one changes which column it refers to.
 */
interface ContactsColumns {
    /**
     * The photo cursor row id.
     * <P>Type: INTEGER (reference to photo row)</P>
     */
    public static final String PHOTO_ID = "photo_id";

    /**
     * A reference to the raw contact row id that supplies the contact's name.
     * <P>Type: INTEGER</P>
     */
    public static final String NAME_RAW_CONTACT_ID = "name_raw_contact_id";

    /**
     * The lookup key of the contact.
     * <P>Type: TEXT</P>
     */
    public static final String LOOKUP_KEY = "lookup";

    /**
     * The display name for the contact.
     * <P>Type: TEXT</P>
     */
    public static final String DISPLAY_NAME = "display_name";
    
    /**
     * An indicator of whether this contact has at least one phone number. "1" if there is at least
     * one phone number, "0" otherwise.
     * <P>Type: INTEGER</P>
     */
    public static final String HAS_PHONE_NUMBER = "has_phone_number";
    
    /**
     * An indicator of whether this contact is considered visible in the contacts system
     * (meaning it is expected to be displayed in contact lists in the UI, and not just used by
     * some other internal component that happens to talk to the contacts content provider).
     * <P>Type: INTEGER (0 for not visible, 1 for visible)</P>
     */
    public static final String IN_VISIBLE_GROUP = "in_visible_group";
}
