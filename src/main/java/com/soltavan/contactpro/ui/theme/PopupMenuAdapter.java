/*
 * Supplies PopupMenu's GridView with one view per PopupMenuItem, each showing the item's image and
 * text. The adapter keeps the list reference it is given, so later changes to that list show up in
 * its counts and views. getItemId returns each item's own id, and PopupMenu hands that id to its
 * click listener.
 */
package com.soltavan.contactpro.ui.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;

import java.util.ArrayList;

public class PopupMenuAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private ArrayList<PopupMenuItem> mPopupMenuItems;
	private Context mContext;
	
	public PopupMenuAdapter(Context context,ArrayList<PopupMenuItem> items){
		mPopupMenuItems = items;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}


	@Override
	public int getCount() {
		return mPopupMenuItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mPopupMenuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item's own id, not its position, so click callbacks can identify items independent
		// of order.
		return mPopupMenuItems.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused as is, and its image and text are overwritten below.
		if(view == null){
			view = mInflater.inflate(R.layout.popupmenu_item, null);
		}
		PopupMenuItem menuItem = mPopupMenuItems.get(position);
		ImageView iv = (ImageView)view.findViewById(R.id.item_image);
		iv.setImageResource(menuItem.getResource());
		
		TextView tv = (TextView)view.findViewById(R.id.item_text);
		tv.setText(menuItem.getText());	
		return view;

	}
}
