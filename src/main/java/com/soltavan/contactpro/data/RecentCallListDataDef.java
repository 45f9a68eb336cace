/*
 * Holds shared constants and plain holder classes for the recent calls list: menu item ids, dialog
 * and query tokens, two cursor projections and the column indexes used to read them. Several
 * indexes share a value because they belong to different projections. For example,
 * NAME_COLUMN_INDEX 1 reads display_name from PHONES_PROJECTION, while NUMBER_COLUMN_INDEX 1 reads
 * Calls.NUMBER from CALL_LOG_PROJECTION. The nested classes carry only public fields and no
 * behavior.
 */
package com.soltavan.contactpro.data;

import android.provider.CallLog.Calls;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.ui.components.quickactionbar.QuickContactBar;

public class RecentCallListDataDef {

    public static final int CALLS_TYPE_ALL = -1;
    public static final String UNKNOWN_NUMBER = "-1";
    public static final String PRIVATE_NUMBER = "-2";
    public static final String PAYPHONE_NUMBER = "-3";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/contact";

    // Formatting type for the phone numbers
    public static final int FORMATTING_TYPE_INVALID = -1;

    public static final int MENU_ITEM_DELETE = 1;
    public static final int MENU_ITEM_DELETE_ALL = 2;
    public static final int MENU_ITEM_VIEW_CONTACTS = 3;
    public static final int MENU_ITEM_EDIT_BEFOR = 4;
    public static final int MENU_ITEM_ADD_FAV = 5;
    public static final int MENU_ITEM_SEND_CONTACT = 6;
    public static final int MENU_ITEM_ADDTO_CONTACT = 7;
    public static final int MENU_ITEM_ADDNEW_CONTACT = 8;
    public static final int MENU_ITEM_CALL = 9;
    public static final int MENU_ITEM_IPCALL = 10;
    public static final int MENU_ITEM_SENDEMAIL = 11;

    public static final int DIALOG_CONFIRM_DELETE_ALL = 1;
    public static final int QUERY_TOKEN = 53;
    public static final int UPDATE_TOKEN = 54;

    /**
     * Each index below is valid only against the projection it belongs to; ID_COLUMN_INDEX and
     * PERSON_ID_COLUMN_INDEX are both 0 because both projections start with an id column.
     */
    public static final int ID_COLUMN_INDEX = 0;
    public static final int NAME_COLUMN_INDEX = 1;
    public static final int NUMBER_COLUMN_INDEX = 1;
    public static final int PHONE_TYPE_COLUMN_INDEX = 2;
    public static final int LABEL_COLUMN_INDEX = 3;
    public static final int MATCHED_NUMBER_COLUMN_INDEX = 4;
    public static final int PERSON_ID_COLUMN_INDEX = 0;
    public static final int MATCHED_PHOTO_ID_COLUMN_INDEX = 5;
    public static final int DATE_COLUMN_INDEX = 2;
    public static final int DURATION_COLUMN_INDEX = 3;
    public static final int CALL_TYPE_COLUMN_INDEX = 4;
    public static final int CALL_NEW_COLUMN_INDEX = 5;
    public static final int CALLER_NAME_COLUMN_INDEX = 6;
    public static final int CALLER_NUMBERTYPE_COLUMN_INDEX = 7;
    public static final int CALLER_NUMBERLABEL_COLUMN_INDEX = 8;
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
    public static final String PHONE = "phone";
    /**
     * Positions 0 to 5 line up with PERSON_ID, NAME, PHONE_TYPE, LABEL, MATCHED_NUMBER and
     * MATCHED_PHOTO_ID, so reordering entries breaks those indexes.
     */
    public static final String[] PHONES_PROJECTION = new String[] {
            "_id", // 0
            "display_name", // 1
            "type", // 2
            "label", // 3
            "number", // 4
            "photo_id" // 5
    };

    /**
     * This order fixes the call log indexes: _ID 0, NUMBER 1, DATE 2, DURATION 3, TYPE 4, NEW 5,
     * CACHED_NAME 6, CACHED_NUMBER_TYPE 7 and CACHED_NUMBER_LABEL 8.
     */
    public static final String[] CALL_LOG_PROJECTION = new String[] {
            Calls._ID, Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.NEW,
            Calls.CACHED_NAME, Calls.CACHED_NUMBER_TYPE, Calls.CACHED_NUMBER_LABEL
    };

    // some properties for call log result list
    public static final class RecentCallsListItemViews {
        public int currentSkin = -1;
        public TextView location;
        public TextView timeView;
        public TextView nameView;
        public TextView dateView;
        public ImageView iconView;
        public TextView numberView;
        public ImageView groupIndicator;
        public TextView duration;
        public TextView extendInfo;
        public QuickContactBar profileImage;
    }

    public static final class ContactInfo_Log {
        /**
         * EMPTY is one shared, non-final, mutable instance, so writing its fields changes it for
         * every holder of the reference.
         */
        public static ContactInfo_Log EMPTY = new ContactInfo_Log();

        public long personId;
        public int photoId;
        public String name;
        public String number;
        public int type;
        public String label;

        /* 对不同格式的电话号码 */
        public String formattedNumber;
    }

    public static final class CallerInfoQuery {
        public String number;
        public int position;
        public String name;
        public int numberType;
        public String numberLabel;

    }

}
