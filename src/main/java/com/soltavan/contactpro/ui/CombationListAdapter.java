/*
 * Flattens the duplicate groups from a map into a list and renders one row per group. Each row is
 * a combation_list_item view whose merge button calls the listener given to setOnclickLinster. Its
 * tag holds a fresh CombationListItem filled with the group's key and people, and the activity
 * reads that tag back when a button is pressed. delContact removes a row after a merge.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.CombationListItem;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.JbLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * @ingroup UI
 * @class CombationListAdapter
 * @brief this is list view adapter for contact combination activity
 * 
 * 
 */
public class CombationListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ArrayList<CombStruct> mCombList = null;
	private View.OnClickListener mClickListenr = null;
	/**
	 * Overwritten by the constructor's type argument.
	 */
	private int mCombcationType = 2;
	private ThemeSkin mSkin;
	
	/**
	 * One list row: the grouping key and the contacts that share it.
	 */
	class CombStruct
	{
		public String mKey;
		public	ArrayList<ContactInfo> mList;
	}

	public CombationListAdapter(Context context, Map<String, ArrayList<ContactInfo>> data, int type)
	{
		mContext = context;
		mCombcationType = type;

		mCombList = new ArrayList<CombStruct>();
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Entries with a null key or a null list are skipped; row order follows the map's
		// iteration order.
		Iterator<Map.Entry<String, ArrayList<ContactInfo>>> iter = data.entrySet().iterator();
		if(iter != null)
		{
			while( iter.hasNext() )
			{
				Map.Entry<String,  ArrayList<ContactInfo>> entry = iter.next();
				if(entry == null)
				{
					continue;
				}

				String key = entry.getKey();

				if(key != null)
				{
					ArrayList<ContactInfo> list = data.get(key);
					if(list != null)
					{
						CombStruct item = new CombStruct();
						item.mKey = key;
						item.mList = list;
						mCombList.add(item);
					}
				}						
			}
		}
		
		// The skin comes from the application context when a context is given.
		if(mContext != null) {
			mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
		}
	}

	public void setOnclickLinster(View.OnClickListener listener)
	{
		mClickListenr = listener;
	}

	public int getCount() {
		return mCombList.size();
	}

	public Object getItem(int position) {
		return mCombList.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they shift after delContact.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if(mCombList != null)
		{
			JbLog.v("comb","position=" + position);
			CombStruct combInfo = mCombList.get(position);
			if(combInfo != null)
			{
				// A new item holder is built on every call, even for a recycled view, and replaces
				// the view's previous tag.
				CombationListItem item = new CombationListItem(mContext, mCombcationType, position);

				if(convertView == null)
				{
					view = mInflater.inflate(R.layout.combation_list_item, parent, false);
				}
				else
				{
					view = convertView;
				}

				// The skin is reapplied to every row, recycled or not; an OutOfMemoryError only
				// triggers a collection and the row is still bound.
				try {
					mSkin.loadSkin(view, "Theme.RootViewID", 32);
				} catch (OutOfMemoryError e) {
					System.gc();
				}

				item.mButton = (Button)view.findViewById(R.id.Btn_Combcation);
				// Every row's button shares one listener, so that listener has to find the row
				// itself.
				item.mButton.setOnClickListener(mClickListenr);

				item.mNameTextView = (TextView)view.findViewById(R.id.Repeated_name);
				item.mRepeatList = (LinearLayout)view.findViewById(R.id.Repeated_List);
				JbLog.v("comb","combInfo.mKey=" + combInfo.mKey);
				item.UpdateData(combInfo.mKey, combInfo.mList);
				view.setTag(item);
			}
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}
	
	public void delContact(int index)
	{
		// Indexes at or past the end are ignored; otherwise the row is removed and the list view
		// redraws.
		if(index < mCombList.size())
		{
			mCombList.remove(index);
			notifyDataSetChanged();
		}
	}
}
