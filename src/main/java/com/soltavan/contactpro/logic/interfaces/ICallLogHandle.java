/*
 * Supplies the call log as a list of CallLogInfo entries.
 */
package com.soltavan.contactpro.logic.interfaces;

import com.soltavan.contactpro.logic.model.CallLogInfo;

import java.util.ArrayList;

public interface ICallLogHandle {
	ArrayList<CallLogInfo> GetCalllogList();
}
