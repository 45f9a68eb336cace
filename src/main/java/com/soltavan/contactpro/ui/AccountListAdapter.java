/*
 * Adapts a list of AccountInfo to rows that each hold two text views and a radio button; only the
 * row at the stored selected position is checked. getCount and getView read mData rather than the
 * list held by ArrayAdapter, so changeData can swap the whole list and redraw. Rows are recycled:
 * each new row is inflated once, its child views are cached in a GrouplistItemViews tag, and later
 * calls reuse that tag.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.AccountInfo;

import java.util.ArrayList;

public class AccountListAdapter extends ArrayAdapter<AccountInfo> {

	private LayoutInflater mInflater = null;

	private Context mContext = null;

	ArrayList<AccountInfo> mData = null;

	/**
	 * Index of the selected row; -1 leaves every row unchecked. setGroupPosition changes it and
	 * forces a redraw so each visible radio button is re-evaluated.
	 */
	private int mCurPosition = -1;

	public AccountListAdapter(Context context, int textViewResourceId,
			ArrayList<AccountInfo> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		mData = objects;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the backing list by reference, and the ArrayAdapter superclass list is left as it
	 * was. A null list makes getCount return 0.
	 */
	public void changeData(ArrayList<AccountInfo> groupinfoList) {
		mData = groupinfoList;
		notifyDataSetChanged();
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return (mData != null ? mData.size() : 0);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AccountInfo info = null;

		if (mData != null)
			info = mData.get(position);

		View view;
		if (convertView == null) {
			final GrouplistItemViews ItemViews = new GrouplistItemViews();
			view = mInflater.inflate(R.layout.account_sel_list_item, parent,
					false);

			final TextView groupnameV = (TextView) view
					.findViewById(R.id.accounttype);
			final TextView contactCountV = (TextView) view
					.findViewById(R.id.accountname);
			final RadioButton seledView = (RadioButton) view.findViewById(R.id.accountSel);
			ItemViews.nameTextView = groupnameV;
			ItemViews.countTextView = contactCountV;
			ItemViews.seledView = seledView;

			view.setTag(ItemViews);
		} else {
			view = convertView;
		}

		if (mData != null&&info!=null) {
			GrouplistItemViews ItemViews = (GrouplistItemViews) view.getTag();
			ItemViews.nameTextView.setText(info.accountType);
			ItemViews.countTextView.setText(info.accountName);

			// The radio state is set in both directions because a recycled row may still show the
			// check from its previous position.
			if (mCurPosition == position) {
				ItemViews.seledView.setChecked(true);
			} else {
				ItemViews.seledView.setChecked(false);
			}

		}
		return view;
	}

	public void setGroupPosition(int nCurPosition) {
		mCurPosition = nCurPosition;
		notifyDataSetChanged();
	}

	int getGroupPosition() {
		return mCurPosition;
	}

	/**
	 * nameTextView holds the R.id.accounttype view and countTextView holds the R.id.accountname
	 * view; getView fills them with accountType and accountName.
	 */
	public static final class GrouplistItemViews {
		public TextView nameTextView;
		public TextView countTextView;
		public RadioButton seledView;
	}

}
