package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** The call log list of the calls page: rows, groups, filter, context menus and clear. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class CallLogPageTest {
	private MainEntry mMain;
	private View mPage;
	private ListView mList;

	/** Lays the window out as a 480x800 screen, so the list has its row views. */
	private void layout() {
		View root = mMain.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private String text(int row, int id) {
		return ((TextView) mList.getAdapter().getView(row, null, mList).findViewById(id)).getText().toString();
	}

	private void touch(int id) throws InterruptedException {
		View button = mPage.findViewById(id);
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		SampleData.settle(300);
	}

	/** Long-presses a row and picks the context menu item with this title. */
	private void contextItem(int row, String title) throws InterruptedException {
		layout();
		mList.getChildAt(row).performLongClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (title.equals(items.getAdapter().getItem(i).toString())) {
				items.performItemClick(null, i, i);
				SampleData.settle(300);
				return;
			}
		}
		fail("no context menu item " + title);
	}

	@Test
	public void theListGroupsFiltersAndRemovesCalls() throws Exception {
		ContentResolver cr = SampleData.load();
		long now = System.currentTimeMillis();
		SampleData.addCall(cr, "-1", CallLog.Calls.MISSED_TYPE, now - 2999L * 60000, 0);
		SampleData.addCall(cr, "-2", CallLog.Calls.INCOMING_TYPE, now - 3000L * 60000, 0);
		SampleData.addCall(cr, "-3", CallLog.Calls.INCOMING_TYPE, now - 3001L * 60000, 0);
		mMain = Robolectric.buildActivity(MainEntry.class).setup().get();
		SampleData.settle(800);
		mPage = mMain.findViewById(R.id.recent_main);
		mList = (ListView) mPage.findViewById(R.id.recentlistview);

		// Newest first; Alice's two calls make one header with their count; the hidden numbers show labels.
		assertEquals(8, mList.getAdapter().getCount());
		assertEquals("Alice Smith", text(0, R.id.recent_name));
		assertEquals("(2)", text(0, R.id.extendInfo));
		assertEquals("Bob Jones", text(1, R.id.recent_name));
		assertEquals("05:00", text(1, R.id.duration));
		assertEquals("555-9999", text(3, R.id.recent_name));
		assertEquals("Unknown", text(5, R.id.recent_name));
		assertEquals("Private number", text(6, R.id.recent_name));
		assertEquals("Pay phone", text(7, R.id.recent_name));

		// Tapping the header expands it into one row per call, tapping again collapses it.
		mList.performItemClick(null, 0, 0);
		assertEquals(10, mList.getAdapter().getCount());
		assertEquals("555-0100", text(1, R.id.recent_name));
		mList.performItemClick(null, 0, 0);
		assertEquals(8, mList.getAdapter().getCount());

		// Hiding the pad shows the filter bar: missed, outgoing, then all again.
		mPage.findViewById(R.id.bottom_dial).performClick();
		assertEquals(View.VISIBLE, mPage.findViewById(R.id.layout_calltopbar).getVisibility());
		touch(R.id.btn_call_missed);
		assertEquals(3, mList.getAdapter().getCount());
		assertEquals("Carol White", text(0, R.id.recent_name));
		touch(R.id.btn_call_outgoing);
		assertEquals(2, mList.getAdapter().getCount());
		assertEquals("David Brown", text(1, R.id.recent_name));
		touch(R.id.btn_call_all);
		assertEquals(8, mList.getAdapter().getCount());

		// Context menus: call dials the row, a text message goes to its number, remove on the header removes the group's calls.
		contextItem(3, "Call 5559999");
		Intent call = Shadows.shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.fromParts("tel", "5559999", null), call.getData());
		contextItem(3, "Send text message");
		Intent sms = Shadows.shadowOf(mMain).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(Uri.fromParts("sms", "5559999", null), sms.getData());
		// (The list requeries on a change only when its last query is over 1.1 s old: a user's pause.)
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		contextItem(0, "Remove from call log");
		assertEquals(0, SampleData.count(CallLog.Calls.CONTENT_URI, "number=?", "5550100"));
		assertEquals("Bob Jones", text(0, R.id.recent_name));

		// Clear (menu 9) with the missed filter asks, then deletes the missed calls only.
		touch(R.id.btn_call_missed);
		SampleData.clickMenu(mMain, 9);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SampleData.settle(300);
		assertEquals(0, mList.getAdapter().getCount());
		assertEquals(View.VISIBLE, mPage.findViewById(R.id.recentemppty).getVisibility());
		assertEquals(0, SampleData.count(CallLog.Calls.CONTENT_URI, "number=?", "5550300") + SampleData.count(CallLog.Calls.CONTENT_URI, "number=?", "5559999"));
		assertEquals(1, SampleData.count(CallLog.Calls.CONTENT_URI, "number=?", "5550200"));
	}
}
