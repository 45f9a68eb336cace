/*
 * Builds list rows for one contact's detail entries, picking one of five row layouts from each
 * entry's kind: 1, 7, 8 or 9, 12, or any other value. The row's child views are cached in a
 * ContactListItemViews holder stored as the row's tag. getView reuses a recycled row only when the
 * holder's stored type equals the entry's kind, and otherwise inflates a new one. It then fills
 * the text, the primary-marker visibility and the button listeners. Email, dial and SMS taps go
 * through lvButtonListener, which casts the adapter's Context to ContactDetailActivity and calls
 * onOperateDetail with the row position and an OperateType code.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactStruct;

import java.util.List;

/**
 * @brief: Adapter for the detail items (phone, email, app, ...) of one contact
 */
public class ContactDetailAdapter extends BaseAdapter {
    /**
     * Obtained once in the constructor from the Context and used for every row inflation.
     */
    private LayoutInflater mInflater = null;
    /**
     * Kept so the button listeners can cast it to ContactDetailActivity; a Context of any other
     * type would make a button click throw ClassCastException.
     */
    private Context        mContext = null;
    /**
     * Held by reference, not copied, so delItem removes entries from the caller's own list object.
     */
    private List<ContactStruct.ContactMethod> mData = null;
    /**
     * Scratch holder overwritten on every getView call, so it only describes the row being bound;
     * each listener keeps its own reference to the holder it was created with.
     */
    private ContactListItemViews mItemViews = null;
        
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return (mData != null) ? mData.size() : 0;
    }
        
    @Override
    public Object getItem(int position) {
        // Returns null past the end or when there is no list; getView treats null as a signal to
        // hand back the recycled row unchanged.
        return (mData != null && position < getCount()) ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids of later rows shift after delItem.
        return position;
    } 
    
    /**
     * @desc Here is view holder implement of ListView
     */
    public static final class ContactListItemViews {
        public static int ITEMTYPE_CONTACT = 1;
        public static int ITEMTYPE_GROUPCHAR = 2;
        public ImageView  iconView;
        public TextView   nameTextView;
        public TextView   telTextView;
        /**
         * Kind of entry the row was inflated for; getView compares it with the next entry's kind
         * to decide whether a recycled row can be reused.
         */
        public int        type;
        public int contactID;
        
        public int mCurSkin = -1;
        
        /**
         * Set only by layouts that contain the button: email rows get mBtnEmail, phone rows get
         * mBtnDial and mBtnSms, and all other rows leave them null, which onClick checks.
         */
        public ImageButton mBtnSms = null;
        public ImageButton mBtnDial = null;
        public ImageButton mBtnEmail = null;
    }
    
    public static final class OperateType {
        /**
         * Codes passed to ContactDetailActivity.onOperateDetail to say which button was tapped.
         */
        public static final int TYPE_SMS    = 1;
        public static final int TYPE_DIAL   = 2;
        public static final int TYPE_EMAIL  = 3;
    }
    
    /**
     * @desc listview item listener
     *
     */
    class lvButtonListener implements View.OnClickListener {
        /**
         * Position captured when the row was bound, so a click reports the entry shown at that
         * time.
         */
        private int position;
        private ContactListItemViews mItemViews;
        
        lvButtonListener(int pos) {
            this.position = pos;
        }
        
        lvButtonListener(int pos, ContactListItemViews lv) {
            this.position = pos;
            this.mItemViews = lv;
        }
        
        @Override
        public void onClick(View v) {
            // Matches the clicked view's id against the holder's buttons in the order dial, SMS,
            // email; a null button is skipped, and an id that matches none does nothing.
            int vid = v.getId();
            if (mItemViews.mBtnDial != null && vid == mItemViews.mBtnDial.getId()) { // Dial
                ((ContactDetailActivity)mContext).onOperateDetail(position, OperateType.TYPE_DIAL);
            } else if (mItemViews.mBtnSms != null && vid == mItemViews.mBtnSms.getId()) { // sms
                ((ContactDetailActivity)mContext).onOperateDetail(position, OperateType.TYPE_SMS);
            } else if (mItemViews.mBtnEmail != null && vid == mItemViews.mBtnEmail.getId()) { // Email
                ((ContactDetailActivity)mContext).onOperateDetail(position, OperateType.TYPE_EMAIL);
            }
        }
    }
    
    /**
     * Construction function
     */
    public ContactDetailAdapter(Context context, List<ContactStruct.ContactMethod> list_data) {
        mContext = context;
        mData = list_data;
        // The inflater comes from the same Context the listeners later cast to the activity.
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
    }
    
    public void changeData(List<ContactStruct.ContactMethod> list_data) {
        // Swaps the list without calling notifyDataSetChanged, so the caller must notify before
        // the list view redraws.
        mData = list_data;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {        
        ContactStruct.ContactMethod info = (ContactStruct.ContactMethod)getItem(position);
        
        View localView;
        // For a missing entry the recycled row, which may be null, is returned as is, with no
        // binding.
        if (info == null) {
            return convertView;
        }

        // kinds: 1 email, 7 phone, 8/9 other addresses, 12 app profile
        if (convertView == null) {
            // New holder whose type records the kind, so a later reuse can check that the layout
            // fits.
            mItemViews = new ContactListItemViews();
            mItemViews.type = info.kind;
            
                if (info != null && 1 == info.kind) {
                    localView = mInflater.inflate(R.layout.contact_detail_emailitem, parent, false);
                    mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                    mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                    mItemViews.mBtnEmail = (ImageButton) localView.findViewById(R.id.btn_email);
                    mItemViews.iconView = (ImageView)localView.findViewById(R.id.state_default);
                } else if (info != null && 7 == info.kind) {
                    // A phone entry (kind 7) gets a layout with dial and SMS buttons and a
                    // primary-state icon.
                    localView = mInflater.inflate(R.layout.contact_detail_phoneitem, parent, false);
                    mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                    mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                    mItemViews.mBtnDial = (ImageButton) localView.findViewById(R.id.btn_dial);
                    mItemViews.mBtnSms = (ImageButton) localView.findViewById(R.id.btn_sms);
                    mItemViews.iconView = (ImageView)localView.findViewById(R.id.state_default);
                } else if (info != null && (8 == info.kind
                        || 9 == info.kind)) {
                    // Kinds 8 and 9 share one layout that has only the two text lines and no
                    // buttons or icon.
                    localView = mInflater.inflate(R.layout.contact_detail_downitem, parent, false);
                    mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                    mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                } else if (info != null && 12 == info.kind) {
                    // App rows have no second text line, so telTextView stays null; the fill step
                    // handles type 12 on its own and never touches it.
                    localView = mInflater.inflate(R.layout.contact_detail_appitem, parent, false);
                    mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                    mItemViews.iconView = (ImageView)localView.findViewById(R.id.app_icon);
                } else {
                    // Any kind not listed above gets a plain two-line row.
                    localView = mInflater.inflate(R.layout.contact_detail_listitem, parent, false);
                    mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                    mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                }
                // Storing the holder as the tag lets later calls skip the findViewById lookups.
                localView.setTag(mItemViews);
        } else {
            localView = convertView;
            mItemViews = (ContactListItemViews)localView.getTag();                
            // A mismatch means the recycled layout lacks the needed views; for example, a row
            // built for an email entry (type 1) has no dial button for a phone entry (kind 7), so
            // a fresh row is inflated and convertView is not reused.
            if(info != null && mItemViews.type != info.kind) {
                mItemViews = new ContactListItemViews();
                mItemViews.type = info.kind;
                
                    if (info != null && 1 == info.kind) {
                        localView = mInflater.inflate(R.layout.contact_detail_emailitem, parent, false);
                        mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                        mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                        mItemViews.mBtnEmail = (ImageButton) localView.findViewById(R.id.btn_email);
                        mItemViews.iconView = (ImageView)localView.findViewById(R.id.state_default);
                    } else if (info != null && 7 == info.kind) {
                        localView = mInflater.inflate(R.layout.contact_detail_phoneitem, parent, false);
                        mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                        mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                        mItemViews.mBtnDial = (ImageButton) localView.findViewById(R.id.btn_dial);
                        mItemViews.mBtnSms = (ImageButton) localView.findViewById(R.id.btn_sms);
                        mItemViews.iconView = (ImageView)localView.findViewById(R.id.state_default);
                    } else if (info != null && (8 == info.kind
                            || 9 == info.kind)) {
                        localView = mInflater.inflate(R.layout.contact_detail_downitem, parent, false);
                        mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                        mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                    } else if (info != null && 12 == info.kind) {
                        localView = mInflater.inflate(R.layout.contact_detail_appitem, parent, false);
                        mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                        mItemViews.iconView = (ImageView)localView.findViewById(R.id.app_icon);
                    } else {
                        localView = mInflater.inflate(R.layout.contact_detail_listitem, parent, false);
                        mItemViews.nameTextView = (TextView) localView.findViewById(R.id.nametext);
                        mItemViews.telTextView = (TextView) localView.findViewById(R.id.numbertext);
                    }
            }
            // Re-tags the view, which is either the reused one or the newly inflated one.
            localView.setTag(mItemViews);
        }
        
        // set content
        if (mData != null) {
            // Re-reads the tag so the holder is always the one attached to localView.
            mItemViews = (ContactListItemViews)localView.getTag();
            if (mItemViews.type == 12) {
                if (info.data != null) {
                    mItemViews.nameTextView.setText(info.data);
                } else {
                    mItemViews.nameTextView.setText("");
                }
                
                // The label holds a MIME-type string here: the facebook and twitter profile types
                // get their own icons, and any other label falls back to the whatsapp icon.
                if (info.label.equalsIgnoreCase("vnd.android.cursor.item/vnd.facebook.profile")) {
                    mItemViews.iconView.setBackgroundResource(R.drawable.facebook_icon);
                } else if (info.label.equalsIgnoreCase("vnd.android.cursor.item/vnd.twitter.profile")) {
                    mItemViews.iconView.setBackgroundResource(R.drawable.twitter_icon);
                } else {
                    mItemViews.iconView.setBackgroundResource(R.drawable.whatsapp_icon);
                }
            } else {
                // first line
                if (info.label != null) {
                    // A null label or data value becomes empty text so that a recycled row does
                    // not keep text from the entry it showed before.
                    mItemViews.nameTextView.setText(info.label);
                } else {
                    mItemViews.nameTextView.setText("");
                }
                
                // second line
                if(info.data != null) {
                    mItemViews.telTextView.setText(info.data);
                } else {
                    mItemViews.telTextView.setText("");
                }
                
                    // The state icon is shown only for the entry flagged primary and hidden
                    // otherwise, because a recycled row may carry the visibility of its previous
                    // entry.
                    if (mItemViews.type == 1) {
                        if (info.isPrimary) {
                            mItemViews.iconView.setVisibility(View.VISIBLE);
                        } else {
                            mItemViews.iconView.setVisibility(View.GONE);
                        }

                        // email
                        lvButtonListener listen = null;
                        // A new listener is bound on every call because a recycled row can now
                        // stand for a different position.
                        listen = new lvButtonListener(position, mItemViews);
                        mItemViews.mBtnEmail.setOnClickListener(listen);
                    } 
                    if (mItemViews.type == 7) {
                        if (info.isPrimary) {
                            mItemViews.iconView.setVisibility(View.VISIBLE);
                        } else {
                            mItemViews.iconView.setVisibility(View.GONE);
                        }
                        
                        // call button
                        lvButtonListener listen = null;
                        listen = new lvButtonListener(position, mItemViews);
                        // The dial and SMS buttons get separate listeners with the same position
                        // and holder; onClick tells them apart by view id.
                        mItemViews.mBtnDial.setOnClickListener(listen);
                        
                        // sms button
                        listen = new lvButtonListener(position, mItemViews);
                        mItemViews.mBtnSms.setOnClickListener(listen);                        
                    }
            }
        }
        
        return localView;
    }
    
    /**
     * @Brief delete one detail item
     * @param id[in]
     */
    public boolean delItem(int id) {
        boolean result = false;
        // An index outside 0 to size minus one returns false and leaves the list untouched.
        if (id < 0 || id >= mData.size()) {
            return result;
        }
        // Removes from the caller's list object, because mData is that same reference.
        mData.remove(id);
        result = true;
        
        // Makes the list view re-query getCount and rebind its rows; later positions move down by
        // one, so deleting index 1 of 3 turns the old index 2 into index 1.
        notifyDataSetChanged();
        return result;
    }
}
