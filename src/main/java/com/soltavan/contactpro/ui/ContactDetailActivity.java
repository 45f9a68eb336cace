/*
 * Shows one contact's details in a list and lets the user act on the rows. On each resume,
 * getDetailData reads the contact through ContactLogic and flattens its phones, emails, addresses,
 * organizations, groups, ringtone, IMs, events, nickname, websites, notes and app rows into one
 * ordered list of ContactMethod rows. It then drops duplicate rows with collapseList and hands the
 * list to ContactDetailAdapter. Taps and context-menu choices write changes back through
 * ContactLogic: favourite, primary phone or email, ringtone and group membership. They then patch
 * the rows in mDetailList in place or rely on the next onResume to rebuild them.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.logic.model.ContactStruct.ContactMethod;
import com.soltavan.contactpro.logic.model.ContactStruct.EspecialDay;
import com.soltavan.contactpro.logic.model.ContactStruct.OrganizationData;
import com.soltavan.contactpro.logic.model.ContactStruct.PhoneData;
import com.soltavan.contactpro.logic.model.ContactStruct.PlusAppData;
import com.soltavan.contactpro.logic.model.ContactType;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.CallAndSmsUtil;
import com.soltavan.contactpro.util.FunctionActivity;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.LocationUtil;
import com.soltavan.contactpro.util.ResourceManager;
import com.soltavan.contactpro.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContactDetailActivity extends Activity  implements OnItemClickListener, View.OnClickListener {
	/**
	 * The rows built by getDetailData; the same instance is cleared and refilled on each resume,
	 * and setAdapter passes it to the adapter.
	 */
	private ListView mDetailListView = null;
	private ArrayList<ContactMethod> mDetailList = null;
	private ContactDetailAdapter mDetailAdapter = null;
	private ImageView mContactPhoto = null; 
	private TextView mNameView = null;
	private TextView mContactType = null;
	private ImageButton mStaredBtn = null; 
	private ImageButton mEditBtn = null; 
	/**
	 * Groups the contact belongs to. getDetailData loads it, and the group dialog adds to or
	 * removes from it as membership changes succeed.
	 */
	private ArrayList<GroupInfo> mGroupList = null;
	/**
	 * Every group available for selection, loaded when the group dialog opens; updateContactGroup
	 * indexes into it with the dialog's checkbox positions.
	 */
	private ArrayList<GroupInfo> mGroupDataList = null; 
	/**
	 * Contact record read from the database, with ids and type copied from the in-memory record;
	 * stays null until getDetailData succeeds, and click handlers do nothing while it is null.
	 */
	private ContactInfo mContactInfo = null;
	private ContactLogic mContactLogic = null;
	private int mContactId = 0;
	private ThemeSkin mSkin=null;	
	/**
	 * Id of the skin last applied to this screen; it starts at -1 and lets onStart skip reloading
	 * a skin that is already shown.
	 */
	private int mCurSkin=-1;

	/**
	 * Only sets up the window and wires the views; the contact data is loaded later in onResume,
	 * so it is refreshed each time the screen returns to the front.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.setContentView(R.layout.contact_detail);
		
		init();
	}

	/**
	 * Rebuilds the rows on every resume, so changes made in the system editor or the ringtone
	 * picker show up when the user comes back.
	 */
	protected void onResume() {
		super.onResume();
		
		getDetailData();
		setAdapter();
	}
	
	protected void onStart(){
		super.onStart();
		mSkin=ThemeSkin.getInstance(getApplicationContext());
		// The skin is reloaded only when the app-wide current skin differs from the one last
		// applied here.
		if(mCurSkin!=mSkin.getCurrentSkin())
		{
			try{
				mSkin.loadSkin(findViewById(R.id.contact_detail_main), "Theme.RootViewID", 23);
				mCurSkin=mSkin.getCurrentSkin();
			}	
			catch(java.lang.OutOfMemoryError e)
			{
				// After an OutOfMemoryError the skin is not recorded as current, so the load is
				// retried on the next start.
				System.gc();
			}
		}
	}
	
	/**
	 * Gets the shared ContactLogic from the application object and registers this activity as the
	 * context-menu, item-click and button listener.
	 */
	private void init(){
		mContactLogic = GoContactApp.getInstances().GetContactLogic();
		mContactPhoto = (ImageView)findViewById(R.id.icon_contact_photo);
    	mNameView = (TextView)findViewById(R.id.nametext);
    	mContactType = (TextView)findViewById(R.id.typetext);
		mStaredBtn = (ImageButton)findViewById(R.id.icon_contact_star);
		mEditBtn = (ImageButton)findViewById(R.id.icon_contact_edit);
    	mDetailListView = (ListView)findViewById(R.id.contactdetail_list);
    	mDetailListView.setOnCreateContextMenuListener(this);
    	mDetailListView.setOnItemClickListener(this); 
    	mStaredBtn.setOnClickListener(this);
    	mEditBtn.setOnClickListener(this);
	}

	/**
	 * Loads the contact and turns it into display rows in a fixed order. Phones come first, then
	 * emails, addresses, organizations, groups, ringtone, IMs, events, nickname, websites, notes
	 * and app rows, and collapseList then removes duplicate rows.
	 */
	private void getDetailData(){
    	// The launching intent must carry extras; a missing CONTACT_ID key reads as 0 through
    	// Bundle.getInt.
    	mContactId = getIntent().getExtras().getInt("CONTACT_ID");
    	
    	// Two lookups are made: the in-memory record supplies the raw contact id and type, while
    	// the database record supplies everything else.
    	ContactInfo memContactInfo = mContactLogic.getContactInfo(mContactId);
    	
    	mContactInfo = mContactLogic.getInfoFromDB(mContactId);
    	// If either lookup fails, the contact is opened in the default viewer and this screen
    	// closes instead.
    	if(mContactInfo == null || memContactInfo == null){
    		ContactLogic.callDefaultViewContactDetail(this, mContactId, 0);
    		finish();
    		return;
    	}
    	
    	mContactInfo.m_Contactid = mContactId;
    	mContactInfo.m_RawContactId = memContactInfo.m_RawContactId;
    	mContactInfo.m_Type = memContactInfo.m_Type;
    	if(mContactInfo.m_Name != null && mContactInfo.m_Name.m_Value != null){
    		mNameView.setText(mContactInfo.m_Name.m_Value);
    	}
    	mContactType.setText(getContactType(mContactInfo.m_Type));
		setFavPic(mContactInfo.m_Starred);
		// Type value 2 hides the favourite button; any other value shows it.
		if(mContactInfo.m_Type == 2){
			mStaredBtn.setVisibility(View.GONE);
		}
		else{
			mStaredBtn.setVisibility(View.VISIBLE);
		}
		// The edit button is hidden when none of the bits 1, 2 or 4 is set in the type; for
		// example, type 8 hides it, while type 5 keeps it.
		if(((mContactInfo.m_Type&4)==0)
				&&((mContactInfo.m_Type&1)==0)
				&&((mContactInfo.m_Type&2)==0)
				){
			mEditBtn.setVisibility(View.GONE);
		}
    	// The photo is set before the detail struct is read, so it shows even while the rows are
    	// still being built.
    	setContactPhoto();
    	
    	ContactStruct detailInfo = mContactLogic.getContactStruct(mContactId);
    	mGroupList = mContactLogic.getContactGroupInfo(mContactId, this);
    	
    	// The list is reused rather than replaced, so an adapter created on an earlier resume
    	// keeps pointing at the same instance.
    	if(mDetailList == null){
    		mDetailList = new ArrayList<ContactMethod>();
    	}
    	else{
    		mDetailList.clear();
    	}
    	
    	List<PhoneData> datalist = detailInfo.phoneList;
    	if(datalist != null && datalist.size() > 0){
    		for(PhoneData data : datalist){
    			ContactMethod field = new ContactMethod();
    			field.kind = ContactDataKind.DATA_KIND_PHONE;
    			field.type = data.type;
    			field.label = data.label;
    			// When a row has no custom label, the platform's label for its type code is used
    			// instead.
    			if(field.label == null){
    				field.label = getString(Phone.getTypeLabelResource(field.type));
    			}
    			// The kind name wraps the type label: a kind label K and a type label T become
    			// "K(T)".
    			field.label = getLabel(field.kind, field.label);
    			field.data = data.data;
    			field.isPrimary = data.isPrimary;
    			mDetailList.add(field);
    		}
    	}
    	
    	// Emails, addresses, IMs and websites are first gathered into separate lists so that each
    	// group can be placed at its own position in the final row order.
    	List<ContactMethod> contactlist = detailInfo.contactmethodList;
    	ArrayList<ContactMethod> emaillist = new ArrayList<ContactMethod>();
    	ArrayList<ContactMethod> addrlist = new ArrayList<ContactMethod>();
    	ArrayList<ContactMethod> imllist = new ArrayList<ContactMethod>();
    	ArrayList<ContactMethod> websitelist = new ArrayList<ContactMethod>();
    	String nickname = null;
    	if(contactlist != null && contactlist.size() > 0){
    		for(ContactMethod data : contactlist){
    			if(data.kind == ContactDataKind.DATA_KIND_EMAIL){
	    			ContactMethod field = new ContactMethod();
	    			field.kind = ContactDataKind.DATA_KIND_EMAIL;
	    			field.type = data.type;
	    			field.label = data.label;
	    			if(field.label == null){
	    				field.label = getString(Email.getTypeLabelResource(field.type));
	    			}
	    			field.label = getLabel(field.kind, field.label);
	    			field.data = data.data;
	    			field.isPrimary = data.isPrimary; 
	    			emaillist.add(field);
    			}
    			else if(data.kind == ContactDataKind.DATA_KIND_IM){
    				ContactMethod field = new ContactMethod();
    				field.kind = ContactDataKind.DATA_KIND_IM;
    				field.type = data.type;
    				field.label = data.label;
	    			if(field.label == null){
	    				field.label = getString(Im.getProtocolLabelResource(field.type));
	    			}
	    			field.label = getLabel(field.kind, field.label);
	    			field.data = data.data;
	    			field.isPrimary = data.isPrimary;  
	    			imllist.add(field);
    			}
    			else if(data.kind == ContactDataKind.DATA_KIND_POSTAL){
	    			ContactMethod field = new ContactMethod();
	    			field.kind = ContactDataKind.DATA_KIND_POSTAL;
	    			field.type = data.type;
	    			field.label = data.label;
	    			if(field.label == null){
	    				field.label = getString(StructuredPostal.getTypeLabelResource(field.type));
	    			}
	    			field.label = getLabel(field.kind, field.label);
	    			field.data = data.data;
	    			field.isPrimary = data.isPrimary; 
	    			addrlist.add(field);
    			}
    			else if(data.kind == ContactDataKind.DATA_KIND_NICKNAME){ 
	    			
	    			// Every nickname entry is joined into one comma-separated value, which is
	    			// shown as a single row further down.
	    			if(nickname == null){
	    				nickname = data.data;
	    			}
	    			else{
	    				nickname += "," + data.data;
	    			}
	    			
    			}
    			else if(data.kind == ContactDataKind.DATA_KIND_WEBSITE){
    				ContactMethod field = new ContactMethod();
    				field.kind = ContactDataKind.DATA_KIND_WEBSITE;
    				field.label = getString(ContactDataKind.getTypeLabelResource(field.kind));
    				field.data = data.data;
    				websitelist.add(field);
    			}
    		}
    	}
    	
    	// Emails come right after phones, and addresses right after emails.
    	if(emaillist != null && emaillist.size() > 0){
    		mDetailList.addAll(emaillist);
    	}
    	if(addrlist != null && addrlist.size() > 0){
    		mDetailList.addAll(addrlist);
    	}
    	
    	List<OrganizationData> organizationList = detailInfo.organizationList;
    	if(organizationList != null && organizationList.size() > 0){
    		for(OrganizationData data : organizationList){
    			ContactMethod field = new ContactMethod();
    			field.kind = ContactDataKind.DATA_KIND_ORGANIZATION;
    			field.type = data.type;
    			field.label = data.label;
    			if(field.label == null){
    				field.label = getString(Organization.getTypeLabelResource(field.type));
    			}
    			// The row text uses whichever of company and position exists, or both separated by
    			// a space; if both are null, the row data stays null.
    			if(data.companyName == null){
    				field.data = data.positionName;
    			}
    			else if(data.positionName == null){
    				field.data = data.companyName;
    			}
    			else{
    				field.data = data.companyName + " " + data.positionName;
    			}
    			
    			mDetailList.add(field);
    		}
    	}
    	
    	// Contacts whose type is exactly 2, 8 or 16 get no group row; every other contact gets
    	// one, showing the group_none text when it has no groups.
    	if((mContactInfo.m_Type != 2) 
    			&& (mContactInfo.m_Type != 8)
    			&& (mContactInfo.m_Type != 16)){
    		if(mGroupList != null && mGroupList.size() > 0){
		    	ContactStruct.ContactMethod field = new ContactStruct.ContactMethod();
	    		field.kind = ContactDataKind.DATA_KIND_GROUP;
	    		field.label = getString(ContactDataKind.getTypeLabelResource(field.kind));
	    		int groupSize = mGroupList.size();
	    		// Names are compared case-insensitively, and a name is kept only if no later entry
	    		// repeats it, so the last copy wins. For example, Work, Friends, work becomes
	    		// "Friends,work".
	    		for(int i=0; i<groupSize;i++)
	    		{
	    			boolean isEqualGroup = false;
	    			GroupInfo groupinfo = mGroupList.get(i);
	    			if(groupinfo != null && groupinfo.strGroupName !=null)
	    			{
	    				for(int j=i+1; j<groupSize;j++)
	    				{
	    					GroupInfo infoAfter = mGroupList.get(j);
	    					if(infoAfter !=null && infoAfter.strGroupName !=null 
	    							&& groupinfo.strGroupName.equalsIgnoreCase(infoAfter.strGroupName))
	    					{
	    						isEqualGroup = true;
	    						break;
	    					}
	    				}
	    			}
	    			
	    			if(!isEqualGroup)
	    			{
	    				if(field.data == null){
			    			field.data = groupinfo.strGroupName;
		    			}
		    			else{
		    				field.data += "," + groupinfo.strGroupName;
		    			}
	    			}
	    			
	    		}
		    	
		    	mDetailList.add(field);
		    }
		    else{
		    	ContactStruct.ContactMethod field = new ContactStruct.ContactMethod();
	    		field.kind = ContactDataKind.DATA_KIND_GROUP;
	    		field.label = getString(ContactDataKind.getTypeLabelResource(field.kind));
	    		field.data = getString(R.string.group_none);
	    		mDetailList.add(field);
		    }
    	}
    	
    	// The ringtone row is left out only for types 8 and 16; with no stored ringtone URI it
    	// shows ring_none, otherwise ContactLogic's title for that URI.
    	if((mContactInfo.m_Type != 8) 
    			&& (mContactInfo.m_Type != 16)){
	    	ContactStruct.ContactMethod field = new ContactStruct.ContactMethod();
	    	field.kind = ContactDataKind.DATA_KIND_RING;
			field.label = getString(ContactDataKind.getTypeLabelResource(field.kind));
    		if(mContactInfo.m_RingTong == null){
    			field.data = getString(R.string.ring_none);
    		}
    		else{
    			field.data = mContactLogic.getRingtoneTitle(mContactInfo.m_RingTong);
    		}
    		mDetailList.add(field);
    	}
    	
    	if(imllist != null && imllist.size() > 0){
    		mDetailList.addAll(imllist);
    	}
    	
    	ArrayList<EspecialDay> especialDayList = detailInfo.especialDayList;
    	if(especialDayList != null && especialDayList.size() > 0){
    		for(EspecialDay dayInfo:especialDayList)
    		{
    			// Events without a date string are skipped; the others are formatted for display
    			// by Util.PaserStringToDateStr.
    			if(dayInfo.data == null)
    				continue;
    			
    			ContactMethod field = new ContactMethod();
    	    	field.kind = ContactDataKind.DATA_KIND_EVENT;
    	    	field.data = Util.PaserStringToDateStr(this,dayInfo.data,null);
    	    	field.type = dayInfo.type;
    	    	field.label = dayInfo.label;
    	    	if(field.label == null){
    	    		field.label = getString(Event.getTypeResource(field.type));	
    	    	}

    	    	mDetailList.add(field);
    		}
    	}
    	
    	// A single nickname row holds all the nicknames gathered above.
    	if(nickname != null){
    		ContactMethod field = new ContactMethod();
    		field.kind = ContactDataKind.DATA_KIND_NICKNAME;
    		field.data = nickname;
    		field.label = getString(ContactDataKind.getTypeLabelResource(field.kind));
    		mDetailList.add(field);
    	}
    	
    	if(websitelist != null && websitelist.size() > 0){
    		mDetailList.addAll(websitelist);
    	}
    	
    	// All notes are joined with commas into one row, which is added only if the joined text is
    	// non-empty.
    	List<String> noteslist = detailInfo.notes;
    	if(noteslist != null && noteslist.size() > 0){
    		ContactMethod field = new ContactMethod();
    		field.kind = ContactDataKind.DATA_KIND_NOTE;
    		field.label = getString(ContactDataKind.getTypeLabelResource(field.kind));
    		for(String note : noteslist){
    			if(field.data == null){
    				field.data = note;
    			}
    			else{
    				field.data += "," + note;
    			}
    		}
    		if(field.data != null && field.data.length() > 0){
    			mDetailList.add(field);
    		}
    	}
    
		// App rows put the mimetype in label and the id in type; onItemClick passes both to
		// onSelectApp.
		ArrayList<PlusAppData> plusAppData = detailInfo.mPlusData;
		if (plusAppData != null && plusAppData.size() > 0) {
			for (PlusAppData data : plusAppData) {
				ContactMethod field = new ContactMethod();
				field.kind = ContactDataKind.DATA_KIND_APP;
				field.label = data.mimetype;
				field.data = data.data3;
				field.type = data.id;
				mDetailList.add(field);
			}
		}
    	
    	// Duplicate rows are removed in place after the list is built, so the first copy of each
    	// row stays in its position.
    	this.collapseList(mDetailList);
	}
	
    /**
     * The default picture for the contact type is set at once. The cached photo for this id is
     * then cleared, and the real photo is loaded asynchronously only when a photo id other than -1
     * exists.
     */
    private void setContactPhoto(){
    	Drawable img = ResourceManager.getContactsPhoto(GoContactApp.getInstances().getApplicationContext(), mContactInfo.m_Type, 0);
    	mContactPhoto.setBackgroundDrawable(img);
    	
    	mContactLogic.clearPhoto(mContactInfo.m_PhotoId);
    	if(mContactInfo.m_PhotoId != -1L){
    		mContactLogic.asynLoadPhoto(mContactPhoto, mContactInfo.m_PhotoId);
    	}
    }
    
	private String getLabel(int nBigType, String label) {
		String newLabel = getString(ContactDataKind.getTypeLabelResource(nBigType));
		newLabel += "(" + label +")";
		return newLabel;
	}
	
	/**
	 * The adapter is created on the first resume; later resumes give it the refilled list and tell
	 * it the data changed.
	 */
	private void setAdapter(){
		if(mDetailAdapter == null){
			mDetailAdapter = new ContactDetailAdapter(this, mDetailList);
    		mDetailListView.setAdapter(mDetailAdapter);
    	}
    	else{
    		mDetailAdapter.changeData(mDetailList);
    		mDetailAdapter.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Only phone and email rows get a menu. Its set-default item is hidden when the row is already
	 * primary, and both item titles are switched to match the row's kind.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterContextMenuInfo info;
        try {
            info = (AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            JbLog.e("group", "bad menuInfo", e);
            return;
        }
        
        if(!(v instanceof ListView)){
			return;
		}
        // The menu info id is used as the adapter position, so negative ids are ignored.
        if(info.id < 0){
			return;
		}
        ContactMethod detailInfo = (ContactMethod)mDetailAdapter.getItem((int)info.id);
        if(detailInfo == null){
        	return;
        }
        if(detailInfo.kind == ContactDataKind.DATA_KIND_EMAIL
        		|| detailInfo.kind == ContactDataKind.DATA_KIND_PHONE){
        	getMenuInflater().inflate(R.layout.detail_context_menu, menu);
        	MenuItem defaultItem = (MenuItem)menu.findItem(R.id.contextmenu_item_setdefault);
        	MenuItem copyItem = (MenuItem)menu.findItem(R.id.contextmenu_item_copy);
        	if(detailInfo.kind == ContactDataKind.DATA_KIND_EMAIL){
        		defaultItem.setTitle(getString(R.string.menu_email_setdefault));
        		copyItem.setTitle(getString(R.string.menu_email_copy));
        	}
        	else if(detailInfo.kind == ContactDataKind.DATA_KIND_PHONE){
        		defaultItem.setTitle(getString(R.string.menu_phone_setdefault));
        		copyItem.setTitle(getString(R.string.menu_phone_copy));
        	}
        	
        	if(detailInfo.isPrimary){
        		defaultItem.setVisible(false);
        	}
        	else{
        		defaultItem.setVisible(true);
        	}
        }
	}
	
	/**
	 * Works out the row the same way as onCreateContextMenu; rows with null data are ignored, so
	 * copy and set-default never get a null value.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterContextMenuInfo info;
        try {
            info = (AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            JbLog.e("group", "bad menuInfo", e);
            return false;
        }
        if(info.id < 0){
			return false;
		}
        ContactMethod detailInfo = (ContactMethod)mDetailAdapter.getItem((int)info.id);
        if(detailInfo == null || detailInfo.data == null){
        	return false;
        }
		switch(item.getItemId()){
    	case R.id.contextmenu_item_setdefault:
    		if(detailInfo.kind == ContactDataKind.DATA_KIND_PHONE || detailInfo.kind == ContactDataKind.DATA_KIND_EMAIL){
    			setDefault(detailInfo);
    		}
			break;
		case R.id.contextmenu_item_copy: 
			onCopy(detailInfo.data);
			break;
		default:
			break;
		}
		
		// After handling the item, the method returns whatever the superclass returns, not a fixed
		// true.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Only taps on the detail list are handled. Ringtone, group, postal, website and app rows open
	 * their pickers or viewers; all other kinds, including phone and email, do nothing here.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == mDetailListView) { 
			if(mContactInfo == null){
				return;
			}
			ContactMethod info = (ContactMethod)mDetailAdapter.getItem(position);
			if(info == null){
				return;
			}
			switch(info.kind){
			case ContactDataKind.DATA_KIND_RING:
				onSelectRingtone();
				break;
			case ContactDataKind.DATA_KIND_GROUP:
				onSelectGroup();
				break;
			case ContactDataKind.DATA_KIND_POSTAL:
				LocationUtil.getLocation(this, info.data);
				break;
			case ContactDataKind.DATA_KIND_WEBSITE:
				CallAndSmsUtil.linkWebSite(this, info.data);
				break;
			case ContactDataKind.DATA_KIND_APP:
				onSelectApp(info.label,info.type);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Marks the chosen phone or email as primary on the raw contact. On success, every row of the
	 * same kind is updated locally rather than reloaded.
	 */
	private void setDefault(ContactMethod detailinfo){
		boolean bRet = false;
		if(detailinfo.kind == ContactDataKind.DATA_KIND_PHONE){
			bRet = mContactLogic.setPhonePrimary(mContactInfo.m_RawContactId, detailinfo.data);
		}
		else{
			bRet = mContactLogic.setEmailPrimary(mContactInfo.m_RawContactId, detailinfo.data);
		}
		if(bRet){
			for(ContactMethod info : mDetailList){
				if(info.kind == detailinfo.kind){
					// Rows are matched case-insensitively, so each row of that kind whose data
					// equals the chosen value is flagged primary and all the others are cleared.
					if(info.data.equalsIgnoreCase(detailinfo.data)){
						info.isPrimary = true;
					}
					else{
						info.isPrimary = false;
					}
				}
			}
			mDetailAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Opens the system ringtone picker with the current ringtone preselected, if there is one;
	 * request code 0 is the one onActivityResult looks for.
	 */
	private void onSelectRingtone(){
		Uri uri = null;
		if(mContactInfo.m_RingTong != null){
			uri = Uri.parse(mContactInfo.m_RingTong);
		}
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);  
		if(uri != null){
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);  
		}
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.ring_setting_title));  
		  
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Shows a multi-choice dialog of every group, with the contact's current groups pre-checked.
	 * On confirm it adds or removes memberships and then rewrites the group row from the final
	 * checkbox state.
	 */
	private void onSelectGroup(){
		mGroupDataList = mContactLogic.getGroup(this);
		if(mGroupDataList == null){
			return ;
		}
		final int nCnt = mGroupDataList.size();
		if(nCnt<=0)
		{
			String tips = getString(R.string.group_nosel);
			Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
			return;
		}
		// The three arrays run parallel to mGroupDataList; groupIdArray maps each position to
		// itself, so index i always refers to mGroupDataList.get(i).
		final String[] groupNameArray = new String[nCnt];
		final boolean[] groupSelected = new boolean[nCnt];
		final int[] groupIdArray = new int[nCnt];
		int i = 0;
		for(GroupInfo info : mGroupDataList){ 
			groupIdArray[i] = i;
			groupNameArray[i] = info.strGroupName;
			groupSelected[i] = false;
			// A group is pre-checked when the contact is in a group with the same id.
			if(mGroupList != null) 	
			{
				for(GroupInfo contactgroup : mGroupList) {
					if(contactgroup.nGroupId == info.nGroupId){
						groupSelected[i] = true;
						break;
					}
				}
			}
			i++;
		}
		
		Dialog dlg = new AlertDialog.Builder(this).setTitle(R.string.group_select)
				.setMultiChoiceItems(groupNameArray, groupSelected, new DialogInterface.OnMultiChoiceClickListener() {  
		            public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {  
		            	
		                groupSelected[whichButton] = isChecked;  
		                  
		            }  
		        }).setPositiveButton(R.string.dialog_confirme, new DialogInterface.OnClickListener() {  
		  
		            // The work is done only on confirm; toggles made before that change just
		            // groupSelected. Adding uses the raw contact id, while removing uses the
		            // contact id.
		            public void onClick(DialogInterface dialog, int whichButton) {  
		            	ArrayList<Integer> rawcontactIdList = new ArrayList<Integer>();
		            	rawcontactIdList.add(mContactInfo.m_RawContactId);
		            	
		                for (int i = 0; i < nCnt; i++) {
		                	GroupInfo info = mGroupDataList.get(groupIdArray[i]);
		                	// A checked group the contact is not yet in is added. If the add
		                	// fails, the box is unchecked so the row text built afterwards leaves
		                	// that group out.
		                	if (groupSelected[i]) {
		                		if(mGroupList != null){
		                			boolean isExist = false;
		                			for(GroupInfo contactgroup : mGroupList) {
		            					if(contactgroup.nGroupId == info.nGroupId){
		            						isExist = true;
		            					}
		                			}
		                			if(isExist == false){
		                				if(mContactLogic.addContactToGroupById(info, rawcontactIdList)){
		                					mGroupList.add(info);
		                				}
		                				else{
		                					groupSelected[i] = false;
		                				}
		                			}
		                		}
		                		else{
		                			mGroupList = new ArrayList<GroupInfo>();
		                			if(mContactLogic.addContactToGroupById(info, rawcontactIdList)){
		            					mGroupList.add(info);
		            				}
		            				else{
		            					groupSelected[i] = false;
		            				}
		                		}
		            				 
                            } else {
                            	// An unchecked group the contact is in is removed. If the removal
                            	// fails, the box is checked again so the row keeps showing it.
                            	if(mGroupList != null){
            						for(GroupInfo contactgroup : mGroupList) {
            	            			if(contactgroup.nGroupId == info.nGroupId) {
            	            				if(mContactLogic.delContactFromGroup(mContactId, info.nGroupId)){
            	            					mGroupList.remove(contactgroup);
            	            				}
            	            				else{
            	            					groupSelected[i] = true;
            	            				}
            	            				// Leaving the loop right after removing from
            	            				// mGroupList stops the for-each from stepping past the
            	            				// changed list.
            	            				break;
            	            			}
            						}
            	            	}
            				}
                        }
		            	
		            	// Runs after every add and remove, so the row reflects the memberships
		            	// that actually succeeded.
		            	updateContactGroup(groupSelected);
		                  
		            }  
		        })  
		        .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {  
		  
		            }  
		        }).create();
        dlg.show();
	}
	
	/**
	 * Compares the mimetype case-insensitively with three fixed profile types and opens the
	 * matching app view for the id; any other type, or null, does nothing.
	 */
	void onSelectApp(String type,int usrId) {		
		if (type != null) {
		        if (type.equalsIgnoreCase("vnd.android.cursor.item/vnd.facebook.profile"))
						FunctionActivity.openFacebookContact(this,usrId);
		        else if (type.equalsIgnoreCase("vnd.android.cursor.item/vnd.twitter.profile"))
						FunctionActivity.openTwitterContact(this,usrId);	
		        else if (type.equalsIgnoreCase("vnd.android.cursor.item/vnd.com.whatsapp.profile"))
						FunctionActivity.openWhatsAppContact(this,usrId);	
		}
	}
	
	/**
	 * Handles only request code 0 from the ringtone picker. A null picked URI with RESULT_OK
	 * clears the stored ringtone, and the row is refreshed by the onResume that follows.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		String value = null;
		if(resultCode == Activity.RESULT_OK){
			Uri uri = data.getParcelableExtra( 
	                RingtoneManager.EXTRA_RINGTONE_PICKED_URI);  
			if(uri != null){
				switch(requestCode){
				case 0:
					value = uri.toString();
					mContactLogic.setContactRingTong(mContactId, value);
					break;
				default:
					break;
				}
			}
			else{
				mContactLogic.setContactRingTong(mContactId, null);
			}
		}
	}
	
	/**
	 * Rewrites only the first group row, from the checked positions in mGroupDataList. Unlike
	 * getDetailData, it does not drop repeated names.
	 */
	private void updateContactGroup(boolean[] idArray){
		for(ContactMethod info : mDetailList){
			if(info.kind == ContactDataKind.DATA_KIND_GROUP){
				info.data = null;
				for(int i = 0; i < idArray.length; i++){
					if(idArray[i]){
						GroupInfo groupinfo = mGroupDataList.get(i);
						if(info.data == null){
							info.data = groupinfo.strGroupName;
						}
						else{
							info.data += "," + groupinfo.strGroupName;
						}
					}
				}
				// With nothing checked, the row shows the group_none text instead of staying
				// empty.
				if(info.data == null){
					info.data = getString(R.string.group_none);
				}
				break;
			}
		}
		mDetailAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Acts on the row at the given position: type 1 sends an SMS, type 2 dials and type 3 composes
	 * an email to the row's data. Other types, and rows with null data, do nothing.
	 */
	public void onOperateDetail(int position, int type){
		if(mDetailAdapter != null){
			ContactMethod info = (ContactMethod)mDetailAdapter.getItem(position);
			if(info.data != null){
				switch(type){
				case 1:
					CallAndSmsUtil.getInstances(this).sendSms(info.data, "");
					break;
				case 2:
					CallAndSmsUtil.getInstances(this).dialSingleNumber(info.data);
					break;
				case 3:
					CallAndSmsUtil.getInstances(this).sendEmail(new String[]{info.data}, null, "", "", null);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void onCopy(String text){
		if(text != null){
			// "clipboard" is the platform's clipboard service name; the text is placed through the
			// older text ClipboardManager.
			ClipboardManager clip = (ClipboardManager) getSystemService("clipboard");
	   	 	clip.setText(text);
		}
	}

	/**
	 * The star button flips the favourite state of the contact id based on whether m_Starred is
	 * above 0. The edit button opens the system editor for the contact and its type.
	 */
	@Override
	public void onClick(View v) {
		if(mContactInfo == null){
			return ;
		}
		if(v == mStaredBtn){
			boolean bRet;
			if (mContactInfo.m_Starred > 0)
			{
				// The starred flag, icon and toast are updated only when the call succeeds.
				bRet = mContactLogic.delFromFav(mContactInfo.m_Contactid);
				if (bRet) mContactInfo.m_Starred = 0;
			}
			else
			{
				bRet = mContactLogic.add2Favorites(mContactInfo.m_Contactid);
				if (bRet) mContactInfo.m_Starred = 1;
			}

			if (bRet) {
				ShowFavTip(mContactInfo.m_Starred);
				setFavPic(mContactInfo.m_Starred);
			}
		}
		else if(v == mEditBtn){
			ContactLogic.callSysEditContact(this, mContactInfo.m_Contactid, mContactInfo.m_Type);
		}
	}
	
	/**
	 * Chooses the icon from mContactInfo.m_Starred, the same field onClick updates before calling
	 * this.
	 */
	private void setFavPic(int nStarred){
		if (mContactInfo.m_Starred > 0)
		{ 
			mStaredBtn.setBackgroundResource(R.drawable.btn_star_big_on);
		}
		else
		{ 
			mStaredBtn.setBackgroundResource(R.drawable.btn_star_big_off);
		}
	}
	
	/**
	 * A value above 0 shows the added-to-favourites toast; 0 or below shows the removed one.
	 */
	private void ShowFavTip(int nStarred) {
		if (nStarred > 0)
			Toast.makeText(this, getString(R.string.detailAddfav), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, getString(R.string.detailDelfav), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Asks whether to open the default viewer instead: confirm launches it for mContactId, and
	 * cancel closes this screen.
	 */
	private void showSelContactDialog(){
    	new AlertDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.detail_open_failed)
    	.setPositiveButton(R.string.dialog_confirme, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {     
	            ContactLogic.callDefaultViewContactDetail(ContactDetailActivity.this, mContactId, 0);
	        }
	    }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { 
            	ContactDetailActivity.this.finish();
            }  
        }).show();
	}
	
	/**
	 * Checks bits 0 to 3 (values 1, 2, 4 and 8) and joins the label of each set bit with commas;
	 * for example, type 5 gives the labels for 1 and 4. If none of these bits is set, as with 16,
	 * the label for the whole value is used.
	 */
	private String getContactType(int nType){
		String contactType = null;
		for(int i=0;i<4;i++)
		{
			int nKind = nType & 1<<i;
			if(nKind > 0)
			{
				if(contactType == null)
				{		
					contactType = getString(ContactType.getTypeLabelResource(nKind));

				}
				else
				{
					contactType += ","+ getString(ContactType.getTypeLabelResource(nKind));
				}
			}
		}
		if(contactType == null)		
			contactType = getString(ContactType.getTypeLabelResource(nType));
		return contactType;
	}

	
    public  void collapseList(ArrayList<ContactMethod> list)
    {
    	if(list != null)
    	{
            // The size is read once; this is valid because the first pass only replaces items with
            // null and never changes the length.
            int listSize = list.size();

            //这个核子循环删除重复项的过程，在数据量大的情况下，效率很低。应该考虑别的方法。
             for (int i = 0; i < listSize; i++)
             {
             	// Null entries are placeholders for rows already found to be duplicates, so they
             	// are skipped both as the reference and as a candidate.
             	ContactMethod iItem = list.get(i);
             	if (iItem != null) {
                     for (int j = i + 1; j < listSize; j++)
                     {
                     	 ContactMethod jItem = list.get(j);
                     	 if(jItem == null)
                     		 continue;
                     	 if (iItem.kind == jItem.kind
                 			 && isEqual(iItem.kind, iItem.data, jItem.kind, jItem.data)) 
                     	 {
                     		 // A later row of the same kind with equal data is set to null, not
                     		 // removed at once, so the indices stay stable until the iterator pass
                     		 // below.
                     		 list.set(j,null);
                     	 }
                     }
                }
             }
    	   
             // The second pass removes the null placeholders, keeping the first copy of each row
             // in its original order.
             Iterator<ContactMethod> itr = list.iterator();
             while (itr.hasNext()) {
            	if (itr.next()==null) {
            		itr.remove();
	            } // end if
     	     } // end while
    		    
	    }
           
    }
    /**
     * Kind 7 rows are equal only when both data values are non-null and match. For every other
     * kind, TextUtils.equals is used, which also counts two null values as equal, so two same-kind
     * rows with no data are treated as duplicates.
     */
    private boolean isEqual(int kind1, String data1, int kind2, String data2) {
	       boolean ret = true;
	       if(kind1 == 7 && kind2 == 7)
	       {
	        ret = (data1 == null || data2 == null) ? false : TextUtils.equals(data1, data2);
	       }
	       else if(kind1 ==kind2 && data1 == data2) {
	            ret = true;
	       }
	       else 
	       {
	       	ret = TextUtils.equals(data1, data2);
	       }
	    return ret;
	    
}
}
