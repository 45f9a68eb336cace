/*
 * Binds the group list in GroupManageActivity to rows that show each group's name and account,
 * with delete, rename and ring buttons. The adapter keeps a reference to the list it is given, so
 * remove and insert during a drag reorder the activity's own list. getView reuses row holders,
 * reskins a row only when the theme has changed, and gives each button a listener that carries the
 * row's position. A tap is sent to the matching activity method by comparing view ids.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.theme.ThemeSkin;

import java.util.ArrayList;

public class GroupManageListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	ArrayList<GroupInfo> mData = null;
	/**
	 * Holder of the row built or bound most recently. Every row inflates the same layout, so its
	 * button ids match those of any row.
	 */
	GrouplistItemViews ItemViews = null;
	private ThemeSkin mSkin = null;
	private int mCurSkin = -1;
	
	public GroupManageListAdapter(Context context, int textViewResourceId, ArrayList<GroupInfo> objects) {
		mContext = context;
		// The list is stored as given, not copied, so changes the caller makes to it show up in
		// the rows after the next notify.
		mData = objects;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void changeData(ArrayList<GroupInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}
	
	public void remove(GroupInfo data) {
		mData.remove(data);
		notifyDataSetChanged();
	}
	
	public void insert(GroupInfo data, int nDest) {
		mData.add(nDest, data);
		notifyDataSetChanged();
	}
	
	public GroupInfo getItem(int position) {
		if (mData != null) {
			return mData.get(position);
		}
		else {
			return null;
		}
		
	}
	
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are moved.
		return position;
	}
	
	public int getCount() {
		if (mData != null) {
			return mData.size();
		}
		else {
			return 0;
		}
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		GroupInfo info = null;
		if (mData != null) {
			// With no list, info stays null and the row is returned without text or listeners.
			info = mData.get(position);
		}
		
		if (convertView == null) {
			ItemViews = new GrouplistItemViews();
			view = mInflater.inflate(R.layout.group_manage_listitem, parent, false);
			ItemViews.nameTextView = (TextView)view.findViewById(R.id.groupname);
			ItemViews.accountTextView = (TextView)view.findViewById(R.id.groupaccount);
			ItemViews.delBtn = (ImageButton)view.findViewById(R.id.group_del);
			ItemViews.updateBtn = (ImageButton)view.findViewById(R.id.group_update);
			ItemViews.setRingBtn = (ImageButton) view.findViewById(R.id.group_ring); 
			view.setTag(ItemViews);
		}
		else {
			view = convertView;
		}
		
		/* Support dynamic skin */		
		mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
		GrouplistItemViews items = (GrouplistItemViews)view.getTag();
		// Each row's holder remembers the skin it last applied. A recycled row is reskinned only
		// after the skin changes, and after an out-of-memory error it is tried again.
		if (items.mCurSkin != mSkin.getCurrentSkin()) {
		
            try
            {
        		mSkin.loadSkin(view, "Theme.RootViewID", 15);
        		items.mCurSkin = mSkin.getCurrentSkin();
            }catch( OutOfMemoryError e ){
            	System.gc();
	    	}
		}
		
		if (mData != null && info != null) {
			ItemViews = (GrouplistItemViews) view.getTag();
			ItemViews.nameTextView.setText(info.strGroupName);
			
			// A Google group with a name shows that account name. Any other account type, or a
			// null type, shows the phone label.
			if (info.strAccountType != null && 
				info.strAccountType.equalsIgnoreCase("com.google")) {
				if (info.strAccountName != null) {
					ItemViews.accountTextView.setText(info.strAccountName);
				}
			}
			else {
				ItemViews.accountTextView.setText(mContext.getString(R.string.account_tel));
			}
			// New listeners are attached on every bind, so a recycled row always acts on its
			// current position.
			ItemViews.delBtn.setOnClickListener(new lvButtonListener(position));
			ItemViews.updateBtn.setOnClickListener(new lvButtonListener(position));
			ItemViews.setRingBtn.setOnClickListener(new lvButtonListener(position));
		}
		
		return view;
	}
	
	public static final class GrouplistItemViews {
		
		/**
		 * Starts at -1 so a newly inflated row is always skinned on its first bind.
		 */
		public int mCurSkin = -1;
		public TextView nameTextView;
		public TextView accountTextView;
		public ImageButton delBtn;
		public ImageButton updateBtn;
		public ImageButton setRingBtn;
	}
	
	class lvButtonListener implements View.OnClickListener {
		private int position;
		lvButtonListener(int pos) {
			position = pos;
		}
		
		/**
		 * The context must be a GroupManageActivity, because each branch casts it to call the
		 * matching method with the group at the stored position.
		 */
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == ItemViews.delBtn.getId()) {
				((GroupManageActivity)mContext).delGroup(getItem(position));
			}
			else if (vid == ItemViews.updateBtn.getId()) {
				((GroupManageActivity)mContext).updateGroup(getItem(position));
			}
			else if (vid == ItemViews.setRingBtn.getId()) {
				((GroupManageActivity)mContext).choiceGroupRing(getItem(position));
			}
		}
	}
}
