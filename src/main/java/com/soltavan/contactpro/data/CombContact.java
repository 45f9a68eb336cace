package com.soltavan.contactpro.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.ContactsContract;

import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.util.JbLog;
import com.soltavan.contactpro.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds duplicate contacts and merges them.
 */
public class CombContact {

	/**
	 * Values for the type argument of genCombationList.
	 */
	public final static int KCombNumber = 1;
	public final static int KCombName = 2;
	public final static int KCombEmail = 3;

	/**
	 * Merges the given contacts into one. If no index is selected, the first
	 * contact with a photo is used, otherwise the first one.
	 * 
	 * @param list contacts to merge
	 * @param contentResolver unused
	 * @param indexSelected index of the contact to keep, or negative
	 * @return false if the list is empty
	 */
	public static boolean combContacts2OneInfo(
			ArrayList<ContactInfo> list, ContentResolver contentResolver,
			int indexSelected) {
		int count = list.size();
		if (count > 0) {
			JbLog.v("CombContact", "indexSelected="+indexSelected);
			ArrayList<Long> ids = new ArrayList<Long>();
			int tempSelect = -1;
			// Null entries are skipped. Every other raw contact id, including the kept one, goes
			// into ids.
			for (int i = 0; i < count; i++) {
				ContactInfo info = list.get(i);
				if (info == null) {
					continue;
				}
				int tmpId = info.m_RawContactId;
				JbLog.v("CombContact", "tmpId="+tmpId);
				// Remembers the first contact whose m_PhotoId is not -1 as the default to keep.
				if ((-1 != info.m_PhotoId)
						&& (-1 == tempSelect)) {
					tempSelect = i;
				}
				ids.add((long) tmpId);
			}
			if (indexSelected < 0) {
				if (-1 != tempSelect) {
					indexSelected = tempSelect;
				} else {
					indexSelected = 0;
				}
			}

			int id = -1;
			if(indexSelected < count)
			{
				id = list.get(indexSelected).m_RawContactId;
				JbLog.v("CombContact", "id="+id);
			}
			// Every other id is joined to the kept one. The result is false if an update
			// fails.
			return setAggregationException(id, ids,
					ContactsContract.AggregationExceptions.TYPE_KEEP_TOGETHER);
		} else {
			return false;
		}
	}

	/** Groups the contacts by the given kind of duplicate. */
	public static Map<String, ArrayList<ContactInfo>> genCombationList(
			ArrayList<ContactInfo> ContactList, int type) {
		// Any other type returns null.
		Map<String, ArrayList<ContactInfo>> CombationList = null;
		if (KCombName == type) {
			CombationList = genCombationByNameList(ContactList);
		} else if (KCombNumber == type){
			CombationList = genCombationByNumberList(ContactList);
		}
		else if (KCombEmail == type){
			CombationList = genCombationByEmailList(ContactList);
		}
		return CombationList;
	}

	/** Contacts grouped by shared phone number. */
	private static Map<String, ArrayList<ContactInfo>> genCombationByNumberList(
			ArrayList<ContactInfo> ContactList) {
		// Keys are trimmed phone numbers. A group is created only when a later contact shares the
		// number, so each group starts with at least two contacts.
		Map<String, ArrayList<ContactInfo>> CombationList = new HashMap<String, ArrayList<ContactInfo>>();
		int count = 0;
		if (ContactList != null) {
			count = ContactList.size();
		}
		for (int i = 0; i < count; i++) {
			ContactInfo Iinfo = null;
			try {
				Iinfo = ContactList.get(i);
			} catch (Exception e) {
			}
			
			if (Iinfo == null) {
				continue;
			}
			if (Iinfo.m_PhoneList == null) {
				continue;
			}
			
			// contacts of type 2 are never combined
			if (Iinfo.m_Type == 2) {
				continue;
			}
			
			boolean bIinfoAdded = false;

			// This call also adds Iinfo to the first existing group whose key it shares. Such a
			// contact starts no group of its own.
			boolean bInRepeat = IsContactInMapByNum(Iinfo, CombationList);

			if (!bInRepeat) {
				boolean bRepeadAdded = false;
				int NumberCount = Iinfo.m_PhoneList.size();
				for (int j1 = 0; j1 < NumberCount; j1++) {
					// Numbers are tried in list order. The first one shared with a later contact
					// becomes the key.
					String aimNumber = Util.trimPhoneNumber(Iinfo.m_PhoneList
							.get(j1).m_Value);
					// look for later contacts sharing this number
					for (int j = i + 1; j < count; j++) {
						ContactInfo JInfo = null;
						try {
							JInfo = ContactList.get(j);
						} catch (Exception e) {
						}
						if (JInfo == null) {
							continue;
						}
						if (JInfo.m_Type == 2) {
							continue;
						}
						// Same side effect: JInfo may join an earlier group here, and is then not
						// matched against aimNumber.
						if (!IsContactInMapByNum(JInfo, CombationList)) {
							boolean bContain = IsContactContainNum(JInfo,
									aimNumber);
							if (bContain) {
								if (!bRepeadAdded) {
									bRepeadAdded = true;
									CombationList.put(aimNumber,
											new ArrayList<ContactInfo>());
									CombationList.get(aimNumber).add(Iinfo);
									bIinfoAdded = true;
								}
								if (CombationList.isEmpty()
										|| !CombationList
												.containsKey(aimNumber)) {
									CombationList.put(aimNumber,
											new ArrayList<ContactInfo>());
								}
								CombationList.get(aimNumber).add(JInfo);
							}
						}
					}
					// each contact is grouped under one number only
					if (bIinfoAdded) {
						break;
					}
				}
			}
		}
		return CombationList;
	}

	/** Contacts grouped by identical name. */
	private static Map<String, ArrayList<ContactInfo>> genCombationByNameList(
			ArrayList<ContactInfo> ContactList) {
		Map<String, ArrayList<ContactInfo>> CombationList = new HashMap<String, ArrayList<ContactInfo>>();
		int count = 0;
		if (ContactList != null) {
			count = ContactList.size();
		}
		for (int i = 0; i < count; i++) {
			ContactInfo Iinfo = null;
			try {
				Iinfo = ContactList.get(i);
			} catch (Exception e) {
			}

			if (Iinfo == null) {
				continue;
			}
			
			if (Iinfo.m_Name == null) {
				continue;
			}
			
			// contacts of type 2 are never combined
			if (Iinfo.m_Type == 2) {
				continue;
			}

			String aimName = Iinfo.m_Name.m_Value;
			
			// name already grouped
			ArrayList<ContactInfo> obj = CombationList.get(aimName);
			// Later contacts with this name were already added when the name's first holder was
			// processed, so this one is skipped.
			if (obj != null) {
				continue;
			}
			boolean bRepeatAdded = false;
			for (int j = i + 1; j < count; j++) {
				ContactInfo Jinfo = null;
				try {
					Jinfo = ContactList.get(j);
				} catch (Exception e) {
				}
				if (Jinfo == null) {
					continue;
				}
				
				if (Jinfo.m_Type == 2) {
					continue;
				}
				if (Jinfo.m_Name == null) {
					continue;
				}
				String JName = Jinfo.m_Name.m_Value;
				// Exact, case-sensitive match.
				if (JName.equals(aimName)) {
					if (!bRepeatAdded) {
						bRepeatAdded = true;
						CombationList.put(aimName,
								new ArrayList<ContactInfo>());
						
						CombationList.get(aimName).add(Iinfo);
					}
					
					if (CombationList.isEmpty()
							|| !CombationList.containsKey(aimName)) {
						CombationList.put(aimName,
								new ArrayList<ContactInfo>());
					}
					CombationList.get(aimName).add(Jinfo);
				}
			}
		}
		return CombationList;
	}

	/** Whether one of the contact's numbers is already a group key; if so the contact is added to that group. */
	private static boolean IsContactInMapByNum(
			ContactInfo contact, Map<String, ArrayList<ContactInfo>> list) {
		boolean bResult = false;
		if (contact.m_PhoneList == null) {
			return bResult;
		}

		int NumberCount = contact.m_PhoneList.size();
		for (int j = 0; j < NumberCount; j++) {
			ContactField field = contact.m_PhoneList.get(j);
			if (field == null) {
				continue;
			}

			String aimNumber = Util.trimPhoneNumber(field.m_Value);
			// Returns at the first number that is already a key, so the contact is added to at
			// most one group.
			ArrayList<ContactInfo> obj = list.get(aimNumber);
			if (obj != null) {
				bResult = true;

				if (!obj.contains(contact)) {
					list.get(aimNumber).add(contact);
				}
				return bResult;
			}
		}
		return bResult;
	}

	private static boolean IsContactContainNum(ContactInfo info, String aNumber) {
		if (info.m_PhoneList == null) {
			return false;
		}
		// Both sides are trimmed, so numbers that differ only in what trimPhoneNumber removes
		// count as equal.
		String number = Util.trimPhoneNumber(aNumber);
		int NumberCount = info.m_PhoneList.size();
		for (int i = 0; i < NumberCount; i++) {
			ContactField field = info.m_PhoneList.get(i);
			if (field == null || field.m_Value == null) {
				continue;
			}
			String aimNumber = Util.trimPhoneNumber(field.m_Value);
			if (aimNumber.equals(number)) {
				return true;
			}
		}
		return false;
	}
	/** Contacts grouped by shared email address. */
	private static Map<String, ArrayList<ContactInfo>> genCombationByEmailList(
			ArrayList<ContactInfo> ContactList) {
		Map<String, ArrayList<ContactInfo>> CombationList = new HashMap<String, ArrayList<ContactInfo>>();
		int count = 0;
		if (ContactList != null) {
			count = ContactList.size();
		}
		for (int i = 0; i < count; i++) {
			ContactInfo Iinfo = null;
			try {
				Iinfo = ContactList.get(i);
			} catch (Exception e) {
			}
			
			if (Iinfo == null) {
				continue;
			}
			if (Iinfo.m_MailList == null) {
				continue;
			}
			
			// contacts of type 2 are never combined
			if (Iinfo.m_Type == 2) {
				continue;
			}
			
			boolean bIinfoAdded = false;

			boolean bInRepeat = IsContactInMapByEmail(Iinfo, CombationList);
			
			if (!bInRepeat) {
				boolean bRepeadAdded = false;
				int NumberCount = Iinfo.m_MailList.size();
				for (int j1 = 0; j1 < NumberCount; j1++) {
					// Addresses are compared exactly, without trimming or case folding, unlike
					// numbers.
					String aimNumber = Iinfo.m_MailList
							.get(j1).m_Value;
					// look for later contacts sharing this address
					for (int j = i + 1; j < count; j++) {
						ContactInfo JInfo = null;
						try {
							JInfo = ContactList.get(j);
						} catch (Exception e) {
						}
						if (JInfo == null) {
							continue;
						}
						if (JInfo.m_Type == 2) {
							continue;
						}
						if (!IsContactInMapByEmail(JInfo, CombationList)) {
							boolean bContain = IsContactContainEmail(JInfo,
									aimNumber);
							if (bContain) {
								if (!bRepeadAdded) {
									bRepeadAdded = true;
									CombationList.put(aimNumber,
											new ArrayList<ContactInfo>());
									CombationList.get(aimNumber).add(Iinfo);
									bIinfoAdded = true;
								}
								if (CombationList.isEmpty()
										|| !CombationList
												.containsKey(aimNumber)) {
									CombationList.put(aimNumber,
											new ArrayList<ContactInfo>());
								}
								CombationList.get(aimNumber).add(JInfo);
							}
						}
					}
					// each contact is grouped under one address only
					if (bIinfoAdded) {
						break;
					}
				}
			}
		}
		return CombationList;
	}

	private static boolean IsContactContainEmail(ContactInfo info, String number) {
		if (info.m_MailList == null) {
			return false;
		}
		int NumberCount = info.m_MailList.size();
		for (int i = 0; i < NumberCount; i++) {
			ContactField field = info.m_MailList.get(i);
			if (field == null || field.m_Value == null) {
				continue;
			}
			// Exact, case-sensitive comparison.
			if (field.m_Value.equals(number)) {
				return true;
			}
		}
		return false;
	}

	/** Whether one of the contact's addresses is already a group key; if so the contact is added to that group. */
	private static boolean IsContactInMapByEmail(
			ContactInfo contact, Map<String, ArrayList<ContactInfo>> list) {
		boolean bResult = false;
		if (contact.m_MailList == null) {
			return bResult;
		}

		int NumberCount = contact.m_MailList.size();
		for (int j = 0; j < NumberCount; j++) {
			ContactField field = contact.m_MailList.get(j);
			if (field == null) {
				continue;
			}

			// Returns at the first address that is already a key, so the contact joins at most one
			// group.
			ArrayList<ContactInfo> obj = list.get(field.m_Value);
			if (obj != null) {
				bResult = true;

				if (!obj.contains(contact)) {
					list.get(field.m_Value).add(contact);
				}
				return bResult;
			}
		}
		return bResult;
	}
	/**
	 * 将通讯录中的联系人合并
	 * 
	 * @param rawContactId
	 *            raw contact the others are joined with
	 * @param aRawContactIds
	 *            raw contacts to join
	 * @param exceptionType
	 *            aggregation exception type
	 */
	private static boolean setAggregationException(long rawContactId,
			ArrayList<Long> aRawContactIds, int exceptionType) {
		// All three values are overwritten on each pass, so one object serves every row.
		ContentValues values = new ContentValues(3);
		boolean bResult = true;
		for(long aRawContactId : aRawContactIds )
		{
			// The kept contact is not paired with itself. Example: ids 5, 7, 9 with 7 kept give
			// the pairs (5, 7) and (9, 7).
			if(aRawContactId == rawContactId)
			{
				continue;
			}
			values.put(
					ContactsContract.AggregationExceptions.RAW_CONTACT_ID1,
					aRawContactId);
			values.put(
					ContactsContract.AggregationExceptions.RAW_CONTACT_ID2,
					rawContactId);
			values.put(ContactsContract.AggregationExceptions.TYPE,
					exceptionType);
			try{
				Context c = GoContactApp.getInstances().getApplicationContext();
				ContentResolver resolver = c.getContentResolver();
				// A failing update is printed; the remaining pairs are still written and the
				// failure is returned afterwards.
				resolver.update(
						ContactsContract.AggregationExceptions.CONTENT_URI,
						values, null, null);
			}catch (Exception e) {
				e.printStackTrace();
				bResult = false;
			}			
		}
		return bResult;
	}
}
