/*
 * Builds six contacts in memory and checks which ones CombContact.genCombationList groups for each
 * match kind. Each result is rendered as a sorted map from group key to member ids. Ids equal the
 * contacts' positions in the list, so the expected strings name contacts 0 to 5 in the order they
 * are added.
 */
package com.soltavan.contactpro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;

/** How duplicates are matched by name, number and mail. */
public class CombContactTest {
	private final ArrayList<ContactInfo> mList = new ArrayList<ContactInfo>();

	@Test
	public void matching() {
		contact("Ann", 4, new String[] { "555-0100" }, new String[] { "ann@example.com" });
		// Differs from contact 0 only by case in its name and its mail, so it lands in neither of
		// those groups.
		contact("ann", 4, new String[] { "5550100", "5550200" }, new String[] { "Ann@example.com" });
		contact("Ann", 4, null, new String[] { "ann@example.com" });
		contact("Ann", 2, new String[] { "5550100" }, new String[] { "ann@example.com" });
		contact("Cy", 4, new String[] { "(555) 0200" }, null);
		// Has no name, so m_Name stays null.
		contact(null, 4, new String[] { "5550300" }, null);
		// Names match exactly; SIM contacts are never offered.
		assertEquals("{Ann=[0, 2]}", groups(CombContact.KCombName));
		// Numbers match once "-", "(", ")" and spaces are gone; a contact joins one group only, so
		// "ann" does not pull Cy in through its second number.
		assertEquals("{5550100=[0, 1]}", groups(CombContact.KCombNumber));
		// Mails match exactly.
		assertEquals("{ann@example.com=[0, 2]}", groups(CombContact.KCombEmail));
		// Passing 4 as the kind yields null rather than a map.
		assertNull(CombContact.genCombationList(mList, 4));
	}

	private void contact(String name, int type, String[] phones, String[] mails) {
		ContactInfo info = new ContactInfo();
		info.m_Contactid = mList.size();
		info.m_Type = type;
		if (name != null) {
			info.m_Name = new ContactField();
			info.m_Name.m_Value = name;
		}
		info.m_PhoneList = fields(phones);
		info.m_MailList = fields(mails);
		mList.add(info);
	}

	private static ArrayList<ContactField> fields(String[] values) {
		if (values == null) {
			return null;
		}
		ArrayList<ContactField> list = new ArrayList<ContactField>();
		for (String v : values) {
			ContactField f = new ContactField();
			f.m_Value = v;
			list.add(f);
		}
		return list;
	}

	/**
	 * A TreeMap sorts the keys, so the string does not depend on the iteration order of the
	 * returned map; members keep their order within each group.
	 */
	private String groups(int type) {
		Map<String, String> ids = new TreeMap<String, String>();
		for (Map.Entry<String, ArrayList<ContactInfo>> e : CombContact.genCombationList(mList, type).entrySet()) {
			ArrayList<Integer> members = new ArrayList<Integer>();
			for (ContactInfo info : e.getValue()) {
				members.add(info.m_Contactid);
			}
			ids.put(e.getKey(), members.toString());
		}
		return ids.toString();
	}
}
