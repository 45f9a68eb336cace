package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltavan.contactpro.ui.components.GGMenuItem;

import java.util.ArrayList;

/**
 * Adapter behind GGMenu and GGMenuGridView. Each entry has a text, an image resource, a menu item
 * id and an item layout, whose root must be a GGMenuItem. The count is the number of texts; extra
 * ids are ignored. Each entry keeps one GGMenuItem view, built when first asked for, so getItem,
 * getView and findItem all return the view the grid shows and a state set on it through findItem
 * stays.
 */
public class GGMenuApdater extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private int mMenuItemLayout;
	private ArrayList<Entry> mEntries = new ArrayList<Entry>();

	private static class Entry {
		String mText;
		int mImgRes;
		int mItemId;
		int mLayout;
		GGMenuItem mView;

		Entry(String text, int imgRes, int itemId, int layout) {
			mText = text;
			mImgRes = imgRes;
			mItemId = itemId;
			mLayout = layout;
		}
	}

	public GGMenuApdater(Context context, String[] texts, int[] imgResIds, int[] menuItemIds,
			int menuItemLayout) {
		init(context, menuItemLayout);
		for (int i = 0; i < texts.length; i++) {
			mEntries.add(new Entry(texts[i], imgResIds[i], menuItemIds[i], menuItemLayout));
		}
	}

	public GGMenuApdater(Context context, int[] textIds, int[] imgResIds, int[] menuItemIds,
			int menuItemLayout) {
		init(context, menuItemLayout);
		for (int i = 0; i < textIds.length; i++) {
			mEntries.add(new Entry(context.getString(textIds[i]), imgResIds[i], menuItemIds[i],
					menuItemLayout));
		}
	}

	private void init(Context context, int menuItemLayout) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuItemLayout = menuItemLayout;
	}

	/**
	 * Inserts at index; an index outside 0..count appends.
	 */
	public void addMenuItem(int stringId, int resId, int menuItemId, int menuItemLayout, int index) {
		addMenuItem(mContext.getString(stringId), resId, menuItemId, menuItemLayout, index);
	}

	public void addMenuItem(String text, int resId, int menuItemId, int menuItemLayout, int index) {
		Entry entry = new Entry(text, resId, menuItemId, menuItemLayout);
		if (index >= 0 && index <= mEntries.size()) {
			mEntries.add(index, entry);
		} else {
			mEntries.add(entry);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns the view of the first entry with this menu item id, or null.
	 */
	public GGMenuItem findItem(int itemId) {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mItemId == itemId) {
				return getMenuItemView(i);
			}
		}
		return null;
	}

	/**
	 * Removes the first entry with this menu item id; an unknown id changes nothing.
	 */
	public void removeMenuItem(int itemId) {
		for (int i = 0; i < mEntries.size(); i++) {
			if (mEntries.get(i).mItemId == itemId) {
				mEntries.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	public void clear() {
		mEntries.clear();
		notifyDataSetChanged();
	}

	/**
	 * The texts of length entries from start on.
	 */
	public String[] getTextArray(int start, int length) {
		String[] texts = new String[length];
		for (int i = 0; i < length; i++) {
			texts[i] = mEntries.get(start + i).mText;
		}
		return texts;
	}

	public int[] getImgResArray(int start, int length) {
		int[] res = new int[length];
		for (int i = 0; i < length; i++) {
			res[i] = mEntries.get(start + i).mImgRes;
		}
		return res;
	}

	public int[] getItemIdArray(int start, int length) {
		int[] ids = new int[length];
		for (int i = 0; i < length; i++) {
			ids[i] = mEntries.get(start + i).mItemId;
		}
		return ids;
	}

	public int getMenuItemLayout() {
		return mMenuItemLayout;
	}

	@Override
	public int getCount() {
		return mEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return getMenuItemView(position);
	}

	/**
	 * The menu item id of the entry, not its position.
	 */
	@Override
	public long getItemId(int position) {
		return mEntries.get(position).mItemId;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * An item disabled through GGMenuItem.bindState(false) takes no clicks.
	 */
	@Override
	public boolean isEnabled(int position) {
		return getMenuItemView(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getMenuItemView(position);
	}

	private GGMenuItem getMenuItemView(int position) {
		Entry entry = mEntries.get(position);
		if (entry.mView == null) {
			entry.mView = (GGMenuItem) mInflater.inflate(entry.mLayout, null);
			entry.mView.bind(entry.mText, entry.mImgRes);
		}
		return entry.mView;
	}
}
