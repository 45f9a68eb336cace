/*
 * Image view that, when tapped, pops up a quick action bar for either a contact ID or a bare phone
 * number. The two setters exclude each other: each clears the other, with -1 and null meaning
 * unset. onClick rebuilds the bar through iniButtonItem on every tap. Each add helper returns an
 * ActionItem, or null when the data lacks what the action needs. Every item's listener first
 * dismisses the bar held in mQaBar.
 */
package com.soltavan.contactpro.ui.components.quickactionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.CallMonitor.CallReceiver;

public class QuickContactBar extends ImageView implements View.OnClickListener {
	private Context mContext = null;
	private int mContactID = -1;
	private String mNumber = null;
	private QuickActionBar mQaBar = null;
	
	public QuickContactBar(Context context) {
		super(context);
		mContext = context;
		this.setOnClickListener(this);
	}

	public QuickContactBar(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mContext = context;
		this.setOnClickListener(this);
	}
	
	public QuickContactBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		this.setOnClickListener(this);
	}
	
	//联系人的ID（会清除已设置的电话）
	public void setContactID(int mID)
	{
		mNumber = null;
		mContactID = mID;
	}
	
	//联系人的电话（会清除已设置的ID）
	public void setContactNumber(String number)
	{
		mContactID = -1;
		mNumber = number;
	}
	
	public void onClick(View v) {
		// If neither an ID nor a number is set, or the contact is gone, no bar is built or shown.
		this.iniButtonItem(v);
		
        if(mQaBar != null) {
            mQaBar.show();
        }
	}
	
	public void iniButtonItem(View v)
	{
		// Cleared first, so a tap with nothing set, or with a missing contact, shows no bar and no
		// stale one.
		mQaBar = null;
		if((mContactID == -1) && (mNumber == null))
		{
			return;
		}
		
		ActionItem actionCall = null;
		ActionItem actionsms = null;
		ActionItem actionMail = null;
		ActionItem actionView = null;
		ActionItem actionAdd = null;
		
		// Looked up even after setContactNumber, when the ID is -1; the result is used only in the
		// contact branch.
		final ContactInfo contactInfo = GoContactApp.getInstances().GetContactLogic().getContactInfo(mContactID);
		
		// A number takes precedence and yields dial, SMS and add-contact items; a contact yields
		// dial, detail, SMS and mail items instead.
		if(mNumber != null)
		{
			actionCall = this.addActionItemDial(null, mNumber);
			actionsms = this.addActionItemSms(null, mNumber);
			actionAdd = this.addActionItemNew(mNumber);
		}
		else
		{
			if(contactInfo == null)
			{
				return;
			}
			actionCall = this.addActionItemDial(contactInfo, null);
			actionView = this.addActionItemDetail(contactInfo.m_Contactid, contactInfo.m_Type);
			actionsms = this.addActionItemSms(contactInfo, null);
			actionMail = this.addActionItemMail(contactInfo);
		}
		
		mQaBar = new QuickActionBar(v); 
		mQaBar.setEnableActionsLayoutAnim(true);
		mQaBar.addActionItem(actionCall);
		// Items that could not be built are passed as null, in the fixed order call, detail, SMS,
		// mail, add.
		mQaBar.addActionItem(actionView);
		mQaBar.addActionItem(actionsms);
		mQaBar.addActionItem(actionMail);
		mQaBar.addActionItem(actionAdd);
	}
	
	public ActionItem addActionItemDetail(final int contactId, int type) {
		ActionItem ret = null;
		
		// IDs below 1 produce no detail item.
		if(contactId < 1)
			return ret;
		
		ret = new ActionItem(getResources().getDrawable(R.drawable.ic_pmenu_item_view), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						mQaBar.dismissQuickActionBar();
                        ContactLogic.callSysViewContactDetail(mContext, contactId, 0);
					}});
		return ret;
	}
	
	public ActionItem addActionItemDial(final ContactInfo info, final String number) {
		ActionItem ret = null;
		if( (info == null) && (number == null))
			return ret;
		
		// Built for a bare number, or for a contact with at least one phone; a contact with no
		// phones gets no call item.
		if( (number !=null) ||(  (info.m_PhoneList != null) && (info.m_PhoneList.size() >= 1)))
		{
			ret = new ActionItem(getResources().getDrawable(R.drawable.ic_pmenu_item_call), "",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) 
						{
							mQaBar.dismissQuickActionBar();
							
							// The contact's dial path wins when both are given; a bare number
							// suspends CallReceiver before dialing.
							if(info != null)
							{
								CallAndSmsUtil.getInstances(mContext).dial_contact(info);
							}
							else if(number !=null)
							{
								CallReceiver.suspend();
								CallAndSmsUtil.getInstances(mContext).dialSingleNumber(number);
							}
						}});
		}
		return ret;
	}
	
	public ActionItem addActionItemSms(final ContactInfo info, final String number) 
	{
		ActionItem ret = null;
		if( (info == null) && (number == null))
			return ret;
		
		// Same rule as the call item: a number, or a contact with at least one phone.
		if( (number !=null) ||(  (info.m_PhoneList != null) && (info.m_PhoneList.size() >= 1)))
		{
			ret = new ActionItem(getResources().getDrawable(R.drawable.ic_pmenu_item_sms), "",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mQaBar.dismissQuickActionBar();
							if(info != null)
							{
								CallAndSmsUtil.getInstances(mContext).sendSms_contact(info);
							}
							else if(number !=null)
							{
								CallAndSmsUtil.getInstances(mContext).sendSms(number, null);
							}
						}});
		}
		return ret;
	}
	
	public ActionItem addActionItemMail(final ContactInfo info) 
	{
		ActionItem ret = null;
		if( (info == null))
			return ret;
		
		// Only contacts with at least one e-mail address get a mail item.
		if( (  (info.m_MailList != null) && (info.m_MailList.size() >= 1)))
		{
			ret = new ActionItem(getResources().getDrawable(R.drawable.ic_pmenu_item_email), "",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mQaBar.dismissQuickActionBar();
							if(info != null)
							{
								CallAndSmsUtil.getInstances(mContext).sendEmail_contact(info);
							}
						}});
		}
		return ret;
	}
	
	public ActionItem addActionItemNew(final String number) 
	{
		ActionItem ret = null;
		if( (number == null))
			return ret;
		
		// Passes true to callSysAddNewContact, whereas addActionItemInsert passes false and uses
		// the view icon.
		ret = new ActionItem(getResources().getDrawable(R.drawable.ic_pmenu_item_add), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mQaBar.dismissQuickActionBar();
						ContactLogic.callSysAddNewContact(mContext, number, true);
					}});
		return ret;
	}
	
	public ActionItem addActionItemInsert(final String number) 
	{
		ActionItem ret = null;
		if( (number == null))
			return ret;
		
		ret = new ActionItem(getResources().getDrawable(R.drawable.ic_pmenu_item_view), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mQaBar.dismissQuickActionBar();
						ContactLogic.callSysAddNewContact(mContext, number, false);
					}});
		return ret;
	}
}
