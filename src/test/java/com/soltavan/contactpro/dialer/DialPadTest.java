package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.MainEntry;

/** The dial pad of the calls page, as a user presses it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS")
public class DialPadTest {
	private View mPage;

	private void press(int... ids) {
		for (int id : ids) {
			mPage.findViewById(id).performClick();
		}
	}

	private String field() {
		return ((TextView) mPage.findViewById(R.id.telshower)).getText().toString();
	}

	@Test
	public void padFillsTheNumberAndDialsIt() throws Exception {
		SampleData.load();
		MainEntry main = Robolectric.buildActivity(MainEntry.class,
				new Intent(Intent.ACTION_DIAL, Uri.parse("tel:%2B4930%20123456"))).setup().get();
		SampleData.settle(800);
		mPage = main.findViewById(R.id.recent_main);
		ShadowActivity shadow = Shadows.shadowOf(main);

		// A tel: intent fills the field (escapes dropped, the leading + kept); long-press delete clears it.
		assertEquals("+4930123456", field());
		mPage.findViewById(R.id.btn_delete).performLongClick();
		assertEquals("", field());

		// Keys append their digits; en_US shows the number the way Numberconvert formats it.
		press(R.id.dial_btn_num5, R.id.dial_btn_num5, R.id.dial_btn_num5, R.id.dial_btn_num1, R.id.dial_btn_num2,
				R.id.dial_btn_num3, R.id.dial_btn_num4);
		assertEquals("555-123-4", field());

		// * pressed again within a second turns into p, then w; a later press starts a new *.
		press(R.id.dial_btn_numstar);
		assertTrue(field().endsWith("4*"));
		press(R.id.dial_btn_numstar);
		assertTrue(field().endsWith("4p"));
		press(R.id.dial_btn_numstar);
		assertTrue(field().endsWith("4w"));
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		press(R.id.dial_btn_numstar);
		assertEquals("5551234w*", field());

		// Long-press 0 gives +, delete drops the last character, long-press delete clears.
		mPage.findViewById(R.id.dial_btn_num0).performLongClick();
		assertEquals("5551234w*+", field());
		press(R.id.btn_delete, R.id.btn_delete);
		assertEquals("5551234w", field());
		mPage.findViewById(R.id.btn_delete).performLongClick();
		assertEquals("", field());

		// Long-press 1 on an empty field calls voicemail.
		mPage.findViewById(R.id.dial_btn_num1).performLongClick();
		Intent voicemail = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, voicemail.getAction());
		assertEquals("voicemail", voicemail.getData().getScheme());

		// The call button dials the typed number through ACTION_CALL and clears the field.
		press(R.id.dial_btn_num5, R.id.dial_btn_num5, R.id.dial_btn_num5, R.id.dial_btn_num0, R.id.dial_btn_num2,
				R.id.dial_btn_num0, R.id.dial_btn_num0);
		press(R.id.bottom_call_iv);
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.fromParts("tel", "5550200", null), call.getData());
		assertEquals("", field());

		// With an empty field the call key takes the last call's number into the field.
		main.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		main.onKeyUp(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
		assertEquals("555-010-0", field());
		assertNull(shadow.getNextStartedActivity());

		// The key labels follow the T9 language.
		assertEquals("4\nGHI", ((Button) mPage.findViewById(R.id.dial_btn_num4)).getText().toString());
		ContactSettings.getInstances(main).setT9Language(2);
		GoContactApp.onChangeLanguage();
		assertTrue(((Button) mPage.findViewById(R.id.dial_btn_num4)).getText().toString().contains("\u3131"));
		ContactSettings.getInstances(main).setT9Language(0);
		GoContactApp.onChangeLanguage();

		// A fling up on the pad leaves it open; a fling down hides it.
		View pad = mPage.findViewById(R.id.dial_pad);
		fling(pad, -300);
		assertEquals(View.VISIBLE, pad.getVisibility());
		fling(pad, 300);
		assertEquals(View.GONE, pad.getVisibility());
	}

	/** A quick vertical swipe of dy pixels, through the pad's own touch listener. */
	private static void fling(View pad, int dy) {
		View.OnTouchListener listener = Shadows.shadowOf(pad).getOnTouchListener();
		long t = SystemClock.uptimeMillis();
		listener.onTouch(pad, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		listener.onTouch(pad, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400 + dy / 2, 0));
		listener.onTouch(pad, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
	}
}
