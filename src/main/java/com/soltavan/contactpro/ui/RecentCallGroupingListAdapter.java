package com.soltavan.contactpro.ui;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Cursor adapter that shows runs of call log rows as groups. A subclass marks the runs in
 * addGroups through addGroup. Each group is one header row that expands into a child row for every
 * cursor row of the run, including the first; rows outside any group are standalone rows.
 * Item types: 0 standalone, 1 group header, 2 child.
 */
public abstract class RecentCallGroupingListAdapter extends BaseAdapter {

	protected static final int ITEM_TYPE_STANDALONE = 0;
	protected static final int ITEM_TYPE_GROUP_HEADER = 1;
	protected static final int ITEM_TYPE_IN_GROUP = 2;

	private static final int GROUP_ARRAY_STEP = 16;

	private Context mContext;
	private Cursor mCursor;
	private ContentObserver mChangeObserver;

	/**
	 * Groups in cursor order: first cursor position, row count and expanded flag.
	 */
	private int[] mGroupStart = new int[GROUP_ARRAY_STEP];
	private int[] mGroupSize = new int[GROUP_ARRAY_STEP];
	private boolean[] mGroupExpanded = new boolean[GROUP_ARRAY_STEP];
	private int mGroupCount = 0;

	/**
	 * One entry per list row: the cursor position it shows, its item type and its group index
	 * (-1 for standalone rows). Rebuilt whenever the cursor or an expanded state changes.
	 */
	private int[] mRowCursorPos = new int[0];
	private int[] mRowType = new int[0];
	private int[] mRowGroup = new int[0];
	private int mRowCount = 0;

	public RecentCallGroupingListAdapter(Context context) {
		mContext = context;
		mChangeObserver = new ContentObserver(new Handler()) {
			@Override
			public boolean deliverSelfNotifications() {
				return true;
			}

			@Override
			public void onChange(boolean selfChange) {
				onContentChanged();
			}
		};
	}

	/**
	 * Marks the groups of the new cursor by calling addGroup in cursor order.
	 */
	protected abstract void addGroups(Cursor cursor);

	protected abstract View newStandAloneView(Context context, ViewGroup parent);

	protected abstract void bindStandAloneView(View view, Context context, Cursor cursor);

	protected abstract View newGroupView(Context context, ViewGroup parent);

	protected abstract void bindGroupView(View view, Context context, Cursor cursor, int groupSize,
			boolean expanded);

	protected abstract View newChildView(Context context, ViewGroup parent);

	protected abstract void bindChildView(View view, Context context, Cursor cursor);

	/**
	 * Called when the content behind the current cursor changes. Does nothing by default.
	 */
	protected void onContentChanged() {
	}

	/**
	 * Swaps in a new cursor and closes the old one. A null cursor empties the list.
	 */
	public void changeCursor(Cursor cursor) {
		if (cursor == mCursor) {
			return;
		}
		Cursor old = mCursor;
		if (old != null) {
			try {
				old.unregisterContentObserver(mChangeObserver);
			} catch (IllegalStateException e) {
				// not registered
			}
			old.close();
		}
		mCursor = cursor;
		mGroupCount = 0;
		if (cursor != null) {
			cursor.registerContentObserver(mChangeObserver);
			addGroups(cursor);
			buildRows();
			notifyDataSetChanged();
		} else {
			buildRows();
			notifyDataSetInvalidated();
		}
	}

	/**
	 * Adds a group of size rows starting at cursorPosition. Groups must be added in cursor order
	 * and must not overlap; one that starts inside the previous group is ignored.
	 */
	protected void addGroup(int cursorPosition, int size, boolean expanded) {
		if (mGroupCount >= mGroupStart.length) {
			int newLength = mGroupStart.length + GROUP_ARRAY_STEP;
			int[] start = new int[newLength];
			int[] groupSize = new int[newLength];
			boolean[] expandedFlags = new boolean[newLength];
			System.arraycopy(mGroupStart, 0, start, 0, mGroupCount);
			System.arraycopy(mGroupSize, 0, groupSize, 0, mGroupCount);
			System.arraycopy(mGroupExpanded, 0, expandedFlags, 0, mGroupCount);
			mGroupStart = start;
			mGroupSize = groupSize;
			mGroupExpanded = expandedFlags;
		}
		mGroupStart[mGroupCount] = cursorPosition;
		mGroupSize[mGroupCount] = size;
		mGroupExpanded[mGroupCount] = expanded;
		mGroupCount++;
	}

	private void buildRows() {
		int cursorCount = 0;
		if (mCursor != null && !mCursor.isClosed()) {
			cursorCount = mCursor.getCount();
		}
		// At most one header plus every cursor row.
		int capacity = cursorCount + mGroupCount;
		if (mRowCursorPos.length < capacity) {
			mRowCursorPos = new int[capacity];
			mRowType = new int[capacity];
			mRowGroup = new int[capacity];
		}

		int row = 0;
		int pos = 0;
		int group = 0;
		while (pos < cursorCount) {
			// Skip groups that start before pos: they overlap one already placed.
			while (group < mGroupCount && mGroupStart[group] < pos) {
				group++;
			}
			if (group < mGroupCount && mGroupStart[group] == pos && mGroupSize[group] > 0) {
				int size = Math.min(mGroupSize[group], cursorCount - pos);
				mRowCursorPos[row] = pos;
				mRowType[row] = ITEM_TYPE_GROUP_HEADER;
				mRowGroup[row] = group;
				row++;
				if (mGroupExpanded[group]) {
					for (int i = 0; i < size; i++) {
						mRowCursorPos[row] = pos + i;
						mRowType[row] = ITEM_TYPE_IN_GROUP;
						mRowGroup[row] = group;
						row++;
					}
				}
				pos += size;
				group++;
			} else {
				mRowCursorPos[row] = pos;
				mRowType[row] = ITEM_TYPE_STANDALONE;
				mRowGroup[row] = -1;
				row++;
				pos++;
			}
		}
		mRowCount = row;
	}

	@Override
	public int getCount() {
		return mRowCount;
	}

	/**
	 * Returns the cursor moved to the row's first call log row, or null when there is none.
	 */
	@Override
	public Object getItem(int position) {
		if (mCursor == null || mCursor.isClosed() || position < 0 || position >= mRowCount) {
			return null;
		}
		if (mCursor.moveToPosition(mRowCursorPos[position])) {
			return mCursor;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		Cursor cursor = (Cursor) getItem(position);
		if (cursor != null) {
			int idColumn = cursor.getColumnIndex("_id");
			if (idColumn >= 0) {
				return cursor.getLong(idColumn);
			}
		}
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < 0 || position >= mRowCount) {
			return ITEM_TYPE_STANDALONE;
		}
		return mRowType[position];
	}

	public boolean isGroupHeader(int position) {
		return position >= 0 && position < mRowCount
				&& mRowType[position] == ITEM_TYPE_GROUP_HEADER;
	}

	/**
	 * Returns the number of call log rows in the group the row belongs to, or 1 for a
	 * standalone row.
	 */
	public int getGroupSize(int position) {
		if (position < 0 || position >= mRowCount || mRowGroup[position] < 0) {
			return 1;
		}
		return mGroupSize[mRowGroup[position]];
	}

	/**
	 * Expands a collapsed group header or collapses an expanded one. Other rows are left alone.
	 */
	public void toggleGroup(int position) {
		if (!isGroupHeader(position)) {
			return;
		}
		int group = mRowGroup[position];
		mGroupExpanded[group] = !mGroupExpanded[group];
		buildRows();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cursor cursor = (Cursor) getItem(position);
		if (cursor == null) {
			throw new IllegalStateException("no cursor row for list position " + position);
		}
		View view = convertView;
		switch (mRowType[position]) {
			case ITEM_TYPE_GROUP_HEADER: {
				if (view == null) {
					view = newGroupView(mContext, parent);
				}
				int group = mRowGroup[position];
				bindGroupView(view, mContext, cursor, mGroupSize[group], mGroupExpanded[group]);
				break;
			}
			case ITEM_TYPE_IN_GROUP:
				if (view == null) {
					view = newChildView(mContext, parent);
				}
				bindChildView(view, mContext, cursor);
				break;
			default:
				if (view == null) {
					view = newStandAloneView(mContext, parent);
				}
				bindStandAloneView(view, mContext, cursor);
				break;
		}
		return view;
	}
}
