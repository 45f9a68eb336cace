/*
 * Lets the user reorder, add, rename and delete contact groups and pick a ringtone for each group,
 * over a drag-sortable list backed by GroupManageListAdapter. Group data is read and written
 * through the shared ContactLogic; after each change, initGroupList reloads both lists and the
 * adapter is given the new sorted list. Row buttons in the adapter call delGroup, updateGroup and
 * choiceGroupRing on this activity. Ringtone picks come back through onActivityResult: request
 * code 0 is for an existing group, and REQUEST_CODE_SEL_RING is for the add dialog. The fields
 * mCurGroupId, mCurGroupName, mNewGroupRing and mNewGroupview carry state from the call that opens
 * the picker to that result.
 */
package com.soltavan.contactpro.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.model.AccountInfo;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.components.DragListView;
import com.soltavan.contactpro.ui.theme.ThemeSkin;

import java.io.IOException;
import java.util.ArrayList;

public class GroupManageActivity extends Activity implements
		OnItemClickListener, OnClickListener {
	private DragListView mGroupManageListView = null;
	private GroupManageListAdapter mGroupManageListAdapter = null;
	/**
	 * Group list in the order the screen shows. The adapter holds this same list, so the adapter's
	 * remove and insert change it directly.
	 */
	private ArrayList<GroupInfo> mSortGroupList = null;
	private ArrayList<GroupInfo> mGroupList = null;
	private ContactLogic mContactLogic = null;
	private ImageButton mAddBtn = null;
	/**
	 * Account row chosen in the add dialog. It is kept between dialogs so a reopened dialog keeps
	 * the last choice, and it starts at -1 until addGroup first sets it.
	 */
	private int mAccountPos = -1;
	private static final int REQUEST_CODE_SEL_RING = 10;
	private ThemeSkin mSkin = null;
	private int mCurSkin = -1;
	
	/**
	 * Group id and name saved by choiceGroupRing, so onActivityResult knows which group the picked
	 * ringtone belongs to.
	 */
	private int mCurGroupId = -1;
	private String mCurGroupName = null;
	private String mNewGroupRing = null;
	/**
	 * Root view of the open add-group dialog. While it is set, a REQUEST_CODE_SEL_RING result
	 * updates its ring label.
	 */
	private ViewGroup mNewGroupview = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is set before setContentView, so the layout is first inflated for the
		// chosen orientation.
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
		// Remove title bar
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.groupmanage);	
		mAddBtn = (ImageButton) findViewById(R.id.ib_edit_add);
		mAddBtn.setOnClickListener(this);
		mContactLogic = GoContactApp.getInstances().GetContactLogic();
	}

	protected void onResume() {
		super.onResume();
		
		// The first resume builds the adapter and wires the drag list. Later resumes only reload
		// the groups and swap the adapter's data, so the listeners are not attached twice.
		if( null == mGroupManageListAdapter ) {
			initGroupList();
			setAdapter();			
		}
		else {
			initGroupList();
			mGroupManageListAdapter.changeData(mSortGroupList);			
		}
		
		if( mGroupManageListView != null ) {
			// mSkin is already set here because onStart runs before onResume.
			mGroupManageListView.setThemeskin(mSkin);		
		}
		

		 if(GoContactApp.sGroupActivity != null) {
			 GoContactApp.sGroupActivity.notifyListView();
		 }
		
	}
	
	protected void onStart() {
		super.onStart();
		
		mSkin = ThemeSkin.getInstance(this.getApplicationContext());
		// The skin is reloaded only when its id differs from the one last applied. mCurSkin starts
		// at -1, so the first start always loads it.
		if (mCurSkin != mSkin.getCurrentSkin()) {		
            try
            {
        		mSkin.loadSkin(findViewById(R.id.groupmanage_main), "Theme.RootViewID", 14);
        		mCurSkin = mSkin.getCurrentSkin();
            }catch( OutOfMemoryError e ){
            	// An out-of-memory error leaves the old look in place, and mCurSkin is not
            	// updated, so the load is retried on the next start.
            	System.gc();
	    	}
		
			/* notify adapter to reload image */		
			if( null != mGroupManageListAdapter ) {
				mGroupManageListAdapter.notifyDataSetChanged();	
			}
		}

	}
	
	private void initGroupList() {
		// The call with false gives the displayed, sorted list and the call with true gives the
		// second list. A drop reorders both.
		mSortGroupList = GoContactApp.getInstances().GetContactLogic().getGroupList(this, false);
		mGroupList = GoContactApp.getInstances().GetContactLogic().getGroupList(this, true);
	}
	
	private void setAdapter() {		
		mGroupManageListAdapter = new GroupManageListAdapter(this, 0, mSortGroupList);
		mGroupManageListView = (DragListView) findViewById(R.id.group_manager_list);
		mGroupManageListView.setOnItemClickListener(this);
		mGroupManageListView.setDropListener(new DragListView.DropListener() {
			public void drop(int from, int to) {
				// The moved item is taken from the adapter, then moved to index to in both lists.
				// For example, dropping row 3 at row 0 removes it and inserts it at the front.
				GroupInfo item = mGroupManageListAdapter.getItem(from);
				mGroupManageListAdapter.remove(item);
				mGroupManageListAdapter.insert(item, to);
				
				mGroupList.remove(item);
				mGroupList.add(to, item);
				
				try {
					mContactLogic.saveGroupSortList(GroupManageActivity.this);
				} catch (IOException e) {
					// A failed save is only printed, so the new order stays on screen even if it
					// was not stored.
					e.printStackTrace();
				}
				
				// The groups page reads the saved order back, so its rows and current group match.
				if(GoContactApp.sGroupActivity != null) {
					GoContactApp.sGroupActivity.dataUpdated();
				}
			}
		});
		
		mGroupManageListView.setAdapter(mGroupManageListAdapter);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	public void delGroup(final GroupInfo info) {
		// The message is the delete tip followed by the quoted group name and a question mark.
		String strMsg = getString(R.string.group_tips_del) + "'" + info.strGroupName+"'?";
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_delete_title)
		.setMessage(strMsg)
		.setPositiveButton(R.string.dialog_confirme, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									int groupId = info.nGroupId;
									ArrayList<ContactInfo> members = 
										mContactLogic.getGroupMembersFast(groupId);
									
									// Clear ring for the members in the group to be deleted
									if( null != members && members.size()>0) {
										int len = members.size();
										int[] member_ids = new int[len];
									
										for(int i=0;i<len;i++) {
											ContactInfo cinfo = members.get(i);
											member_ids[i] = cinfo.m_Contactid;
										}
										
										// Passing null clears each member's ringtone before the
										// group is removed, so no contact keeps a ring set through
										// a group that no longer exists.
										mContactLogic.setGroupRingTong(member_ids, null);
									}
									
									mContactLogic.delGroup(info);
									// The lists are reloaded from ContactLogic, not edited in
									// place, so the screen shows the stored state after the
									// delete.
									initGroupList();
									mGroupManageListAdapter.changeData(mSortGroupList);
								}
							}
				)
		.setNegativeButton(R.string.dialog_cancel, null).create().show();
	}
	
	public void updateGroup(final GroupInfo info) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final EditText nameEdit = new EditText(this);
		nameEdit.setText(info.strGroupName);
		dialog.setView(nameEdit);
		dialog.setTitle(R.string.group_update);
		dialog.setPositiveButton(R.string.dialog_confirme,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										String name = nameEdit.getText().toString();
										name = name.trim();
										if (name.length() == 0) {
											Toast.makeText(GroupManageActivity.this, R.string.group_tips_null, Toast.LENGTH_LONG).show();
											// An empty or all-space name shows a tip and opens a
											// new dialog for the same group, which starts again
											// from the old name.
											updateGroup(info);
										}
										else if (!name.equals(info.strGroupName)) {
											long ret = mContactLogic.updateGroup(info,name);
											// A result of -1 from ContactLogic.updateGroup shows
											// the repeat tip and reopens the dialog. Any other
											// result counts as success and reloads the list.
											if (ret == -1) {
												Toast.makeText(GroupManageActivity.this, R.string.group_tips_repeat, Toast.LENGTH_LONG).show();
												updateGroup(info);
											}
											else {
												initGroupList();
												mGroupManageListAdapter.changeData(mSortGroupList);	
											}
										}
									}
								}
		);
		
		dialog.setNegativeButton(R.string.dialog_cancel, null);
		dialog.show();
	}
	
	public void choiceGroupRing(GroupInfo info) {
		mCurGroupId = info.nGroupId;
		mCurGroupName = info.strGroupName;
		
		// The stored ring, if there is one, is passed to the picker so it opens with that ring
		// selected.
		String strRing = mContactLogic.getGroupRing(this, mCurGroupName);		

		Uri uri = null;
		if( strRing != null ) {
			uri = Uri.parse(strRing);
		}
		
		
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		if( null != uri ) {
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri);			
		}
		
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getString(R.string.ring_setting_title));
		// Request code 0 sends the result to case 0 in onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 10 comes only from the ring row in the add dialog.
		if( requestCode == REQUEST_CODE_SEL_RING ) {
			if( resultCode == RESULT_OK ) {
		    	Uri uri = (Uri)data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		    	if( mNewGroupview != null && uri!=null ) {
		    		String ringUriStr = uri.toString();
		    		mNewGroupRing = ringUriStr;
		    		// The ring is saved right away only when a group name is held. Otherwise it
		    		// stays in mNewGroupRing until the add dialog's confirm button saves it with
		    		// the new name.
		    		if(mCurGroupName != null) {
		    			mContactLogic.setGroupRing(this, mCurGroupName, mNewGroupRing);
		    		}

					TextView ringTextView =  
						(TextView) mNewGroupview.findViewById(R.id.numbertext);
					
					String ringToneTitle = mContactLogic.getRingtoneTitle(
							mNewGroupRing );
					
					ringTextView.setText(ringToneTitle);   
		    	}
			}
			
			// The dialog view is dropped after any result for this code, including a cancel.
			mNewGroupview = null;
		} else {
		    if (resultCode == RESULT_OK) {
		    	Uri uri = (Uri)data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
		    	switch( requestCode ) {
		    		case 0:
		    			{
		    				int groupId = mCurGroupId;
		    				String strRing = null;
		    				
		    				// A null picked URI means no ring was chosen. strRing stays null,
		    				// which clears the ring for the members and for the group.
		    				if( uri != null ) {
		    					strRing = uri.toString();
		    				}
		    				
		    				ArrayList<ContactInfo> members = 
		    					mContactLogic.getGroupMembersFast(groupId);
		    				
		    				if( null != members && members.size()>0) {
		    					int len = members.size();
		    					int[] member_ids = new int[len];
		    					
		    					for(int i=0;i<len;i++) {
		    						ContactInfo cinfo = members.get(i);
		    						member_ids[i] = cinfo.m_Contactid;
		    					}
		    					
		    					// Each member contact gets the ring directly, and the group's own
		    					// ring is then saved under its name.
		    					mContactLogic.setGroupRingTong(member_ids, strRing);
		    				}
		    				
		    				mContactLogic.setGroupRing(this, mCurGroupName, strRing);
		    				// mCurGroupName is reset when a pick succeeds or the add dialog opens.
		    				mCurGroupName = null;
		    			}
		    			break;
		    		default:
		    			break;
		    	}		    	
		    } 
		}
	}

	@Override
	public void onClick(View view) {
		// The add button and the dialog's ring row are checked separately, because the same
		// listener serves both.
		if( view == mAddBtn ) {
			addGroup();			
		}
		
		/* Common ring click*/
		if( view.getId() == R.id.contact_detail_downlist ) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getString(R.string.ring_setting_title));
			startActivityForResult(intent, REQUEST_CODE_SEL_RING);	
		}

	}
	
	private void addGroup() {
		final ArrayList<AccountInfo> accountList = new ArrayList<AccountInfo>();
		AccountManager accountManager = AccountManager.get(this);
		// Only accounts of type com.google are offered. With no such account, the list holds only
		// the phone entry.
		final Account[] accounts = accountManager.getAccountsByType("com.google");
		int nCnt = accounts.length;
		for ( int i=0; i<nCnt; i++ ) {
			AccountInfo telAcn = new AccountInfo();
			telAcn.accountType = "Google";
			telAcn.accountName = accounts[i].name;
			accountList.add(telAcn);
		}
		
		{
			AccountInfo telAcn = new AccountInfo();
			telAcn.accountName = null;
			// The phone entry is always last and has no account name, so a group created on it is
			// stored with a null account name.
			telAcn.accountType = this.getString(R.string.account_tel);
			accountList.add(telAcn);
		}								

		if (mAccountPos < 0) {
			// The default choice is the phone entry at index nCnt. For example, with two Google
			// accounts, indexes 0 and 1 are the accounts and mAccountPos becomes 2.
			mAccountPos = nCnt;
		}	
		
        LayoutInflater mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup view = (ViewGroup) mInflater.inflate(R.layout.account_sel, null);
        mNewGroupview = view;
        // Each new dialog starts with no ring and no group name, so a ring picked in an earlier
        // dialog is not reused.
        mNewGroupRing = null;
        mCurGroupName = null;
        
		final EditText nameEdit = (EditText) view.findViewById(R.id.groupname);
		ListView listview = (ListView) view.findViewById(R.id.accountlist);
		final AccountListAdapter SelectAdapter = new AccountListAdapter(this, 0, accountList);
		SelectAdapter.setGroupPosition(mAccountPos);
		listview.setAdapter(SelectAdapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped row is kept in mAccountPos, so the confirm button and any
					// reopened dialog use it.
					mAccountPos = position;
					SelectAdapter.setGroupPosition(position);
				}
		});
		
		/* Set common ring */		
		String ringTitle = this.getString(ContactDataKind.getTypeLabelResource(9));
		
		String defRingStr = this.getString(R.string.ring_none);
		
		TextView nameTextView = (TextView) view.findViewById(R.id.nametext);
		nameTextView.setText(ringTitle);		
		
		TextView numberTextView = (TextView) view.findViewById(R.id.numbertext);
		numberTextView.setText(defRingStr);		
		
		View ringView = view.findViewById(R.id.contact_detail_downlist);
		// Tapping the ring row reaches onClick, which opens the picker with REQUEST_CODE_SEL_RING.
		ringView.setOnClickListener(this);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.group_add);
		builder.setPositiveButton(R.string.dialog_confirme, 
									new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,int whichButton) {
												String name = nameEdit.getText().toString();
												name = name.trim();
												if (name.length() == 0) {
													Toast.makeText(GroupManageActivity.this, R.string.group_tips_null,Toast.LENGTH_LONG).show();
													// Like updateGroup, an empty name shows a tip and
													// opens a fresh add dialog. The account choice is
													// kept, but the typed name is lost.
													addGroup();
												}
												else if (mContactLogic.addGroup(name,
																				accountList.get(mAccountPos).accountName) == -1) {
													Toast.makeText(GroupManageActivity.this, R.string.group_tips_repeat, Toast.LENGTH_LONG).show();
													addGroup();
												}
												else {
													// Set common ring
													mContactLogic.setGroupRing(GroupManageActivity.this, name, 
															mNewGroupRing);
													initGroupList();
													mGroupManageListAdapter.changeData(mSortGroupList);
												}
											}
									}
		).setNegativeButton(R.string.dialog_cancel, 
							new DialogInterface.OnClickListener() {
									// Cancel does nothing, so mNewGroupview stays set until the
									// next ring result or the next addGroup call.
									public void onClick(DialogInterface dialog,int whichButton) {

									}
							}
		);
		
		builder.create().show();
	}
	
}
