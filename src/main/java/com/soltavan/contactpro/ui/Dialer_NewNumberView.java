/*
 * Fills a given ListView with two fixed rows that offer to create a new contact from the number
 * typed in the dialer or to add that number to an existing contact. The constructor builds the row
 * maps in init and then attaches the adapter and click handler in bindData. A click reads the
 * typed number from RecentCalllistActivity.getInputNum and passes it to
 * ContactLogic.callSysAddNewContact, with true for a new contact and false for adding to one. It
 * then tells the listener that a row was chosen.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.interfaces.IDial_NewNumberList_Hanlder;

import java.util.ArrayList;
import java.util.HashMap;

public class Dialer_NewNumberView {
	
	private Context mContext = null;
	private IDial_NewNumberList_Hanlder mListner;
	private ListView mListView = null;
	
	/**
	 * Rows are added in the same order as the INDEX_ constants, since the click handler maps the
	 * row position straight to an action.
	 */
	private ArrayList<HashMap<String, Object>> mListItem = null;
	
	static final int INDEX_NEW_CONTACT = 0;
	static final int INDEX_ADD_TO_CONTACT = 1;
	
	
	static final String ITEM_IMAGE = "ItemImage";
	static final String ITEM_TITLE = "ItemTitle";
	
	public Dialer_NewNumberView(Context aContext, IDial_NewNumberList_Hanlder listner, ListView view) {
		super();
		mContext = aContext;
		mListner = listner;
		mListView = view;
		// init has to run first, because bindData attaches nothing while mListItem is still null.
		init();
		bindData();
	}

	private void init() {
		mListItem = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(ITEM_IMAGE, R.drawable.dial_newnumber_add);
		map.put(ITEM_TITLE, mContext.getResources().getString(R.string.menu_insertContact));
		mListItem.add(map);
		
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put(ITEM_IMAGE, R.drawable.dial_newnumber_append);
		map1.put(ITEM_TITLE,
				mContext.getResources().getString(R.string.menu_addToContact));
		mListItem.add(map1);
	}

	private void bindData() {
		if (mListItem != null) {
			// The key array and view-id array pair up by index, so ITEM_IMAGE fills
			// newnumber_image and ITEM_TITLE fills newnumber_title.
			DialerNewNumberAdapter listItemAdapter = new DialerNewNumberAdapter(
					mContext,
					mListItem,// 数据来源
					R.layout.dial_newnumber_listitem,// ListItem的XML实现

					// 动态数组与ImageItem对应的子项
					new String[] { ITEM_IMAGE, ITEM_TITLE },

					// ImageItem的XML文件里面的一个ImageView,两个TextView ID
					new int[] { R.id.newnumber_image, R.id.newnumber_title });
			mListView.setAdapter(listItemAdapter);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions other than the two constants do nothing, and the listener is not
					// called for them.
					switch (position) {
					case INDEX_NEW_CONTACT: {
						String num = RecentCalllistActivity.getInputNum();
						ContactLogic.callSysAddNewContact(mContext, num, true);
						mListner.onNewNumberItemClick();
						break;
					}
					case INDEX_ADD_TO_CONTACT:
						String num = RecentCalllistActivity.getInputNum();
						ContactLogic.callSysAddNewContact(mContext, num, false);
						mListner.onNewNumberItemClick();
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Has no effect when no ListView was supplied.
	 */
	public void setVisible(boolean visible) {
		if (mListView != null) {
			if (visible) {
				mListView.setVisibility(View.VISIBLE);
			} else {
				mListView.setVisibility(View.GONE);
			}
		}
	}
}
