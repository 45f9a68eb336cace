/*
 * Sends the two system broadcasts to the app and checks what each changes. After boot, a contact
 * list marked for a full update is read again and comes back in the expected name order. After a
 * locale change, the static number-formatting type of RecentCallsAdapter is reset to -1 and
 * ContactLogic's language follows the new zh-rCN qualifiers.
 */
package com.soltavan.contactpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.content.Intent;
import android.telephony.PhoneNumberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.GoContactApp;
import com.soltavan.contactpro.ui.RecentCallsAdapter;

/** JbContactReceiver on the boot and locale-change broadcasts the manifest gives it. */
@RunWith(RobolectricTestRunner.class)
public class JbContactReceiverTest {

	@Test
	public void bootLoadsTheContactList() throws Exception {
		SampleData.load();
		SampleData.settle(300);
		ContactLogic logic = GoContactApp.getInstances().GetContactLogic();
		// As a change to the contacts or the language leaves it: the list is to be read again.
		logic.setUpdateAll(true);
		// loadSuccessTime is a static timestamp. A greater value after the broadcast is the only
		// sign that a new load finished.
		long lastLoad = ContactLogic.loadSuccessTime;
		// Runs what is already posted on the main looper, with its clock a second on, before the
		// broadcast is sent.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		SampleData.settle(300);
		assertTrue("loaded again", ContactLogic.loadSuccessTime > lastLoad);
		List<String> names = new ArrayList<String>();
		for (ContactInfo contact : logic.getContactList()) {
			names.add(contact.m_Name.m_Value);
		}
		assertEquals("[Alice Smith, Bob Jones, Carol White, David Brown, Emma Green]", names.toString());
	}

	@Test
	public void localeChangeResetsNumberFormattingAndLanguage() {
		// Getting the logic first makes its static language be set under the default qualifiers,
		// so the check below starts from English.
		GoContactApp.getInstances().GetContactLogic();
		assertEquals(ContactLogic.LANGUAGE_EN, ContactLogic.mLocaleLanguage);
		// A non-default value, so the -1 seen afterwards can only come from the receiver.
		RecentCallsAdapter.sFormattingType = PhoneNumberUtils.FORMAT_NANP;

		RuntimeEnvironment.setQualifiers("zh-rCN");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// The broadcast is delivered through the main looper, so nothing is checked until it has
		// run.
		ShadowLooper.idleMainLooper();
		assertEquals(-1, RecentCallsAdapter.sFormattingType);
		assertEquals(ContactLogic.LANGUAGE_ZH_CN, ContactLogic.mLocaleLanguage);
	}
}
