/*
 * Adapter that turns a list of ContactInfo search results into dialer rows, each showing a name, a
 * number with its type label, and an optional contact photo. getView inflates or reuses a row and
 * caches its child views in a DialContactListItemViews tag. It calls changeSkin to re-theme the
 * row and then fills the text fields, using setTextViewSpan to colour the matched part of a search
 * hit. The list reference is shared with the caller and can be swapped through changeData, while
 * mSkin is set by changeSkin and then read by setTextViewSpan.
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
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.components.quickactionbar.QuickContactBar;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.NumberType;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.List;

class Dial_AdapterForSearch extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private Context mContext = null;
	/**
	 * May be null; getCount then reports 0 and getView hands back the recycled view unchanged.
	 */
	private List<ContactInfo> mData = null;
	
	/**
	 * Assigned in changeSkin, which getView runs before any setTextViewSpan call on a row that has
	 * a holder tag.
	 */
	private ThemeSkin mSkin;
	/**
	 * 构造函数
	 * @param aContext
	 * @param list
	 */
	public Dial_AdapterForSearch(Context aContext, List<ContactInfo> list){
		mContext = aContext;
		mData = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * Only swaps the reference, with no copy; the next getCount and getView calls read the new
	 * list.
	 */
	public void changeData(List<ContactInfo> list) {
		mData = list;
	}
	
	public int getCount() {
		int nCnt = 0;
		if (mData != null) {
			nCnt =  mData.size();
		}
		 
		return nCnt;
	}

	public Object getItem(int position) {
		// Returns null when there is no list; a position outside the list throws from List.get.
		return mData != null ? mData.get(position) : null;
	}

	public long getItemId(int position) {
		// The id is the position, so it names a different contact once the list changes.
		return position;
	}
	/**
	 * Re-applies the theme only when the skin recorded on the holder differs from the current one.
	 * If loading runs out of memory, currentSkin is left as it was, so the next bind retries.
	 */
	private void changeSkin(View aView){
		if(aView != null){
			DialContactListItemViews itemView = (DialContactListItemViews) aView.getTag();
			if(itemView != null){
			
				// Fetched on every call so a theme switch made elsewhere reaches rows that are
				// already inflated.
				mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
				if(itemView.currentSkin != mSkin.getCurrentSkin()){

					try{
						mSkin.loadSkin(aView ,"Theme.RootViewID" ,4);
						//flag the view have been skined.
						itemView.currentSkin = mSkin.getCurrentSkin();
					}catch(OutOfMemoryError e){
						System.gc();
					}
				}
			}
		}
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mData == null) {
			return convertView;
		}
		
		ContactInfo info;
		// A position that is no longer in the list, for example after changeData shrank it,
		// returns the recycled view instead of throwing.
		try {
			info = mData.get(position);
		} catch (Exception e) {
			return convertView;
		}
		
		// A value of -1 selects the plain default-photo branch further down.
		int recordType = info.m_DialLogType;
		
		// 为 View 准备数据
		if (convertView == null) {
			// The holder keeps the three child views, so findViewById runs only when a row is
			// first inflated.
			DialContactListItemViews itemviews = new DialContactListItemViews();
			convertView = mInflater.inflate(
					R.layout.dial_list_item, parent, false);
			itemviews.photoView = (QuickContactBar) convertView.findViewById(R.id.dial_icon);
			itemviews.nameView = (TextView) convertView.findViewById(R.id.dial_name);
			itemviews.telView = (TextView) convertView.findViewById(R.id.dial_no);
			itemviews.isContact = true;
			
			// 绑定 ViewHolder 对象
			convertView.setTag(itemviews);
		} else {
			DialContactListItemViews tag = (DialContactListItemViews)convertView.getTag();
		}
		changeSkin(convertView);
		// 设置资源
		// 联系人名称

		if ((null == mData) || (mData.size() <= 0)) {
			return convertView;
		}
		DialContactListItemViews items= (DialContactListItemViews) convertView.getTag();
		// 由于在前面的size=0已经判断过了，这里的item肯定不会为空，再次判断是为了更加安全
		if (items == null) {
			return null;
		}
		
		// 联系人名称和 custom Icon
		if ( info.SearchResult !=null && info.SearchResult.m_Type == 31 ){
			setTextViewSpan(items.nameView, info.SearchResult.m_Value,null , info.SearchResult.mActiveInfoStartPos ,info.SearchResult.mActiveInfoEndPos);
		} else if (info.m_Name !=null) {
			items.nameView.setText(info.m_Name.m_Value);
		} else {
			items.nameView.setText("");
		}

		// 电话号码和电话号码的类型
		if ( info.SearchResult != null && info.SearchResult.m_Type <= 20) {
			
			String typeStr =  NumberType.getNumberType(mContext, info.SearchResult.m_Type);
			if (typeStr == null) {
				typeStr = NumberType.getNumberType(mContext, 7);
			}
			if (info != null && info.SearchResult != null && items != null && typeStr != null) {
			     setTextViewSpan(items.telView, info.SearchResult.m_Value, typeStr + ' ', info.SearchResult.mActiveInfoStartPos ,info.SearchResult.mActiveInfoEndPos);
			}	
		}  else if ( info.m_Number != null) {
			String typeStr =  NumberType.getNumberType(mContext, info.m_Number.m_Type);
			if (typeStr == null) {
				typeStr = NumberType.getNumberType(mContext, 7);
			}
			items.telView.setText(typeStr + ' ' + info.m_Number.m_Value);
		} else if ( info.m_PhoneList != null && info.m_PhoneList.size() > 0) {
			String typeStr =  NumberType.getNumberType(mContext, info.m_PhoneList.get(0).m_Type);
			if (typeStr == null) {
				typeStr = NumberType.getNumberType(mContext, 7);
			}
			
			items.telView.setText(typeStr + ' ' + info.m_PhoneList.get(0).m_Value);
		} else {
			items.telView.setText("");
		}
	
		
		// This global setting hides the photo view entirely, so no photo lookups run.
		if (!ContactSettings.SettingStruct.mDisplayHead) {
			items.photoView.setVisibility(View.GONE);
		} else {
			items.photoView.setVisibility(View.VISIBLE);
			// 头像
		    String name; 
			if (info.m_Name != null) {
				name = info.m_Name.m_Value;
			} else {
				name = "";
			}
			
			// Rows with record type -1 get the default photo for m_Type and are bound by contact
			// id.
			if (-1 == recordType) {
				Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(),info.m_Type, 0);
				items.photoView.setImageDrawable(img);
				items.photoView.setContactID(info.m_Contactid);
			} else {	
			  if (info.m_Number != null) {
				  // Looks up the contact by number and name. With no match or no photo id, the
				  // default photo is bound to the number; otherwise it is bound to the contact id
				  // and the stored photo is loaded asynchronously.
				  ContactInfo infoLog = GoContactApp.getInstances().GetContactLogic().getContactInfoByPhone(info.m_Number.m_Value, name);
				  if (infoLog == null || -1 == infoLog.m_PhotoId) {
					  	
						Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(),info.m_Type, 0);
						items.photoView.setImageDrawable(img);
						items.photoView.setContactNumber(info.m_Number.m_Value);
					} else {
						Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(),info.m_Type, 0);
						items.photoView.setImageDrawable(img);						
						items.photoView.setContactID(info.m_Contactid);
						GoContactApp.getInstances().GetContactLogic().asynLoadPhoto(items.photoView, infoLog.m_PhotoId);
					}
				  
			  } else {

				  	Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(),info.m_Type, 0);
					items.photoView.setImageDrawable(img);	
					items.photoView.setContactID(info.m_Contactid);
				}
			}
					
			// Runs after the branch above, so when the item has its own photo id, this load is
			// issued as well.
			if (info.m_PhotoId != -1) {
			    GoContactApp.getInstances().GetContactLogic().
			      asynLoadPhoto(items.photoView, info.m_PhotoId);
			}
		}

		return convertView;
	}
	/**
	 * Shows the text without a highlight for a null or empty string or an end of 0.
	 */
	private void setTextViewSpan(TextView tv, String strs ,String expend ,int aStart, int aEnd) {
		if (strs == null || strs.equals("") || aEnd == 0) {
		tv.setText((expend != null ? expend : "") + (strs != null ? strs : ""));
		return ;
		}
		int color = 0;
		// The highlight colour comes from the current skin and falls back to 0 when the skin has
		// none.
		Integer colorInt = mSkin.getColor("Color","search_hightlight_color","android:textColor", 29);
		if (colorInt != null) {
			color = colorInt;
		}
		
		SpannableStringBuilder style = new SpannableStringBuilder(strs);
		style.setSpan(new ForegroundColorSpan(color),aStart ,aEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		if(expend != null) {
			// The prefix is inserted after setSpan so the span shifts with the text and the prefix
			// itself stays uncoloured.
			style.insert(0, expend);
		}
		tv.setText(style);
	}
	
}
