/*
 * Turns a list of title and icon-resource pairs into list rows: getView reuses a recycled row or
 * inflates the row layout, then fills the row's text and icon from the item at that position.
 */
package com.soltavan.contactpro.ui.moreapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavan.contactpro.R;

import java.util.List;

/**
 * Lists IconListItems, each row showing the item's icon and title. The row layout must contain
 * views with the ids text and icon.
 */
public class IconListAdapter extends ArrayAdapter<IconListAdapter.IconListItem> {
	protected LayoutInflater mInflater;
	private int mResource;

	public IconListAdapter(Context context, int resource, List<IconListItem> items) {
		super(context, resource, items);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A recycled row is reused as given; only a new one is inflated, with false so it is not
		// attached to the parent, since the list adds it itself.
		if (convertView == null) {
			view = mInflater.inflate(mResource, parent, false);
		} else {
			view = convertView;
		}

		IconListItem item = getItem(position);

		// Title and icon are set on every call, so a recycled row never keeps the previous item's
		// values.
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(item.getTitle());

		ImageView image = (ImageView) view.findViewById(R.id.icon);
		image.setImageResource(item.getResource());

		return view;
	}

	public static class IconListItem {
		private final String mTitle;
		private final int mResource;

		public IconListItem(String title, int resource) {
			mTitle = title;
			mResource = resource;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getResource() {
			return mResource;
		}
	}
}
