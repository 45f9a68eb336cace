/*
 * Binds a list of ContactInfo entries to list rows: entries with m_Type 0 become section header
 * rows showing a title, and all others become contact rows with a name, a number or search match,
 * an optional photo and a choice control. changeData swaps in the list and recounts contact
 * entries. getView picks or reuses a row layout by entry kind, reapplies the skin when it has
 * changed and fills the row. Selection is a set of contact ids, or raw contact ids after
 * setGetRawId(true), shared by the click, select-all, reverse and query methods, so the id kind
 * should be set before anything is selected. The pinned header methods map a list position to a
 * section through the indexer given to setIndexer.
 */
package com.soltavan.contactpro.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.PinnedHeaderListView;
import com.soltavan.contactpro.ui.components.quickactionbar.QuickContactBar;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.ContactsSectionIndexer;
import com.soltavan.contactpro.util.NumberType;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Displays contact items in a list view
 */
public class ViewListAdapter extends BaseAdapter implements
		PinnedHeaderListView.PinnedHeaderAdapter//Pinned Header
{
	/**
	 * Values accepted by setChoiceMode; any other value passed there falls back to
	 * CHOICE_MODE_NONE.
	 */
	public static final int CHOICE_MODE_NONE = 0;
	public static final int CHOICE_MODE_SINGLE = 1;
	public static final int CHOICE_MODE_MULTIPLE = 2;

	private LayoutInflater mInflater = null;
	private Context mContext = null;
	private ArrayList<ContactInfo> mData = null;
	/**
	 * Set by changeData; when true, getView shows the entry's SearchResult with the matched range
	 * highlighted instead of the plain name or number.
	 */
	private boolean m_isSearchResult = false;//if search view
	
	// choice mode, single choice or multiple choice
	private int mChoiceMode = CHOICE_MODE_NONE;
	/**
	 * Picks m_RawContactId over m_Contactid as the key for every selection method and for checkbox
	 * states in getView; switching it while the set is non-empty leaves ids of the other kind in
	 * the set.
	 */
	private boolean mGetRawContactId = false;
	// selected item collection
	private Set<Integer> mSelected = new HashSet<Integer>();
	
	/**
	 * Number of entries whose m_Type is not 0, recounted by changeData and decremented by delItem;
	 * isSelectAll compares the selection size against it.
	 */
	private int mContactCount = 0;
	/**
	 * getView shows photos only when this and ContactSettings.SettingStruct.mDisplayHead are both
	 * true.
	 */
	private boolean mShowPhoto = true;
	
	/**
	 * Per-position check states from setCheckData; in multiple choice mode they override the
	 * selection set for the checkbox, and a position missing from the map shows unchecked.
	 */
	private Map<Integer, Boolean> mCheckStatus = null;
	
	private ThemeSkin mSkin;
	
	/**
	 * Row holder stored as each row's tag; type lets getView tell whether a recycled row fits the
	 * entry's kind, and mCurSkin records which skin the row last received.
	 */
	public static final class ContactListItemViews {
	
		static public int ITEMTYPE_CONTACT   = 1; // a contact item
		static public int ITEMTYPE_GROUPCHAR = 2; // big letter: A , B , C
		
		public CheckBox checkView; // checkbox
		public RadioButton radioView; // radio button
		public Drawable background;
		public QuickContactBar iconView; // contact icon
		public TextView nameTextView;  // name
		public TextView telTextView;  // number
		public ColorStateList textColor;

		public int contactID;
		public int type;
		public int mCurSkin = -1;
	}
	
	private SectionIndexer mIndexer;
	  
	/**
	 * Starts in non-search mode; changeData only stores the list and notifies observers, so it can
	 * run before the inflater is set.
	 */
	public ViewListAdapter(Context context, ArrayList<ContactInfo> data) {
		mContext = context;
		changeData(data, false);

		this.mInflater = (LayoutInflater) this.mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		m_isSearchResult = false;
		
		if(null != this.mContext)
		 this.mSkin = ThemeSkin.getInstance(this.mContext.getApplicationContext());
	}

	/**
	 * Keeps the caller's list itself, so later edits to that list show through here. A null or
	 * empty list invalidates the adapter; otherwise observers are notified and contact entries are
	 * counted, e.g. [header A, Alice, Bob, header B, Ben] gives mContactCount 3. The selection is
	 * left as it was.
	 */
	public void changeData(ArrayList<ContactInfo> data, boolean isSearch) {
		mData = data;
		m_isSearchResult = isSearch;
		
		mContactCount = 0;
		
		if (null == mData || mData.size() == 0) {
			mContactCount = 0;
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
			// evaluate contact count
			for (ContactInfo iter : mData) {
				if (iter.m_Type != 0) {
					mContactCount ++ ;
				}
			}
		}
	}
 
	public void setIndexer(ContactsSectionIndexer indexer) {
	    mIndexer = indexer;
	}
	
	public int getCount() {
		return (mData != null) ? mData.size() : 0;
	}

	/**
	 * Returns null past the end of the list; isEnabled and getView treat a null entry as no data.
	 */
	public Object getItem(int position) {
		if(null != mData && position < getCount())
		 return mData.get(position);
		else
		 return null;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Header rows (m_Type 0) are disabled so they can't be clicked; a position with no entry falls
	 * back to the superclass.
	 */
	@Override
	public boolean isEnabled(int position) {
		ContactInfo info = (ContactInfo) getItem(position);
		return info != null ? info.m_Type != 0 : super.isEnabled(position);
	}
	
	/**
	 * A recycled convertView is reused only when its holder type matches the entry's kind, because
	 * the header and contact layouts have different child views; otherwise the matching layout is
	 * inflated. A null entry gets the contact layout.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ContactInfo info = (ContactInfo) this.getItem(position);

		if (convertView == null) {
			ContactListItemViews itemviews = new ContactListItemViews();
			if (info != null && info.m_Type == 0) {
				itemviews.type = ContactListItemViews.ITEMTYPE_GROUPCHAR;
				view = mInflater.inflate(R.layout.contact_list_sort, parent, false);
				itemviews.nameTextView = (TextView) view.findViewById(R.id.nametext);
			} else {
				itemviews.type = ContactListItemViews.ITEMTYPE_CONTACT;
				view = mInflater.inflate(R.layout.contact_list, parent, false);
				itemviews.nameTextView = (TextView) view.findViewById(R.id.nametext);
				itemviews.telTextView = (TextView) view.findViewById(R.id.numbertext);
				itemviews.iconView = (QuickContactBar) view.findViewById(R.id.dial_icon);
				itemviews.checkView = (CheckBox) view.findViewById(R.id.CombSelect);
			}
			view.setTag(itemviews);

		} else {
			ContactListItemViews items = (ContactListItemViews) convertView.getTag();
			if ((info != null && items.type == ContactListItemViews.ITEMTYPE_CONTACT && info.m_Type != 0)
					|| (info != null && items.type == ContactListItemViews.ITEMTYPE_GROUPCHAR && info.m_Type == 0)) {
				 view = convertView;
			} else {
				 ContactListItemViews itemviews = new ContactListItemViews();
				 if(info != null && info.m_Type == 0) {
					 itemviews.type = ContactListItemViews.ITEMTYPE_GROUPCHAR;
					 view = mInflater.inflate(R.layout.contact_list_sort, parent, false);
					 itemviews.nameTextView = (TextView) view.findViewById(R.id.nametext);
				 } else {
					 itemviews.type = ContactListItemViews.ITEMTYPE_CONTACT;
					 view = mInflater.inflate(R.layout.contact_list, parent, false);
					 itemviews.nameTextView = (TextView) view.findViewById(R.id.nametext);
					 itemviews.telTextView = (TextView) view.findViewById(R.id.numbertext);
					 itemviews.iconView = (QuickContactBar) view.findViewById(R.id.dial_icon);
					 itemviews.checkView = (CheckBox) view.findViewById(R.id.CombSelect);					 
				 }
				 view.setTag(itemviews);
			}
		}
		
		ContactListItemViews viewHolder = (ContactListItemViews)view.getTag();
		
		// mCurSkin starts at -1, so the skin is applied on a holder's first bind and again only
		// when the current skin changes. After an OutOfMemoryError the holder is not marked as
		// skinned, so that skin is retried on this view.
		if(viewHolder.mCurSkin != this.mSkin.getCurrentSkin()){
			// Contact rows and header rows are skinned with different style arguments to loadSkin.
			try{
				if(info != null && info.m_Type != 0)
					this.mSkin.loadSkin(view, "Theme.RootViewID", 6);
				else
					this.mSkin.loadSkin(view, "Theme.RootViewID", 17);				
				viewHolder.mCurSkin = this.mSkin.getCurrentSkin();
			}catch(OutOfMemoryError e){
				System.gc();
			}
		}
		if (mData != null && info != null) {
			
			int hightlight = 0;
			// The highlight colour stays 0 when the skin has no value for it; setTextViewSpan uses
			// it for the matched range.
			Integer color = this.mSkin.getColor("Color", "search_hightlight_color", "android:textColor", 29);
			if(null != color)
			 hightlight = color;
			ContactListItemViews items = (ContactListItemViews) view.getTag();
			if (info.m_Type == 0) {
				// this item is char title like 'A B C D'
				items.nameTextView.setText(info.m_Name.m_Value);
			} else {
				boolean isSeachName = false;
				// A search match with type 31 is highlighted in the name line; other match types
				// go to the number line below, prefixed by a type label.
				if (m_isSearchResult && info.SearchResult != null 
						&& info.SearchResult.m_Type == 31) {
					setTextViewSpan(items.nameTextView, info.SearchResult.m_Value, null, 
							info.SearchResult.mActiveInfoStartPos, info.SearchResult.mActiveInfoEndPos, hightlight);
					
					isSeachName = true;
				} else {
					if (info.m_Name != null && info.m_Name.m_Value != null && info.m_Name.m_Value.length() > 0){
						items.nameTextView.setText(info.m_Name.m_Value);
					} else {
						items.nameTextView.setText("");
					}
				}
				if (! isSeachName && m_isSearchResult && info.SearchResult != null) {		
					String type;
					if (info.SearchResult.m_Type == 36) {
						// E-mail
						type = mContext.getString(ContactDataKind.getTypeLabelResource(2));
					} else if (info.SearchResult.m_Type == 37) {
						// IM
						type = mContext.getString(ContactDataKind.getTypeLabelResource(11));
						
					} else {
						type = NumberType.getNumberType(mContext, info.SearchResult.m_Type);
					}
					
					// When no label matches the type, the label for type 7 is used.
					if (null == type) {
						type = NumberType.getNumberType(mContext, 7);
					}
					setTextViewSpan(items.telTextView, info.SearchResult.m_Value, type + " ", 
							info.SearchResult.mActiveInfoStartPos, info.SearchResult.mActiveInfoEndPos, hightlight);
				} else if (info.m_Number != null && info.m_Number.m_Value != null) {
					
					String type = NumberType.getNumberType(mContext, info.m_Number.m_Type);
					if(null == type)
						type = NumberType.getNumberType(mContext, 7);
					items.telTextView.setText(type + " " + info.m_Number.m_Value);
					
				} else if(info.m_PhoneList != null && info.m_PhoneList.size() > 0) {
					
					String type = NumberType.getNumberType(mContext, info.m_PhoneList.get(0).m_Type);
					if(null == type)
						type = NumberType.getNumberType(mContext, 7);
					items.telTextView.setText(type + " " + info.m_PhoneList.get(0).m_Value);					

				} else {

					items.telTextView.setText("");

				}

				// The default photo for the entry type is set at once, and asynLoadPhoto is then
				// asked to load the photo for m_PhotoId into the same icon. setContactID is only
				// called when no choice mode is active.
				if(mShowPhoto && ContactSettings.SettingStruct.mDisplayHead) {
					if(items.iconView.getVisibility() == View.GONE) {
						items.iconView.setVisibility(View.VISIBLE);
					}
							
					Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), info.m_Type, 0);
					items.iconView.setImageDrawable(img);

					GoContactApp.getInstances().GetContactLogic().asynLoadPhoto(items.iconView, info.m_PhotoId);
					
					if ((mChoiceMode == CHOICE_MODE_NONE)) {						
						items.iconView.setContactID(info.m_Contactid);
					}
				} else {
					// Hides the icon, and only touches visibility when it is actually visible.
					if (items.iconView.getVisibility() == View.VISIBLE) {
						items.iconView.setVisibility(View.GONE);
					}
				}
				//update checkbox status
				if(null != items.checkView)
				{					
					Drawable combcation_radiobox;					
					// In single and multiple modes the checkbox shows whether the entry's id is in
					// mSelected; single mode also swaps the button image for the skin's radio
					// drawable, or the built-in one when the skin has none. With no choice mode
					// the checkbox is hidden.
					switch (mChoiceMode) {
					case CHOICE_MODE_SINGLE:
						combcation_radiobox = ThemeSkin.getInstance(GoContactApp.getInstances().getApplicationContext())
							.getDrawable("ImageView", "combcation_radiobox", 6);
						if(null != combcation_radiobox)
						 items.checkView.setButtonDrawable(combcation_radiobox);						
						else
						 items.checkView.setButtonDrawable(R.drawable.combcation_radiobox);
						
						if(items.checkView.getVisibility() != View.VISIBLE)
							items.checkView.setVisibility(View.VISIBLE);
						boolean checkedM = mSelected.contains(
								(mGetRawContactId ? info.m_RawContactId : 
									info.m_Contactid ));
						items.checkView.setChecked(checkedM);
						break;
					case CHOICE_MODE_MULTIPLE:
						if(items.checkView.getVisibility() != View.VISIBLE)
							items.checkView.setVisibility(View.VISIBLE);
						checkedM = mSelected.contains(
								(mGetRawContactId ? info.m_RawContactId : 
									info.m_Contactid ));
						items.checkView.setChecked(checkedM);
						
						// Entries in mCheckStatus are keyed by list position, not by id, so they
						// stay tied to positions if the list changes.
						if(null != mCheckStatus)
						{
							Boolean bStatus = false;
							bStatus = mCheckStatus.get(position);							
							if(null != bStatus && bStatus)
							 items.checkView.setChecked(true);
							else
							 items.checkView.setChecked(false);
						}
						break;
					default:
						if(items.checkView.getVisibility() != View.GONE)
							items.checkView.setVisibility(View.GONE);
						break;
					}
				} // end of checkbox update
				// Stores the entry's contact id in the holder so code that reads the row tag can
				// find the contact.
				items.contactID = info.m_Contactid;
			}
		}
		return view;
	}
	
	
	
	/**
	 * Removes the entry at list index id while holding the contact logic's write lock; the lock is
	 * released even if removal throws, because the exception is caught. With 5 entries, delItem(4)
	 * removes the last one and returns true, while delItem(5) returns false and changes nothing.
	 * mContactCount drops by one whatever the removed entry's kind.
	 */
	public boolean delItem(int id) {
		boolean bYes = (id >= 0 && id < mData.size());
		if (bYes) {
			GoContactApp.getInstances().GetContactLogic().writeContactListLock(true);
			try {
			mData.remove(id);
			}catch (Exception e) {
			 e.printStackTrace();
			}
			GoContactApp.getInstances().GetContactLogic().writeContactListLock(false);
			notifyDataSetChanged();
			mContactCount --;
		} //// end - if (bYes) {
		
		return bYes;
	}
	
	/**
	 * Colours characters aStart up to but not including aEnd, which must lie within strs or
	 * setSpan throws. The prefix is inserted afterwards, and since the span is exclusive at its
	 * start it shifts right with the text: strs "abcdef" with prefix "Mobile " and range 0 to 3
	 * colours "abc" after the prefix.
	 */
	private static void setTextViewSpan(TextView tv, String strs, String prefix, int aStart, int aEnd, int color) {
		// Shows the text without a highlight when the value is empty or the end is 0.
		if (strs == null || strs.equals("") || aEnd == 0) {
			tv.setText((prefix != null ? prefix : "") + (strs != null ? strs : ""));
			return;
		}
		
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		ForegroundColorSpan aFCS = new ForegroundColorSpan(color);
		style.setSpan(aFCS, aStart, aEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		if (prefix != null) style.insert(0, prefix);
		tv.setText(style);
	}

	//**************************************************************************************************************
	//*****************************************Pinned Header***************************************************

	public int getPinnedHeaderState(int position) {
    	// Returns 0 with no items or indexer, 2 when the position is the last row before the next
    	// section starts, else 1. With sections starting at 0 and 5, position 4 is in section 0,
    	// the next section starts at 5, and 4 equals 5 minus 1, so it returns 2.
    	if (getCount() <= 0 || mIndexer == null) return 0;
		// The header should get pushed up if the top item shown
		// is the last item in a section for a particular group (A ...) .
		int realPosition = getRealPosition(position);
		if (realPosition < 0) return 0;
        int section = getSectionForPosition(realPosition);
        int nextSectionPosition = getPositionForSection(section + 1);
        if (nextSectionPosition != -1 && realPosition == nextSectionPosition - 1) {
        	// pushed up
        	return 2;
        }

        // visible
        return 1;
    }

    public void configurePinnedHeader(View header, int position, int alpha) {    	
        // The header's text view, text colours and background are cached in a holder on first use,
        // so later calls only look up the section title.
        ContactListItemViews cache = (ContactListItemViews)header.getTag();
        if (cache == null) {
        	cache = new ContactListItemViews();
        	cache.nameTextView = ((TextView) header.findViewById(R.id.nametext));
        	cache.textColor = cache.nameTextView.getTextColors();
        	cache.background = header.getBackground();
        	header.setTag(cache);
        }
		int realPosition = getRealPosition(position);
        int section = getSectionForPosition(realPosition);

        // The title becomes a single space when there is no indexer or the position has no
        // section.
        String titleText = (String)getSections(section);
        cache.nameTextView.setText(titleText);
    }
    
    /**
     * Returns the position unchanged; the pinned header methods pass list positions through it
     * before asking the indexer.
     */
    private int getRealPosition(int pos) {    	
        return pos;
    }

	private int getSectionForPosition(int pos) {
    	return mIndexer == null ? -1 : mIndexer.getSectionForPosition(pos);
	}

	private int getPositionForSection(int pos) {
	  	return mIndexer == null ? -1 : mIndexer.getPositionForSection(pos);
	}
	
	public String getSections(int pos) {
		// The range check also covers the -1 that getSectionForPosition returns when no indexer is
		// set.
		if (mIndexer == null || pos < 0 || pos >= mIndexer.getSections().length) {
			return " ";
		} else {
			return (String)mIndexer.getSections()[pos];
		}
	}

	//***************************************************************************************************************
	
    // set the choice mode
	public void setChoiceMode(int mode)
	{
		// Any call clears the selection and notifies observers so rows redraw with the new check
		// controls.
		switch (mode) 
		{
		case CHOICE_MODE_NONE:
		case CHOICE_MODE_SINGLE:
		case CHOICE_MODE_MULTIPLE:
			this.mChoiceMode = mode;
			break;
		default:
			this.mChoiceMode = CHOICE_MODE_NONE;
			break;
		}
		mSelected.clear();
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}
	
    // select all contacts
	public boolean selectAll()
	{
		// Works only in multiple mode and adds the id of every contact entry, skipping headers. It
		// does not call notifyDataSetChanged, so rows redraw only when observers are notified
		// elsewhere.
		if ((null != mData) && (mChoiceMode == CHOICE_MODE_MULTIPLE)) {
			for (ContactInfo iter : mData) {
				if (iter.m_Type != 0) {
					
					mSelected.add(mGetRawContactId ? iter.m_RawContactId : iter.m_Contactid);
				}
			}
			return true;
		}
		return false;
	}
	
    // clear all selection
	public void clearSeletion() {
		mSelected.clear();
		notifyDataSetChanged();
	}
	
	// select a contacts
	public boolean setSelectItem(int pos) {
		
		// In single mode the previous choice is dropped first. Returns false for a position out of
		// range or when the id was already in the set; getId does not check m_Type, so a header
		// entry's id can be added too.
		int id = getId(pos);
		if (id == -1) return false;
	
		if (mChoiceMode == CHOICE_MODE_SINGLE) {
			mSelected.clear();
		}
		return mSelected.add(id);
		
	}
	
	 // clear select for a given position's contacts
	public boolean clearItemSelect(int pos) {
		int id = getId(pos);
		if (id == -1) return false;

		return mSelected.remove(id);
	}
	
	public boolean isItemSelect(int pos) {
		int id = getId(pos);
		if (id == -1) return false;

		return mSelected.contains(id);
	}
	
	/**
	 * -1 doubles as the not-found value, so an entry whose id is -1 can't be selected or queried
	 * through the position-based methods.
	 */
	private int getId(int pos) {
		int id = -1;

		if (pos < 0 || pos >= getCount()) return id;
		ContactInfo item = (ContactInfo)getItem(pos);
		if (item != null) id = mGetRawContactId ? item.m_RawContactId : item.m_Contactid;
		return id;
	}
	
	// number of selected items
	public int selectCount() {
		return (null != mSelected) ? mSelected.size() : 0;
	}
	
	/**
	 * Toggles the entry's id: in single mode, tapping the selected id empties the set and any
	 * other id becomes the only one; in multiple mode the id is added or removed. Returns false
	 * with no choice mode or a bad position, and notifies no observers.
	 */
	public boolean onItemClick(int pos) {
		boolean rslt = false;
		
		int id = getId(pos);
		if (id == -1) return rslt;
		
		if (mChoiceMode == CHOICE_MODE_SINGLE) {
			if (mSelected.contains(id)) {
				mSelected.clear();
				rslt = true;
			} else {
				mSelected.clear();
				mSelected.add(id);
				rslt = true;
			}
		} else if (mChoiceMode == CHOICE_MODE_MULTIPLE) {
			if (mSelected.contains(id)) {
				mSelected.remove(id);
				rslt = true;
			} else {
				mSelected.add(id);
				rslt = true;
			}
		}
		return rslt;

	}
	
	public Set<Integer> getSelection()
	{
	 // Returns the adapter's own set, so changes made by the caller change the adapter's
	 // selection.
	 return mSelected;	
	}
	
	public void setGetRawId(boolean isGetrawId) {
		mGetRawContactId = isGetrawId;
	}
	
	public boolean isSelectAll() {
		// Compares only sizes, so it is also true with zero contacts and an empty selection.
		return (mContactCount <= mSelected.size());
	}
	
	/**
	 * Flips the selection of each contact entry's id and skips headers; ids in the set that belong
	 * to no entry in the list stay selected. No observers are notified.
	 */
	public void reverseSelect() {
		if (mData == null) return;
		
		for (ContactInfo item : mData) {

			if (item.m_Type != 0) 
			{
				int id = mGetRawContactId ? item.m_RawContactId : item.m_Contactid;					
				if (mSelected.contains(id)) {
					mSelected.remove(id);
				}
				else {
					mSelected.add(id);
				}
			}

		}
		return;
	}
	
    public int getContactCount() {
		return mContactCount;
	}
	
    public void setShowPhoto(boolean isShow) {
		mShowPhoto = isShow;
	}

	/**
	 * Keeps the caller's map; getView reads it only in multiple choice mode.
	 */
	public void setCheckData(Map<Integer, Boolean> checkMap) {		
		mCheckStatus = checkMap;
	}
}
