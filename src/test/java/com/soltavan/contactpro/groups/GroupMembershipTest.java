/*
 * Walks one sequence of membership edits on MainEntry's groups page over the sample contacts. Each
 * step builds on the provider state the step before left: removing a ticked member, adding through
 * the contact picker, copying to another group, adding an ungrouped contact, dragging a member
 * onto another group, and removing through the context menu. Before a change, Screens.pause runs
 * 1.3 s of main-looper time. After it, Screens.settle waits for the contact loader threads, so the
 * page's member list can be compared with the provider.
 */
package com.soltavan.contactpro.groups;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** Membership changes from the groups page, each checked in the provider and on the page. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembershipTest {
	/**
	 * Set at the start of the test and read by assertMembers, which compares the provider with the
	 * member list below.
	 */
	private ContentResolver mCr;
	private MainEntry mMain;
	private View mPage;
	private ListView mGroups;
	/**
	 * The member list of the current group; positions given to Screens.tap count its rows as the
	 * adapter does, headers included.
	 */
	private ListView mMembers;

	@Test
	public void removeAddCopyDragAndContextMenuRemove() throws Exception {
		mCr = SampleData.load();
		// Page 2 is the groups page; at start Work holds Bob Jones and Carol White.
		mMain = Screens.start(2);
		mPage = SampleData.pageView(mMain, 2);
		mGroups = (ListView) mPage.findViewById(R.id.grouplist);
		mMembers = (ListView) mPage.findViewById(R.id.contactlist);
		// Row 1 of the group list is Work; ib_edit_add switches the page to edit mode, where the
		// menubar with the member buttons shows.
		Screens.tap(mGroups, 1);
		Screens.click(mPage.findViewById(R.id.ib_edit_add));
		assertEquals(View.VISIBLE, mPage.findViewById(R.id.group_menubar).getVisibility());

		// Remove the ticked member from Work.
		Screens.pause();
		// Row 1 ticks Bob Jones, so deleting leaves Carol White as Work's only member.
		Screens.tap(mMembers, 1);
		Screens.click(mPage.findViewById(R.id.btn_group_delmember));
		Screens.settle();
		assertMembers("Work", "Carol White");

		// Add through the picker, which offers only contacts outside the group.
		Screens.click(mPage.findViewById(R.id.btn_group_addmember));
		Intent add = shadowOf(mMain).getNextStartedActivity();
		// The picker gets the int extra 2 and offers every sample contact but Carol, the one
		// member Work still has.
		assertEquals(2, add.getIntExtra("NAME_FILTER_DATA", 0));
		assertEquals(Arrays.asList("Alice Smith", "Bob Jones", "David Brown", "Emma Green"),
				Screens.pick(mMain, add, "David Brown"));
		Screens.settle();
		assertMembers("Work", "Carol White", "David Brown");

		// Copy all of Work to the other groups chosen: only Family, not Work itself, is offered.
		Screens.pause();
		// Select-all ticks Carol and David, but Family ends with three names, not four: Carol,
		// already a member, is not listed twice.
		Screens.click(mPage.findViewById(R.id.btn_group_selall));
		Screens.click(mPage.findViewById(R.id.btn_group_copymember));
		chooseGroups(Arrays.asList("Family"), 0);
		Screens.settle();
		assertEquals(Arrays.asList("Alice Smith", "Carol White", "David Brown"), Screens.members(mCr, "Family"));
		assertEquals(Arrays.asList("Carol White", "David Brown"), Screens.members(mCr, "Work"));

		// Ungrouped contacts are added to a chosen group.
		Screens.tap(mGroups, 2);
		// Row 2 is Ungrouped: Bob left Work and so appears here, while David left it when he was
		// added to Work.
		assertEquals(Arrays.asList("Bob Jones", "Emma Green"), Screens.names(mMembers.getAdapter()));
		Screens.pause();
		// Row 2 ticks Emma Green, as the Work result shows; chooseGroups then takes Work, the
		// second of the two groups offered.
		Screens.tap(mMembers, 2);
		Screens.click(mPage.findViewById(R.id.btn_group_addtogroup));
		chooseGroups(Arrays.asList("Family", "Work"), 1);
		Screens.settle();
		assertEquals(Arrays.asList("Carol White", "David Brown", "Emma Green"), Screens.members(mCr, "Work"));
		// Emma leaves the ungrouped list once she is in a group.
		assertEquals(Arrays.asList("Bob Jones"), Screens.names(mMembers.getAdapter()));

		// Dragging a member onto another group moves it there.
		Screens.tap(mGroups, 0);
		Screens.pause();
		// Family now has Alice, Carol and David; the long press on row 1 starts a drag, and the
		// last window the shadow window manager holds is taken as the drag view.
		View alice = mMembers.getChildAt(1);
		mMembers.getOnItemLongClickListener().onItemLongClick(mMembers, alice, 1, 0);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(mMain.getSystemService(Context.WINDOW_SERVICE)))
				.getViews();
		View drag = windows.get(windows.size() - 1);
		View work = mGroups.getChildAt(1);
		// The drop point is the middle of the Work row, shifted by half the drag view's width, the
		// member list's top and the drag view's height; both events are dispatched to the member
		// list with it.
		int x = work.getWidth() / 2 + drag.getWidth() / 2;
		int y = (work.getTop() + work.getBottom()) / 2 + mMembers.getTop() + drag.getHeight();
		long t = SystemClock.uptimeMillis();
		mMembers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		mMembers.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.settle();
		// Alice leaves Family and joins Work, which now has four members.
		assertMembers("Family", "Carol White", "David Brown");
		assertEquals(Arrays.asList("Alice Smith", "Carol White", "David Brown", "Emma Green"), Screens.members(mCr, "Work"));

		// Out of edit mode, the member context menu removes a member from the group.
		Screens.click(mPage.findViewById(R.id.ib_edit_add));
		Screens.pause();
		// Row 1 is now Carol White; the loop taps each item titled Remove from group, and if none
		// matches nothing is tapped and the assertion below fails.
		mMembers.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) Screens.latestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if ("Remove from group".equals(items.getAdapter().getItem(i).toString())) {
				Screens.tap(items, i);
			}
		}
		Screens.settle();
		assertMembers("Family", "David Brown");
	}

	/** The members the provider has in the group, and the page shows for the current group. */
	private void assertMembers(String group, String... names) {
		// The second check only holds while the page's current group is the one named.
		assertEquals(Arrays.asList(names), Screens.members(mCr, group));
		assertEquals(Arrays.asList(names), Screens.names(mMembers.getAdapter()));
	}

	/**
	 * Asserts the group chooser offers exactly these titles in this order, ticks the row at index
	 * chosen and confirms with the positive button.
	 */
	private static void chooseGroups(List<String> offered, int chosen) {
		AlertDialog dialog = (AlertDialog) Screens.latestDialog();
		ListView list = dialog.getListView();
		assertEquals(offered.size(), list.getAdapter().getCount());
		for (int i = 0; i < offered.size(); i++) {
			assertEquals(offered.get(i), list.getAdapter().getItem(i).toString());
		}
		Screens.tap(list, chosen);
		Screens.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}
}
