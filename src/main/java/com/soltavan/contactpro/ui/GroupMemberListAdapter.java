/*
 * Backs a list of group members, where each row shows a name, a phone line with its type label, an
 * optional photo and a checkbox. changeData swaps in a list and counts the rows whose m_Type is
 * non-zero. Only those rows are enabled, and only those are touched by the bulk selection methods.
 * The selection is a set of contact ids, not positions, and getView reads it to tick the
 * checkboxes while edit mode is on. Some of the selection methods redraw the list and some leave
 * that to the caller. In search mode getView highlights the matched part of the name or the
 * number.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.quickactionbar.QuickContactBar;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.NumberType;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupMemberListAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private List<ContactInfo> mData = null;
	private boolean m_isSearchResult = false;
	private boolean mEditFlag = false;
	private boolean mShowPhoto = true;
	/**
	 * Visibility applied to every row's checkbox; setEditFlag keeps it in step with mEditFlag.
	 */
	private int mVisible = View.GONE;
	private ThemeSkin mSkin = null;
	/**
	 * Holds m_Contactid values, so a selected contact stays selected if its row moves to another
	 * position.
	 */
	private Set<Integer> mSelected = new HashSet<Integer>();
	/**
	 * Number of rows with a non-zero m_Type. changeData recomputes it, and isSelectAll compares
	 * the selection size against it.
	 */
	private int mContactCount = 0;
	
	public GroupMemberListAdapter(Context context, List<ContactInfo> listdata) {
		mContext = context;
		mData = listdata;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_isSearchResult = false;
		// Routes the first list through the same counting and notification as every later list.
		changeData(listdata, false);
	}
	
	public void changeData(List<ContactInfo> listdata, boolean isSearch) {
		mData = listdata;
		m_isSearchResult = isSearch;
		mContactCount = 0;
		// A null or empty list invalidates the observers instead of reporting a change, and
		// mContactCount stays 0.
		if (mData == null || mData.size() == 0) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();

			for (ContactInfo element : mData) {
				if (element.m_Type != 0) {
					mContactCount ++;
				}
			}
		}
	}

	public int getCount() {
		return (null != mData) ? mData.size() : 0;
	}

	public Object getItem(int position) {
		// Out-of-range positions give null, and getView, isEnabled and getId each treat null as no
		// item.
		return ((null == mData) || (position >= getCount()) || (position < 0)) ? null
				: mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows whose m_Type is 0 are not clickable. A position with no item falls back to the base
	 * class answer.
	 */
	public boolean isEnabled(int position) {
		ContactInfo info = (ContactInfo)getItem(position);
		if (null != info) {
			return info.m_Type != 0;
		}
		return super.isEnabled(position);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactInfo info = (ContactInfo)getItem(position);
		// A position with no item returns the recycled view unchanged, which may be null.
		if (null == info) {
			return convertView;
		}
	
		ContactListItemViews itemviews = null;
		View myView = null;
		// A new row is inflated once and its child views are cached in a ContactListItemViews tag,
		// so a recycled row skips findViewById.
		if (convertView == null) {
			itemviews = new ContactListItemViews();
			myView = mInflater.inflate(R.layout.member_list, parent, false);
			TextView tv0 = (TextView) myView.findViewById(R.id.nametext);
			TextView tv1 = (TextView) myView.findViewById(R.id.numbertext);
			QuickContactBar img = (QuickContactBar)myView.findViewById(R.id.dial_icon);
			CheckBox chb = (CheckBox) myView.findViewById(R.id.ContactSelect);
			itemviews.nameTextView = tv0;
			itemviews.telTextView = tv1;
			itemviews.iconView = img;
			itemviews.checkView = chb;
			myView.setTag(itemviews);
		} else {
			myView = convertView;
			itemviews = (ContactListItemViews) myView.getTag();
		}
		
		mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
		// The skin is reloaded only when the theme has changed since this row view was last
		// styled. mCurSkin starts at -1, so new views always load it. An OutOfMemoryError is
		// swallowed and the skin id is not recorded, so the load is retried for this view.
		if (itemviews.mCurSkin != mSkin.getCurrentSkin()) {
			try {			
				// Only rows with a non-zero m_Type load the skin and record its id. Rows of type 0
				// therefore re-enter this check on every draw.
				if (null != info && info.m_Type != 0) {
					mSkin.loadSkin(myView, "Theme.RootViewID", 13);
					itemviews.mCurSkin = mSkin.getCurrentSkin();
				}
			} catch (OutOfMemoryError ex) {
				System.gc();
			}
		}

		if (null != mData) {
			boolean isSeachName = false;
			if (null != info.m_Name) {
				// A search result of type 31 puts the match in the name, so the name is
				// highlighted and the number line below is filled from the contact's own numbers.
				if (m_isSearchResult && info.SearchResult != null
						&& info.SearchResult.m_Type == 31) {
					setTextViewSpan(itemviews.nameTextView,
							info.m_Name.m_Value, null,
							info.SearchResult.mActiveInfoStartPos,
							info.SearchResult.mActiveInfoEndPos);
					isSeachName = true;
				} else {
					itemviews.nameTextView.setText(info.m_Name.m_Value);
				}
			} else {
				itemviews.nameTextView.setText("");
			}
			
			// For any other search match, the matched value replaces the number line. It gets its
			// type label as a prefix, and the highlight range is shifted past that prefix.
			if (!isSeachName && m_isSearchResult && info.SearchResult != null) {
				String type = NumberType.getNumberType(mContext, info.SearchResult.m_Type);
                if (type == null) {
                	// An unrecognised number type falls back to the label for type 7.
                	type = NumberType.getNumberType(mContext, 7);
                }
                setTextViewSpan(itemviews.telTextView, info.SearchResult.m_Value, type + " ",
								info.SearchResult.mActiveInfoStartPos,
								info.SearchResult.mActiveInfoEndPos);
			} else {
				// Without a search match, the primary number is used first, then the first entry
				// of m_PhoneList. Otherwise the line is cleared, so a recycled row keeps no old
				// number.
				if (null != info.m_Number) {
					String type = NumberType.getNumberType(mContext, info.m_Number.m_Type);
                    if (type == null) {
                    	type = NumberType.getNumberType(mContext, 7);
                    }
					itemviews.telTextView.setText(type + " " + info.m_Number.m_Value);
				} else if (null != info.m_PhoneList && info.m_PhoneList.size() > 0) {
					String type = NumberType.getNumberType(mContext,
							info.m_PhoneList.get(0).m_Type);
                    if (type == null) {
                    	type = NumberType.getNumberType(mContext, 7);
                    }
					itemviews.telTextView.setText(type + " " + info.m_PhoneList.get(0).m_Value);
				} else {
					itemviews.telTextView.setText("");
				}
			}
			
			// The photo shows only when both this adapter and the global setting allow it. A
			// placeholder chosen by m_Type is set first, then the real photo loads asynchronously
			// into the same view. This stops a recycled row from showing the previous contact's
			// photo while the new one loads.
			if (mShowPhoto && ContactSettings.SettingStruct.mDisplayHead) {
            	if (itemviews.iconView.getVisibility() == View.GONE) {
            		itemviews.iconView.setVisibility(View.VISIBLE);
            	}

    			Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), info.m_Type, 0);
    			itemviews.iconView.setImageDrawable(img);
    			GoContactApp.getInstances().GetContactLogic().asynLoadPhoto(itemviews.iconView, info.m_PhotoId);
    			itemviews.iconView.setContactID(info.m_Contactid);
            } else if (itemviews.iconView.getVisibility() == View.VISIBLE) {
            	itemviews.iconView.setVisibility(View.GONE);
            }
				
			itemviews.contactID = info.m_Contactid;
			if (itemviews.checkView != null) {
				// The tick state is refreshed only in edit mode; outside edit mode mVisible hides
				// the checkbox.
				if (mEditFlag) {
					Boolean bStatus = false;
					if ( null != mSelected ) {
						bStatus = mSelected.contains(info.m_Contactid);
						if (null == bStatus) {
							bStatus = false;
						}
					}
	                itemviews.checkView.setChecked(bStatus);
				}
                
                if (itemviews.checkView.getVisibility() != mVisible) {
                	itemviews.checkView.setVisibility(mVisible);
                }
			}
		}

		return myView;
	}

	/**
	 * Removes by position and leaves mContactCount and the selection as they were.
	 */
	public boolean delItem(int id) {
		if (-1 < id && id < mData.size()) {
			mData.remove(id);
			notifyDataSetChanged();
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the text without a highlight when strs is empty or aEnd is 0. The span is placed on
	 * strs before the prefix is inserted, and inserting at 0 shifts the span along with the text.
	 * For example, with the prefix "Mobile " and a span of 2..5, the span ends up covering 9..12.
	 * The highlight color is 0 when the skin has none.
	 */
	private void setTextViewSpan(TextView tv, String strs, String prefix,
			int aStart, int aEnd) {
		tv.setText((prefix != null ? prefix : "") + (strs != null ? strs : ""));
		if (null != strs) {
			if (!strs.equals("")) {
				if (aEnd != 0) {
					int nColor = 0;
					Integer iColor = mSkin.getColor("Color",
							"search_hightlight_color", "android:textColor", 29);
					if (iColor != null) {
						nColor = iColor.intValue();
					}
					SpannableStringBuilder style = new SpannableStringBuilder(
							strs);
					style.setSpan(new ForegroundColorSpan(nColor), aStart, aEnd,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if (prefix != null) {
						style.insert(0, prefix);
					}
					tv.setText(style);
				}
			}
		}
	}	

	/**
	 * Holder for one row, stored as its view tag. mCurSkin is the skin id last applied to that
	 * row, or -1 before any skin is applied.
	 */
	public final static class ContactListItemViews {
		public TextView			nameTextView;
		public TextView			telTextView;
		public QuickContactBar	iconView;
		public CheckBox			checkView;
		public int				contactID;
		public int				mCurSkin = -1;
		public int				type;
		public static int		ITEMTYPE_CONTACT = 1;
		public static int		ITEMTYPE_GROUPCHAR = 2;
    }

	/**
	 * Edit mode shows the checkboxes and makes getView refresh their tick state; all rows are
	 * redrawn.
	 */
	void setEditFlag(boolean bFlag) {
		mEditFlag = bFlag;
		if (mEditFlag) {
			mVisible = View.VISIBLE;
		} else {
			mVisible = View.GONE;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Affects rows only as they are next drawn, because no redraw is requested here.
	 */
	public void setShowPhoto(boolean isShow) {
		mShowPhoto = isShow;
	}

	public int getContactCount() {
		return mContactCount;
	}

	/**
	 * Flips the selection of every row with a non-zero m_Type. For example, rows A, B and C with A
	 * and B selected end up with only C selected. No redraw is requested, so the caller must
	 * refresh the checkboxes.
	 */
	public void reverseSelect() {
		if (null != mData) {
			for (ContactInfo element : mData) {
				ContactInfo t_Data = element;

				if (t_Data.m_Type == 0) {
					continue;
				}

				if (mSelected.contains(t_Data.m_Contactid)) {
					mSelected.remove(t_Data.m_Contactid);
				} else {
					mSelected.add(t_Data.m_Contactid);
				}
			}
		} 
	}

	/**
	 * Adds the id of every row with a non-zero m_Type and redraws. Returns false only when there
	 * is no list.
	 */
	public boolean selectAll() {
		if (null != mData) {
			for (ContactInfo element : mData) {
				ContactInfo t_Data = element;
				if (t_Data.m_Type != 0) {
					mSelected.add(t_Data.m_Contactid);
				}
			}
			notifyDataSetChanged();
			return true;
		}
		return false;
	}

	public void clearSeletion() {
		mSelected.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns true only when the id was not already selected. No redraw is requested.
	 */
	public boolean setSelectItem(int pos) {
		int id = getId(pos);
		if (-1 == id) {
			return false;
		}
		return mSelected.add(Integer.valueOf(id));
	}
	
	public boolean clearItemSelect(int pos) {
		int id = getId(pos);
		if (-1 == id) {
			return false;
		}
		return mSelected.remove(Integer.valueOf(id));
	}
	
	public boolean isItemSelect(int pos) {
		int id = getId(pos);
		if (-1 == id) {
			return false;
		}
		return mSelected.contains(Integer.valueOf(id));
	}
	
	/**
	 * Maps a position to its contact id, or to -1 when the position has no item.
	 */
	private int getId(int pos) {
		if (pos < 0 || pos > getCount()) {
			return -1;
		}
		ContactInfo info = (ContactInfo)getItem(pos);
		
		if (null != info) {
			return info.m_Contactid;
		}
		
		return -1;
	}
	
	public int selectCount() {
		return (null != mSelected) ? mSelected.size() : 0;
	}
	
	/**
	 * Toggles the row's id in the selection and redraws. Returns false when the position has no
	 * item.
	 */
	public boolean onItemClick(int pos) {
		int id = getId(pos);
		if (-1 == id) {
			return false;
		}
		
		if (mSelected.contains(id)) {
			mSelected.remove(id);
		} else {
			mSelected.add(id);
		}
		
		notifyDataSetChanged();
		return true;
	}
	
	/**
	 * Returns the live set, so changes made through it change the adapter's selection.
	 */
	public Set<Integer> getSelection() {
		return mSelected;
	}
	
	/**
	 * Keeps the caller's set by reference and requests no redraw.
	 */
	public void setSelection(Set<Integer> select) {
		mSelected = select;
	}
	
	/**
	 * True once the selection holds at least as many ids as there are rows with a non-zero m_Type,
	 * e.g. 3 such rows and 3 selected ids. With no such rows it is true even when nothing is
	 * selected.
	 */
	public boolean isSelectAll() {
		return (mContactCount <= mSelected.size());
	}
}
