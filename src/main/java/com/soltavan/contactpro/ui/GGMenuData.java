/*
 * Holds constant menu data as plain int values: item ids, plus three arrays per menu that line up
 * by index, one of text values, one of image values and one of item ids. Each family of ids has
 * its own numeric range. The recent, contact, group and fav menus each include the same nine
 * common items. Each of those four menus also has a _NOUPDATE version of all three arrays that
 * leaves out the common_menu_checkupdate entry. A caller picks one TEXTS, IMAGES and IDS set and
 * reads all three at the same index.
 */
package com.soltavan.contactpro.ui;

public class GGMenuData {

	/**
	 * Together with GGMENU_MAX_ROWS this gives 4 × 2 = 8 cells, while the recent, contact, group
	 * and fav arrays hold 11 to 14 entries each and the comb and group-edit arrays hold 3 and 2.
	 */
	public static final int GGMENU_MAX_COLOUMNS = 4;

	public static final int GGMENU_MAX_ROWS = 2;

	public static final int GGMENU_PRE_ITEM_IMAGE = 2130837915;
	public static final int GGMENU_PRE_ITEM_STRING = 2131165277;
	public static final int GGMENU_MORE_ITEM_IMAGE = 2130837928;
	public static final int GGMENU_MORE_ITEM_STRING = 2131165276;
	public static final int GGMENU_NULL_IMAGE = 2130837946;
	public static final int GGMENU_DISABLE_GRIDVIEW_SCROLL_PARAM = 12;

	/**
	 * Common ids use 500–509, a range that no family below shares (recent 0–9, contact 100s, group
	 * 200s, fav 300s, comb 400s), so one IDS array can mix family ids with common ids and no two
	 * items share a value.
	 */
	public static final int common_menu_none = 500;
	public static final int common_menu_theme = 501;
	public static final int common_menu_help = 502;
	public static final int common_menu_share = 503;
	public static final int common_menu_apprecommend = 504;
	public static final int common_menu_checkupdate = 505;
	public static final int common_menu_report = 506;
	public static final int common_menu_setting = 507;
	public static final int common_menu_exit = 508;
	public static final int common_menu_rate = 509;

	/**
	 * Recent-call ids use 0–9, and dialsetting, quickdial and clearall fill the first three slots
	 * of the RECENT_MENU_IDS arrays, ahead of the common items.
	 */
	public static final int recent_menu_none = 0;
	public static final int recent_menu_all = 1;
	public static final int recent_menu_incoming = 3;
	public static final int recent_menu_missed = 4;
	public static final int recent_menu_outgoing = 5;
	public static final int recent_menu_prefernce = 6;
	public static final int recent_menu_dialsetting = 7;
	public static final int recent_menu_quickdial = 8;
	public static final int recent_menu_clearall = 9;
	/**
	 * Entry i here, entry i of RECENT_MENU_IMAGES and entry i of RECENT_MENU_IDS describe one
	 * item, and all three hold 12 values. For example, index 3 pairs 2131165266 and 2130837872
	 * with common_menu_theme. Those same two values sit beside common_menu_theme in every other
	 * menu, so a common item keeps one text and one image everywhere.
	 */
	public static final int[] RECENT_MENU_TEXTS = { 2131165382,
			2131165344, 2131165491,
			2131165266, 2131165265,
			2131165855, 2131165262,
			2131165374, 2131165267,
			2131165263, 2131165380,
			2131165383 };
	/**
	 * This is RECENT_MENU_TEXTS minus its second-to-last value, which sits where
	 * common_menu_checkupdate sits in RECENT_MENU_IDS. The images and ids versions drop the same
	 * slot, so all three shrink from 12 to 11 and stay aligned.
	 */
	public static final int[] RECENT_MENU_TEXTS_NOUPDATE = { 2131165382,
			2131165344, 2131165491,
			2131165266, 2131165265,
			2131165855, 2131165262,
			2131165374, 2131165267,
			2131165263, 2131165383 };
	public static final int[] RECENT_MENU_IMAGES = {
			2130837860, 2130837865,
			2130837917, 2130837872,
			2130837863, 2130837866,
			2130837869,
			2130837867,
			2130837868, 2130837870,
			2130837875, 2130837861 };
	public static final int[] RECENT_MENU_IMAGES_NOUPDATE = {
			2130837860, 2130837865,
			2130837917, 2130837872,
			2130837863, 2130837866,
			2130837869,
			2130837867,
			2130837868, 2130837870,
			2130837861 };
	/**
	 * The order here fixes each item's position, so moving or inserting an id means moving the
	 * value at the same index in RECENT_MENU_TEXTS and RECENT_MENU_IMAGES as well, or the three
	 * arrays fall out of step.
	 */
	public static final int[] RECENT_MENU_IDS = { recent_menu_dialsetting,
			recent_menu_quickdial, recent_menu_clearall,
			common_menu_theme, common_menu_help, common_menu_rate,
			common_menu_setting, common_menu_apprecommend,
			common_menu_report, common_menu_share, common_menu_checkupdate,
			common_menu_exit };

	public static final int[] RECENT_MENU_IDS_NOUPDATE = {
			recent_menu_dialsetting, recent_menu_quickdial,
			recent_menu_clearall,
			common_menu_theme, common_menu_help, common_menu_rate,
			common_menu_setting, common_menu_apprecommend,
			common_menu_report, common_menu_share, common_menu_exit };

	/**
	 * Contact ids use 100–109.
	 */
	public static final int contact_menu_none = 100;
	public static final int contact_menu_bulkdelete = 101;
	public static final int contact_menu_combation = 102;
	public static final int contact_menu_help = 103;
	public static final int contact_menu_imexport = 104;
	public static final int contact_menu_prefernce = 105;
	public static final int contact_menu_theme = 107;
	public static final int contact_menu_share = 106;
	public static final int contact_menu_add = 108;
	public static final int contact_menu_type = 109;
	/**
	 * These 14 entries line up with CONTACT_MENU_IMAGES and CONTACT_MENU_IDS. The common items
	 * come in a different order than in the recent menu, yet each keeps its text and image values.
	 * For example, common_menu_help at index 10 pairs with 2131165265 and 2130837863, just as it
	 * does at index 4 of the recent arrays.
	 */
	public static final int[] CONTACT_MENU_TEXTS = { 2131165252,
			2131165261, 2131165253,
			2131165266, 2131165259,
			2131165385, 2131165262,
			2131165267, 2131165374,
			2131165855, 2131165265,
			2131165263, 2131165380,
			2131165383 };
	/**
	 * These 13 entries are CONTACT_MENU_TEXTS without 2131165380, matching the checkupdate slot
	 * dropped from CONTACT_MENU_IDS_NOUPDATE.
	 */
	public static final int[] CONTACT_MENU_TEXTS_NOUPDATE = {
			2131165252, 2131165261,
			2131165253, 2131165266,
			2131165259, 2131165385,
			2131165262, 2131165267,
			2131165374, 2131165855,
			2131165265, 2131165263,
			2131165383 };
	public static final int[] CONTACT_MENU_IMAGES = {
			2130837852,
			2130837858,
			2130837854,
			2130837872, 2130837864,
			2130837859, 2130837869,
			2130837868, 2130837867,
			2130837866, 2130837863,
			2130837870, 2130837875,
			2130837861 };
	public static final int[] CONTACT_MENU_IMAGES_NOUPDATE = {
			2130837852,
			2130837858,
			2130837854,
			2130837872, 2130837864,
			2130837859, 2130837869,
			2130837868, 2130837867,
			2130837866, 2130837863,
			2130837870, 2130837861 };
	public static final int[] CONTACT_MENU_IDS = { contact_menu_add,
			contact_menu_combation, contact_menu_bulkdelete,
			common_menu_theme,  contact_menu_imexport,
			contact_menu_type, common_menu_setting,
			common_menu_report, common_menu_apprecommend, common_menu_rate,
			common_menu_help, common_menu_share,
			common_menu_checkupdate, common_menu_exit };
	public static final int[] CONTACT_MENU_IDS_NOUPDATE = { contact_menu_add,
			contact_menu_combation, contact_menu_bulkdelete,
			common_menu_theme,  contact_menu_imexport,
			contact_menu_type, common_menu_setting,
			common_menu_report, common_menu_apprecommend, common_menu_rate,
			common_menu_help, common_menu_share,
			common_menu_exit };

	/**
	 * Group ids use 200–206.
	 */
	public static final int group_menu_none = 200;
	public static final int group_menu_addmember = 201;
	public static final int group_menu_email = 202;
	public static final int group_menu_managegroup = 203;
	public static final int group_menu_setting = 204;
	public static final int group_menu_sms = 205;
	public static final int group_menu_updategroup = 206;
	public static final int[] GROUP_MENU_TEXTS = { 2131165217,
			2131165224, 2131165225,
			2131165266, 2131165249,
			2131165855, 2131165262,
			2131165374, 2131165267,
			2131165265, 2131165263,
			2131165380, 2131165383 };
	public static final int[] GROUP_MENU_TEXTS_NOUPDATE = { 2131165217,
			2131165224, 2131165225,
			2131165266, 2131165249,
			2131165855, 2131165262,
			2131165374, 2131165267,
			2131165265, 2131165263,
			2131165383 };
	public static final int[] GROUP_MENU_IMAGES = {
			2130837918,
			2130837922,
			2130837920, 2130837872,
			2130837921, 2130837866,
			2130837869, 2130837867,
			2130837868, 2130837863,
			2130837870, 2130837875,
			2130837861 };
	public static final int[] GROUP_MENU_IMAGES_NOUPDATE = {
			2130837918,
			2130837922,
			2130837920, 2130837872,
			2130837921, 2130837866,
			2130837869, 2130837867,
			2130837868, 2130837863,
			2130837870, 2130837861 };
	/**
	 * These 13 ids line up with GROUP_MENU_TEXTS and GROUP_MENU_IMAGES. group_menu_managegroup
	 * sits at index 4, between common_menu_theme and common_menu_rate, paired with 2131165249 and
	 * 2130837921.
	 */
	public static final int[] GROUP_MENU_IDS = { group_menu_addmember,
			group_menu_sms, group_menu_email, common_menu_theme, group_menu_managegroup,
			common_menu_rate, common_menu_setting, common_menu_apprecommend,
			common_menu_report, common_menu_help, common_menu_share,
			common_menu_checkupdate, common_menu_exit };
	public static final int[] GROUP_MENU_IDS_NOUPDATE = { group_menu_addmember,
			group_menu_sms, group_menu_email,  common_menu_theme, group_menu_managegroup,
			common_menu_rate, common_menu_setting, common_menu_apprecommend,
			common_menu_report, common_menu_help, common_menu_share, common_menu_exit };

	/**
	 * Fav ids use 300–303. FAV_MENU_IDS lists add, batch delete and delete all in that order, so
	 * the second and third text and image values belong to fav_delete_batch (303) and
	 * fav_delete_all (302).
	 */
	public static final int fav_menu_none = 300;
	public static final int fav_menu_add = 301;
	public static final int fav_delete_all = 302;
	public static final int fav_delete_batch = 303;
	public static final int[] FAV_MENU_TEXTS = { 2131165273,
			2131165274, 2131165275,
			2131165266, 2131165265,
			2131165855, 2131165262,
			2131165374,
			2131165267, 2131165263,
			2131165380, 2131165383 };
	public static final int[] FAV_MENU_TEXTS_NOUPDATE = {
			2131165273, 2131165274,
			2131165275, 2131165266,
			2131165265, 2131165855,
			2131165262, 2131165374,
			2131165267, 2131165263,
			2131165383 };
	public static final int[] FAV_MENU_IMAGES = {
			2130837871, 2130837874,
			2130837873,
			2130837872, 2130837863,
			2130837866, 2130837869,
			2130837867, 2130837868,
			2130837870, 2130837875,
			2130837861 };
	public static final int[] FAV_MENU_IMAGES_NOUPDATE = {
			2130837871, 2130837874,
			2130837873,
			2130837872, 2130837863,
			2130837866, 2130837869,
			2130837867, 2130837868,
			2130837870, 2130837861 };
	public static final int[] FAV_MENU_IDS = { fav_menu_add, fav_delete_batch,
			fav_delete_all, common_menu_theme, common_menu_help,
			common_menu_rate, common_menu_setting,
			common_menu_apprecommend, common_menu_report, common_menu_share,
			common_menu_checkupdate, common_menu_exit };
	public static final int[] FAV_MENU_IDS_NOUPDATE = { fav_menu_add,
			fav_delete_batch, fav_delete_all, common_menu_theme,
			common_menu_help, common_menu_rate, common_menu_setting,
			common_menu_apprecommend, common_menu_report, common_menu_share,
			common_menu_exit };
	/**
	 * Combination ids use 400–403. The COMB arrays hold three aligned entries in the order number,
	 * name, email, and have no common items and no _NOUPDATE version.
	 */
	public static final int comb_menu_none = 400;
	public static final int comb_menu_email = 401;
	public static final int comb_menu_name = 402;
	public static final int comb_menu_number = 403;
	public static final int[] COMB_MENU_TEXTS = { 2131165194,
			2131165193, 2131165195 };
	public static final int[] COMB_MENU_IMAGES = {
			2130837857, 2130837856,
			2130837855 };
	public static final int[] COMB_MENU_IDS = { comb_menu_number,
			comb_menu_name, comb_menu_email };
	/**
	 * This two-entry menu reuses group_menu_sms and group_menu_email with the same text and image
	 * values they have at indices 1 and 2 of the GROUP_MENU arrays.
	 */
	public static final int[] GROUP_EDIT_MENU_TEXTS = { 2131165224,
			2131165225 };
	public static final int[] GROUP_EDIT_MENU_IMAGES = {
			2130837922,
			2130837920 };
	public static final int[] GROUP_EDIT_MENU_IDS = { group_menu_sms,
			group_menu_email };
}
