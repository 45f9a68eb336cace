/*
 * Covers the export screen's two failure paths. The first has only the providers set up and no
 * contacts. The second has contacts, but a folder sits where the target file should go. open
 * builds ExportVCardActivity from a plain intent and lets it settle before the test reads the
 * latest dialog.
 */
package com.soltavan.contactpro.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ExportVCardActivity;

/** The vCard export's error paths: nothing to export, and a file that can't be written. */
@RunWith(RobolectricTestRunner.class)
public class ExportVCardErrorTest {
	private static ExportVCardActivity open() throws Exception {
		ExportVCardActivity screen = Robolectric.buildActivity(ExportVCardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExportVCardActivity.class)).setup().get();
		SampleData.settle(200);
		return screen;
	}

	@Test
	public void noContactsAndAnUnwritableFileCloseTheScreen() throws Exception {
		SampleData.providers();
		ExportVCardActivity screen = open();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There are no contacts to export.", Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SampleData.settle(100);
		assertTrue(screen.isFinishing());

		SampleData.load();
		SampleData.settle(200);
		screen = open();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		String message = Shadows.shadowOf(confirm).getMessage().toString();
		// a folder where the file should go: it can't be opened for writing
		File target = new File(message.substring("Export your contacts to ".length(), message.length() - 1));
		assertTrue(target.mkdirs());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImportVCardTest.awaitFinish(screen);
		assertTrue(screen.isFinishing());
		// Result code 0 is RESULT_CANCELED, and the folder still exists afterwards, so the export
		// neither reported success nor replaced the folder.
		assertEquals(0, Shadows.shadowOf(screen).getResultCode());
		assertTrue(target.isDirectory());
	}
}
