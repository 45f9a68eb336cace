/*
 * Robolectric tests of what the app does around a call, driven through CallDevice: each test sets
 * the call settings, dials or changes the call state, then checks the number the outgoing-call
 * broadcast leaves, the activity started and the vibration pattern. setUp turns off confirmation,
 * IP dialling and connect vibration, turns on hang-up vibration at strength 1 and loads the sample
 * data. A dial that returns null was held back by a receiver; the next started activity is then
 * either CallConfirm, read through confirmation, or a redial.
 */
package com.soltavan.contactpro.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVibrator;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.util.CallMonitor.CallConfirm;

/** CallReceiver on the outgoing-call and phone-state broadcasts, CallConfirm, CallMonitor. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {
	private Application mApp;
	/**
	 * The tests change these settings between dials and check that the next dial follows each
	 * change.
	 */
	private ContactSettings mSet;
	/**
	 * A new CallDevice for each test, so the services it has started are not carried over.
	 */
	private CallDevice mPhone;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		mSet = ContactSettings.getInstances(mApp);
		// Every test starts from these values and sets only what it changes.
		mSet.setNeedCallConfirm(false);
		mSet.setNeedIPDial(false);
		mSet.setIsVibConnect(false);
		mSet.setIsVibHangup(true);
		mSet.setCallVibStrength(1);
		SampleData.load();
		mPhone = new CallDevice();
	}

	@Test
	public void confirmedCallIsPlacedOnceAndTheNextIsAskedAgain() {
		mSet.setNeedCallConfirm(true);
		// The held-back number reaches the confirmation screen, which shows the name the sample
		// data holds for it.
		assertNull("the call waits for the confirmation", mPhone.dial("5550100"));
		AlertDialog dialog = confirmation("5550100");
		assertEquals("Alice Smith", ((TextView) dialog.findViewById(R.id.alert_name)).getText().toString());
		// The positive button places the call itself; idle runs it before its ACTION_CALL intent
		// is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		CallDevice.idle();
		Intent call = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550100", call.getDataString());
		// Right after confirming, the same number passes once with no new activity; the dial after
		// that is held again.
		assertEquals("the confirmed call goes through", "5550100", mPhone.dial("5550100"));
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertNull("the next call is asked about again", mPhone.dial("5550100"));
		confirmation("5550100");
	}

	@Test
	public void confirmationAsksEachCallUntilToldNotTo() {
		// With confirmation off, the broadcast keeps its number and no activity starts.
		assertEquals("off: no question", "5550200", mPhone.dial("5550200"));
		assertNull(shadowOf(mApp).getNextStartedActivity());

		mSet.setNeedCallConfirm(true);
		assertNull(mPhone.dial("5550200"));
		// The negative button starts nothing and leaves the setting on, so the next dial is held
		// again.
		confirmation("5550200").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		CallDevice.idle();
		assertNull("cancelled: nothing dialed", shadowOf(mApp).getNextStartedActivity());
		assertNull("asked again", mPhone.dial("5550200"));
		confirmation("5550200");

		// An empty number is asked about as unknown; "don't ask again" turns the setting off.
		assertNull(mPhone.dial(""));
		AlertDialog dialog = confirmation("");
		assertEquals(mApp.getString(R.string.unknown), ((TextView) dialog.findViewById(R.id.alert_name)).getText().toString());
		((CheckBox) dialog.findViewById(R.id.checkbox_call_confirm)).performClick();
		// Clicking the checkbox alone turns the setting off; the next dial passes unchanged.
		assertFalse(mSet.getNeedCallConfirm());
		assertEquals("5550300", mPhone.dial("5550300"));
		assertNull(shadowOf(mApp).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void ipPrefixOnlyForOtherAreasAndNotForTheExceptions() {
		// The prefix rule needs both the zh-rCN locale and the number plugin; switching to en-rUS
		// at the end turns it off for the same number.
		SampleData.installNumberPlugin();
		mSet.setNeedIPDial(true);
		mSet.setAreaCode("010");
		mSet.setIpNum("17951");
		mSet.setIpExcept("02187654321;13912345678");

		// A held-back number is redialed as prefix plus number: 17951 and 02112345678 give
		// 1795102112345678, and that redial passes unchanged.
		assertNull("Shanghai from Beijing: redialed with the prefix", mPhone.dial("02112345678"));
		assertEquals("tel:1795102112345678", shadowOf(mApp).getNextStartedActivity().getDataString());
		assertEquals("the redial passes", "1795102112345678", mPhone.dial("1795102112345678"));
		// A +86 number loses its country code before the prefix: +8613930001234 becomes 17951 plus
		// 13930001234.
		assertNull(mPhone.dial("+8613930001234"));
		assertEquals("tel:1795113930001234", shadowOf(mApp).getNextStartedActivity().getDataString());
		assertEquals("1795113930001234", mPhone.dial("1795113930001234"));

		// Each of these passes unchanged with no activity, among them an 11-digit number without
		// +86, the local area code with a hyphen, both listed exceptions and the empty string.
		String[] unchanged = { "13800001234", "010-12345678", "02187654321", "13912345678", "10086",
				"1790902112345678", "5550100", "" };
		for (String number : unchanged) {
			assertEquals(number, mPhone.dial(number));
			assertNull(number, shadowOf(mApp).getNextStartedActivity());
		}

		RuntimeEnvironment.setQualifiers("en-rUS");
		assertEquals("not a Chinese phone", "02112345678", mPhone.dial("02112345678"));
	}

	@Test
	public void connectAndHangUpVibrateAsTheDialSettingsSay() throws Exception {
		mSet.setIsVibHangup(false);
		mSet.setIsVibConnect(true);
		mSet.setCallVibStrength(0);
		mPhone.dial("5550200");
		mPhone.state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		// The radio log (stubs/bin/logcat) reports the call active a moment later.
		long end = System.currentTimeMillis() + 5000;
		// Waits in real time, every 50 ms for up to 5 s; the assert below fails if nothing arrived
		// by then.
		while (vibration() == null && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		// Strength 0 gives a 40 ms pulse after 10 ms; strength 2 below gives 20 ms.
		assertArrayEquals("on connect", new long[] { 10, 40 }, vibration());
		// reset clears the recorded pattern, so the next vibration() sees only what follows.
		ShadowVibrator.reset();
		mPhone.state(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull("hang-up vibration is off", vibration());

		mSet.setIsVibConnect(false);
		mSet.setIsVibHangup(true);
		mSet.setCallVibStrength(2);
		mPhone.dial("5550300");
		mPhone.state(TelephonyManager.CALL_STATE_OFFHOOK, null);
		// The wait gives a connect vibration time to appear, so its absence means something.
		Thread.sleep(1500);
		assertNull("connect vibration is off", vibration());
		mPhone.state(TelephonyManager.CALL_STATE_IDLE, null);
		assertArrayEquals(new long[] { 10, 20 }, vibration());
		ShadowVibrator.reset();
		// A second IDLE with no call in between must not vibrate again.
		mPhone.state(TelephonyManager.CALL_STATE_IDLE, null);
		assertNull("idle again without a call", vibration());
	}

	/** The confirmation CallConfirm shows for the outgoing call the receiver held back. */
	private AlertDialog confirmation(String number) {
		// Takes the next started activity off the queue, so each held-back dial must be read here
		// before the next getNextStartedActivity check.
		Intent intent = shadowOf(mApp).getNextStartedActivity();
		assertEquals(CallConfirm.class.getName(), intent.getComponent().getClassName());
		assertEquals(number, intent.getStringExtra("number"));
		// setup runs the activity until it shows its dialog, which ShadowAlertDialog then returns
		// as the latest.
		Robolectric.buildActivity(CallConfirm.class, intent).setup();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(number, ((TextView) dialog.findViewById(R.id.alert_number)).getText().toString());
		return dialog;
	}

	private long[] vibration() {
		// The tests treat a null pattern as no vibration since the start or the last reset.
		Vibrator vibrator = (Vibrator) mApp.getSystemService(Context.VIBRATOR_SERVICE);
		return shadowOf(vibrator).getPattern();
	}
}
