/*
 * Plain record of one call log entry: name, number, date, call type, new flag, ID, duration and
 * number type and label.
 */
package com.soltavan.contactpro.logic.model;

public class CallLogInfo {
	public String name = null;
	public String number = null;
	public long date = 0L;
	public int type = 0;
	public int newflag = 0;
	public int id = 0;
	public int duration = 0;
	public int numbertype;
	public String numberlabel = null;
}
