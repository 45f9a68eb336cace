/*
 * Builds one entry of a grouped contact list: a title TextView, a container of inflated sub-rows
 * (one per contact), and the id of whichever contact the user tapped. The owner must assign the
 * public views mRepeatList and mNameTextView before calling UpdateData, because the constructor
 * only stores the context, type and position. UpdateData clears the container, chooses a title,
 * then for each non-null contact inflates a row, applies the theme skin, fills in name, number and
 * photo, and wires a click that records that contact as selected.
 */
package com.soltavan.contactpro.ui.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.AndroidDevice;
import com.soltavan.contactpro.util.NumberType;
import com.soltavan.contactpro.util.ResourceManager;

import java.util.ArrayList;

/**
 * the data composition of an item in the combation list view.
 * */
public class CombationListItem {
	/**
	 * Owner-supplied container; UpdateData empties and refills it on each non-empty call.
	 */
	public LinearLayout mRepeatList = null;
	public Button mButton = null;
	public TextView mNameTextView;
	/**
	 * Stays -1 until a row is tapped, then holds that row's m_Contactid.
	 */
	public int mContactIdSelected = -1;
	public int mCombType;
	public int mPosition;
	
	private Context mContext;
	private ThemeSkin mSkin = null;
	private int mCurSkin = -1;
	public ArrayList<ContactInfo> mList = null;

	public CombationListItem(Context context, int combType, int position) {
		mContext = context;
		mCombType = combType;
		mPosition = position;
	}
	
	/**
	 * A null or empty list returns at once, leaving the previous rows and title in place. When
	 * mCombType is 2, key becomes the title; for types 1 and 3 it becomes each row's content text.
	 */
	public void UpdateData(String key, ArrayList<ContactInfo> list) {
		if (list == null || list.size() <= 0) {
			return;
		}
		// remove all views
		mRepeatList.removeAllViews();
		
		// title
		mList = list;
		if (2 != mCombType) {		
			boolean bSeted = false;
			int nCount = list.size();
			for (int i = 0; i < nCount; i++) {
				ContactInfo info = list.get(i);
				if (info != null && info.m_Name != null && info.m_Name.m_Value != null && 
					!info.m_Name.m_Value.contains("@")) {
					bSeted = true;
					mNameTextView.setText(info.m_Name.m_Value);
					break;
				}
			}
			if (!bSeted) {
				ContactInfo info = list.get(0);
				if (info != null && info.m_Name != null) {
					mNameTextView.setText(info.m_Name.m_Value);	
				}
			}
		}
		else {
			mNameTextView.setText(key);
		}
		
		// Content
		int itemHeight = AndroidDevice.getDipFromPix(56, mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
		LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (final ContactInfo info:mList) {
			if (null == info) {
				continue;
			}
			// The row is inflated without a parent; its layout params come from addView at the end
			// of the loop.
			View contentView = mInflater.inflate(R.layout.combation_repeat_item, null, false);
			
			//skin
			mCurSkin = -1;
			mSkin = ThemeSkin.getInstance(mContext.getApplicationContext());
			if (mCurSkin != mSkin.getCurrentSkin()) {
				try {
					mSkin.loadSkin(contentView, "Theme.RootViewID", 18);
					mCurSkin = mSkin.getCurrentSkin();
				}
				catch (OutOfMemoryError ex) {
					System.gc();
				}
			}
			TextView nameTextView = (TextView)contentView.findViewById(R.id.nametext);
			TextView contentTextVies = (TextView)contentView.findViewById(R.id.numbertext);
			ImageView headImage = (ImageView) contentView.findViewById(R.id.dial_icon);
			View repeatInfoView = contentView.findViewById(R.id.repeat_info_rect);
			
			// Each listener captures its own info, so a tap selects that row's contact and copies
			// its name, or an empty string, into the title.
			repeatInfoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContactIdSelected = info.m_Contactid;
					mNameTextView.setText(info.m_Name != null ? info.m_Name.m_Value : "");
				}
			});
						
			if (null != contentTextVies && info.m_Name != null) {
				nameTextView.setText(info.m_Name.m_Value);
			} 
			else if (null != contentTextVies) {
				nameTextView.setText("");
			}
			
			// phone number show
			if (1 == mCombType && contentTextVies != null) {
				contentTextVies.setText(key);
			}
			else if (3 == mCombType) {
				contentTextVies.setText(key);
			}
			else if (2 == mCombType		//	only show 1 phone number
				&& contentTextVies != null) {
				// The number source is m_Number first, then the first m_PhoneList entry, otherwise
				// blank. The text is the type label, a space, then the number, and a null label is
				// replaced by the label for type 7.
				if (contentTextVies != null && info.m_Number != null) {
					String numberType = NumberType.getNumberType(mContext, info.m_Number.m_Type);
					if (numberType == null) {
						numberType = NumberType.getNumberType(mContext, 7);
					}
					contentTextVies.setText(numberType + " " + info.m_Number.m_Value);
				}
				else if (contentTextVies != null && info.m_PhoneList != null && info.m_PhoneList.size() > 0) {		
					String numberType = NumberType.getNumberType(mContext, info.m_PhoneList.get(0).m_Type);
					if (numberType == null) {
						numberType = NumberType.getNumberType(mContext, 7);
					}
					contentTextVies.setText(numberType + " " + info.m_PhoneList.get(0).m_Value);
				}
				else if (contentTextVies != null){
					contentTextVies.setText("");
				}
				
			}
			
			// Icon
			if (ContactSettings.SettingStruct.mDisplayHead == false) {
				if (headImage.getVisibility() == ImageView.VISIBLE) {
					headImage.setVisibility(ImageView.GONE);
				}
			}
			else {
				if (headImage.getVisibility() == ImageView.GONE) {
					headImage.setVisibility(ImageView.VISIBLE);
				}
				Drawable drawable = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), 
					info.m_Type, 0);
				headImage.setImageDrawable(drawable);
				if (-1 != info.m_PhotoId) {
					GoContactApp.getInstances().GetContactLogic().asynLoadPhoto(headImage, info.m_PhotoId);
				}
			}
			mRepeatList.addView(contentView, params);
		}
	}
}
