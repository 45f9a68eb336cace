/*
 * Opens the group manager from the groups page's menu 203. It checks that reordering, renaming,
 * setting a ringtone and deleting each reach the provider, the manager's list and the groups page.
 * An order file written before launch sets the starting group order. The steps share state: the
 * drag leaves Family first, the rename turns Work into Office, and the ringtone and delete steps
 * act on those rows by position.
 */
package com.soltavan.contactpro.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract.Contacts;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GroupManageActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** The groups page's menu 203 opens GroupManageActivity; its changes reach the page. */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupsTest {
	/**
	 * File in the app's files directory with group ids separated by semicolons; the page reads it
	 * at start and the manager rewrites it after a drag.
	 */
	private static final String ORDER_FILE = "groupsortlist.txt";

	@Test
	public void reorderRenameRingtoneAndDeleteGroups() throws Exception {
		ContentResolver cr = SampleData.load();
		// The saved order is read back at start; entries that are no group id are passed over.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(ORDER_FILE, 0);
		// Work comes out first and Family second, so Work has id 2 and Family id 1; x is no number
		// and 9 is no group, so both are skipped, and Ungrouped stays last.
		out.write("2;x;9;1;".getBytes());
		out.close();
		MainEntry main = Screens.start(2);
		View page = SampleData.pageView(main, 2);
		assertEquals(Arrays.asList("Work 2", "Family 2", "Ungrouped 2"), Screens.groups(page));

		SampleData.clickMenu(main, 203);
		Intent manage = shadowOf(main).getNextStartedActivity();
		// The started intent is only recorded, so the manager activity is built from it here.
		Activity screen = Robolectric.buildActivity(GroupManageActivity.class, manage).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.group_manager_list);
		ShadowLooper.idleMainLooper();
		assertEquals("Work", rowName(list, 0));

		// Drag Family above Work: the order file is rewritten and the page shows the new order.
		View first = list.getChildAt(0);
		View second = list.getChildAt(1);
		long t = SystemClock.uptimeMillis();
		// The drag is a down on the second row, the long press on it at position 1, a move onto
		// the first row and an up, all at x 20 and 10 px inside each row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, second.getTop() + 10, 0));
		list.getOnItemLongClickListener().onItemLongClick(list, second, 1, 1);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, first.getTop() + 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, first.getTop() + 10, 0));
		ShadowLooper.idleMainLooper();
		// The rewritten file holds only the two real ids, Family first; x and 9 are gone.
		assertEquals("1;2;", new String(Files.readAllBytes(new File(screen.getFilesDir(), ORDER_FILE).toPath())));
		assertEquals("Family", rowName(list, 0));
		ListView groupRows = (ListView) page.findViewById(R.id.grouplist);
		assertEquals("Family", ((TextView) groupRows.getChildAt(0).findViewById(R.id.btn_groupinfo)).getText().toString());
		assertEquals("Work", ((TextView) groupRows.getChildAt(1).findViewById(R.id.btn_groupinfo)).getText().toString());
		// The member list still shows Work's members, Bob and Carol, though Work is now the second
		// row.
		assertEquals(Arrays.asList("Bob Jones", "Carol White"),
				Screens.names(((ListView) page.findViewById(R.id.contactlist)).getAdapter()));

		// Rename Work: an empty name and a taken name are refused and the dialog comes back.
		Screens.pause();
		// Row 1 is Work; rename fetches the latest dialog each time because a refused name brings
		// a dialog back.
		Screens.click(list.getChildAt(1).findViewById(R.id.group_update));
		rename("  ");
		assertEquals(screen.getString(R.string.group_tips_null), ShadowToast.getTextOfLatestToast());
		rename("Family");
		assertEquals(screen.getString(R.string.group_tips_repeat), ShadowToast.getTextOfLatestToast());
		rename("Office");
		Screens.settle();
		// Only the third name is accepted; the provider then has Family and Office.
		assertEquals(Arrays.asList("Family", "Office"), Screens.groupRows(cr));
		assertEquals("Office", rowName(list, 1));

		// The group ringtone goes to the group and to each of its members.
		Uri ring = Uri.parse("content://media/internal/audio/media/7");
		Screens.pause();
		Screens.click(list.getChildAt(1).findViewById(R.id.group_ring));
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, ring));
		// Both members of Office get the group ringtone as their contact ringtone.
		assertEquals(Arrays.asList("Bob Jones", "Carol White"),
				Screens.contacts(cr, Contacts.CUSTOM_RINGTONE + "=?", ring.toString()));
		assertEquals(ring.toString(), screen.getSharedPreferences("GROUP_RING", 0).getString("Office", null));

		// Delete Family only once it is confirmed; its members stay as contacts.
		Screens.pause();
		Screens.click(list.getChildAt(0).findViewById(R.id.group_del));
		AlertDialog confirm = (AlertDialog) Screens.latestDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Family"));
		// Until the confirmation is accepted, Family is still in the provider.
		assertEquals(Arrays.asList("Family", "Office"), Screens.groupRows(cr));
		Screens.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		Screens.settle();
		assertEquals(Collections.singletonList("Office"), Screens.groupRows(cr));
		assertEquals(Collections.emptyList(), Screens.members(cr, "Family"));
		assertEquals("Office", rowName(list, 0));
		assertEquals(1, list.getAdapter().getCount());
		// Alice was only in Family, so deleting it raises Ungrouped from 2 to 3; Carol stays in
		// Office, which keeps its 2 members.
		assertEquals(Arrays.asList("Office 2", "Ungrouped 3"), Screens.groups(page));
	}

	private static String rowName(ListView list, int row) {
		// Idles first so the list's rows reflect the latest adapter change before the name is
		// read.
		ShadowLooper.idleMainLooper();
		return ((TextView) list.getChildAt(row).findViewById(R.id.groupname)).getText().toString();
	}

	/**
	 * The latest dialog's view set through the shadow is the name field; the positive button
	 * submits the name.
	 */
	private static void rename(String name) {
		AlertDialog dialog = (AlertDialog) Screens.latestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}
}
