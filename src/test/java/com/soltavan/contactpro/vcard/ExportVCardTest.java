/*
 * Runs the export from MainEntry's import/export menu, then reads the written file back with the
 * app's own vCard parser. It checks the contact names in the file and the count toast MainEntry
 * shows. The export screen's result is fed back into MainEntry by hand.
 */
package com.soltavan.contactpro.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ExportVCardActivity;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.VDataBuilder;
import com.soltavan.contactpro.util.vcard.android.syncml.pim.vcard.VCardParser;

/** Every contact into one dated vCard file on storage. */
@RunWith(RobolectricTestRunner.class)
public class ExportVCardTest {
	@Test
	public void exportsEveryContactFromContactsMenu() throws Exception {
		SampleData.load();
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		ShadowActivity.IntentForResult started = ImportVCardTest.importExportMenu(main, 2);
		ExportVCardActivity screen = Robolectric.buildActivity(ExportVCardActivity.class, started.intent).setup()
				.get();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		File[] before = Environment.getExternalStorageDirectory().listFiles();
		// listFiles can give null, so a null is counted as zero files; storage starts empty, so
		// the one file found afterwards is the export.
		assertEquals(0, before == null ? 0 : before.length);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImportVCardTest.awaitFinish(screen);

		File[] files = Environment.getExternalStorageDirectory().listFiles();
		assertEquals(1, files.length);
		// The name is contact_, then four digits, then four groups of an underscore and one or two
		// digits, then .vcf.
		assertTrue(files[0].getName(), files[0].getName().matches("contact_\\d{4}(_\\d{1,2}){4}\\.vcf"));
		assertEquals("Export your contacts to " + files[0].getPath() + "?",
				Shadows.shadowOf(confirm).getMessage().toString());
		VDataBuilder builder = new VDataBuilder();
		new VCardParser().parse(new String(Files.readAllBytes(files[0].toPath()), "UTF-8"), "UTF-8", builder);
		List<String> names = new ArrayList<String>();
		// Each parsed vCard node is turned back into a contact to read its display name, so the
		// list follows the order in the file.
		for (int i = 0; i < builder.vNodeList.size(); i++) {
			names.add(com.soltavan.contactpro.logic.model.ContactStruct
					.constructContactFromVNode(builder.vNodeList.get(i), 0).mDisplayName);
		}
		assertEquals(Arrays.asList("Alice Smith", "Bob Jones", "Carol White", "David Brown", "Emma Green"), names);

		// Robolectric does not deliver the result itself, so the export's result code is passed
		// back to MainEntry here. The five sample contacts give the count in the toast.
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(screen).getResultCode(), null);
		assertEquals("5 contacts exported.", ShadowToast.getTextOfLatestToast());
	}
}
