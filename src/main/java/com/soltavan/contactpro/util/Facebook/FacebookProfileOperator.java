/*
 * Fills contact pictures from the locally installed Facebook app, at most one run per hour.
 * startGetThumbnailData checks and records the hourly timestamp, clears the shared result list
 * under the write lock and starts a worker thread. The worker collects Facebook-account contacts
 * that have no stored photo into that list, then looks each one up by name through
 * FacebookProfileTool. Results return through a Handler message to the thread that built the
 * operator, and the handler passes the list and a RET_ code to the observer. As the net updater's
 * observer, it also reruns a download pass in simple mode when some URLs still lack pictures.
 */
package com.soltavan.contactpro.util.Facebook;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FacebookProfileOperator implements IFBNetUpdaterHandler {
	/**
	 * One hour in milliseconds, the minimum gap between two local picture runs.
	 */
	private static final long INTERVAL_UPDATE_FACEBOOK_PIC = (60*60*1000)*1;
	private static final String Log_Tag = "FacebookProfileOperator";
	private Context mContext;
	private IFacebookGetterHandler mObserver;
	private Handler mHandler;
	private static final int QUERY_RET = 0x123;
	private FacebookProfileTool mFacebookProfileTool;
	private ArrayList<ContactInfo> mContactInfoList = null;
	private FacebookNetUpdater mUpdater;
	/**
	 * Set by needQueryPic during the scan; the worker queries pictures only when at least one
	 * contact had the Facebook account type.
	 */
	private boolean mHasFacebookContact = false;
	/**
	 * Shared result list, filled by the worker thread and handed to the observer by reference, so
	 * the observer sees whatever it holds when the message is handled.
	 */
	private ArrayList<FacebookPicDataStruct> mDataList = new ArrayList<FacebookPicDataStruct>();
	
	public static final int RET_FAILED = -1;//查询失败
	public static final int RET_NO_NEED_UPDATE = -2;//时间没到不需要更新
	public static final int RET_SUCCESS_NEW = 1;
	public static final int RET_SUCCESS_UPDATE = 2;
	public static final int RET_SUCCESS_NO_NET_UPDATE = 3;
	
	/**
	 * Guards mDataList between the calling thread and the worker thread.
	 */
	ReentrantReadWriteLock mFacbookDataLock = new ReentrantReadWriteLock();
	
	public FacebookProfileOperator(Context aContext, IFacebookGetterHandler aObserver, ContentResolver aContentResolver) {
		mContext = aContext;
		mObserver = aObserver;
		mFacebookProfileTool = new FacebookProfileTool(mContext, aContentResolver);

		// Built with the no-argument constructor, so it binds to the constructing thread's Looper
		// and handleMessage runs on that thread, not on the worker.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;
				JbLog.i(Log_Tag, "handleMessage what="+what + "msg.arg1" + msg.arg1);
				
				if(QUERY_RET == what) {
					// Only net results record the net timestamp; RET_SUCCESS_NO_NET_UPDATE from
					// the local lookup leaves it unchanged.
					if(RET_SUCCESS_NEW == msg.arg1||RET_SUCCESS_UPDATE == msg.arg1) {
						saveUpdateFromNetCurrentTime();
					}
					mObserver.onFBThumbnailQueryComplete(mDataList, msg.arg1);
				}

			}
		};
	}

	public void startGetThumbnailData(ArrayList<ContactInfo> aContactInfoList){
		
		boolean needUpdate = needUpdate();
		if(!needUpdate){
			JbLog.i(Log_Tag, "startAsynQuery no need update time too short!");
			sendMsg(RET_NO_NEED_UPDATE);	
		}else{
			// The timestamp is saved before the query starts, so any call within the next hour
			// gets RET_NO_NEED_UPDATE, even if this run fails or the list is null.
			saveUpdateFacebookCurrentTime();
			if (aContactInfoList != null) {
				mContactInfoList = aContactInfoList;
				// The write lock covers only the clear and the thread start; the worker takes its
				// own locks, so the list is filled after this method returns.
				writeFacebookLock(true);
				try{
					mDataList.clear();
					startAsynQuery(mContactInfoList, mDataList);
				}finally{
					writeFacebookLock(false);
				}
			}
		}
	}
	private void startAsynQuery(final ArrayList<ContactInfo> aContactInfoList, final ArrayList<FacebookPicDataStruct> aPicList) {
		final ArrayList<ContactInfo> contactInfoList = aContactInfoList;
		final ArrayList<FacebookPicDataStruct> picList = aPicList;
		// Reset before each run so that Facebook contacts from an earlier run cannot trigger a
		// query now.
		mHasFacebookContact = false;
		Runnable runable = new Runnable(){
			@Override
			public void run() {
				JbLog.i(Log_Tag, "startAsynQuery startAsynQuery run");

				initPicStruct(contactInfoList, picList, false);
				// With no Facebook contacts no message is sent, so the observer gets no callback
				// for this run.
				if(mHasFacebookContact) {
					//新的逐条查询
					readFacebookLock(true);
					try{
					doQueryPicBatchByBatch(picList);
					}finally{
						readFacebookLock(false);
					}
				}
			}
		};
		new Thread(runable).start();
	}
	
	private void doQueryPicBatchByBatch(ArrayList<FacebookPicDataStruct> aPicList) {
		
		 JbLog.i(Log_Tag, "doQueryPicBatchByBatch");
		 
		if(null == aPicList) {
			sendMsg(RET_FAILED);
		}else {
		
			// Any non-empty list reports RET_SUCCESS_NO_NET_UPDATE, whether or not each lookup
			// found a picture; an empty list reports RET_NO_NEED_UPDATE.
			if(aPicList.size() > 0) {
				int count = aPicList.size();
				FacebookPicDataStruct dataStruct = null;
				
				for(int i = 0 ; i < count ; i++) {
					dataStruct = aPicList.get(i);
					
					if(null != dataStruct) {
						queryFromFacebookApp(dataStruct); // 可以直接查询
					}
				}
				sendMsg(RET_SUCCESS_NO_NET_UPDATE);
			}else {
				sendMsg(RET_NO_NEED_UPDATE);
			}
		
		}
	}
	
	private boolean queryFromFacebookApp(FacebookPicDataStruct aPicStruct) {
		boolean ret = false;
		if(null != aPicStruct && null != mFacebookProfileTool) {
			// Matches by the contact's display name; when a picture is found it is read fully into
			// bytes and stored in the entry.
			InputStream is = mFacebookProfileTool.getLocalProfilePic(aPicStruct.getName());
			
			if(null != is) {
				byte []data = Util.fileConnect(is);
				aPicStruct.setPic(data);
				ret = true;
			}
		}
		
		return ret;
	}
	
	private void initPicStruct(ArrayList<ContactInfo> aContactInfoList,
			ArrayList<FacebookPicDataStruct> aPicList, boolean aForceUpdate) {
		
		ContactInfo contactInfo = null;
		if(null != aContactInfoList) {
			
			int count = aContactInfoList.size();
			boolean needQuery = false;
			
			// Locks the contact list for reading and the Facebook data for writing, and the
			// finally block releases both even if a contact check throws.
			GoContactApp.getInstances().GetContactLogic().readContactListLock(true);
			JbLog.i("LOCK", "facebook pic readlock");
			writeFacebookLock(true);
			try {
				
				for(int i = 0 ; i < count; i++) {
					contactInfo = aContactInfoList.get(i);
					needQuery = needQueryPic(contactInfo, aForceUpdate);
					
					if(needQuery) {
						addToNeedQueryList(contactInfo, aPicList);
					}
				}
			}finally {
				
				GoContactApp.getInstances().GetContactLogic().readContactListLock(false);
				writeFacebookLock(false);
				JbLog.i("LOCK", "facebook pic readlock " +
						"end");
			}
			
		}
	}
	
	private boolean needQueryPic(ContactInfo aInfo, boolean aForceUpdate) {
		boolean ret = false;
		boolean isFacebookAccount = false;
		
		if(null != aInfo) {
			
			// account type 8 is Facebook
			isFacebookAccount = (8 == aInfo.m_Type);
			
			if(isFacebookAccount) {
				mHasFacebookContact = true;
				
				// With aForceUpdate every Facebook contact is queued; the worker passes false, so
				// only contacts with no stored photo id are queued.
				if(aForceUpdate) {
					ret = true;
				}else { //不是强制更新
					ret = (-1 == aInfo.m_PhotoId); // 机身没有存储
				}
			}
		}
		
		return ret;
	}
	
	private boolean addToNeedQueryList(ContactInfo aInfo, ArrayList<FacebookPicDataStruct> aPicList) {
		boolean ret = false;
		FacebookPicDataStruct data = null;
		
		// Contacts without a name object are skipped because the name is the key for the local
		// lookup.
		if(null != aInfo && null != aPicList && null != aInfo.m_Name ) {
			 data = new FacebookPicDataStruct(aInfo.m_Contactid, aInfo.m_Name.m_Value, aInfo.mFacebookPicUrl);
			ret = aPicList.add(data);
		}
		
		return ret;
	}
	
	
	private void sendMsg(int aArg1) {

		if (mHandler != null) {
			Message msg = new Message();
			msg.what = QUERY_RET;
			msg.arg1 = aArg1;
			mHandler.sendMessage(msg);
		}
	}

	@Override
	public void onAllFBDataUpdated(boolean aSuccess) {
		JbLog.i(Log_Tag, "onAllFBDataUpdated aSuccess=" +aSuccess);
		if(aSuccess) {
			boolean isCurrentSimple = mUpdater.isUseSimpleNet();
			boolean isAllOk = isAllPicOK(mDataList);
			
			// A default-mode pass that leaves some entries with a URL but no picture is run once
			// more in simple mode on the same list; after a simple pass, success reports
			// RET_SUCCESS_UPDATE.
			if(false == isCurrentSimple && false == isAllOk) {
				mUpdater.setUseSimpleNet(true);
				mUpdater.startQueryPicFromNet(mDataList);
			}else {
				sendMsg(RET_SUCCESS_UPDATE);
			}
			
		}else {
			sendMsg(RET_FAILED);
		}
	}

	private boolean needUpdate(){
		boolean isNeedUpdate = true;
		if(mContext != null){
			ContactSettings.getInstances(mContext);
			long lastTime = ContactSettings.getLastUpdateFBPic();
			Calendar calendar = Calendar.getInstance();
			long currentTime = calendar.getTimeInMillis();
			long interval = INTERVAL_UPDATE_FACEBOOK_PIC;
			
			// Example: a last run at 10:00 and a current time of 10:30 give 9:30 <= 10:00, so
			// there is no update; at 11:01 the limit is 10:01, which is past 10:00, so an update
			// runs. With a null mContext the check is skipped and an update is always needed.
			if((currentTime - interval) <= lastTime) {
				isNeedUpdate = false;
			}
		}
		return isNeedUpdate;
	}
	private void saveUpdateFacebookCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		
		ContactSettings.getInstances(mContext);
		ContactSettings.setLastUpdateFBPic(currentTime);
		
		try {
			ContactSettings.getInstances(mContext).saveData();
		} catch (IOException aException) {
			aException.printStackTrace();
		}
	}
	private void saveUpdateFromNetCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		
		ContactSettings.getInstances(mContext).setLastUpdateFBTime(currentTime);
		
		try {
			ContactSettings.getInstances(mContext).saveData();
		} catch (IOException aException) {
			aException.printStackTrace();
		}
	}
	/**
	 * Returns true for a null or empty list and false as soon as one entry has an image URL but no
	 * picture; entries without a URL never count as missing.
	 */
	private boolean isAllPicOK(ArrayList<FacebookPicDataStruct> aDataList) {
		boolean ret = true;
		
		if(null != aDataList && aDataList.size() > 0) {
			
			int count =  aDataList.size();
			FacebookPicDataStruct dataStruct = null;
			
			for(int i = 0 ; i < count ; i++) {
				dataStruct = aDataList.get(i);
				
				if(null != dataStruct && null == dataStruct.getPic()) {
					if(null != dataStruct.getImageUrl() ) {
						ret = false;
						break;
					}
				}
			}
			
			JbLog.i(Log_Tag, "isAllPicOK allOk="+ret);
		}
		
		return ret;
	}
	
	/**
	 * Each true call must be paired with a false call on the same thread, since
	 * ReentrantReadWriteLock throws IllegalMonitorStateException on an unlock when the lock is not
	 * held.
	 */
	public void writeFacebookLock(boolean bLock){
		if(mFacbookDataLock != null){
			if(bLock){
				mFacbookDataLock.writeLock().lock();
			}else{
				mFacbookDataLock.writeLock().unlock();
			}
		}
	}
	public void readFacebookLock(boolean bLock){
		if(mFacbookDataLock != null){
			if(bLock){
				mFacbookDataLock.readLock().lock();
			}else{
				mFacbookDataLock.readLock().unlock();
			}
		}
	}
}
