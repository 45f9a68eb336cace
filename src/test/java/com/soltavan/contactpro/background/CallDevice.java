package com.soltavan.contactpro.background;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Plays the phone's side of a call: the broadcasts the system sends to the manifest's receivers,
 * the call state its telephony listeners see, and the start of each service the app asks for
 * through its intent.
 */
final class CallDevice {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private final TelephonyManager mTelephony = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
	private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<String, ServiceController<? extends Service>>();
	private int mStartId = 0;

	/**
	 * An outgoing call: NEW_OUTGOING_CALL as the ordered broadcast it is. Gives the number the
	 * phone then dials (the broadcast's result data), null when a receiver cancelled the call.
	 */
	String dial(String number) {
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		if (number != null) {
			call.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		}
		mApp.sendOrderedBroadcast(call, null, null, null, Activity.RESULT_OK, number, null);
		idle();
		BroadcastReceiver receiver = shadowOf(mApp).getReceiversForIntent(call).get(0);
		startServices();
		return receiver.getResultData();
	}

	/** The call state changes: the telephony listeners hear it, then PHONE_STATE is broadcast. */
	void state(int state, String number) {
		shadowOf(mTelephony).setCallState(state, number);
		idle();
		startServices();
		String extra = state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
				: state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK
						: TelephonyManager.EXTRA_STATE_IDLE;
		mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extra).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		idle();
		startServices();
	}

	/** Starts each service the app asked for, resolved from its intent as the system does. */
	void startServices() {
		for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null;) {
			ResolveInfo info = mApp.getPackageManager().resolveService(intent, 0);
			ServiceController<? extends Service> service = mServices.get(info.serviceInfo.name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				mServices.put(info.serviceInfo.name, service);
			}
			service.withIntent(intent).startCommand(0, ++mStartId);
			idle();
		}
	}

	/** The system alert windows the app still shows: the in-call overlay. */
	List<TextView> overlays() {
		Set<TextView> shown = new LinkedHashSet<TextView>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(mApp.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view.getParent() != null
					&& ((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) {
				shown.add((TextView) view);
			}
		}
		return new ArrayList<TextView>(shown);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
