/*
 * Holds five column-name string constants for per-contact options such as starred, ringtone and
 * voicemail; package-private, so only this package uses it.
 */
package com.soltavan.contactpro.data;

/**
 * Column names for contact options.
 */
interface ContactOptionsColumns {
    public static final String LAST_TIME_CONTACTED = "last_time_contacted";

    public static final String TIMES_CONTACTED = "times_contacted";

    public static final String STARRED = "starred";

    public static final String CUSTOM_RINGTONE = "custom_ringtone";

    public static final String SEND_TO_VOICEMAIL = "send_to_voicemail";
}
