/*
 * Static settings for the update check: a query URL base ending in '?' so parameters can be
 * appended directly, book ids that VersionUpdate picks by locale, and database version numbers.
 */
package com.soltavan.contactpro.update;

public class VersionControl {
	public static String ServiceUrl = "https://update.example:8888/versions/check?"; 
	
	public static String	BkID_ZH				=	"196";	//产品英文名|免费版中文book id号
	public static String	BkID_ZH_TW			=	"197";	//产品英文名|免费版中文繁体BID 
	public static String	BkID_EN				=	"198";	//产品英文名|英文版book id号
	public static String	BkID_Korean			=	"199";	//产品英文名|韩文版book id号
	public static String	BkID_Japan			=	"200";	//产品英文名|日文版book id号

	public static int DataBaseVerion = 261;
	public static String DataBaseVerionStr = "0x0105";
	public static int SyncDataBaseVersion = 4;
}
