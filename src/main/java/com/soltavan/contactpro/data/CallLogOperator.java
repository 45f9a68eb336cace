/*
 * Reads the system call log through a ContentResolver into a list of CallLogInfo objects.
 * getInstance lazily creates one shared operator that keeps the resolver it was first given.
 * GetCalllogList fills the cached mCallLogList, so every call returns that same list object with
 * earlier contents replaced.
 */
package com.soltavan.contactpro.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog;

import com.soltavan.contactpro.logic.interfaces.ICallLogHandle;
import com.soltavan.contactpro.logic.model.CallLogInfo;
import com.soltavan.contactpro.util.JbLog;

import java.util.ArrayList;

public class CallLogOperator implements ICallLogHandle {
	private static CallLogOperator instance = null;
	/**
	 * Content resolver used for call log queries
	 */
	protected ContentResolver mContentResolver = null;

	public CallLogOperator(ContentResolver cr) {
		mContentResolver = cr;
	}

	/**
	 * Later calls ignore cr once the instance exists.
	 */
	public static CallLogOperator getInstance(ContentResolver cr) {
		if (null == instance) {
			instance = new CallLogOperator(cr);
		}
		return instance;
	}

	/**
	 * Column order must match the index reads in GetCalllogList; reordering here means changing
	 * those indices too.
	 */
	public static final String[] CallLog_Projection = { CallLog.Calls._ID,// 0
			CallLog.Calls.NUMBER,// 1
			CallLog.Calls.DATE,// 2
			CallLog.Calls.DURATION,// 3
			CallLog.Calls.TYPE,// 4
			CallLog.Calls.NEW,// 5
			CallLog.Calls.CACHED_NAME,// 6
			CallLog.Calls.CACHED_NUMBER_TYPE,// 7
			CallLog.Calls.CACHED_NUMBER_LABEL
			// 8
	};

	/**
	 * Cleared and refilled on each call rather than recreated.
	 */
	private ArrayList<CallLogInfo> mCallLogList;

	/**
	 * Loads at most 101 of the latest call log entries, newest first.
	 */
	@Override
	public ArrayList<CallLogInfo> GetCalllogList() {
		JbLog.v("TestSpeed", "CallLogOperator GetCalllogList step 1");
		if(mCallLogList == null){
			mCallLogList = new ArrayList<CallLogInfo>();
		}
		mCallLogList.clear();
		Cursor cursor = null;
		try {
			// No sort order is given; a failing query leaves cursor null, so the method returns an
			// empty list.
			cursor = mContentResolver.query(CallLog.Calls.CONTENT_URI,
					CallLog_Projection, null, null, null);
		} catch (Exception e) {
			
		}
		JbLog.v("TestSpeed", "CallLogOperator GetCalllogList step 2");
		try {
			// Reads from the last row backward, so entries come out in the reverse of the
			// provider's row order.
			if (cursor != null && cursor.moveToLast()) {
				int count = 0; 
				do {
					CallLogInfo info = new CallLogInfo();
					info.id = cursor.getInt(0);
					info.number = cursor.getString(1);
					info.date = cursor.getLong(2);
					info.duration = cursor.getInt(3);
					info.type = cursor.getInt(4);
					info.newflag = cursor.getInt(5);
					info.name = cursor.getString(6);
					info.numbertype = cursor.getInt(7);
					info.numberlabel = cursor.getString(8);
					mCallLogList.add(info);
					
					++count;  
					// Checked after adding: the 101st entry makes count 101, which breaks, so at
					// most 101 entries are kept.
					if(count > 100) {
						break;
					}
				} while (cursor.moveToPrevious());
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		catch(Exception e)
		{
		   if (cursor != null) {
			   cursor.close();
		   }
		   // An error while reading returns null, not the partly filled list, though mCallLogList
		   // still holds those entries.
		   return null;
		}
		JbLog.v("TestSpeed", "CallLogOperator GetCalllogList step 3");
		return mCallLogList;
	}
}
