/*
 * Checks the groups page over the sample contacts with one Google account registered. It covers
 * the group list with its member counts and filtering members with the search box. It then runs
 * the new-group dialog twice: first refused with a blank name, then filled with a name, that
 * account and a ringtone. The new group is checked in the provider, on the page and in the
 * GROUP_RING preferences.
 */
package com.soltavan.contactpro.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Collections;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** The groups page lists groups and members, searches, and creates a group. */
@RunWith(RobolectricTestRunner.class)
public class GroupsPageTest {
	@Test
	public void listSearchAndCreateGroup() throws Exception {
		ContentResolver cr = SampleData.load();
		// This account is the first of the two entries the new-group dialog's account list offers,
		// and the group made below lands in it.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("me@example.com", "com.google"));
		MainEntry main = Screens.start(2);
		View page = SampleData.pageView(main, 2);
		ListView groups = (ListView) page.findViewById(R.id.grouplist);
		ListView members = (ListView) page.findViewById(R.id.contactlist);
		// Rows read as name and member count; the count label shows 3 because Ungrouped is counted
		// as a row.
		assertEquals(Arrays.asList("Family 2", "Work 2", "Ungrouped 2"), Screens.groups(page));
		assertEquals("(3)", ((TextView) page.findViewById(R.id.groupcount)).getText().toString());
		assertEquals(Arrays.asList("Alice Smith", "Carol White"), Screens.names(members.getAdapter()));

		Screens.tap(groups, 2);
		assertEquals(Arrays.asList("David Brown", "Emma Green"), Screens.names(members.getAdapter()));
		EditText search = (EditText) page.findViewById(R.id.search_box);
		// The lower-case "emm" still matches Emma Green; clearing the box brings both ungrouped
		// names back.
		search.setText("emm");
		assertEquals(Collections.singletonList("Emma Green"), Screens.names(members.getAdapter()));
		search.setText("");
		assertEquals(Arrays.asList("David Brown", "Emma Green"), Screens.names(members.getAdapter()));

		// A blank name is refused and the dialog comes back; no group is made.
		Screens.click(page.findViewById(R.id.addgroup));
		AlertDialog dialog = (AlertDialog) Screens.latestDialog();
		((EditText) dialog.findViewById(R.id.groupname)).setText("   ");
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals(main.getString(R.string.group_tips_null), ShadowToast.getTextOfLatestToast());
		AlertDialog again = (AlertDialog) Screens.latestDialog();
		// The refusal shows a new dialog, so the one to fill next is fetched again.
		assertNotSame(dialog, again);
		assertEquals(Arrays.asList("Family", "Work"), Screens.groupRows(cr));

		// Name, the Google account and a ringtone: the group is made in that account and becomes current.
		((EditText) again.findViewById(R.id.groupname)).setText("Friends");
		ListView accounts = (ListView) again.findViewById(R.id.accountlist);
		assertEquals(2, accounts.getAdapter().getCount());
		Screens.tap(accounts, 0);
		// This view starts the ringtone picker for a result; the picked URI is handed back to
		// MainEntry before the group is confirmed.
		Screens.click(again.findViewById(R.id.contact_detail_downlist));
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri ring = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
		Screens.pause();
		Screens.click(again.getButton(DialogInterface.BUTTON_POSITIVE));
		Screens.settle();
		// groupRows gives title/account name/account type sorted by title; on the page Friends
		// comes after the existing groups and before Ungrouped, with 0 members.
		assertEquals(Arrays.asList("Family", "Friends/me@example.com/com.google", "Work"), Screens.groupRows(cr));
		assertEquals(Arrays.asList("Family 2", "Work 2", "Friends 0", "Ungrouped 2"), Screens.groups(page));
		// The member list's first row carries the group title, showing that Friends became the
		// current group.
		assertEquals("Friends", ((TextView) members.getChildAt(0).findViewById(R.id.group_title)).getText().toString());
		// The ringtone URI is saved under the group's name in the GROUP_RING preferences.
		assertEquals(ring.toString(),
				main.getSharedPreferences("GROUP_RING", 0).getString("Friends", null));
	}
}
