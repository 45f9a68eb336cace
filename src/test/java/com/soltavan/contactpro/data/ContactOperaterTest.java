package com.soltavan.contactpro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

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
		c.addPhone(Phone.TYPE_CUSTOM, "5551002", "Boat", true);
		c.addContactmethod(ContactStruct.KIND_EMAIL, Email.TYPE_WORK, "zed@example.com", null, true);
		c.addContactmethod(ContactStruct.KIND_IM, Im.PROTOCOL_SKYPE, "zed.skype", null, false);
		c.addContactmethod(ContactStruct.KIND_IM, Im.PROTOCOL_CUSTOM, "@zed", "Matrix", false);
		c.addContactmethod(ContactStruct.KIND_POSTAL, StructuredPostal.TYPE_HOME, "1 Main St", null, false);
		c.addContactmethod(ContactStruct.KIND_WEBSITE, 7, "zed.example", null, false);
		c.addContactmethod(ContactStruct.KIND_NICKNAME, 1, "Z", null, false);
		c.addContactmethod(ContactStruct.KIND_GROUP, 0, "Work", null, false);
		c.addContactmethod(ContactStruct.KIND_GROUP, 0, "No such group", null, false);
		c.addOrganization(Organization.TYPE_WORK, "Acme", "Boss", null, true);
		c.addNote("Met at the fair");
		c.addEspecialDay(Event.TYPE_BIRTHDAY, "1990-02-03", null);
		c.photoBytes = new byte[] { 1, 2, 3 };
		assertTrue(op.addContact(c));
		int id = contactId("Zed Kind");

		String all = "Zed Kind/Zed/Kind|phone 3 5551001 null|phone 0 5551002 Boat*|1 2 zed@example.com null*|2 3 zed.skype null"
				+ "|2 -1 @zed Matrix|3 1 1 Main St null|4 7 zed.example null|5 1 Z null|org 1 Acme Boss*|note Met at the fair"
				+ "|event 3 1990-02-03|photo 3|8 0 Work null";
		assertEquals(all, describe(op.getContactStruct(id)));

		// The list's read: the primary number is the default; the details are merged in later.
		ContactInfo info = null;
		for (ContactInfo i : op.getSysContact(4)) {
			info = i.m_Contactid == id ? i : info;
		}
		assertEquals("5551002", info.m_Number.m_Value);
		assertEquals(2, info.m_PhoneList.size());
		assertTrue(info.m_PhotoId > 0);
		ContactInfo details = op.getAllContactDetails().get(id);
		assertEquals("zed@example.com|zed.skype,@zed|1 Main St|Acme|Boss|Met at the fair", values(details.m_MailList) + "|"
				+ values(details.m_IMList) + "|" + values(details.m_AddrList) + "|" + details.m_Company.m_Value + "|"
				+ details.m_Position.m_Value + "|" + details.m_Note.m_Value);

		// An update replaces what the edit screen shows and keeps the photo and the groups.
		ContactStruct edited = new ContactStruct();
		edited.mDisplayName = "Zed K";
		edited.addPhone(Phone.TYPE_HOME, "5551003", null, false);
		assertTrue(op.updateContact(id, edited));
		assertEquals("Zed K/null/null|phone 1 5551003 null|photo 3|8 0 Work null", describe(op.getContactStruct(id)));

		// A contact that is gone.
		assertTrue(op.delContact(id));
		assertNull(op.getContactStruct(id));
		assertNull(op.getInfoFromDB(id));
		assertFalse(op.updateContact(id, edited));
		assertFalse(op.delContact(id));
		assertFalse(op.setPhonePrimary(id, "5551003"));
		assertFalse(op.addContact(null));
	}

	private static int contactId(String name) {
		Cursor cursor = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { "_id" },
				"display_name=?", new String[] { name }, null);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		return id;
	}

	private static String values(java.util.List<ContactField> fields) {
		StringBuilder sb = new StringBuilder();
		for (ContactField f : fields) {
			sb.append(sb.length() == 0 ? "" : ",").append(f.m_Value);
		}
		return sb.toString();
	}

	private static String describe(ContactStruct s) {
		StringBuilder sb = new StringBuilder(s.mDisplayName + "/" + s.mGivenName + "/" + s.mFamilyName);
		if (s.phoneList != null) {
			for (ContactStruct.PhoneData p : s.phoneList) {
				sb.append("|phone ").append(p.type).append(' ').append(p.data).append(' ').append(p.label).append(p.isPrimary ? "*" : "");
			}
		}
		java.util.List<ContactStruct.ContactMethod> methods = s.contactmethodList;
		for (int i = 0; methods != null && i < methods.size(); i++) {
			ContactStruct.ContactMethod m = methods.get(i);
			if (m.kind != ContactStruct.KIND_GROUP) {
				sb.append('|').append(m.kind).append(' ').append(m.type).append(' ').append(m.data).append(' ').append(m.label)
						.append(m.isPrimary ? "*" : "");
			}
		}
		if (s.organizationList != null) {
			for (ContactStruct.OrganizationData o : s.organizationList) {
				sb.append("|org ").append(o.type).append(' ').append(o.companyName).append(' ').append(o.positionName).append(o.isPrimary ? "*" : "");
			}
		}
		if (s.notes != null) {
			sb.append("|note ").append(s.notes.get(0));
		}
		if (s.especialDayList != null) {
			sb.append("|event ").append(s.especialDayList.get(0).type).append(' ').append(s.especialDayList.get(0).data);
		}
		if (s.photoBytes != null) {
			sb.append("|photo ").append(s.photoBytes.length);
		}
		for (int i = 0; methods != null && i < methods.size(); i++) {
			if (methods.get(i).kind == ContactStruct.KIND_GROUP) {
				sb.append("|8 0 ").append(methods.get(i).data).append(" null");
			}
		}
		return sb.toString();
	}
}
