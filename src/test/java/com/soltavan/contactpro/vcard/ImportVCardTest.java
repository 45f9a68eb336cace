/*
 * Robolectric tests run the import screen end to end. Each test fills the emulated external
 * storage with vCard files or the SIM table with rows, starts the screen the way the contacts menu
 * or the backup settings start it, and clicks through its dialogs. It then waits for the screen to
 * finish and reads the written data rows back from the contacts provider. failsWith drives the
 * error paths and returns the message of the dialog the screen ends with.
 */
package com.soltavan.contactpro.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.provider.ContactsContract.Data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.standin.DeviceProvidersStandIn;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.ImportVCardActivity;
import com.soltavan.contactpro.ui.MainEntry;
import com.soltavan.contactpro.ui.childsetting.BackupPreference;

/** vCard files from storage and contacts from the SIM into the contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ImportVCardTest {
	/**
	 * Puts the file at the top of external storage, creating the directory first when it is
	 * missing.
	 */
	static void write(String name, String text) throws Exception {
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Opens the contacts page's menu and picks the import/export item (104), then row which. */
	static ShadowActivity.IntentForResult importExportMenu(MainEntry main, int which) throws Exception {
		main.setCurView(1, false);
		SampleData.settle(500);
		// The menu item only opens a list dialog. The row click on that dialog starts the screen,
		// and its intent is returned so the caller can build the screen and later hand its result
		// back to main.
		SampleData.clickMenu(main, 104);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		return Shadows.shadowOf(main).getNextStartedActivityForResult();
	}

	static void awaitFinish(Activity activity) throws Exception {
		// Polls in 100 ms steps for at most 100 rounds. It does not fail by itself when the screen
		// never finishes, so the assertions after it report that.
		for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
			SampleData.settle(100);
		}
	}

	/** "mimetype data1" of each data row of the contacts with the name, with its account. */
	static List<String> rows(ContentResolver cr, String name) {
		List<String> rows = new ArrayList<String>();
		// Ordering by _id keeps the rows in insertion order, which the big-note check relies on
		// when it takes the second row.
		Cursor c = cr.query(Data.CONTENT_URI, new String[] { Data.MIMETYPE, Data.DATA1, "account_name" },
				Data.DISPLAY_NAME + "=?", new String[] { name }, Data._ID);
		while (c.moveToNext()) {
			// Keeps only the part of the mimetype after the slash, so a phone row reads as
			// "phone_v2", its number and its account. A row of a raw contact with no account ends
			// in "null".
			rows.add(c.getString(0).substring(c.getString(0).indexOf('/') + 1) + " " + c.getString(1) + " "
					+ c.getString(2));
		}
		c.close();
		return rows;
	}

	@Test
	public void importsChosenFilesIntoChosenAccountFromContactsMenu() throws Exception {
		ContentResolver cr = SampleData.load();
		// Registering a Google account lets the import save into it; the account name on the
		// imported rows later proves it did.
		Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("me@gmail.com", "com.google"));
		// Two cards in one file: a version 3.0 card with a folded NOTE line, and a version 2.1
		// card whose FN is quoted-printable.
		write("small.vcf", "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\n"
				+ "TEL;TYPE=CELL:13900001111\r\nEMAIL;TYPE=HOME:lei@example.com\r\n"
				+ "ADR;TYPE=HOME:;;1 Main St;Springfield;;;\r\nORG:Acme\r\nTITLE:Engineer\r\n"
				+ "NOTE:folded no\r\n te\r\nNICKNAME:Lee\r\nURL:http://lei.example\r\nBDAY:1980-02-15\r\nEND:VCARD\r\n"
				+ "BEGIN:VCARD\r\nVERSION:2.1\r\nFN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E7=8E=8B=E8=8A=B3\r\n"
				+ "TEL;HOME:5550123\r\nEND:VCARD\r\n");
		// over 256000 bytes: read card by card
		StringBuilder big = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Big Note\r\nNOTE:");
		// Each appended line is 70 characters plus a CRLF and a space that fold it onto the next,
		// so 4000 lines make 292000 bytes. bigNote holds the same text unfolded, as the note
		// should read back.
		StringBuilder bigNote = new StringBuilder();
		for (int i = 0; i < 4000; i++) {
			big.append("x123456789012345678901234567890123456789012345678901234567890123456789\r\n ");
			bigNote.append("x123456789012345678901234567890123456789012345678901234567890123456789");
		}
		// The card after the big one has no VERSION line and must still be read once the big card
		// is done.
		write("big.vcf", big.append("end\r\nEND:VCARD\r\nBEGIN:VCARD\r\nFN:After Big\r\nEND:VCARD\r\n").toString());
		// Not a .vcf file, so the file dialog must leave it out and list only the two cards files.
		write("notes.txt", "not a card");

		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		ShadowActivity.IntentForResult started = importExportMenu(main, 1);
		ImportVCardActivity screen = Robolectric.buildActivity(ImportVCardActivity.class, started.intent).setup()
				.get();
		// the account to save in: the Google account is checked first
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SampleData.settle(500);
		AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, files.getListView().getCount());
		// Clicking both rows checks both files before OK.
		files.getListView().performItemClick(null, 0, 0);
		files.getListView().performItemClick(null, 1, 1);
		files.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitFinish(screen);

		// Robolectric does not deliver the result by itself, so it is passed to main, which shows
		// the toast. Two cards from small.vcf plus two from big.vcf make the 4.
		Shadows.shadowOf(main).receiveResult(started.intent, Shadows.shadowOf(screen).getResultCode(), null);
		assertEquals("4 contacts imported.", ShadowToast.getTextOfLatestToast());
		List<String> lei = rows(cr, "Li Lei");
		// VCardParserTest and ContactOperaterTest check each kind of property.
		for (String row : new String[] { "name Li Lei", "phone_v2 13900001111" }) {
			// Each expected row must end in the Google account's name, which shows the contacts
			// went into the chosen account.
			assertTrue(row + " in " + lei, lei.contains(row + " me@gmail.com"));
		}
		// Index 1 expects the note to be the contact's second data row in _id order, and its
		// unfolded text must match exactly.
		assertEquals("note " + bigNote + "end me@gmail.com", rows(cr, "Big Note").get(1));
		assertEquals(1, rows(cr, "After Big").size());
	}

	@Test
	public void importsSimContactsFromBackupSettings() throws Exception {
		ContentResolver cr = SampleData.providers();
		Robolectric.setupContentProvider(DeviceProvidersStandIn.class, DeviceProvidersStandIn.SIM);
		ContentValues sim = new ContentValues();
		sim.put("name", "Sim Friend");
		sim.put("number", "13912345678");
		sim.put("emails", "sim@example.com");
		cr.insert(Uri.parse("content://icc/adn"), sim);

		BackupPreference settings = Robolectric.buildActivity(BackupPreference.class).setup().get();
		Preference backup = settings.findPreference(settings.getString(R.string.key_preference_backuprecovery));
		settings.onPreferenceTreeClick(settings.getPreferenceScreen(), backup);
		// Row 0 of the backup dialog starts the import screen with a plain start, hence
		// getNextStartedActivity rather than the for-result form.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent started = Shadows.shadowOf(settings).getNextStartedActivity();
		ImportVCardActivity screen = Robolectric.buildActivity(ImportVCardActivity.class, started).setup().get();
		awaitFinish(screen);

		// A SIM import ends with result code 1, unlike the 0 that failsWith expects on failure.
		assertEquals(1, Shadows.shadowOf(screen).getResultCode());
		List<String> rows = rows(cr, "Sim Friend");
		// SIM contacts are written without an account, so account_name reads back as null.
		assertTrue(rows.toString(), rows.contains("phone_v2 13912345678 null"));
		assertTrue(rows.toString(), rows.contains("email_v2 sim@example.com null"));
	}

	/** The screen as the menus start it; shows the message it ends with and closes on OK. */
	private static String failsWith(String source) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImportVCardActivity.class)
				.putExtra("import_source", source);
		ImportVCardActivity screen = Robolectric.buildActivity(ImportVCardActivity.class, intent).setup().get();
		SampleData.settle(500);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = Shadows.shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SampleData.settle(100);
		// After OK the screen must be finishing, with result code 0 (RESULT_CANCELED).
		assertTrue(screen.isFinishing());
		assertEquals(0, Shadows.shadowOf(screen).getResultCode());
		return message;
	}

	@Test
	public void noStorageNoFileAndAnEmptySimShowTheirMessages() throws Exception {
		SampleData.providers();
		Robolectric.setupContentProvider(DeviceProvidersStandIn.class, DeviceProvidersStandIn.SIM);
		File storage = Environment.getExternalStorageDirectory();
		// With the storage directory gone, the screen reports no SD card. write then recreates the
		// directory through mkdirs, so the second call finds storage that holds only a non-vCard
		// file.
		storage.delete();
		assertEquals("No SD card was found.", failsWith("import_from_sdcard"));
		write("notes.txt", "no vCard here");
		assertEquals("The SD card couldn't be scanned (reason: no vCard file was found).",
				failsWith("import_from_sdcard"));
		// The SIM provider is registered, but its adn table is empty in this test.
		assertEquals("There are no contacts on the SIM card.", failsWith("import_from_sim"));
	}
}
