/*
 * Tests run the vCard parser and composer without the screens. parse feeds text through
 * VCardParser into a VDataBuilder and turns each node into a ContactStruct. describe flattens a
 * contact into sorted lines, so two contacts compare as equal lists. The tests cover version 3.0
 * and 2.1 input, a composer round trip in both versions, and the failure cases.
 */
package com.soltavan.contactpro.vcard;

import static org.junit.Assert.assertEquals;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.VDataBuilder;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardComposer;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardException;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardParser;

/** The vCard reader and writer the import and export screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class VCardParserTest {
	/** The cards of text, each as ContactStruct.constructContactFromVNode makes it. */
	private static List<ContactStruct> parse(String text) throws Exception {
		VDataBuilder builder = new VDataBuilder();
		// Asserting the parse result here makes text the parser refuses fail inside this helper;
		// errorPaths calls the parser directly to see false.
		assertTrue(new VCardParser().parse(text, "UTF-8", builder));
		List<ContactStruct> contacts = new ArrayList<ContactStruct>();
		for (int i = 0; i < builder.vNodeList.size(); i++) {
			contacts.add(ContactStruct.constructContactFromVNode(builder.vNodeList.get(i), 0));
		}
		return contacts;
	}

	/** Everything the contact holds, one sorted line a value. */
	private static List<String> describe(ContactStruct c) {
		List<String> lines = new ArrayList<String>();
		// Null fields print as "null", so a missing name part still has to match.
		lines.add("name " + c.mDisplayName + "|" + c.mFamilyName + "|" + c.mGivenName + "|" + c.mMiddleName + "|"
				+ c.mPrefix + "|" + c.mSuffix);
		for (ContactStruct.PhoneData p : c.phoneList) {
			lines.add("tel " + p.type + "|" + p.label + "|" + p.data + "|" + p.isPrimary);
		}
		for (ContactStruct.ContactMethod m : c.contactmethodList) {
			lines.add("method " + m.kind + "|" + m.type + "|" + m.label + "|" + m.data + "|" + m.isPrimary);
		}
		for (ContactStruct.OrganizationData o : c.organizationList) {
			lines.add("org " + o.type + "|" + o.companyName + "|" + o.positionName);
		}
		for (String note : c.notes) {
			lines.add("note " + note);
		}
		for (ContactStruct.EspecialDay d : c.especialDayList) {
			lines.add("day " + d.type + "|" + d.data);
		}
		if (c.photoBytes != null) {
			lines.add("photo " + c.photoType + "|" + Arrays.toString(c.photoBytes));
		}
		// Sorting makes property order irrelevant. For example, the "J,S" nickname line sorts
		// before the Johnny line because ',' comes before 'o'.
		Collections.sort(lines);
		return lines;
	}

	@Test
	public void readsEachPropertyKindOfVCard30WithFoldedLines() throws Exception {
		// The input mixes folding and escaping. "Spring" plus the folded " field" reads as
		// Springfield, and "\," stays a literal comma. The bare comma in NICKNAME splits two
		// nicknames. The NOTE fold starts with a tab, so "t" and "wo" join into "two", while the
		// escaped \n becomes a newline.
		List<ContactStruct> cards = parse("BEGIN:VCARD\r\nVERSION:3.0\r\n"
				+ "N:Smith;John;Q;Dr.;Jr.\r\nFN:John Smith\r\nNICKNAME:Johnny,J\\,S\r\n"
				+ "TEL;TYPE=CELL,PREF:+1 555 0100\r\nTEL;TYPE=WORK,FAX:555 0101\r\nTEL;TYPE=X-Boat:555 0102\r\n"
				+ "EMAIL;TYPE=INTERNET,WORK:john@work.example\r\n"
				+ "ADR;TYPE=HOME:;;1 Main St\\, Apt 2;Spring\r\n field;IL;62701;USA\r\n"
				+ "ORG:Acme;Research\r\nTITLE:Engineer\r\nNOTE:line one\\nline t\r\n\two\r\n"
				+ "URL;TYPE=WORK:http://acme.example\r\nBDAY:19800215\r\nX-ANNIVERSARY:--0601\r\n"
				+ "X-QQ:12345\r\nCATEGORIES:Family,Work\r\nEND:VCARD\r\n");
		assertEquals(1, cards.size());
		// Dates gain dashes (19800215 gives 1980-02-15, --0601 gives --06-01). An X- type becomes
		// a custom phone with the rest as its label, PREF sets isPrimary, and ORG parts are joined
		// with a space.
		assertEquals(Arrays.asList(
				"day " + Event.TYPE_ANNIVERSARY + "|--06-01",
				"day " + Event.TYPE_BIRTHDAY + "|1980-02-15",
				"method 1|" + Email.TYPE_WORK + "|null|john@work.example|false",
				"method 2|" + Im.PROTOCOL_QQ + "|null|12345|false",
				"method 3|" + StructuredPostal.TYPE_HOME + "|null|1 Main St, Apt 2 Springfield IL 62701 USA|false",
				"method 4|" + Website.TYPE_WORK + "|null|http://acme.example|false",
				"method 5|0|null|J,S|false",
				"method 5|0|null|Johnny|false",
				"method 8|0|null|Family|false",
				"method 8|0|null|Work|false",
				"name John Smith|Smith|John|Q|Dr.|Jr.",
				"note line one\nline two",
				"org " + Organization.TYPE_WORK + "|Acme Research|Engineer",
				"tel " + Phone.TYPE_CUSTOM + "|Boat|555 0102|false",
				"tel " + Phone.TYPE_MOBILE + "|null|+1 555 0100|true",
				"tel " + Phone.TYPE_FAX_WORK + "|null|555 0101|false"), describe(cards.get(0)));
	}

	@Test
	public void readsVCard21QuotedPrintableAndNamelessParameters() throws Exception {
		// In version 2.1, bare parameters such as HOME and VOICE act as types. A quoted-printable
		// soft break ('=' at line end) can split an encoded character, so the lines must be joined
		// before decoding.
		List<ContactStruct> cards = parse("BEGIN:VCARD\r\nVERSION:2.1\r\n"
				+ "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B;=E8=8A=B3;;;\r\n"
				+ "TEL;HOME;VOICE:010-1234\r\n"
				+ "ADR;WORK;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:;;=E4=B8=AD=E5=85=B3=E6=9D=91;=E5=8C=97=E4=BA=\r\n"
				+ "=AC;;;\r\n"
				+ "NOTE;QUOTED-PRINTABLE:first=0D=0Asec=\r\nond\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Second\r\nEND:VCARD\r\n");
		assertEquals(2, cards.size());
		ContactStruct c = cards.get(0);
		// no FN: a Chinese name is built family name first, without a space
		assertEquals("王芳", c.mDisplayName);
		assertEquals(Phone.TYPE_HOME, c.phoneList.get(0).type);
		// Address parts are joined with a single space, and empty parts add nothing.
		assertEquals("中关村 北京", c.contactmethodList.get(0).data);
		assertEquals(StructuredPostal.TYPE_WORK, c.contactmethodList.get(0).type);
		// The encoded line break comes back as one \n, and the soft break joins "sec" and "ond".
		assertEquals("first\nsecond", c.notes.get(0));
		// The second card shows that parsing goes on after the first END:VCARD.
		assertEquals("Second", cards.get(1).mDisplayName);
	}

	@Test
	public void composerOutputReadsBackInBothVersions() throws Exception {
		// The values are chosen to need escaping and folding: semicolons in the address and
		// company, a comma in a nickname, a backslash and non-ASCII text in the note, and long
		// lines.
		ContactStruct c = new ContactStruct();
		c.mDisplayName = "José Müller-Lüdenscheidt von und zu Großenbrode am See";
		c.mGivenName = "José";
		c.mFamilyName = "Müller-Lüdenscheidt von und zu Großenbrode am See";
		c.addPhone(Phone.TYPE_MOBILE, "+49 170 1234567", null, true);
		c.addPhone(Phone.TYPE_HOME, "030 123456", null, false);
		c.addPhone(Phone.TYPE_CUSTOM, "555", "Boat", false);
		c.addContactmethod(ContactDataKind.DATA_KIND_EMAIL, Email.TYPE_HOME, "jose@example.com", null, true);
		c.addContactmethod(ContactDataKind.DATA_KIND_POSTAL, StructuredPostal.TYPE_WORK, "Straße 1; Hof 2, Berlin", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_WEBSITE, Website.TYPE_HOME, "http://jose.example", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_IM, Im.PROTOCOL_SKYPE, "jose.m", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_NICKNAME, 0, "Pepe", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_NICKNAME, 0, "J, M", null, false);
		c.addContactmethod(ContactDataKind.DATA_KIND_GROUP, 0, "Friends", null, false);
		c.addOrganization(Organization.TYPE_WORK, "Acme; Söhne", "Leiter", null, false);
		c.addNote("Zeile eins\nZeile zwei mit Umlauten äöü und einem Backslash \\ am Ende einer langen Zeile");
		c.addEspecialDay(Event.TYPE_BIRTHDAY, "1975-12-24", null);
		c.addEspecialDay(Event.TYPE_ANNIVERSARY, "2000-05-20", null);
		c.photoBytes = new byte[80];
		for (int i = 0; i < c.photoBytes.length; i++) {
			// i * 7 wraps in the byte cast, so values above 127 turn negative; for example, i = 19
			// gives 133, stored as -123.
			c.photoBytes[i] = (byte) (i * 7);
		}
		c.photoType = "PNG";
		// Comparing describe output checks that every held field, labels and isPrimary included,
		// survives writing and reading in each version.
		for (int version : new int[] { VCardComposer.VERSION_VCARD21_INT, VCardComposer.VERSION_VCARD30_INT }) {
			String card = new VCardComposer().createVCard(c, version);
			List<ContactStruct> back = parse(card);
			// The card text is the assertion message, so a failure shows what the composer wrote.
			assertEquals(card, 1, back.size());
			assertEquals(card, describe(c), describe(back.get(0)));
		}
	}

	@Test
	public void errorPaths() throws Exception {
		VDataBuilder builder = new VDataBuilder();
		// Without BEGIN:VCARD the parse returns false and leaves vNodeList null, not an empty
		// list.
		assertFalse(new VCardParser().parse("no card here\r\nTEL:123\r\n", "UTF-8", builder));
		assertNull(builder.vNodeList);
		try {
			// An unknown charset throws VCardException instead of returning false.
			new VCardParser().parse("BEGIN:VCARD\r\nEND:VCARD\r\n", "no-such-charset", new VDataBuilder());
			fail("unknown charset");
		} catch (VCardException expected) {
		}
		try {
			// A null contact and a version number outside the two constants both throw.
			new VCardComposer().createVCard(null, VCardComposer.VERSION_VCARD30_INT);
			fail("no contact");
		} catch (VCardException expected) {
		}
		try {
			new VCardComposer().createVCard(new ContactStruct(), 3);
			fail("unknown version");
		} catch (VCardException expected) {
		}
	}
}
