/*
 * Backs a list of skins. Each row shows an item's title and icon, plus either a radio button
 * showing whether the item is checked or a download label when the item is marked not found. The
 * adapter reads the caller's list directly, and row ids come from each item rather than from its
 * position.
 */
package com.soltavan.contactpro.ui.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltavan.contactpro.R;

import java.util.List;

public class SkinListAdapter extends BaseAdapter {
	private static final int mResource = R.layout.skin_list_item;
    private List<SkinListItem> mItems;
    protected LayoutInflater mInflater;
	
	public SkinListAdapter (Context context, List<SkinListItem> items)
	{
		mItems = items;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
        // Reuses convertView when given; otherwise it inflates the row layout without attaching it
        // to the parent.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        SkinListItem item = mItems.get(position);

        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText(item.getTitle());
        
        ImageView image = (ImageView)view.findViewById(R.id.icon);
        image.setImageDrawable(item.getResource());
        
        RadioButton rbtn = (RadioButton)view.findViewById(R.id.radioButton);
        TextView download = (TextView)view.findViewById(R.id.download);
        // Both visibilities and the checked state are set on every call because a recycled row
        // keeps the previous item's state.
        if(item.getIsNotFound()){
        	rbtn.setVisibility(View.GONE);
        	download.setVisibility(View.VISIBLE);        	
        }
        else{
        	rbtn.setVisibility(View.VISIBLE);
        	download.setVisibility(View.GONE);
        }
        if (item.getIsChecked()) {
        	rbtn.setChecked(true);
		} else {
			rbtn.setChecked(false);
		}
        return view;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the item's own id, not the row position.
		return mItems.get(position).getId();
	}
	
	
	/**
	 * Mutable row data; changes made through its setters appear when getView next runs for that
	 * row.
	 */
	public static class SkinListItem {
		private int mId;
		private String mTitle;
		private Drawable mResource;
		private boolean mIsChecked;
		private boolean mIsNotFound;

		public SkinListItem (int id, String title, Drawable resource, boolean isChecked, boolean isNotFound)
		{
			mId = id;
			mResource = resource;
			mTitle = title;
			mIsChecked = isChecked;
			mIsNotFound = isNotFound;
		}

		public int getId() {
			return mId;
		}


		public String getTitle() {
			return mTitle;
		}


		public void setTitle(String title) {
			this.mTitle = title;
		}


		public Drawable getResource() {
			return mResource;
		}


		public void setResource(Drawable resource) {
			this.mResource = resource;
		}

		public boolean getIsChecked() {
			return mIsChecked;
		}


		public void setIsChecked(boolean isChecked) {
			this.mIsChecked = isChecked;
		}

		public boolean getIsNotFound() {
			return mIsNotFound;
		}


		public void setIsNotFound(boolean isNotFound) {
			this.mIsNotFound = isNotFound;
		}

	}
}
