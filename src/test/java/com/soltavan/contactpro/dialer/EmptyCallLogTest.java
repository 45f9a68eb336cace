package com.soltavan.contactpro.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.util.CallAndSmsUtil;

/** Error paths: a call log with no rows and an empty number dial nothing and show the empty list. */
@RunWith(RobolectricTestRunner.class)
public class EmptyCallLogTest {
	@Test
	public void noCallsAndNoNumberDialNothing() throws Exception {
		SampleData.providers();
		// As SampleData.load does: on a device the app's start lies well after boot.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		SampleData.settle(500);
		View page = main.findViewById(R.id.recent_main);
		ListView list = (ListView) page.findViewById(R.id.recentlistview);
		ShadowActivity shadow = Shadows.shadowOf(main);

		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.recentemppty).getVisibility());

		// The call button and the call key with an empty field, and no last call to take.
		page.findViewById(R.id.bottom_call_iv).performClick();
		main.onKeyDown(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		main.onKeyUp(KeyEvent.KEYCODE_CALL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CALL));
		CallAndSmsUtil.getInstances(main).dialSingleNumber(null);
		assertNull(shadow.getNextStartedActivity());
		assertEquals("", ((TextView) page.findViewById(R.id.telshower)).getText().toString());
	}
}
