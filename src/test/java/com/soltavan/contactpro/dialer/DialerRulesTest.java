/*
 * Checks the dialer's rules without the UI. Contacts are built by hand and passed to
 * ContactSearch.SimpleSearchEx, and each test checks the order of the names it returns against the
 * T9 key map and the ranking. A RecentCallsAdapter is fed a MatrixCursor to check how call-log
 * rows merge into group headers. The key language is a static value, so it is reset after each
 * test and again at the start of each search test.
 */
package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.CallLog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.soltavan.contactpro.data.RecentCallListDataDef;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSearch;
import com.soltavan.contactpro.logic.interfaces.ICallListAdapterHandle;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.RecentCallsAdapter;

/** The rules the dialer rests on: the T9 key map and match order, and the call log grouping. */
@RunWith(RobolectricTestRunner.class)
public class DialerRulesTest {

	/**
	 * Runs after each test and is also called first in each search test, so every search starts
	 * from the English key map, whatever ran before.
	 */
	@After
	public void englishKeys() {
		ContactLogic.mLocaleLanguage = ContactLogic.LANGUAGE_EN;
		// Clears the key table together with the language reset, as the Korean case does after it
		// switches the language.
		ContactSearch.clearKeyTable();
	}

	/**
	 * A logId of -1 marks a plain contact; the ranking test gives call-log entries ids of 1 and
	 * up.
	 */
	private static ContactInfo contact(String name, String number, int logId) {
		ContactInfo ci = new ContactInfo();
		ci.m_Name = new ContactField();
		ci.m_Name.m_Value = name;
		if (number != null) {
			ci.m_Number = new ContactField();
			ci.m_Number.m_Value = number;
			// The phone list holds the same ContactField object as m_Number, so the one number is
			// both the main number and the only list entry.
			ci.m_PhoneList = new ArrayList<ContactField>();
			ci.m_PhoneList.add(ci.m_Number);
		}
		ci.m_Logid = logId;
		return ci;
	}

	private static String names(ArrayList<ContactInfo> found) {
		StringBuilder s = new StringBuilder();
		for (ContactInfo ci : found) {
			// Adds a comma only once the builder has text, so an empty result gives "".
			s.append(s.length() > 0 ? "," : "").append(ci.m_Name.m_Value);
		}
		return s.toString();
	}

	/**
	 * Adds the contacts in the order they are passed, so any order in the result comes from the
	 * ranking and not from the input.
	 */
	private static String search(String key, ContactInfo... list) {
		ArrayList<ContactInfo> all = new ArrayList<ContactInfo>();
		for (ContactInfo ci : list) {
			all.add(ci);
		}
		return names(ContactSearch.SimpleSearchEx(all, key));
	}

	@Test
	public void eachDigitMatchesTheLettersOfItsKey() {
		englishKeys();
		// All letters of each name sit on one key, and the name at index i belongs to digit i + 2.
		String[] keys = { "Abc", "Def", "Ghi", "Jkl", "Mno", "Pqrs", "Tuv", "Wxyz" };
		ContactInfo[] list = new ContactInfo[keys.length];
		for (int i = 0; i < keys.length; i++) {
			list[i] = contact(keys[i], null, -1);
		}
		for (int digit = 2; digit <= 9; digit++) {
			String name = keys[digit - 2];
			// Builds a key as long as the name and made of that one digit, so for digit 7 and
			// "Pqrs" the key is "7777", and only that name should match.
			String key = new String(new char[name.length()]).replace('\0', (char) ('0' + digit));
			assertEquals(key, name, search(key, list));
		}
		// 1 and 0 stand for themselves only; an empty key clears the results and keeps the list.
		assertEquals("", search("1", list));
		// "10" finds "x10" because its digits appear at index 1, while Ada, which is 232, does
		// not.
		assertEquals("x10", search("10", contact("x10", null, -1), contact("Ada", null, -1)));
		// An empty key gives all eight contacts back.
		assertEquals(8, ContactSearch.SimpleSearchEx(new ArrayList<ContactInfo>(java.util.Arrays.asList(list)), "").size());

		// The Korean T9 language puts the Hangul initials on the keys as well.
		ContactLogic.mLocaleLanguage = ContactLogic.LANGUAGE_KOREAN;
		ContactSearch.clearKeyTable();
		// With the Korean table, 4 and 5 match the two Hangul initials, and Ada does not match.
		assertEquals("\u3131\u3134", search("45", contact("\u3131\u3134", null, -1), contact("Ada", null, -1)));
	}

	@Test
	public void matchesRankCallLogFirstThenWholeEarlyShortAndNamesOverNumbers() {
		englishKeys();
		ContactInfo whole = contact("Ab", null, -1);
		ContactInfo prefix = contact("Abcde", null, -1);
		ContactInfo later = contact("Xab", null, -1);
		ContactInfo byNumber = contact("Zed", "2200000", -1);
		ContactInfo shorterNumber = contact("Yo", "22000", -1);
		ContactInfo logged = contact("0002200", "0002200", 7);
		// The contacts are passed shuffled. The expected order is the call-log hit (logId 7, "22"
		// at index 3 of its number) first, then Ab (whole name) and Abcde (name prefix). Next come
		// Yo and Zed, which match only by number prefix, with the shorter number first. Xab, whose
		// match starts at its second letter, is last.
		assertEquals("0002200,Ab,Abcde,Yo,Zed,Xab", search("22", later, byNumber, prefix, shorterNumber, whole, logged));

		// Only the first five call-log hits are lifted above the contacts.
		ArrayList<ContactInfo> all = new ArrayList<ContactInfo>();
		for (int i = 1; i <= 6; i++) {
			// Each entry matches "22" at index 3 and has logIds 1 to 6.
			all.add(contact("00022" + i, "00022" + i, i));
		}
		all.add(whole);
		// Ab comes in after the fifth log hit, ahead of the sixth.
		assertEquals("000221,000222,000223,000224,000225,Ab,000226", names(ContactSearch.SimpleSearchEx(all, "22")));
	}

	private static MatrixCursor calls(Object[]... rows) {
		MatrixCursor c = new MatrixCursor(RecentCallListDataDef.CALL_LOG_PROJECTION);
		long id = 1;
		for (Object[] row : rows) {
			// Only the number and the call type differ between rows. The first column counts up
			// from 1, and every other column has the same fixed value in each row.
			c.addRow(new Object[] { id++, row[0], 1000L, 10, row[1], 0, null, 0, null });
		}
		return c;
	}

	@Test
	public void theLogGroupsRunsOfOneNumberButNotAfterAMissedCall() {
		// The handle does nothing and gives no voicemail number, so only the adapter's own
		// grouping is exercised.
		RecentCallsAdapter adapter = new RecentCallsAdapter(RuntimeEnvironment.getApplication(),
				new ICallListAdapterHandle() {
					public void startQuery(boolean now) {
					}

					public void onQueryCompleted() {
					}

					public String getVoiceMailNum() {
						return null;
					}
				});
		int in = CallLog.Calls.INCOMING_TYPE, out = CallLog.Calls.OUTGOING_TYPE, missed = CallLog.Calls.MISSED_TYPE;
		// The first two rows are one number written two ways and are grouped. The missed call
		// stays alone. The two incoming calls after it form a group, and the last row stands
		// alone: six rows become four items.
		adapter.changeCursor(calls(new Object[] { "5550100", in }, new Object[] { "555-0100", out },
				new Object[] { "5550200", missed }, new Object[] { "5550200", in }, new Object[] { "5550200", in },
				new Object[] { "5550300", out }));
		// Rows: A+A as one header, B missed alone, then B+B as a header, C alone.
		assertEquals(4, adapter.getCount());
		assertTrue(adapter.isGroupHeader(0));
		assertEquals(2, adapter.getGroupSize(0));
		assertFalse(adapter.isGroupHeader(1));
		// Item 2 is the header of the second group, which starts at cursor row 3 because rows 0
		// and 1 were merged and row 2 stands alone.
		assertEquals(3, ((Cursor) adapter.getItem(2)).getPosition());
		assertEquals(2, adapter.getGroupSize(2));
		assertFalse(adapter.isGroupHeader(3));

		// A standalone row does not toggle (CallLogPageTest expands and collapses a header).
		adapter.toggleGroup(3);
		assertEquals(4, adapter.getCount());
	}
}
