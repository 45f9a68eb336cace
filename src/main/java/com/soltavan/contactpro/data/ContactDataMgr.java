/*
 * Caches the device's contacts and groups in memory and forwards edits to the contact, group and
 * call-log operators. A load runs in two phases on a worker thread. First the basic list is
 * queried into m_TmpContactList and sorted, and MSG_SUCCESS lets the handler thread swap it into
 * m_ContactList and notify listeners. Then the details query result is sent as MSG_MERGE and
 * copied onto the swapped entries. mContactDataLock guards the temporary list, the queries and
 * several delete calls, while ContactLogic's list lock guards m_ContactList during the swap and
 * merge. A Timer repeats the load while the list stays empty, up to a tick limit.
 */
package com.soltavan.contactpro.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.ICallLogHandle;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.logic.model.GroupInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.Facebook.FacebookPicDataStruct;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ContactDataMgr 
{
	/**
	 * Handler message codes: 1 starts a load, 2 merges a details map carried in msg.obj, 3 swaps
	 * in a finished list.
	 */
	private static final int		MSG_LOAD = 1;
	private static final int		MSG_MERGE = MSG_LOAD + 1;
	private static final int		MSG_SUCCESS = MSG_MERGE + 1;
	/**
	 * Static, so shared by every instance: true from when loadContacts starts a worker until
	 * loadSuccess runs, and while true further loadContacts calls do nothing.
	 */
	public static boolean           mLoadingContact	= false;
	/**
	 * Cleared when a load starts and read in loadSuccess; if it is true by then, that load's list
	 * is not swapped in and a new load starts.
	 */
	public static boolean           mContactDataChanged	= false;
	
	/**
	 * Orders by m_Name.m_SortKey, placing contacts with no sort key (or no name, or null) before
	 * all others and treating two such contacts as equal; for example keyless A against keyed B
	 * gives -1, so A sorts first.
	 */
	private static Comparator<ContactInfo> sNameComparator = new Comparator<ContactInfo>()
			{
				
				public int compare (ContactInfo object1, ContactInfo object2)
				{
					if(
							(
									object1 != null &&
									object1.m_Name != null &&
									object1.m_Name.m_SortKey != null
									)
									||
									(
											object2 != null &&
											object2.m_Name != null &&
											object2.m_Name.m_SortKey != null
											)
							)
					{
						if(
								object1 != null &&
								object1.m_Name != null &&
								object1.m_Name.m_SortKey != null
								)
						{
							if(
									object2 != null &&
									object2.m_Name != null &&
									object2.m_Name.m_SortKey != null
									)
							{
								// Both keyed: plain String order of the sort keys.
								return object1.m_Name.m_SortKey.compareTo(object2.m_Name.m_SortKey);
							}
							else
							{
								return 1;
							}
						}
						else
						{
							return -1;
						}
					}
					else
					{
						return 0;
					}
				}
			};
			
	private ContactOperater             m_SysContactOpt     = null;
	private GroupOperater               mGroupOpt			= null;
	/**
	 * The list handed to callers; replaced by a clone in loadSuccess, and getNumberMap also
	 * reassigns it from ContactLogic.
	 */
	private ArrayList<ContactInfo>      m_ContactList       = null;
	/**
	 * Worker-thread buffer for the next list, guarded by mContactDataLock and cleared after
	 * loadSuccess copies it.
	 */
	private ArrayList<ContactInfo>      m_TmpContactList       = null;
	/**
	 * Details map from the latest MSG_MERGE, keyed by contact id; emptied by mergeDetails and at
	 * the start of the next load's details phase.
	 */
	private Map<Integer,ContactInfo>    m_ContactDetailList = null;
	private ArrayList<GroupInfo>        mGroupList          = null;
	private ArrayList<GroupInfo>        mContactGroupList   = null;
	private ArrayList<GroupInfo>        mGroupDataList      = null;
	/**
	 * All group memberships from the group operator, fetched lazily by getMemberList and cleared
	 * at each getGroupList call so they are fetched again.
	 */
	private ArrayList<ContactInfo>		mMemberList			= null;
	private ArrayList<ContactInfo>		mFavMemberList		= null;
	/**
	 * Used as a set: every contact id found in a visible group maps to itself.
	 */
	private Map<Integer,Integer>		mMemberMap			= null;
	private Map<Integer,ArrayList<ContactInfo>> mGroupMemberList = null;
	private ICallLogHandle              mCallLogHandle		= null;
	/**
	 * Phone number index built lazily by getNumberMap; emptied by ClearMapData so the next call
	 * rebuilds it.
	 */
	private Map<String,ArrayList<ContactInfo>> mNumberMap    = null;
	/**
	 * Bit mask of contact sources from the settings: Gmail 1, SIM 2, phone 4, Facebook 8, Twitter
	 * 0x10.
	 */
	private int							m_ContactType        = 0;
	/**
	 * When true, the reload timer ticks every 50 ms, is not cancelled at the tick limit and is
	 * restarted after every successful load.
	 */
	private boolean						mYaLiCeShi	= false;
	/**
	 * Timer ticks allowed before polling stops; mTickCount is bumped on the timer thread and reset
	 * by GetContactList when it starts a load.
	 */
	private int KMAX_LOAD_TICK = 20;
	private int mTickCount = 0;

	/**
	 * Built with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this manager; loadSuccess and mergeDetails therefore run there, not on the
	 * worker.
	 */
	private Handler mMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			// Checked before every message: once more than KMAX_LOAD_TICK ticks have fired, the
			// timer stops. With the 200 ms period, tick 21 fires 10000 + 20 × 200 = 14000 ms after
			// scheduling, and its message cancels the timer.
			if(mTickCount > KMAX_LOAD_TICK && mYaLiCeShi == false)
			{
				if (mTimer != null) 
				{
					mTimer.cancel();
					mTimer = null;
				}
			}

			// Has no effect while a load is running, since loadContacts checks mLoadingContact.
			if (MSG_LOAD == msg.what)
			{
				JbLog.v("TestSpeed", "ContactDataMgr handleMessage MSG_LOAD");
				loadContacts();
			}
			else if(MSG_SUCCESS == msg.what)
			{
				JbLog.v("TestSpeed", "ContactDataMgr handleMessage MSG_SUCCESS");
				loadSuccess();
			}
			else if(MSG_MERGE == msg.what)
			{
				JbLog.v("TestSpeed", "ContactDataMgr handleMessage MSG_MERGE");

				// ContactLogic's list write lock keeps readers out while details are written into
				// the entries; the finally releases it even when the merge throws.
				GoContactApp.getInstances().GetContactLogic().writeContactListLock(true);
				try
				{
					m_ContactDetailList = (Map<Integer,ContactInfo>) msg.obj;
					mergeDetails();
				}
				catch (Exception e) {
					JbLog.v("TestSpeed", "ContactDataMgr handleMessage MSG_MERGE ERR");
					e.printStackTrace();
				}
				finally
				{
					GoContactApp.getInstances().GetContactLogic().writeContactListLock(false);
				}
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Polling timer, created lazily in startLoadTimer and set to null whenever cancelled.
	 */
	private Timer mTimer = null;
	/**
	 * A load's list query and the swap take the write lock, the details query takes the read lock,
	 * and several delete calls take the write lock so they wait for a running query.
	 */
	ReentrantReadWriteLock mContactDataLock = null;
	
	/**
	 * Gets the contact, call-log and group operators through their getInstance methods and creates
	 * the lock; no load starts until GetContactList or the timer asks for one.
	 */
	public ContactDataMgr(ContentResolver resolver)
	{
		m_SysContactOpt = ContactOperater.getInstance(resolver); 
		mCallLogHandle  = CallLogOperator.getInstance(resolver);
		mGroupOpt		= GroupOperater.getInstance(resolver);
		mContactDataLock = new ReentrantReadWriteLock();
	}
	
	public ICallLogHandle getCallLogHandle()
	{
		return mCallLogHandle;
	}
	
	/**
	 * Returns at once: a needed load only starts in the background, so the result is the previous
	 * list, or null on the first call, until loadSuccess swaps in the new one. The tick reset lets
	 * the polling timer run again.
	 */
	public synchronized ArrayList<ContactInfo> GetContactList(boolean bForUpdate)
	{
		if(null == m_ContactList || bForUpdate)
		{	
			JbLog.v("TestSpeed", "ContactDataMgr GetContactList step 1");
			mTickCount = 0; 
			loadContacts();
		}
		
		JbLog.v("TestSpeed", "ContactDataMgr GetContactList step 2");
		return m_ContactList;
	}
	
	/**
	 * The flag check and set are synchronized, so only one worker runs at a time; a call made
	 * while one runs is dropped, not queued.
	 */
	private synchronized void loadContacts()
	{
		if(mLoadingContact == false)
		{
			JbLog.v("TestSpeed", "ContactDataMgr loadContacts step 2");
			mLoadingContact = true;
			mContactDataChanged = false;
			
			new Thread()
			{
				public void run()
				{
					// Phase one: fills m_TmpContactList under the temp write lock.
					reallyLoadContacts();
					
					// 联系人加载完成，进行Contact成员的更新
	                // 发送消息用来请求更新当前联系人列表里的成员数据
	                mMsgHandler.sendEmptyMessage(MSG_SUCCESS);
	                
                    // Drops details left from an earlier load before the new query, under the same
                    // lock the merge uses.
                    GoContactApp.getInstances().GetContactLogic().writeContactListLock(true);
                    try
                    {
                        if (m_ContactDetailList != null) 
                        {
                            m_ContactDetailList.clear();
                        }
                    }
                    finally
                    {
                        GoContactApp.getInstances().GetContactLogic().writeContactListLock(false);
                    }
                    
                    // Holding the read lock during the details query makes the delete calls, which
                    // take the write lock, wait until it ends.
                    readTempContactListLock(true);

	                Map<Integer,ContactInfo> details;
                    try
                    {
                        details = m_SysContactOpt.getAllContactDetails();
                    }
                    finally
                    {
                        readTempContactListLock(false);
                    }
	                
	                // 详细数据加载完成，请求合并到当前联系人列表
	                // The message carries this load's details, so a load started meanwhile can't
	                // have them merged and cleared in its place.
	                mMsgHandler.obtainMessage(MSG_MERGE, details).sendToTarget();
				}
			}.start();
		}
	}
	
	/**
	 * Builds the source mask from the settings, then queries and sorts under the write lock so the
	 * swap in loadSuccess cannot copy a half-filled list; with Gmail and phone contacts shown the
	 * mask is 1 | 4 = 5.
	 */
	private ArrayList<ContactInfo> reallyLoadContacts()
	{	
		JbLog.v("TestSpeed", "ContactDataMgr reallyLoadContacts");
		m_ContactType = 0;
		if(ContactSettings.SettingStruct.mShowGmailContact)
		{
			m_ContactType |= 1;
		}

		if(ContactSettings.SettingStruct.mShowPhonecontact)
		{
			m_ContactType |= 4;
		}

		if(ContactSettings.SettingStruct.mShowSimContact)
		{
			m_ContactType |= 2;
		}

		if(ContactSettings.SettingStruct.mShowFacebookContact)
		{
			m_ContactType |= 8;
		}

		if(ContactSettings.SettingStruct.mShowTwitterContact)
		{
			m_ContactType |= 0x10;
		}

		writeTempContactListLock(true);
		try 
		{
			// If the query throws, the catch blocks swallow the error. After an SQLite or
			// null-pointer failure m_TmpContactList is refilled from the current list; after an
			// OutOfMemoryError it keeps its previous contents.
			m_TmpContactList = m_SysContactOpt.getSysContact(m_ContactType);
            if(m_TmpContactList != null)
            {
            	JbLog.v("TestSpeed", "ContactDataMgr sort step 1");
            	Collections.sort(m_TmpContactList, sNameComparator);
            	JbLog.v("TestSpeed", "ContactDataMgr sort step 2");
            }
		}
		catch (SQLiteException e) 
		{
			m_TmpContactList = (m_ContactList == null) ? null : new ArrayList<ContactInfo>(m_ContactList);
		}
		catch (NullPointerException e) 
		{
			m_TmpContactList = (m_ContactList == null) ? null : new ArrayList<ContactInfo>(m_ContactList);
		}
		catch (OutOfMemoryError e) 
		{
			System.gc();
		}
		finally
		{
			writeTempContactListLock(false);
		}
		
		// Returns the same reference stored in m_TmpContactList, possibly null.
		return m_TmpContactList;
	}
	
	/**
	 * Schedules repeated MSG_LOAD ticks from 10000 ms later, every 200 ms, or every 50 ms when
	 * mYaLiCeShi is set. It does nothing once more than KMAX_LOAD_TICK ticks have fired unless
	 * mYaLiCeShi is set, and with mYaLiCeShi set and a timer present it returns without adding a
	 * task.
	 */
	public void startLoadTimer()
	{
		if(mYaLiCeShi || mTickCount <= KMAX_LOAD_TICK)
		{
			if(mTimer == null)
			{
				mTimer = new Timer();
			}
			else if(mYaLiCeShi == true)
			{
				return;
			}
			
			long iCheckTimes = 200l;
			
			if(mYaLiCeShi)
			{
				iCheckTimes = 50l;
			}
			
			mTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Runs on the timer thread; the load itself is started on the handler thread.
					mTickCount++;
					mMsgHandler.sendEmptyMessage(MSG_LOAD);
				}
			}, 10000l ,iCheckTimes);
		}
	}
	
	/**
	 * 根据ContactId获取联系人
	 * 
	 * @param contactId
	 * @return
	 */
	public ContactInfo getContactInfo(int contactId)
	{
		// Linear scan returning the first entry with a matching id; null when the list has not
		// loaded or the id is absent.
		if  ((m_ContactList != null))
		{
			Iterator<ContactInfo> it = m_ContactList.iterator();
	        
	        while(it.hasNext())
	        {
	        	ContactInfo aContactInfo = it.next();
	        	if  (aContactInfo.m_Contactid == contactId)
	        	{
	        		return aContactInfo;
	        	}
	        }
	        
	        return null;
		}
		
		return null;
	}

	/**
	 * 按名字排序
	 * 
	 * @param contactlist
	 * 
	 */
	public void sortByName(ArrayList<ContactInfo> contactlist) 
	{
		// Sorts in place with the load's comparator, so keyless entries come first; null is
		// ignored.
		if  (null != contactlist) 
		{
			Collections.sort(contactlist, sNameComparator);
		}
	}
	
	/**
	 * 获取联系人详细数据
	 * 
	 * @param contactId
	 * @return
	 */
	public ContactStruct getContactStruct(int contactId)
	{
	    return m_SysContactOpt.getContactStruct(contactId);
	}
	
	/**
	 * 删除联系人
	 * 
	 * @param contactId
	 * @return
	 */
	public boolean delContact(int contactId)
	{
		// Holds the temp write lock so the delete waits for any running list query or details
		// read.
		writeTempContactListLock(true);
        boolean bRet = m_SysContactOpt.delContact(contactId);
        writeTempContactListLock(false);
        return bRet;
	}

	/**
	 * 新增联系人
	 * 
	 * @param ct
	 * @return
	 */
	public boolean addContact(ContactStruct ct)
	{
	    return m_SysContactOpt.addContact(ct);
	}
	
	/**
	 * 获取群组成员列表
	 * 
	 * @return
	 */
	public Map<Integer,ArrayList<ContactInfo>> getGroupMember()
	{
		// Returns the live map rebuilt by getGroupList, null before its first call.
		return this.mGroupMemberList;
	}
	
	/**
	 * 获取用户组信息
	 * 
	 * @return grouplist
	 */
	public ArrayList<GroupInfo>	getGroupList(Context ct)
	{
		// The same list and map objects are reused on every call, so anything returned earlier is
		// cleared and refilled by the next call.
		if(mGroupList == null)
		{
			mGroupList = new ArrayList<GroupInfo>();		
		}
		else
		{
			mGroupList.clear();
		}
		
		if(mMemberMap == null)
		{
			mMemberMap = new HashMap<Integer,Integer>();
		}
		else
		{
			mMemberMap.clear();
		}

		ArrayList<GroupInfo> grouplist = mGroupOpt.getGroupList();
		// Emptying mMemberList makes getMemberList fetch memberships again for this rebuild.
		if(this.mMemberList != null)
		{
			this.mMemberList.clear();
		}
		
		if(this.mGroupMemberList == null)
		{
			this.mGroupMemberList = new HashMap<Integer,ArrayList<ContactInfo>>();
		}
		else
		{
			this.mGroupMemberList.clear();
		}
		
		if(grouplist != null)
		{
			for(int i = 0; i < grouplist.size(); i++)
			{
				GroupInfo aGroupInfo = grouplist.get(i);
				// Only visible groups with a name are kept, and their names are translated in
				// place on the operator's GroupInfo.
				if(aGroupInfo.getVisible() && aGroupInfo.strGroupName != null)
				{
					aGroupInfo.strGroupName = convertSysGroupName(aGroupInfo.strGroupName, ct);
					// Members are resolved against the current m_ContactList, so contacts not
					// loaded yet are left out of both the list and nMemberCnt.
					ArrayList<ContactInfo> member = this.getMemberList(aGroupInfo.nGroupId);
					//添加到mMember
					this.addMember(member);
					if(member != null)
					{
						aGroupInfo.nMemberCnt = member.size();
						mGroupMemberList.put(aGroupInfo.nGroupId, member);
					}
					this.mGroupList.add(aGroupInfo);
				}
			}
			// Both branches return mGroupList, which stays empty when the operator returns null.
			return mGroupList;
		}
		else
		{
			return mGroupList;
		}
	}
	
	/**
	 * @param nGroupId
	 * @return
	 */
	private ArrayList<ContactInfo> getMemberList(int nGroupId)
	{
		// Fetches all memberships once per rebuild, then filters them per group and looks each
		// match up in the contact list.
		if(this.mMemberList == null || mMemberList.size() == 0)
		{
			this.mMemberList = this.mGroupOpt.getGroupMember();
		}
		
		int nCnt = this.mMemberList.size();
		ArrayList<ContactInfo> infoList = new ArrayList<ContactInfo>();
		for(int i = 0; i < nCnt; i++)
		{
			ContactInfo aMemberInfo = this.mMemberList.get(i);
			if(aMemberInfo.m_GroupId == nGroupId)
			{
				ContactInfo aContactInfo = this.getContactInfo(aMemberInfo.m_Contactid);
				if(aContactInfo != null)
				{
					infoList.add(aContactInfo);
				}
			}
			
		}
		
		return infoList;
	}
	
	/**
	 * Maps the three system group names, ignoring case, to localized strings; any other name comes
	 * back unchanged. Callers check for null first.
	 */
	private String convertSysGroupName(String oldName, Context ct)
	{
		String newName = oldName;
		if(oldName.equalsIgnoreCase("System Group: Family"))
		{
			newName = ct.getString(R.string.group_family);
		}
		else if(oldName.equalsIgnoreCase("System Group: friends"))
		{
			newName = ct.getString(R.string.group_friends);
		}
		else if(oldName.equalsIgnoreCase("System Group: coworkers"))
		{
			newName = ct.getString(R.string.group_coworkers);
		}
		return newName;
	}
	
	/**
	 * 根据GroupId删除群组信息
	 * 
	 * @param groupId
	 * @return true if delete success else return false
	 */
	public boolean delGroup(int groupId)
	{
		// Same locking as delContact, so the group delete waits for a running load query.
		writeTempContactListLock(true);
        boolean bRet = mGroupOpt.delGroup(groupId);
        writeTempContactListLock(false);
        return bRet;
	}

	
	/**
	 * 
	 * @param nGroupId
	 * @param newGrpName
	 * @return true if update success else return false
	 */
	public boolean updateGroup(int nGroupId,String newGrpName)
	{
		return mGroupOpt.updateGroup(nGroupId, newGrpName);
	}
	

	/**
	 * 根据组名,立即创建组信息
	 * @param groupName
	 * @param groupAccountName
	 * @return 组Id
	 */
	public long addGroup(String groupName,String groupAccountName)
	{
		return mGroupOpt.addGroup(groupName, groupAccountName);
	}
	
	
	/**
	 * 根据组Id, 添加群组成员, (批处理)
	 * @param groupId
	 * @param lstPersonId
	 * @return true if add success else return false
	 */
	public boolean addContactToGroup(int groupId,ArrayList<Integer> lstPersonId)
	{
		return mGroupOpt.batAddMember(lstPersonId, groupId);
	}
	
	
	
	/**
	 * 根据组成员的list删除群组成员, (批处理)
	 * @param lstContactId
	 * @param nGroupId
	 * @return true if delete success else return false
	 */
	public boolean delContactFromGroup(ArrayList<ContactInfo> lstContactId,int nGroupId)
	{
		// Same locking as delContact.
		writeTempContactListLock(true);
		boolean bRet = mGroupOpt.batDelMember(lstContactId,nGroupId);
		writeTempContactListLock(false);
        return bRet;
	}
	
	public boolean delContactFromGroup(int nContactId,int nGroupId)
	{
		writeTempContactListLock(true);
		boolean bRet = mGroupOpt.delContactFromGroup(nContactId,nGroupId);
		writeTempContactListLock(false);
        return bRet;
	}
	
	private void addMember(ArrayList<ContactInfo> memberList)
	{
		// Does nothing until getGroupList has created mMemberMap.
		if(memberList == null || mMemberMap == null)
		{
			return;
		}
		int nCnt = memberList.size();
		for(int i = 0; i < nCnt; i++)
		{
			ContactInfo aContactInfo = memberList.get(i);
			if(aContactInfo != null)
			{
				// A contact in several groups is stored once, since its key repeats.
				this.mMemberMap.put(aContactInfo.m_Contactid, aContactInfo.m_Contactid);
			}
		}
	}
	
	/**
	 * @return the memberMap
	 */
	public Map<Integer, Integer> getMemberMap()
	{
		return mMemberMap;
	}
	
	/**
	 * Sim联系人
	 * @return
	 */
	public ArrayList<ContactStruct> getSimContact()
	{
		return m_SysContactOpt.getSimContact();
	}
	
	/**
	 * 获取收藏列表
	 * 
	 * @return ArrayList<ContactInfo> mFavMemberList
	 */
	public ArrayList<ContactInfo> getFavContactList()
	{
		 
		// A new list is built on each call; each favorite is matched by id to an entry of the
		// current list, so favorites not loaded are dropped and the entries returned are the
		// list's own objects. Returns null when either source is null.
		mFavMemberList = new ArrayList<ContactInfo>();
		ArrayList<ContactInfo> favList = mGroupOpt.getFavMember();
		if(favList != null && m_ContactList != null)
		{
			Iterator<ContactInfo> favit = favList.iterator();
			while(favit.hasNext())
	        {
	        	ContactInfo favAContactInfo = favit.next();
	            Iterator<ContactInfo> it = m_ContactList.iterator();
	        
	            while(it.hasNext())
	            {
	            	ContactInfo allAContactInfo = it.next();
	            	if(favAContactInfo.m_Contactid == allAContactInfo.m_Contactid)
	            	{
	            		mFavMemberList.add(allAContactInfo);
	            	}
	            }
	        }
			return mFavMemberList;
		}
		return null;
	}
	
	public boolean add2Favorites(int contactId)
	{
		return mGroupOpt.add2Favorites(contactId);
	}
	
	public boolean delFromFavorites(int contactId)
	{
		return mGroupOpt.delFromFavorites(contactId);
	}
	
	
	public boolean batAddFavMember(ArrayList<Integer> contactIdList){
		return mGroupOpt.batAddFavMember(contactIdList);
	}

	public boolean batDelFavMember(ArrayList<Integer> contactIdList){
		// Same locking as delContact.
		writeTempContactListLock(true);
		boolean bRet = mGroupOpt.batDelFavMember(contactIdList);
		writeTempContactListLock(false);
        return bRet;
	}
	
   /**
    * 清空Map
    */
	public void ClearMapData()
	{
		// Emptying rather than discarding the map makes the next getNumberMap call rebuild it.
		if(mNumberMap != null)
		{
			mNumberMap.clear();
		}
	}
	
	
	/**
	 * 获得标准的Map
	 */
	public Map<String,ArrayList<ContactInfo>> getNumberMap()
	{
		//判断是否已经存在
		if(mNumberMap != null && mNumberMap.size() > 0)
		{
			return mNumberMap;
		}
		
		// An empty map counts as not built, so when no contact has a usable number the map is
		// rebuilt on every call.
		if(mNumberMap == null)
		{
			mNumberMap = new HashMap<String,ArrayList<ContactInfo>>();
		}
		
		// Replaces this manager's m_ContactList with ContactLogic's list before indexing it.
		m_ContactList = GoContactApp.getInstances().GetContactLogic().getContactList();
		if(m_ContactList == null)
		{
			// With no list the empty map is returned and the next call tries again.
			return mNumberMap;
		}
		
		// ContactLogic's read lock is held for the whole build.
		GoContactApp.getInstances().GetContactLogic().readContactListLock(true);
		for(ContactInfo aContactList: m_ContactList)
		{	
			if(aContactList == null || aContactList.m_PhoneList == null || aContactList.m_PhoneList.size() < 1)
			{
				continue;
			}
			
			for(ContactField aPhoenList:aContactList.m_PhoneList)
			{	
				if(aPhoenList == null || aPhoenList.m_Value == null)
				{
					continue;
				}
				
				// Each number is stored under its trimmed form and again under Util.getMin_Match
				// of it, with the contact appended for each key; if both keys are equal the
				// contact appears twice in that list.
				String str = Util.trimPhoneNumber(aPhoenList.m_Value);
				if(str.length() < 1)
				{
					continue;
				}
				
				if(mNumberMap.isEmpty() || !mNumberMap.containsKey(str))
				{
					mNumberMap.put(str, new ArrayList<ContactInfo>());
					mNumberMap.get(str).add(aContactList);
				}
				else 
				{
					mNumberMap.get(str).add(aContactList);
				}
				
				//获得最小匹配号码
				String strMin = Util.getMin_Match(str);
				
				// A number with no minimal-match form is still indexed by its trimmed form.
				if(strMin.length() < 1)
				{
					continue;
				}
				
				if(mNumberMap.isEmpty() || !mNumberMap.containsKey(strMin))
				{
					mNumberMap.put(strMin, new ArrayList<ContactInfo>());
					mNumberMap.get(strMin).add(aContactList);
				}
				else 
				{
					mNumberMap.get(strMin).add(aContactList);
				}
				
			}
		}
		GoContactApp.getInstances().GetContactLogic().readContactListLock(false);
		return mNumberMap;
	}
	
	public boolean addFacebookContactPhoto(ArrayList<FacebookPicDataStruct> aThumbnailDataList)
	{
	    // Returns false for null or empty input; otherwise true when at least one non-null photo
	    // was stored by the operator, and entries without a picture are skipped.
	    if(null == aThumbnailDataList || aThumbnailDataList.size() < 1)
	    {
		return false;
	    }
	    boolean isAdded = false;
	    for(FacebookPicDataStruct aThumbnailData: aThumbnailDataList)
	    {
		int contactId = aThumbnailData.getContactId();		
		byte[] photo  = aThumbnailData.getPic();
		if(photo != null)
		{
		    if(m_SysContactOpt.addFacebookContactPhoto(contactId, photo))
		    {
			isAdded = true;
		    }
		}
	    }
	    
	    return isAdded;
	}
	
	public void addFacebookContact(ArrayList<FacebookPicDataStruct> aThumbnailDataList)
	{
	    if(null == aThumbnailDataList || aThumbnailDataList.size() < 1)
	    {
		return;
	    }
	    for(FacebookPicDataStruct aThumbnailData: aThumbnailDataList)
	    {
		
	    	m_SysContactOpt.addFacebookContact(aThumbnailData);
	    }
	}
	
	/**
	 * 根据rawContactId删除联系人信息
	 * @param rawContactId
	 * @return true if delete success else return false
	 */
	public boolean delContactWithRawContactId(int rawContactId) {
		
		return m_SysContactOpt.delContactWithRawContactId(rawContactId);

	}
	
	/**
	 * Passing true acquires and false releases the write lock, so each true needs a matching false
	 * on the same thread; releasing a lock the thread does not hold throws
	 * IllegalMonitorStateException.
	 */
	public void writeTempContactListLock(boolean bGetLock)
	{
		if(mContactDataLock != null)
		{
			if(bGetLock)
			{
				mContactDataLock.writeLock().lock();
			}
			else
			{
				mContactDataLock.writeLock().unlock();
			}
		}
	}
	
	/**
	 * Same pairing rule for the read lock; readers share it but wait while any thread holds the
	 * write lock.
	 */
	public void readTempContactListLock(boolean bGetLock)
	{
		if(mContactDataLock != null)
		{
			if(bGetLock)
			{
				mContactDataLock.readLock().lock();
			}
			else
			{
				mContactDataLock.readLock().unlock();
			}
		}
	}
	
	/**
	 * 获取联系人群组信息
	 * @param nContactId
	 * @param ct
	 * @return
	 */
    public ArrayList<GroupInfo>	getContactGroupInfo(int nContactId, Context ct)
    {
    	//根据联系人ID，找到该联系人的分组信息
    	ArrayList<GroupInfo> grouplist = mGroupOpt.getGroupInfo(nContactId);
		// Returns null when the contact is in no group; otherwise the reused mContactGroupList, so
		// a result is overwritten by the next call.
		if(grouplist == null || grouplist.size() == 0)
		{
			return null;
		}
		else
		{
			if(mContactGroupList == null)
			{
				mContactGroupList = new ArrayList<GroupInfo>();		
			}
			else
			{
				mContactGroupList.clear();
			}
			
			Iterator<GroupInfo> it = grouplist.iterator();
			while(it.hasNext())
			{
				GroupInfo aGroupInfo = it.next();
				// Same visibility filter and name translation as getGroupList.
				if(aGroupInfo.getVisible() && aGroupInfo.strGroupName != null)
				{
					aGroupInfo.strGroupName = convertSysGroupName(aGroupInfo.strGroupName, ct);
					this.mContactGroupList.add(aGroupInfo);	
				}
			}
			
			return mContactGroupList;
		}
	}
	
    /**
     * Lists visible, named groups without member counts; null when the operator has none, and the
     * returned list is reused across calls.
     */
    public ArrayList<GroupInfo>	getGroup(Context ct)
    {
    	ArrayList<GroupInfo> grouplist = mGroupOpt.getGroupList();
		if(grouplist == null || grouplist.size() == 0)
		{
			return null;
		}
		else
		{
			if(mGroupDataList == null)
			{
				mGroupDataList = new ArrayList<GroupInfo>();		
			}
			else
			{
				mGroupDataList.clear();
			}
			
			Iterator<GroupInfo> it = grouplist.iterator();
			while(it.hasNext())
			{
				GroupInfo aGroupInfo = it.next();
				if(aGroupInfo.getVisible() && aGroupInfo.strGroupName != null)
				{
					aGroupInfo.strGroupName = convertSysGroupName(aGroupInfo.strGroupName, ct);
					this.mGroupDataList.add(aGroupInfo);	
				}
			}
			
			return mGroupDataList;
		}
	}
    
    public boolean setContactRingTong(int coutactId, String strRingtong)
    {
    	return m_SysContactOpt.setContactRingTong(coutactId, strRingtong);

	}
    
    public boolean setGroupRingTong(int[] rawContactIds, String strRingtong)
    {
    	return m_SysContactOpt.setGroupRingTone(rawContactIds, strRingtong);
    }
    
    public boolean setPhonePrimary(int rawContactId, String newPhone) {

    	return m_SysContactOpt.setPhonePrimary(rawContactId, newPhone);

    }
    
    public boolean setEmailPrimary(int rawContactId, String email) {

    	return m_SysContactOpt.setEmailPrimary(rawContactId, email);

    }
    
    public ContactInfo getInfoFromDB(int id)
    {
    	return m_SysContactOpt.getInfoFromDB(id);
    }
    
    /**
     * Runs on the handler thread after a worker's list phase. The loading flag is cleared first so
     * that, when data changed during the load, loadContacts can start a new worker.
     */
    protected void loadSuccess()
	{
		mLoadingContact	= false;
		
		if(mContactDataChanged)
		{
			JbLog.v("TestSpeed", "ContactDataMgr loadSuccess step 1");
			loadContacts();
		}
		else
		{
			int size = 0;
			if(m_TmpContactList == null)
			{
				size = 0;
			}
			else
			{
				size = m_TmpContactList.size();
			}
			
			JbLog.v("TestSpeed", "ContactDataMgr loadSuccess step 2 result.size" + size);
			
			// Takes ContactLogic's list lock and then the temp lock; any other code holding both
			// should keep this order.
			GoContactApp.getInstances().GetContactLogic().writeContactListLock(true);
			
			writeTempContactListLock(true);
			try
			{
				if(m_ContactList == null)
				{
					m_ContactList = new ArrayList<ContactInfo>();
				}
				
				// Clearing the old list empties it for anyone still holding that reference, even
				// though a clone replaces it.
				m_ContactList.clear();
				
				if(m_TmpContactList != null)
				{
					// The shallow clone is a separate list, so clearing the buffer next leaves
					// m_ContactList filled; with a null buffer the cleared list stays.
					m_ContactList = (ArrayList<ContactInfo>) m_TmpContactList.clone();
					m_TmpContactList.clear();
				}
				
				// The number index pointed at the old entries, so it is emptied to be rebuilt.
				ClearMapData();
			}
			finally 
			{
				writeTempContactListLock(false);
				GoContactApp.getInstances().GetContactLogic().writeContactListLock(false);
			}
			
			JbLog.v("TestSpeed", "ContactDataMgr loadSuccess step 3 m_ContactList.Size=" + m_ContactList.size());
			
			// Uptime milliseconds, which exclude deep sleep.
			ContactLogic.loadSuccessTime = SystemClock.uptimeMillis();
			
			// Listeners are told only after both locks are released.
			if(GoContactApp.sMainEntry != null)
			{
				GoContactApp.sMainEntry.dataUpdated();
			}
	        
	        IDataUpdate needUpdateObj = GoContactApp.getInstances().getDataUpdater();
	        if(null != needUpdateObj)
	        {
	        	JbLog.v("TestSpeed", "ContactDataMgr loadSuccess step 4");
	            needUpdateObj.dataUpdated();
	        }
	        
	        GoContactApp.getInstances().GetContactLogic().photoLoaderResume();
	        
	        // Keeps polling while the list is empty and stops the timer once any contact is
	        // loaded.
	        if(this.mYaLiCeShi)
	        {
	        	startLoadTimer();
	        }
	        else
	        {
	        	if(m_ContactList.size() <= 0)
	        	{
	        		JbLog.v("TestSpeed", "m_ContactList.size <= 0");
	        		startLoadTimer();
	        	}
	        	else
	        	{
	        		if(mTimer != null)
	        		{
	        			mTimer.cancel();
	        			mTimer = null;
	        		}
	        	}
	        }
		}
	}
	
	private void mergeDetails()
	{
		JbLog.v("TestSpeed", "ContactDataMgr mergeDetails step 1");
		// Nothing to do before the first swap or before any details arrive.
		if(m_ContactList == null || m_ContactDetailList == null)
		{
			return;
		}
		
		int countCount = m_ContactList.size();
		
		for(int i = 0; i < countCount; i++)
		{
			ContactInfo aContactInfo = m_ContactList.get(i);
			
			if(aContactInfo != null)
	        {
				// Entries are matched by m_Contactid; contacts missing from the map keep the
				// fields they had.
				ContactInfo aTmpContactInfo = m_ContactDetailList.get(aContactInfo.m_Contactid);
				if(aTmpContactInfo != null)
				{
					// Six detail fields are copied by reference from the details entry.
					aContactInfo.m_MailList = aTmpContactInfo.m_MailList;
					aContactInfo.m_IMList = aTmpContactInfo.m_IMList;
					aContactInfo.m_Position = aTmpContactInfo.m_Position;
					aContactInfo.m_Note = aTmpContactInfo.m_Note;
					aContactInfo.m_AddrList = aTmpContactInfo.m_AddrList;
					aContactInfo.m_Company = aTmpContactInfo.m_Company;
				}
	        }
		}
		
		m_ContactDetailList.clear();
		
		JbLog.v("TestSpeed", "ContactDataMgr mergeDetails step 2");
	}
}
