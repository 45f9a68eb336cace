package com.soltavan.contactpro.logic.model;

/**
 * One contact group as read from ContactsContract.Groups. The lists built by ContactLogic also
 * hold two entries that are no provider rows: id -1 (all contacts) and id -2 ("no group").
 */
public class GroupInfo {
	/** Groups._ID; -2 is the "no group" entry, -1 all contacts, 0 not set yet. */
	public int nGroupId = 0;
	/** Groups.TITLE, or the localised name once ContactDataMgr converts a system group's title. */
	public String strGroupName = null;
	public String strAccountName = null;
	public String strAccountType = null;
	/** Groups.SYSTEM_ID; null for groups the user made. */
	public String strSystemId = null;
	/** Groups.GROUP_VISIBLE: 1 visible, 0 hidden. */
	public int nIsVisible = 0;
	/** Number of members, filled when the group list is built. */
	public int nMemberCnt = 0;
	/** Type 1 shows its account name after the group name in the list header. */
	public int nType = 0;

	public boolean getVisible() {
		return nIsVisible != 0;
	}
}
