package com.soltavan.contactpro.contacts;

import static com.soltavan.contactpro.contacts.Pages.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.ViewListAdapter;
import com.soltavan.contactpro.util.ContactsSectionIndexer;

/**
 * The contact list's order and sections in the T9 languages the language settings choose, its
 * section index and pinned header states, and the page with no contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class SortOrderTest {
	@Test
	public void sortOrdersSectionsAndHeaders() throws Exception {
		SampleData.providers();
		ActivityController<MainEntry> page = contactsPage();
		MainEntry main = page.get();
		ListView list = view(main, R.id.contactlistview);
		assertEquals("", rows(list));
		assertEquals("(0)", ((android.widget.TextView) view(main, R.id.contactcount)).getText().toString());
		// Bulk delete has nothing to offer.
		SampleData.clickMenu(main, 101);
		assertEquals(main.getString(R.string.bulk_delete_no_contact), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		for (String name : new String[] { "bob", "\u674e\u56db", "Zoe", "\u00c9mile", "123 Pizza", "Adam", "\u5f20\u4e09", "Bud" }) {
			SampleData.addContact(cr(), name, false);
		}
		language(page, ContactLogic.LANGUAGE_EN);
		// English: names spelled in lower case (Chinese by pinyin); what fits no letter goes to #.
		assertEquals("#,123 Pizza,\u00c9mile,A,Adam,B,bob,Bud,L,\u674e\u56db,Z,\u5f20\u4e09,Zoe", rows(list));
		ContactsSectionIndexer indexer = GoContactApp.getInstances().GetContactLogic().getKeysIndexer();
		assertArrayEquals(new Object[] { "#", "A", "B", "L", "Z" }, indexer.getSections());
		assertEquals(8, indexer.getPositionForSection(3));
		assertEquals(2, indexer.getSectionForPosition(7));
		ViewListAdapter adapter = (ViewListAdapter) list.getAdapter();
		// The header is pushed up on a section's last row and stays on the others.
		assertEquals(2, adapter.getPinnedHeaderState(2));
		assertEquals(1, adapter.getPinnedHeaderState(5));
		assertEquals(2, adapter.getPinnedHeaderState(7));

		// French: names sort as written; accented capitals fold into their letter, other scripts go to #.
		language(page, ContactLogic.LANGUAGE_FRENCH);
		assertEquals("#,123 Pizza,\u5f20\u4e09,\u674e\u56db,A,Adam,B,Bud,bob,E,\u00c9mile,Z,Zoe", rows(list));
	}

	/** The user picks the T9 language in the language settings and comes back to the list. */
	private static void language(ActivityController<MainEntry> page, int language) throws Exception {
		ContactSettings.getInstances(page.get()).setT9Language(language);
		GoContactApp.onChangeLanguage();
		comeBack(page);
	}
}
