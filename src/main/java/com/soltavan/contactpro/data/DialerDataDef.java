/*
 * Constants for a phone dialer: the keypad characters, numeric ids for each dial-pad button, a
 * special dial string, pause and wait characters, and minimum fling distance and velocity.
 */
package com.soltavan.contactpro.data;

public class DialerDataDef {
	public  final static String DIAL_KEBOARD="123456789*0#";
	/**
	 * For keys 1 to 12, id minus one is that key's index in DIAL_KEBOARD, e.g. BTN_NUM0 is 11 and
	 * index 10 is '0'.
	 */
	public  final static int BTN_ADDNEW=0;
	public  final static int BTN_NUM1=1;
	public  final static int BTN_NUM2=2;
	public  final static int BTN_NUM3=3;
	public  final static int BTN_NUM4=4;
	public  final static int BTN_NUM5=5;
	public  final static int BTN_NUM6=6;
	public  final static int BTN_NUM7=7;
	public  final static int BTN_NUM8=8;
	public  final static int BTN_NUM9=9;
	public  final static int BTN_NUMX=10;
	public  final static int BTN_NUM0=11;
	public  final static int BTN_NUMJ=12;
	public  final static int BTN_DELETE=13;
	public  final static int BTN_NUM=14;
	public final static String MMI_IMEI_DISPLAY="*#06#";
	public final static String DIAL_WPStr="*pw";
	public final static int FLING_MIN_DISTANCE=50;
	public final static int FLING_MIN_VELOCITY=100;
	
}
