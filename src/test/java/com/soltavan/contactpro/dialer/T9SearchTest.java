package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.AddToExistContact;
import com.soltavan.contactpro.ui.EditContactActivity;
import com.soltavan.contactpro.ui.MainEntry;

/** T9 search from the pad over the contacts and the call log. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class T9SearchTest {
	private View mPage;
	private ListView mResults;

	private void type(String digits) throws InterruptedException {
		int[] keys = { R.id.dial_btn_num0, R.id.dial_btn_num1, R.id.dial_btn_num2, R.id.dial_btn_num3, R.id.dial_btn_num4,
				R.id.dial_btn_num5, R.id.dial_btn_num6, R.id.dial_btn_num7, R.id.dial_btn_num8, R.id.dial_btn_num9 };
		mPage.findViewById(R.id.btn_delete).performLongClick();
		for (char c : digits.toCharArray()) {
			mPage.findViewById(keys[c - '0']).performClick();
		}
		// The search thread waits up to 200 ms for more keys before it searches.
		SampleData.settle(900);
	}

	private TextView cell(int position, int id) {
		return (TextView) mResults.getAdapter().getView(position, null, mResults).findViewById(id);
	}

	/** The [start, end) the first colour span marks in a row's text. */
	private static int[] marked(TextView view) {
		Spanned text = (Spanned) view.getText();
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		return new int[] { text.getSpanStart(span), text.getSpanEnd(span) };
	}

	@Test
	public void digitsFindContactsAndCallsAndAMissOffersANewContact() throws Exception {
		SampleData.load();
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		SampleData.settle(800);
		mPage = main.findViewById(R.id.recent_main);
		mResults = (ListView) mPage.findViewById(R.id.searchlistview);
		ShadowActivity shadow = Shadows.shadowOf(main);

		// 2-5-4 spells "Ali": Alice Smith, one row for each of her numbers, "Ali" marked.
		type("254");
		assertEquals(View.VISIBLE, mResults.getVisibility());
		assertEquals(2, mResults.getAdapter().getCount());
		assertEquals("Alice Smith", cell(0, R.id.dial_name).getText().toString());
		assertEquals("[0, 3]", java.util.Arrays.toString(marked(cell(0, R.id.dial_name))));

		// Digits inside a number find its contact, the matched digits marked after the type label.
		type("0300");
		assertEquals(1, mResults.getAdapter().getCount());
		assertEquals("Carol White", cell(0, R.id.dial_name).getText().toString());
		TextView number = cell(0, R.id.dial_no);
		assertTrue(number.getText().toString().endsWith(" 5550300"));
		int at = number.getText().toString().indexOf("0300");
		assertEquals("[" + at + ", " + (at + 4) + "]", java.util.Arrays.toString(marked(number)));

		// A number only in the call log is found too; tapping a result dials it.
		type("9999");
		assertEquals(1, mResults.getAdapter().getCount());
		assertEquals("5559999", cell(0, R.id.dial_name).getText().toString());
		mResults.performItemClick(null, 0, 0);
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.fromParts("tel", "5559999", null), call.getData());

		// No match: the new-number list replaces the results; its rows open the contact editors.
		type("2222");
		ListView newNumber = (ListView) mPage.findViewById(R.id.new_contact);
		assertEquals(View.GONE, mResults.getVisibility());
		assertEquals(View.VISIBLE, newNumber.getVisibility());
		newNumber.performItemClick(null, 0, 0);
		Intent insert = shadow.getNextStartedActivity();
		assertEquals(EditContactActivity.class.getName(), insert.getComponent().getClassName());
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("2222", insert.getStringExtra("phone"));
		type("2223");
		newNumber.performItemClick(null, 1, 1);
		Intent add = shadow.getNextStartedActivity();
		assertEquals(AddToExistContact.class.getName(), add.getComponent().getClassName());
		assertEquals("2223", add.getStringExtra("phone"));
	}
}
