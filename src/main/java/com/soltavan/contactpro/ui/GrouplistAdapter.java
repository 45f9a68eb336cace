/*
 * Adapts a list of groups into rows that show a group name, an icon above the name and a member
 * count. getCount and getItem read mData, so the rows follow whichever list changeData last set.
 * The row at the position passed to setGroupPosition is drawn as the current one, with a focus
 * icon, a selected background and a highlight color. setGroupPosition itself does not redraw.
 * Icons and colors come from the ThemeSkin, and the built-in drawables loaded in the constructor
 * are the fallbacks.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.theme.ThemeSkin;

import java.util.ArrayList;

public class GrouplistAdapter extends ArrayAdapter<GroupInfo> {
	
	private LayoutInflater mInflater = null; 
	private Context mContext=null;
	ArrayList<GroupInfo> mData = null;
	/**
	 * Starts at -1, so no row is current until setGroupPosition is called.
	 */
	private int mCurPosition = -1;
	/**
	 * Built-in icons for groups with nGroupId >= 0 and nGroupId < 0, used when the skin supplies
	 * no drawable.
	 */
	private Drawable mGroupIcon = null;
	private Drawable mNoGroupIcon = null;
	private ThemeSkin mSkin = null;
	
	public GrouplistAdapter(Context context, int textViewResourceId, ArrayList<GroupInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext=context;
		mData = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupIcon = this.getContext().getResources().getDrawable(R.drawable.groupfriend);
		mNoGroupIcon = this.getContext().getResources().getDrawable(R.drawable.groupnot);
	}
	
	public void changeData(ArrayList<GroupInfo> listdata){
		mData=listdata;
		notifyDataSetChanged();
	}
	
	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return (null != mData) ? mData.size() : 0;
	}

	public GroupInfo getItem(int position) {
		// Out-of-range positions give null rather than throwing.
		return ((null == mData) || (position >= getCount()) || (position < 0)) ? null
				: mData.get(position);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		GrouplistItemViews ItemViews = null;
		View view = null;
		// May be null; in that case the view is still inflated and skinned, but its contents are
		// left as they were.
		GroupInfo info = getItem(position);
		if (convertView == null) {
			ItemViews=new GrouplistItemViews();
			view = mInflater.inflate(R.layout.grouplist, parent, false);
			TextView groupnameV = (TextView) view.findViewById(R.id.btn_groupinfo);
            TextView contactCountV = (TextView) view.findViewById(R.id.groupcontactcount);
            ItemViews.nameTextView = groupnameV;
            ItemViews.countTextView = contactCountV;
            view.setTag(ItemViews);
		} else {
			view = convertView;
			ItemViews = (GrouplistItemViews) view.getTag();
		}
		
		mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
		// The skin is reloaded only when the theme has changed since this view was styled. An
		// OutOfMemoryError is swallowed and the skin id is not recorded, so the load is retried.
		if (ItemViews.mCurSkin != mSkin.getCurrentSkin()) {
			try {
				mSkin.loadSkin(view, "Theme.RootViewID", 12);
				ItemViews.mCurSkin = mSkin.getCurrentSkin();
			} catch (OutOfMemoryError ex) {
				System.gc();
			}
		}

		if (null != mData && null != info) {
			ItemViews = (GrouplistItemViews)view.getTag();
			ItemViews.nameTextView.setText(info.strGroupName);
			ItemViews.countTextView.setText(String.valueOf(info.nMemberCnt));
			Drawable pic;
			// Non-negative ids get the group icon and negative ids get the no-group icon. For the
			// current row the skin's focus drawable is tried first, then the skin's normal
			// drawable, then the built-in icon. Other rows skip the focus step.
			if ( info.nGroupId >= 0 ) {
				if (mCurPosition == position) {
					Drawable imgFocusGroupItem = mSkin.getDrawable("ImageView", "group_grouplist_friendfocus", 11);
					if (null != imgFocusGroupItem) {
						ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
								imgFocusGroupItem, null, null);
					} else {
						pic = mSkin.getDrawable("ImageView", "group_friend", 11);
						if (null != pic) {
							ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
									pic, null, null);
						} else {
							ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
									mGroupIcon, null, null);
						}
					}
				} else {
					pic = mSkin.getDrawable("ImageView", "group_friend", 11);
					if (null != pic) {
						ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
								pic, null, null);
					} else {
						ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
								mGroupIcon, null, null);
					}
				}
			} else {
				if (mCurPosition == position) {
					Drawable imgFocusNoGroupItem = mSkin.getDrawable("ImageView", "group_grouplist_nogroupfocus", 11);
					if (null != imgFocusNoGroupItem) {
						ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
								imgFocusNoGroupItem, null, null);
					} else {
						pic = mSkin.getDrawable("ImageView", "group_nogroup", 11);
						if (null != pic) {
							ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
									pic, null, null);
						} else {
							ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
									mNoGroupIcon, null, null);
						}
					}
				} else {
					pic = mSkin.getDrawable("ImageView", "group_nogroup", 11);
					if (null != pic) {
						ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
								pic, null, null);
					} else {
						ItemViews.nameTextView.setCompoundDrawablesWithIntrinsicBounds(null,
								mNoGroupIcon, null, null);
					}
				}
			}
			
			// The current row gets the skin's selected background, and a null drawable there
			// clears the background. Other rows get the built-in selector. The text color changes
			// only when the skin defines one.
			if (mCurPosition == position) {
				Drawable imgBackSelItem = mSkin.getDrawable("ImageView", "group_list_seled", 11);
				view.setBackgroundDrawable(imgBackSelItem);
				Integer colorInt = mSkin.getColor("Color", "grouplist_hightlight_color", "android:textColor", 29);
				if (null != colorInt) {
					ItemViews.nameTextView.setTextColor(colorInt.intValue());
				}
			} else {
				view.setBackgroundResource(R.drawable.group_listselector);
				Integer colorInt = mSkin.getColor("Color", "grouplist_normal_color", "android:textColor", 29);
				if ( null != colorInt ) {
					ItemViews.nameTextView.setTextColor(colorInt.intValue());
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Only records the position; the new current row appears after the next redraw.
	 */
	void setGroupPosition(int nCurPosition) {
		mCurPosition = nCurPosition;
	}
	
	/**
	 * Holder for one row, stored as its view tag. mCurSkin is the skin id last applied, or -1
	 * before any skin is applied.
	 */
	public final static class GrouplistItemViews {
		public TextView nameTextView;
	    public TextView countTextView;
	    public int mCurSkin = -1;
	}
}
