package com.soltavan.contactpro.shell;

import static com.soltavan.contactpro.testing.SampleData.pageView;
import static com.soltavan.contactpro.shell.ShellDriver.launch;
import static com.soltavan.contactpro.testing.SampleData.launcher;
import static com.soltavan.contactpro.shell.ShellDriver.page;
import static com.soltavan.contactpro.shell.ShellDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** The launcher starts GoContactApp and MainEntry with its four pages, on the right page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private static final String PKG = "com.soltavan.contactpro";
	private static final ComponentName ALIAS = new ComponentName(PKG, MainEntry.KContactListLanch);

	@Test
	public void launcherShowsTheFourPagesWithTheSeededData() throws Exception {
		SampleData.load();
		// The contacts are on the device before the start: GoContactApp's observer loads them.
		for (int wait = 0; wait < 50 && GoContactApp.getInstances().GetContactLogic().getContactList().size() < 5; wait++) {
			SampleData.settle(100);
		}
		MainEntry main = launch(launcher()).get();

		// The launcher icon is the ContactListLaunch alias; the first-page setting is contacts.
		assertEquals(1, page(main));
		String contacts = texts(pageView(main, 1));
		assertTrue(contacts, contacts.contains("(5)|") && contacts.contains("Bob Jones|")
				&& contacts.contains("Carol White|"));

		main.setCurView(0, false);
		SampleData.settle(300);
		String calls = texts(pageView(main, 0));
		assertTrue(calls, calls.contains("Alice Smith|(2)|") && calls.contains("Bob Jones|"));
		// Five rows: Alice's two calls are grouped under one.
		assertEquals(5, ((ListView) pageView(main, 0).findViewById(R.id.recentlistview)).getCount());

		main.setCurView(2, false);
		SampleData.settle(300);
		String groups = texts(pageView(main, 2));
		assertTrue(groups, groups.contains("Family|") && groups.contains("Work|")
				&& groups.contains("Alice Smith|"));

		main.setCurView(3, false);
		SampleData.settle(300);
		String favourites = texts(pageView(main, 3));
		assertTrue(favourites, favourites.contains("(1)|") && favourites.contains("Alice Smith|")
				&& !favourites.contains("Bob Jones"));
	}

	/** MainEntry.setCurrentTab and the startpage extra read in onResume. */
	@Test
	public void startPageFollowsTheAliasSettingTheCallKeyAndTheStartpageExtra() throws Exception {
		SampleData.providers();
		ContactSettings set = ContactSettings.getInstances(RuntimeEnvironment.getApplication());
		int[] pageOfSetting = { 1, 0, 2, 3 };
		for (int firstPage = 0; firstPage < 4; firstPage++) {
			set.setFirstpage(firstPage);
			ActivityController<MainEntry> c = launch(new Intent(Intent.ACTION_MAIN).setComponent(ALIAS));
			assertEquals("first page " + firstPage, pageOfSetting[firstPage], page(c.get()));
			c.pause().stop().destroy();
		}
		// The startpage extra overrides the first-page setting.
		set.setFirstpage(2);
		ActivityController<MainEntry> c = launch(new Intent(Intent.ACTION_MAIN).setComponent(ALIAS)
				.putExtra("startpage", MainEntry.KActivityFavActivity));
		assertEquals(3, page(c.get()));
		// The running app (singleTask) gets the call key as a new intent for MainEntry itself...
		c.pause().newIntent(new Intent("android.intent.action.CALL_BUTTON")
				.setComponent(new ComponentName(PKG, MainEntry.KActivityMainEntry))).resume();
		SampleData.settle(100);
		assertEquals(0, page(c.get()));
		// ...and a shortcut's startpage the same way.
		c.pause().newIntent(new Intent(Intent.ACTION_MAIN).setComponent(ALIAS)
				.putExtra("startpage", MainEntry.KActivityContactListActivity)).resume();
		SampleData.settle(100);
		assertEquals(1, page(c.get()));
	}
}
