/*
 * Turns a call-log cursor into a grouped list of recent calls. addGroups folds runs of consecutive
 * rows with the same number into expandable groups, and the new/bind methods inflate each row and
 * fill in name, number, call-type icon, date, duration, location and contact photo. A low-priority
 * worker thread (this class's run) takes caller lookups off the mRequests queue. It looks each
 * number up in the phone-lookup provider, caches the results in mContactInfo and writes changed
 * names back to the call log. It then posts REDRAW to the main-thread handler so the list rebinds.
 * Content changes are handed to the observer, which reruns the query; location lookups are cached
 * in mLocationList.
 */
package com.soltavan.contactpro.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.RecentCallListDataDef;
import com.soltavan.contactpro.data.RecentCallPhoneLookup;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.ICallListAdapterHandle;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.quickactionbar.QuickContactBar;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.DateTimeTool;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.NumberType;
import com.soltavan.contactpro.util.ResourceManager;
import com.soltavan.contactpro.util.Util;
import com.soltavan.contactpro.util.phonenuminfo.NumLocationTool;
import com.soltavan.contactpro.util.phonenuminfo.StructNumLocation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Serves as its own Runnable for the caller-id worker thread, and as a click listener that dials
 * the number stored in a clicked view's tag.
 */
public final class RecentCallsAdapter extends RecentCallGroupingListAdapter
    implements Runnable, ViewTreeObserver.OnPreDrawListener,
    View.OnClickListener {

    /**
     * Message code that makes the handler call notifyDataSetChanged on the thread that owns the
     * handler.
     */
    private static final int REDRAW = 1;
    /**
     * Message code that makes the handler call startRequestProcessing on the thread that owns the
     * handler.
     */
    private static final int START_THREAD = 2;

    /**
     * Phone-number format type shared by all instances; -1 means not yet computed, and
     * formatPhoneNumber fills it from the default locale on first use.
     */
    public static int sFormattingType = -1;
    /**
     * One builder reused by every formatPhoneNumber call; each call clears it and copies the
     * result out as a String before returning.
     */
    private static final SpannableStringBuilder sEditable = new SpannableStringBuilder();
    
    /**
     * Starts true so the list is not reported empty before the first query has finished; the owner
     * clears it through setLocking's setter setLoading.
     */
    private boolean mLoading = true;

    /**
     * Two scratch buffers that addGroups swaps between "current run number" and "next row number",
     * so no buffer is allocated per row.
     */
    private CharArrayBuffer mBuffer1 = new CharArrayBuffer(128);
    private CharArrayBuffer mBuffer2 = new CharArrayBuffer(128);

    /**
     * Queue of pending caller lookups; it is also the monitor the worker waits on, so every access
     * goes through synchronized (mRequests).
     */
    private final LinkedList<RecentCallListDataDef.CallerInfoQuery> mRequests;
    /**
     * Volatile because stopRequestProcessing sets it on one thread while the worker loop reads it
     * on another.
     */
    private volatile boolean mDone;
    /**
     * Only ever cleared, in onPreDraw.
     */
    private boolean mFirst;
    /**
     * Volatile so the worker sees a replacement promptly; a worker whose own thread no longer
     * equals this field leaves its loop.
     */
    private volatile Thread mCallerIdThread;
    private ICallListAdapterHandle mObserver;
    private Context mContext;
    private Drawable mDrawableIncoming;
    private Drawable mDrawableOutgoing;
    private Drawable mDrawableMissed;
    private NumLocationTool mNumTool;
    // 累计号码和地址
    private HashMap<String, StructNumLocation> mLocationList;

    public ViewTreeObserver.OnPreDrawListener mPreDrawListener;

    public HashMap<String, RecentCallListDataDef.ContactInfo_Log> mContactInfo;

    /**
     * Runs on the looper of the thread that built the adapter, so REDRAW posted from the worker
     * rebinds the list on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case REDRAW:
                    notifyDataSetChanged();
                    break;
                case START_THREAD:
                    startRequestProcessing();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Starts with empty lookup cache and request queue and loads the three call-type icons from
     * the current skin; the worker is not started here.
     */
    public RecentCallsAdapter(Context context, ICallListAdapterHandle observer) {
        super(context);
        mContext = context;
        mObserver = observer;
        mContactInfo = new HashMap<String, RecentCallListDataDef.ContactInfo_Log>();
        mRequests = new LinkedList<RecentCallListDataDef.CallerInfoQuery>();
        mPreDrawListener = null;
        mDrawableIncoming = ThemeSkin.getInstance(context).getDrawable(
                "ImageView", "Call_log_incoming_call", 7);
        mDrawableOutgoing = ThemeSkin.getInstance(context).getDrawable(
                "ImageView", "Call_log_outgoing_call", 7);
        mDrawableMissed = ThemeSkin.getInstance(context).getDrawable(
                "ImageView", "Call_log_missed_call", 7);
    }

    /**
     * The clicked view's tag must hold the number as a String; an empty or null tag does nothing.
     */
    @Override
    public void onClick(View v) {
        String number = (String)v.getTag();
        if (!TextUtils.isEmpty(number)) {
            CallAndSmsUtil.getInstances(mContext).dialSingleNumber(number);
        }
    }

    /**
     * Returning true lets the pending draw go ahead; the only side effect is clearing mFirst.
     */
    @Override
    public boolean onPreDraw() {
        if (mFirst) {
            mFirst = false;
        }
        return true;
    }
    
    /**
     * Reloads the three call-type icons from the given skin; rows show the new icons only once
     * they are bound again.
     */
    public void changeSkinForIcon(Context context) {
        mDrawableIncoming = ThemeSkin.getInstance(context).getDrawable(
                "ImageView", "Call_log_incoming_call", 7);
        mDrawableOutgoing = ThemeSkin.getInstance(context).getDrawable(
                "ImageView", "Call_log_outgoing_call", 7);
        mDrawableMissed = ThemeSkin.getInstance(context).getDrawable(
                "ImageView", "Call_log_missed_call", 7);
    }

    /**
     * Asks the observer to rerun the call-log query with false instead of requerying the cursor
     * here.
     */
    @Override
    protected void onContentChanged() {
        mObserver.startQuery(false);
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /**
     * While mLoading is true the list counts as non-empty, whatever the cursor holds.
     */
    @Override
    public boolean isEmpty() {
        if (mLoading) {
            // Not reported as empty while still loading
            return false;
        } else {
            return super.isEmpty();
        }
    }

    /**
     * Returns the cached lookup for this exact number string, or null if the worker has not stored
     * one.
     */
    public RecentCallListDataDef.ContactInfo_Log getContactInfo(String number) {
        return mContactInfo.get(number);
    }

    public void startRequestProcessing() {
        mDone = false;
        // Each call starts a new thread and the previous one leaves its loop. mCallerIdThread
        // keeps only the latest one for stopRequestProcessing to interrupt.
        if (mCallerIdThread != null) {
            mCallerIdThread.interrupt();
        }
        mCallerIdThread = new Thread(this);
        // Minimum priority keeps provider lookups from competing with the UI thread.
        mCallerIdThread.setPriority(Thread.MIN_PRIORITY);
        mCallerIdThread.start();
    }

    /**
     * Setting mDone ends the loop at its next check, and the interrupt wakes the worker out of its
     * timed wait.
     */
    public void stopRequestProcessing() {
        mDone = true;
        if (mCallerIdThread != null) {
            mCallerIdThread.interrupt();
        }
    }

    public void clearCache() {

    }

    /**
     * Looks the number up through the phone-lookup filter URI and copies the first match's name,
     * type and label into every call-log row whose number column equals this string. Lookup errors
     * are printed or ignored; with no match nothing is written.
     */
    public void updateCallLogWithNumber(String number) {
        boolean found = false;
        String name = "";
        int type = 0;
        String label = "";

        try {
            Uri uri = Uri.withAppendedPath(RecentCallPhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor phonesCursor = mContext.getContentResolver().query(uri,
                    RecentCallListDataDef.PHONES_PROJECTION, null, null, null);
            if (phonesCursor != null) {
                if (phonesCursor.moveToFirst()) {
                    name = phonesCursor.getString(1);
                    type = phonesCursor.getInt(2);
                    label = phonesCursor.getString(3);
                    found = true;
                }
                phonesCursor.close();
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        } catch (java.lang.NoClassDefFoundError ne) {

        }

        if (found) {
            // Null name or label are left out of the values, so those call-log columns keep their
            // current content.
            ContentValues values = new ContentValues(3);

            if (name != null) {
                values.put("name", name);
            }
            values.put("numbertype", type);
            if (label != null) {
                values.put("numberlabel", label);
            }
            // Update failures from bad arguments or SQLite are ignored, leaving the call log as it
            // was.
            try {
                mContext.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
                        "number=?", new String[] { number });
            } catch (IllegalArgumentException iae) {
            } catch (SQLiteException se) {
            }
        }
    }

    /**
     * Writes the looked-up name, type and label back to the call log only when at least one
     * differs from what the query row carried. TextUtils.equals treats two nulls as equal. Unlike
     * updateCallLogWithNumber, null values are written as well.
     */
    private void updateCallLog(RecentCallListDataDef.CallerInfoQuery ciq,
            RecentCallListDataDef.ContactInfo_Log ci) {
        if (!TextUtils.equals(ciq.name, ci.name) || !TextUtils.equals(ciq.numberLabel, ci.label)
                || ciq.numberType != ci.type) {
            ContentValues values = new ContentValues(3);

            values.put("name", ci.name);
            values.put("numbertype", ci.type);
            values.put("numberlabel", ci.label);

            try {
                mContext.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
                        "number=?", new String[] { ciq.number });
            } catch (IllegalArgumentException iae) {
            } catch (SQLiteException se) {
            }
        }
    }

    /**
     * Returns true when the number has usable contact data. A cached entry other than EMPTY
     * answers at once, with no query and no call-log write. Otherwise the first provider match is
     * cached under the number string from the request, and the call log is brought in line.
     */
    private boolean queryContactInfo(RecentCallListDataDef.CallerInfoQuery ciq) {
        boolean result = false;
        RecentCallListDataDef.ContactInfo_Log ci = null;

        if (ciq != null) {
            ci = mContactInfo.get(ciq.number);
            if (ci != null && ci != RecentCallListDataDef.ContactInfo_Log.EMPTY) {
                result = true;
            } else {
                try {
                    Uri uri = Uri.withAppendedPath(RecentCallPhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(ciq.number));
                    Cursor phonesCursor = mContext.getContentResolver().query(uri,
                            RecentCallListDataDef.PHONES_PROJECTION, null, null, null);
                    if (phonesCursor != null) {
                        if (phonesCursor.moveToFirst()) {
                            // Lookup columns are read by position: 0 person id, 1 name, 2 type, 3
                            // label, 4 number, 5 photo id.
                            ci = new RecentCallListDataDef.ContactInfo_Log();
                            ci.personId = phonesCursor.getLong(0);
                            ci.name = phonesCursor.getString(1);
                            ci.type = phonesCursor.getInt(2);
                            ci.label = phonesCursor.getString(3);
                            ci.number = phonesCursor.getString(4);
                            ci.photoId = phonesCursor.getInt(5);
                            // Left null here; formatted text is built at bind time by
                            // formatPhoneNumber.
                            ci.formattedNumber = null;

                            mContactInfo.put(ciq.number, ci);

                            result = true;
                        }
                        phonesCursor.close();
                    }
                } catch (RuntimeException re) {
                    re.printStackTrace();
                } catch (java.lang.NoClassDefFoundError ne) {

                }
                if (ci != null) {
                    updateCallLog(ciq, ci);
                }
            }
        }
        return result;
    }

    /**
     * Worker loop: looks up queued caller infos and requests a redraw once the queue is drained.
     */
    public void run() {
        boolean needNotify = false;

        // The loop ends when mDone is set or when startRequestProcessing has put a newer thread in
        // mCallerIdThread.
        while (!mDone && Thread.currentThread() == mCallerIdThread) {
            RecentCallListDataDef.CallerInfoQuery ciq = null;

            synchronized (mRequests) {
                if (!mRequests.isEmpty()) {
                    ciq = mRequests.removeFirst();
                } else {
                    // A redraw is posted only once the queue is drained, so a burst of lookups
                    // causes one notifyDataSetChanged rather than one per number.
                    if (needNotify) {
                        needNotify = false;
                        mHandler.sendEmptyMessage(REDRAW);
                    }

                    try {
                        // The one-second timeout rechecks the loop condition even without a
                        // notify; an interrupt also only leads back to that check.
                        mRequests.wait(1000);
                    } catch (InterruptedException ie) {
                        // Ignore and continue processing requests
                    }
                }
            }

            // The provider query runs outside the synchronized block, so code adding requests is
            // not blocked while a lookup is in progress.
            if (ciq != null && queryContactInfo(ciq)) {
                needNotify = true;
            }
        }
    }

    /**
     * Scans the cursor once and calls addGroup for each run of two or more consecutive rows whose
     * numbers match loosely. Example with numbers A,A,B,B,B (none missed): at i=2 the A run ends
     * and addGroup(0,2) is called, and after the loop addGroup(5-3=2,3). Single rows get no group.
     */
    @Override
    protected void addGroups(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        // An empty cursor adds no groups.
        int count = cursor.getCount();
        if (count == 0) {
            return;
        }

        int groupItemCount = 1;
        CharArrayBuffer currentValue = mBuffer1;
        CharArrayBuffer value = mBuffer2;

        // A failed or throwing moveToFirst is swallowed and leaves every row ungrouped.
        boolean fisrtSuccess = false;
        try {
            fisrtSuccess = cursor.moveToFirst();
        } catch (Exception e) {
        } // init the cursor pointer

        if (fisrtSuccess) {
            cursor.copyStringToBuffer(1, currentValue);
            // Call type of the row that starts the current run (column 4); it changes only when a
            // new run begins.
            int currentCallType = cursor.getInt(4);

            for (int i = 1; i < count; i++) {
                // Stops early if the cursor yields fewer rows than getCount reported; the last run
                // is still closed after the loop.
                boolean nextSuccess = cursor.moveToNext();
                if (!nextSuccess) {
                    break;
                }

                cursor.copyStringToBuffer(1, value);
                boolean sameNumber = equalPhoneNumbers(value, currentValue);

                // Consecutive calls to the same number are grouped, except after a missed call
                if (sameNumber && currentCallType != CallLog.Calls.MISSED_TYPE) {
                    groupItemCount++;
                } else {
                    if (groupItemCount > 1) {
                        // The run covered rows i-groupItemCount to i-1; for example, with i=2 and
                        // a count of 2 it starts at row 0.
                        addGroup(i - groupItemCount, groupItemCount, false);
                    }

                    groupItemCount = 1;
                    // swap pointer
                    CharArrayBuffer temp = currentValue;
                    currentValue = value;
                    value = temp;

                    // A missed call ends its run, and the next same-number row starts a new one
                    // with type 0 so later rows can join it. Example: A(missed),A,A groups rows
                    // 1–2 with addGroup(1,2) and leaves the missed call alone.
                    if (sameNumber && currentCallType == CallLog.Calls.MISSED_TYPE) {
                        currentCallType = 0;
                    } else {
                        currentCallType = cursor.getInt(4);
                    }
                }
            }
            if (groupItemCount > 1) {
                addGroup(count - groupItemCount, groupItemCount, false);
            }
        }
    }

    /**
     * Compares only the first sizeCopied chars of each buffer, using PhoneNumberUtils.compare's
     * loose matching, so differently formatted forms of one number can count as equal.
     */
    protected boolean equalPhoneNumbers(CharArrayBuffer buffer1, CharArrayBuffer buffer2) {
        return PhoneNumberUtils.compare(new String(buffer1.data, 0, buffer1.sizeCopied), new String(
                buffer2.data, 0, buffer2.sizeCopied));
    }

    /**
     * Inflates a row for an ungrouped call and stores its child views in the tag for bindView.
     */
    @Override
    protected View newStandAloneView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.recent_calls_list_item, parent, false);
        findAndCacheViews(view);
        return view;
    }

    @Override
    protected void bindStandAloneView(View view, Context context, Cursor cursor) {
        // Item type codes passed to bindView: 0 ungrouped row, 1 group header, 2 row inside an
        // expanded group.
        bindView(context, view, cursor, 0, false);
    }

    /**
     * Inflates a row shown under an expanded group header.
     */
    @Override
    protected View newChildView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.recent_calls_list_child_item, parent, false);
        findAndCacheViews(view);
        return view;
    }

    @Override
    protected void bindChildView(View view, Context context, Cursor cursor) {
        bindView(context, view, cursor, 2, false);
    }

    /**
     * Inflates a group header row.
     */
    @Override
    protected View newGroupView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.recent_calls_list_group_item, parent, false);
        findAndCacheViews(view);
        return view;
    }

    /**
     * Sets the expander icon for the expanded state and shows the group size in extendInfo, then
     * binds the rest as type 1. For type 1, bindView leaves extendInfo alone, so the count stays.
     */
    @Override
    protected void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
            boolean expanded) {
        final RecentCallListDataDef.RecentCallsListItemViews views =
                (RecentCallListDataDef.RecentCallsListItemViews) view.getTag();

        if (views != null) {
            Drawable drawable;
            if (expanded) {
                drawable = ThemeSkin.getInstance(context).getDrawable(
                        "ImageView", "Expander_ic_maximized", 7);
            } else {
                drawable = ThemeSkin.getInstance(context).getDrawable(
                        "ImageView", "Expander_ic_minimized", 7);
            }
            if (views.groupIndicator != null) {
                if (drawable != null) {
                    views.groupIndicator.setImageDrawable(drawable);
                }
            }
            if (views.extendInfo != null) {
                String extend = mContext.getString(R.string.recentCalls_group_count, groupSize);
                views.extendInfo.setText(extend);
            }
            bindView(context, view, cursor, 1, expanded);
        }
    }

    /**
     * Finds each child view once and keeps them in the view's tag. An id missing from a layout
     * leaves that field null, and the setters check for that before use.
     */
    private void findAndCacheViews(View view) {
        RecentCallListDataDef.RecentCallsListItemViews views = new RecentCallListDataDef.RecentCallsListItemViews();

        views.nameView = (TextView)view.findViewById(R.id.recent_name);
        views.numberView = (TextView)view.findViewById(R.id.number);
        views.dateView = (TextView)view.findViewById(R.id.date);
        views.timeView = (TextView)view.findViewById(R.id.time);
        views.iconView = (ImageView)view.findViewById(R.id.call_type_icon);
        views.groupIndicator = (ImageView)view.findViewById(R.id.groupIndicator);
        views.extendInfo = (TextView)view.findViewById(R.id.extendInfo);
        views.profileImage = (QuickContactBar)view.findViewById(R.id.recent_image);
        views.location = ((TextView)view.findViewById(R.id.location));
        views.duration = ((TextView)view.findViewById(R.id.duration));

        view.setTag(views);
    }

    /**
     * Fills a row from the current cursor row. Columns 1 number, 3 duration, 6 cached name and 7
     * number type are read only if the cursor is wide enough; column 2 date and column 4 call type
     * are always read. The shown name comes from the contact logic first, then from the call log's
     * cached name.
     */
    public void bindView(Context context, View view, Cursor c, int aItemType, boolean aIsExpanded) {

        final RecentCallListDataDef.RecentCallsListItemViews views =
                (RecentCallListDataDef.RecentCallsListItemViews)view.getTag();

        if (views != null) {
            int columnCount = c.getColumnCount();
            String number = "";
            if (columnCount > 1) {
                try {
                    number = c.getString(1);
                } catch (Exception e) {
                    // If the number column cannot be read, binding stops and the row keeps
                    // whatever it showed before.
                    return;
                }
            }
            String formattedNumber = null;
            final String rawNumber = number;
            String callerName = "";
            if (columnCount > 6) {
                callerName = c.getString(6);
            }
            int numberType = 0;
            if (columnCount > 7) {
                numberType = c.getInt(7);
            }
            String callDuration = "";
            if (columnCount > 3) {
                callDuration = c.getString(3);
            }
            long date = c.getLong(2);
            setDateTime(views, date);
            int type = c.getInt(4);
            String name = null;
            ContactInfo ci = null;
            // Lookup by number with the call log's cached name; a null result or a contact without
            // a name leaves name null.
            ci = GoContactApp.getInstances().GetContactLogic()
                    .getContactInfoByPhone(number, callerName);
            if (ci != null) {
                if (ci.m_Name == null) {
                    name = null;
                } else {
                    name = ci.m_Name.m_Value;
                }
            }
            
            // Only when the name comes from the call log's cached column is a formatted number
            // prepared for the second line.
            if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(callerName)) {
                name = callerName;
                formattedNumber = formatPhoneNumber(number);
            }
            // Rows inside a group always show the number in the name line, and so do rows with no
            // known name.
            if (2 == aItemType || TextUtils.isEmpty(name)) {
                if (!TextUtils.isEmpty(number)) {
                    // The values -1, -2 and -3 in the number column are shown as the unknown,
                    // private and payphone strings.
                    if (number.equals("-1")) {
                        number = mContext.getString(R.string.unknown);
                    } else if (number.equals("-2")) {
                    number = mContext.getString(R.string.private_num);
                    } else if (number.equals("-3")) {
                        number = mContext.getString(R.string.payphone);
                    } else {
                        String netWorkNumber =
                                PhoneNumberUtils.extractNetworkPortion(number);
                        // The number's network portion is compared with the observer's voicemail
                        // number, so a dialable form with extra characters still shows as
                        // voicemail.
                        if (netWorkNumber.equals(mObserver.getVoiceMailNum())) {
                            number = mContext.getString(R.string.voicemail);
                        } else {
                            number = formatPhoneNumber(number);
                        }
                    }
                    views.nameView.setText(number);
                    if (views.numberView != null) {
                        views.numberView.setVisibility(View.GONE);
                    }
                } else {
                    number = mContext.getString(R.string.unknown);
                    views.nameView.setText(number);
                }
            } else {
                views.nameView.setText(name);
                if (views.numberView != null) {
                    views.numberView.setVisibility(View.VISIBLE);
                    views.numberView.setText(formattedNumber);
                }
            }

            setCallType(views, type, aItemType);
            
            // Location is looked up from the raw cursor number, not from the text shown in the
            // name line.
            setLocation(views, rawNumber);

            setPic(views, aItemType, rawNumber, callerName, ci);

            changeGroupViewStyle(aItemType, aIsExpanded, views);
            
            // A duration that is not a valid integer is printed and shown as empty text.
            if (views.duration != null && callDuration != null) {
                String dtime = "";
                try {
                    dtime = DateTimeTool.degreesTimeFormated(Integer.parseInt(callDuration));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                views.duration.setText(dtime);
            }

            // Group headers (type 1) skip this, so the group count set in bindGroupView is not
            // overwritten by the number-type label.
            if (1 != aItemType && views.extendInfo != null && callDuration != null) {
                String type2 = NumberType.getNumberType(mContext, numberType);
                if (type2 == null) {
                    views.extendInfo.setText("");
                } else {
                    views.extendInfo.setText("(" + type2 + ")");
                }
            }
        }
    }
    
    /**
     * Shows a default photo by contact type, starts an async load when the contact has a photo id
     * other than -1, and attaches the contact id. For unknown numbers it uses the default photo
     * and attaches the number. Rows inside a group (type 2) get no photo update, and the view is
     * hidden when the display-head setting is off.
     */
    private void setPic(RecentCallListDataDef.RecentCallsListItemViews aViews, int aItemType, 
            String aNum, String aName, ContactInfo aInfo) {
        if (aViews != null && aViews.profileImage != null) {
            if (ContactSettings.SettingStruct.mDisplayHead) {
                aViews.profileImage.setVisibility(View.VISIBLE);    
                if (2 != aItemType) {
                    if (aInfo != null) {
                        Drawable img = ResourceManager.getContactsPhoto(GoContactApp.
                                getInstances().getApplicationContext(),
                                aInfo.m_Type, 0);
                        aViews.profileImage.setImageDrawable(img);
                        if (aInfo.m_PhotoId != -1) {
                            GoContactApp.getInstances().GetContactLogic()
                                    .asynLoadPhoto(aViews.profileImage, aInfo.m_PhotoId);
                        }
                        aViews.profileImage.setContactID(aInfo.m_Contactid);
                    } else {
                        Drawable img = ResourceManager.getContactsPhoto(GoContactApp.
                                getInstances().getApplicationContext(),
                                0, 0);
                        aViews.profileImage.setImageDrawable(img);
                        aViews.profileImage.setContactNumber(aNum);
                    }   
                }                 
            } else {
                aViews.profileImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Group headers (type 1) keep their current icon. Incoming, outgoing and missed map to the
     * skinned drawables, and any other call type leaves the image unchanged.
     */
    private void setCallType(RecentCallListDataDef.RecentCallsListItemViews aViews, int aCallType,
            int aItemType) {
        if (aViews != null && aViews.iconView != null) {
            if (1 != aItemType) {
                Drawable pic = null;
                switch (aCallType) {
                    case CallLog.Calls.INCOMING_TYPE:
                        pic = mDrawableIncoming;
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        pic = mDrawableOutgoing;
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        pic = mDrawableMissed;
                        break;
                    default:
                        break;
                }
                if (pic != null) {
                    aViews.iconView.setImageDrawable(pic);
                }
            }
        }
    }

    /**
     * A date of zero or less leaves both views untouched. The date uses the configured date
     * format, and any time-format setting other than 0 selects 24-hour time.
     */
    private void setDateTime(RecentCallListDataDef.RecentCallsListItemViews aViews, long aDateTime) {
        if (aViews != null) {
            if (aDateTime > 0) {
                final int dateFmt = (int)ContactSettings.SettingStruct.mDateFormat;
                String date = DateTimeTool.getSimpleFormatDate(aDateTime, dateFmt, true);
                boolean use24HourFormat = false;
                final long hourFmt = ContactSettings.SettingStruct.mTimeFormat;
                if (hourFmt != 0) {
                    use24HourFormat = true;
                }
                String time = DateTimeTool.getSimpleFormatTime(aDateTime, use24HourFormat);
                if (aViews.dateView != null && date != null) {
                    aViews.dateView.setText(date);
                }
                if (aViews.timeView != null && time != null) {
                    aViews.timeView.setText(time);
                }
            }
        }
    }

    /**
     * Location is shown only when the number-location database is installed and the display-place
     * setting is on.
     */
    private boolean needShowLocation() {
        return (RecentCalllistActivity.mIsInstallNumLocationDB && ContactSettings.SettingStruct.mDisplayPlace);
    }

    /**
     * Fills the location line from a cache keyed by the raw number string. Results are cached even
     * when null, which is why containsKey is used rather than a null check on get. The
     * province/city text is preferred over the area text.
     */
    private void setLocation(RecentCallListDataDef.RecentCallsListItemViews aViews, String aNum) {
        if (aViews != null && aViews.location != null) {
            // Cleared first so a recycled row never keeps the previous number's location.
            aViews.location.setText("");
        }
        if (aViews != null && aViews.location != null && aNum != null && aNum.length() > 0) {
            if (needShowLocation()) {
                aViews.location.setVisibility(View.VISIBLE);
                if (mNumTool == null) {
                    mNumTool = NumLocationTool.GetInstance();
                }

                if (mNumTool != null) {
                    if (mLocationList == null) {
                        mLocationList = new HashMap<String, StructNumLocation>(); 
                    }
                    StructNumLocation nlt = null;
                    if (!mLocationList.isEmpty() && mLocationList.containsKey(aNum)) {
                        nlt = mLocationList.get(aNum);
                    } else {
                        nlt = mNumTool.getNumLocation(aNum);
                        mLocationList.put(aNum, nlt);
                        // The whole cache is dropped once it passes 150 entries; for example,
                        // storing the 151st distinct number clears everything, including that
                        // entry.
                        if (mLocationList.size() > 150) {
                            mLocationList.clear();
                        }
                    }
                    if (nlt == null) {
                        // Retry without the IP dialing prefix
                        String aInternational = ContactSettings.SettingStruct.mIpNum;
                        if (aInternational != null && aInternational.length() > 0 
                                && aNum.startsWith(aInternational)) {
                            final int length = aInternational.length();
                            String numWithoutIp = aNum.substring(length);
                            nlt = mNumTool.getNumLocation(numWithoutIp);
                            mLocationList.put(aNum, nlt);
                        }
                        if (nlt == null) {
                            return;
                        }
                    }
                    String area = nlt.mArea;
                    String prv = nlt.mPrvAndcity;
                    if (prv != null && prv.length() > 0) {
                        aViews.location.setText(prv);
                    } else if (area != null && area.length() > 0) {
                        aViews.location.setText(area);
                    }
                }
            } else {
                aViews.location.setVisibility(View.GONE);
            }
        } else {
            // Reached when the row has no location view or the number is null or empty.
            JbLog.i("setLocation", "setLocation return");
        }
    }

    /**
     * Returns "" for empty input. Otherwise the number is formatted in place in the shared builder
     * using the format type worked out from the default locale on the first call.
     */
    private String formatPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        if (sFormattingType == -1) {
            final Locale locale = Locale.getDefault();
            sFormattingType = PhoneNumberUtils.getFormatTypeForLocale(locale);
        }

        sEditable.clear();
        sEditable.append(number);
        PhoneNumberUtils.formatNumber(sEditable, sFormattingType);
        return sEditable.toString();
    }

    /**
     * Static lookup returning a ContactInfo that holds only the contact id and display name of the
     * first match. For -1 and -2, or when the query fails or finds nothing, it returns a fresh
     * empty ContactInfo. The number must not be null.
     */
    public static ContactInfo getContactInfoFromNum(String nu) {
        ContactInfo info = new ContactInfo();
        ContentResolver resolver = GoContactApp.getInstances().
                getApplicationContext().getContentResolver();
        if (nu.equals("-1") || nu.equals("-2")) {
            return info;
        }
        Cursor ph = null;
        Uri uri = Uri.withAppendedPath(RecentCallPhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(nu));
        try {
            ph = resolver.query(uri, new String[] {
                    "_id", "display_name", "photo_id"
            },
                    null, null, null);
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
        try {
            if (ph != null && ph.getCount() > 0) {
                if (ph.moveToFirst()) {
                    info.m_Contactid = ph.getInt(0);
                    info.m_Name = new ContactField();
                    info.m_Name.m_Value = ph.getString(1);
                }
            }
        } finally {
            if (ph != null) {
                ph.close();
            }
        }

        return info;
    }
    
    /**
     * Returns null for a null context, a negative id, a failed query, a missing row or an
     * unreadable blob. Otherwise it decodes the data15 bytes of that data row into a Bitmap
     * through Util.getPicFromBytes.
     */
    public Bitmap getPhotoFromPhotoId(Context aContext, int aPhotoId) {
        Bitmap b = null;
        if (aContext == null || aPhotoId < 0) {
            return b;
        }
        ContentResolver resolver = aContext.getContentResolver();
        if (resolver == null) {
            return b;
        }
        
        byte[] mPhoto = (byte[]) null;
        Cursor ph = null;
        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, aPhotoId);
        
        try {
            ph = resolver.query(photoUri, new String[] {
                    "data15"
            }, null, null, null);
        } catch (RuntimeException re) {
            re.printStackTrace();
            return b;
        }
        try {
            if (ph != null && ph.moveToFirst()) {
                try {
                    mPhoto = ph.getBlob(0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    return b;
                }
            }
        } finally {
            if (ph != null) {
                ph.close();
            }
        }
        if (mPhoto != null) {
            b = Util.getPicFromBytes(mPhoto);
        }
        return b;
    }
    
    /**
     * Only an expanded group header (type 1) hides date, time and location. Every other row shows
     * date and time, and shows the location only when needShowLocation allows it.
     */
    private void changeGroupViewStyle(int aItemType, boolean aIsExpanded, 
            RecentCallListDataDef.RecentCallsListItemViews aViews) {
        if (aViews != null) {
            final boolean isGroupView =  1 == aItemType;
            // An expanded group header hides date, time and location
            if (isGroupView && aIsExpanded) {
                if (aViews.dateView != null) {
                    aViews.dateView.setVisibility(View.GONE);
                }
                if (aViews.timeView != null) {
                    aViews.timeView.setVisibility(View.GONE);
                }
                if (aViews.location != null) {
                    aViews.location.setVisibility(View.GONE);
                }
            } else {
                if (aViews.dateView != null) {
                    aViews.dateView.setVisibility(View.VISIBLE);
                }
                if (aViews.timeView != null) {
                    aViews.timeView.setVisibility(View.VISIBLE);
                }
                if (aViews.location != null) {
                    aViews.location.setVisibility(needShowLocation() ? View.VISIBLE : View.GONE);
                }
            }
        }
    }
    
    /**
     * Forwards query completion to the observer, if one was given.
     */
    public void onQueryCompleted() {
        if (mObserver != null) {
            mObserver.onQueryCompleted();
        }
    }
}
