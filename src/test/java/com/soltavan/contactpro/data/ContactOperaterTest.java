/*
 * Writes one contact carrying every data kind through ContactOperater, then reads it back three
 * ways. These are the list read from getSysContact, the full ContactStruct from getContactStruct
 * and the details from getAllContactDetails. describe() flattens a ContactStruct to one string so
 * that each read can be compared whole. The same contact is then updated and deleted, and the
 * calls on the deleted id are checked.
 */
package com.soltavan.contactpro.data;

import static org.junit.Assert.assertEquals;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.testing.SampleData;

/** ContactOperater's reads and writes of each data kind on the stand-in provider, and its answers for a contact that is gone. */
@RunWith(RobolectricTestRunner.class)
public class ContactOperaterTest {
	@Test
	public void eachKindWrittenAndReadBack() throws Exception {
		ContactOperater op = ContactOperater.getInstance(SampleData.load());
		ContactStruct c = new ContactStruct();
		c.mDisplayName = "Zed Kind";
		c.mGivenName = "Zed";
		c.mFamilyName = "Kind";
		c.addPhone(Phone.TYPE_WORK, "5551001", null, false);
		// A custom type with a label and the primary flag: it reads back as "phone 0 5551002
		// Boat*" and is the number the list read picks.
		c.addPhone(Phone.TYPE_CUSTOM, "5551002", "Boat", true);
		c.addContactmethod(ContactDataKind.DATA_KIND_EMAIL, Email.TYPE_WORK, "zed@example.com", null, true);
		c.addContactmethod(ContactDataKind.DATA_KIND_IM, Im.PROTOCOL_SKYPE, "zed.skype", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_IM, Im.PROTOCOL_CUSTOM, "@zed", "Matrix", false);
		c.addContactmethod(ContactDataKind.DATA_KIND_POSTAL, StructuredPostal.TYPE_HOME, "1 Main St", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_WEBSITE, 7, "zed.example", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_NICKNAME, 1, "Z", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_GROUP, 0, "Work", null, false);
		// This second group does not appear when the contact is read back; only Work does.
		c.addContactmethod(ContactDataKind.DATA_KIND_GROUP, 0, "No such group", null, false);
		c.addOrganization(Organization.TYPE_WORK, "Acme", "Boss", null, true);
		c.addNote("Met at the fair");
		c.addEspecialDay(Event.TYPE_BIRTHDAY, "1990-02-03", null);
		// Three bytes: the read gives "photo 3" and a positive m_PhotoId.
		c.photoBytes = new byte[] { 1, 2, 3 };
		assertTrue(op.addContact(c));
		// The list's read: the primary number is the default; the details are merged in later.
		ContactInfo info = null;
		// Keeps the last contact named Zed Kind; info stays null if none is found.
		for (ContactInfo i : op.getSysContact(4)) {
			info = "Zed Kind".equals(i.m_Name.m_Value) ? i : info;
		}
		int id = info.m_Contactid;
		assertEquals("5551002", info.m_Number.m_Value);
		assertEquals(2, info.m_PhoneList.size());
		assertTrue(info.m_PhotoId > 0);

		// (Group methods, kind 8, come last.)
		assertEquals("Zed Kind/Zed/Kind|phone 3 5551001 null|phone 0 5551002 Boat*|1 2 zed@example.com null*|2 3 zed.skype null"
				+ "|2 -1 @zed Matrix|3 1 1 Main St null|4 7 zed.example null|5 1 Z null|8 0 Work null|org 1 Acme Boss*"
				+ "|note Met at the fair|event 3 1990-02-03|photo 3", describe(op.getContactStruct(id)));

		// The details read fills mails, IMs, addresses, company, position and note, looked up by
		// the new contact's id.
		ContactInfo details = op.getAllContactDetails().get(id);
		assertEquals("zed@example.com|zed.skype,@zed|1 Main St|Acme|Boss|Met at the fair", values(details.m_MailList) + "|"
				+ values(details.m_IMList) + "|" + values(details.m_AddrList) + "|" + details.m_Company.m_Value + "|"
				+ details.m_Position.m_Value + "|" + details.m_Note.m_Value);

		// An update replaces what the edit screen shows and keeps the photo and the groups.
		ContactStruct edited = new ContactStruct();
		edited.mDisplayName = "Zed K";
		edited.addPhone(Phone.TYPE_HOME, "5551003", null, false);
		assertTrue(op.updateContact(id, edited));
		// Given and family names become null and the other kinds are dropped, while the Work group
		// and the three-byte photo remain.
		assertEquals("Zed K/null/null|phone 1 5551003 null|8 0 Work null|photo 3", describe(op.getContactStruct(id)));

		// A contact that is gone.
		assertTrue(op.delContact(id));
		assertNull(op.getContactStruct(id));
		assertNull(op.getInfoFromDB(id));
		// After the delete, update and delete on the same id report false, and adding null is
		// refused as well.
		assertFalse(op.updateContact(id, edited));
		assertFalse(op.delContact(id));
		assertFalse(op.addContact(null));
	}

	private static String values(List<ContactField> fields) {
		StringBuilder sb = new StringBuilder();
		for (ContactField f : fields) {
			sb.append(sb.length() == 0 ? "" : ",").append(f.m_Value);
		}
		return sb.toString();
	}

	/**
	 * Name parts are joined by "/". Then comes one "|" section per entry: phones as type, number
	 * and label, methods as kind, type, data and label, with a trailing "*" for primary.
	 * Organizations, notes, events and the photo's byte count follow.
	 */
	private static String describe(ContactStruct s) {
		StringBuilder sb = new StringBuilder(s.mDisplayName + "/" + s.mGivenName + "/" + s.mFamilyName);
		for (ContactStruct.PhoneData p : list(s.phoneList)) {
			sb.append("|phone " + p.type + " " + p.data + " " + p.label + (p.isPrimary ? "*" : ""));
		}
		for (ContactStruct.ContactMethod m : list(s.contactmethodList)) {
			sb.append("|" + m.kind + " " + m.type + " " + m.data + " " + m.label + (m.isPrimary ? "*" : ""));
		}
		for (ContactStruct.OrganizationData o : list(s.organizationList)) {
			sb.append("|org " + o.type + " " + o.companyName + " " + o.positionName + (o.isPrimary ? "*" : ""));
		}
		for (String note : list(s.notes)) {
			sb.append("|note " + note);
		}
		for (ContactStruct.EspecialDay day : list(s.especialDayList)) {
			sb.append("|event " + day.type + " " + day.data);
		}
		return sb.append(s.photoBytes == null ? "" : "|photo " + s.photoBytes.length).toString();
	}

	/**
	 * Treats a null list as empty, so describe() works on structs that leave some kinds unset.
	 */
	private static <T> List<T> list(List<T> list) {
		return list == null ? Collections.<T>emptyList() : list;
	}
}
