/*
 * Downloads missing contact pictures one list entry at a time and writes the bytes back into each
 * entry. startQueryPicFromNet resets a shared cursor index and calls requestNext, which skips
 * entries that already have a picture or have no URL. In the default mode requestNext sends an
 * asynchronous request, and binaryPostResponse stores the data and moves to the next entry; in
 * simple mode it fetches synchronously and recurses. When the index passes the end of the list the
 * observer gets onAllFBDataUpdated(true), and needUpdateFromNet separately checks a stored
 * timestamp against a seven-day interval.
 */
package com.soltavan.contactpro.util.Facebook;

import android.content.Context;

import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;
import com.soltavan.contactpro.util.net.HttpDown;
import com.soltavan.contactpro.util.net.INetEngineObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;

public class FacebookNetUpdater implements INetEngineObserver{
	private static final String Log_Tag = "FacebookNetUpdater"; 
	/**
	 * Seven days in milliseconds: 7 * 24 * 60 * 60000 = 604,800,000.
	 */
	private static final long INTERVAL_UPDATE_FROM_NET = 7 * 24 * 60 * (60*1000);
	private ArrayList<FacebookPicDataStruct> mPicList;
	private IFBNetUpdaterHandler mObserver;
	/**
	 * Position of the entry being fetched, shared by requestNext and the asynchronous callback, so
	 * only one request can be in flight for each list.
	 */
	private int mCurrnentUpdateIndex = 0;
	private HttpDown mHttpEngine;
	private Context mContext;
	private boolean mUseSimpleNet = false;
	
	public FacebookNetUpdater(Context aContext, IFBNetUpdaterHandler aObserver) {
		mContext = aContext;
		mObserver = aObserver;
		mUseSimpleNet = false;
	}

	public boolean startQueryPicFromNet(ArrayList<FacebookPicDataStruct> aPicList) {
		boolean ret = false;
		
		if(null != aPicList && aPicList.size() > 0) {
			ret = true;
			// Starts at -1 because requestNext increments before use, which makes index 0 the
			// first entry examined.
			mCurrnentUpdateIndex = -1;
			mPicList = aPicList;
			requestNext();
		}
		
		return ret;
	}
	
	private void requestNext() {
		
		mCurrnentUpdateIndex++;
		JbLog.i(Log_Tag, "requestNext mCurrnentUpdateIndex="+mCurrnentUpdateIndex);
		
		if(null == mPicList) {
			onCompleteQuery(false);
		}else if(mCurrnentUpdateIndex >= mPicList.size()){
			
			onCompleteQuery(true);
			
		}else {
			
			// The HTTP engine is created once and reused for all later entries and lists.
			if(null == mHttpEngine) {
				mHttpEngine = new HttpDown(this);
				mHttpEngine.setContext(mContext);
			}
			
			FacebookPicDataStruct dataStruct = mPicList.get(mCurrnentUpdateIndex);
			
			if(null != dataStruct.getPic()) {
				JbLog.i(Log_Tag, "requestNext mCurrnentUpdateIndex "+mCurrnentUpdateIndex+" have");
				requestNext();
			}else if(null == dataStruct || null == dataStruct.getImageUrl()){
				requestNext();
			}else {
				JbLog.i(Log_Tag, "requestNext mCurrnentUpdateIndex "+mCurrnentUpdateIndex+" request");
				String url = dataStruct.getImageUrl();
				
				if(isUseSimpleNet()) {
					
					JbLog.i(Log_Tag, "requestNext Simple mCurrnentUpdateIndex "+mCurrnentUpdateIndex);
					InputStream is = FacebookNetTool.requestPicFromNet(url);
					processInputStream(is, mCurrnentUpdateIndex);
					requestNext();
					
				}else {
					// Returns without advancing the index; binaryPostResponse continues the chain
					// when the response arrives.
					mHttpEngine.binaryRequest(url, null);
				}
				
			}
		}
	}
	
	@Override
	public void binaryPostResponse(int aError, HttpEntity aEntity,
			String aErrorDetail) {
		
		JbLog.i(Log_Tag, "binaryPostResponse aError="+aError);
		
		if(null == mPicList) {
			// do nothing
		}else {
			// Only a 200 status with a body stores data, but any other status still advances, so
			// one failed entry does not stop the rest.
			if(200 == aError && aEntity != null) {
				InputStream is = null;
				try {
					is = aEntity.getContent();
					
					processInputStream(is, mCurrnentUpdateIndex);
					JbLog.i(Log_Tag, "binaryPostResponse mCurrnentUpdateIndex "+mCurrnentUpdateIndex+" ok");
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			requestNext();
		}
	}
	
	/**
	 * Reads the whole stream through Util.fileConnect and stores the bytes in the entry at aIndex;
	 * returns false when there is no stream or no list.
	 */
	private boolean processInputStream(InputStream aIs, int aIndex) {
		boolean ret = false;
		FacebookPicDataStruct dataStruct = null;
		byte []data = null;
		
		if(null == aIs || null == mPicList) {
			// do nothing
		}else {
			ret = true;
			dataStruct = mPicList.get(aIndex);
			data = Util.fileConnect(aIs);
			dataStruct.setPic(data);
		}
		
		return ret;
	}
	
	private void onCompleteQuery(boolean aSuccess) {
		JbLog.i(Log_Tag, "onCompleteQuery aSuccess="+aSuccess);
		mObserver.onAllFBDataUpdated(aSuccess);
	}

	public void setUseSimpleNet(boolean mUseSimpleNet) {
		this.mUseSimpleNet = mUseSimpleNet;
	}

	public boolean isUseSimpleNet() {
		return mUseSimpleNet;
	}
	
	public boolean needUpdateFromNet() {
		boolean ret = false;
		long lastTime = ContactSettings.getInstances(mContext).getLastUpdateFBTime();
		
		Calendar calendar = Calendar.getInstance();
		long currentTime = calendar.getTimeInMillis();
		
		long lastInterval = INTERVAL_UPDATE_FROM_NET;
		
		// True only when more than the interval has passed: if the last update was 8 days ago, now
		// minus 7 days is later than lastTime and this returns true; at 6 days it returns false.
		if((currentTime - lastInterval) > lastTime) {
			ret = true;
		}
		
		return ret;
	}

}
