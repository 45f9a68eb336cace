/*
 * Lets the user write a contact's name and its typed rows, then saves them. onCreate builds one
 * container per section from the tables indexed by the SECTION_ constants. Rows come from three
 * sources: the loaded contact through showContact, the intent extras through addExtras, and each
 * section's add button. Every row goes through addRow, which records it both in mRows and in that
 * section's container. save then builds a fresh ContactStruct from the rows alone and hands it to
 * ContactOperater, which adds it or updates mContactId. The rows must exist before addExtras runs,
 * because addExtras checks them to avoid duplicates.
 */
package com.soltavan.contactpro.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.data.ContactOperater;
import com.soltavan.contactpro.logic.model.AccountInfo;
import com.soltavan.contactpro.logic.model.ContactDataKind;
import com.soltavan.contactpro.logic.model.ContactStruct;
import com.soltavan.contactpro.logic.model.ContactType;
import com.soltavan.contactpro.util.JbLog;

import java.util.ArrayList;

/**
 * Creates a contact (ACTION_INSERT) or edits one (ACTION_EDIT, with the contact id in the
 * CONTACT_ID extra or the data uri). Both take the optional phone, phone_type and email extras,
 * which are added as new rows. It edits the name, phones, mails, IMs, addresses, organisations,
 * notes, nicknames, web sites and events of ContactStruct; a new contact goes to the account
 * chosen at the top, an edited one stays in its own accounts. A contact left without any of these
 * is not saved.
 */
public class EditContactActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "EditContactActivity";
	/**
	 * Read in onCreate. The default of -1 means the extra is absent, and the id is then taken from
	 * the data uri.
	 */
	private static final String EXTRA_CONTACT_ID = "CONTACT_ID";

	/**
	 * Each SECTION_ value indexes SECTION_TITLE_KIND, SECTION_TYPES, SECTION_INPUT_TYPE,
	 * mSectionRows and mRows, so every table must keep this order. The order also sets how the
	 * sections appear on screen and the order buildContact writes them.
	 */
	private static final int SECTION_PHONE = 0;
	private static final int SECTION_EMAIL = 1;
	private static final int SECTION_IM = 2;
	private static final int SECTION_POSTAL = 3;
	private static final int SECTION_ORGANIZATION = 4;
	private static final int SECTION_NOTE = 5;
	private static final int SECTION_NICKNAME = 6;
	private static final int SECTION_WEBSITE = 7;
	private static final int SECTION_EVENT = 8;
	/**
	 * Sizes mSectionRows and the loops in onCreate and buildContact. Each per-section table must
	 * have this many entries.
	 */
	private static final int SECTION_COUNT = 9;

	/**
	 * The ContactDataKind shown as each section's title.
	 */
	private static final int[] SECTION_TITLE_KIND = { ContactDataKind.DATA_KIND_PHONE,
			ContactDataKind.DATA_KIND_EMAIL, ContactDataKind.DATA_KIND_IM, ContactDataKind.DATA_KIND_POSTAL,
			ContactDataKind.DATA_KIND_ORGANIZATION, ContactDataKind.DATA_KIND_NOTE,
			ContactDataKind.DATA_KIND_NICKNAME, ContactDataKind.DATA_KIND_WEBSITE, ContactDataKind.DATA_KIND_EVENT };

	/**
	 * The types offered for each section, the first being a new row's; null for sections
	 * without types. IM rows choose the protocol.
	 */
	private static final int[][] SECTION_TYPES = {
		{ Phone.TYPE_MOBILE, Phone.TYPE_HOME, Phone.TYPE_WORK, Phone.TYPE_MAIN, Phone.TYPE_FAX_WORK,
				Phone.TYPE_FAX_HOME, Phone.TYPE_PAGER, Phone.TYPE_OTHER },
		{ Email.TYPE_HOME, Email.TYPE_WORK, Email.TYPE_MOBILE, Email.TYPE_OTHER },
		{ Im.PROTOCOL_QQ, Im.PROTOCOL_MSN, Im.PROTOCOL_GOOGLE_TALK, Im.PROTOCOL_SKYPE, Im.PROTOCOL_YAHOO,
				Im.PROTOCOL_AIM, Im.PROTOCOL_ICQ, Im.PROTOCOL_JABBER },
		{ StructuredPostal.TYPE_HOME, StructuredPostal.TYPE_WORK, StructuredPostal.TYPE_OTHER },
		{ Organization.TYPE_WORK, Organization.TYPE_OTHER },
		null,
		null,
		null,
		{ Event.TYPE_BIRTHDAY, Event.TYPE_ANNIVERSARY, Event.TYPE_OTHER }
	};

	/**
	 * Set on each row's main field in addRow. The second field of an organisation row gets its own
	 * input type there.
	 */
	private static final int[] SECTION_INPUT_TYPE = {
		InputType.TYPE_CLASS_PHONE,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
		InputType.TYPE_CLASS_TEXT,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS,
		InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
		InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE
	};

	/**
	 * One row of a section. The type list may hold one more entry than the section offers: the
	 * stored type of a loaded row that is not among them (a custom label, say). Rows of sections
	 * without types keep their stored type and label.
	 */
	private static class Row {
		View view;
		Spinner typeSpinner;
		EditText value;
		/**
		 * Read back only for organisation rows, where it holds the position.
		 */
		EditText value2;
		ArrayList<Integer> typeValues = new ArrayList<Integer>();
		/**
		 * The type the row was created with. It is kept on save when the spinner shows the
		 * appended extra entry, or when the section has no types.
		 */
		int storedType;
		String storedLabel;
		/**
		 * Passed through unchanged to the saved contact. Nothing on this screen changes it.
		 */
		boolean isPrimary;
	}

	private LayoutInflater mInflater;
	private TextView mAccountView;
	private EditText mNameEdit;
	/**
	 * The container inside each section view that row views are added to and removed from.
	 */
	private LinearLayout[] mSectionRows = new LinearLayout[SECTION_COUNT];
	/**
	 * One list of Row per section, kept in step with mSectionRows. addRow adds to both, and a
	 * row's remove button removes from both.
	 */
	private ArrayList<ArrayList<Row>> mRows = new ArrayList<ArrayList<Row>>();

	/**
	 * True for any action other than ACTION_EDIT, including a missing action, since equals is
	 * called on the constant.
	 */
	private boolean mIsInsert = true;
	private int mContactId = -1;
	/**
	 * The contact as loaded, when editing.
	 */
	private ContactStruct mOriginal = null;
	/**
	 * The accounts a new contact can go to: the Google accounts, then the phone itself.
	 */
	private ArrayList<AccountInfo> mAccounts = null;
	/**
	 * Index into mAccounts. It is used only when inserting.
	 */
	private int mAccountPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mIsInsert = !Intent.ACTION_EDIT.equals(intent.getAction());
		if (!mIsInsert) {
			// The extra takes precedence over the uri. The uri is parsed only when the extra is
			// absent or negative.
			mContactId = intent.getIntExtra(EXTRA_CONTACT_ID, -1);
			Uri uri = intent.getData();
			if (mContactId < 0 && uri != null) {
				try {
					// A uri whose last segment is not a number throws here and leaves the id at
					// -1.
					mContactId = (int) ContentUris.parseId(uri);
				} catch (RuntimeException e) {
					JbLog.w(LOG_TAG, "no contact id in " + uri);
				}
			}
			mOriginal = ContactOperater.getInstance(getContentResolver()).getContactStruct(mContactId);
			// When no contact comes back, the activity ends before any layout is set, so no other
			// field is used.
			if (mOriginal == null) {
				Toast.makeText(this, R.string.edit_contact_not_found, Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}

		setContentView(R.layout.edit_contact);
		setTitle(mIsInsert ? R.string.edit_contact_title_new : R.string.edit_contact_title_edit);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		mAccountView = (TextView) findViewById(R.id.edit_contact_account);
		mNameEdit = (EditText) findViewById(R.id.edit_contact_name);
		findViewById(R.id.edit_contact_save).setOnClickListener(this);
		findViewById(R.id.edit_contact_cancel).setOnClickListener(this);

		LinearLayout sections = (LinearLayout) findViewById(R.id.edit_contact_sections);
		// The list for mRows is added in the same loop that inflates the section view. This keeps
		// each list's index equal to its section.
		for (int section = 0; section < SECTION_COUNT; section++) {
			mRows.add(new ArrayList<Row>());
			View sectionView = mInflater.inflate(R.layout.edit_contact_section, sections, false);
			((TextView) sectionView.findViewById(R.id.edit_contact_section_title))
					.setText(ContactDataKind.getTypeLabelResource(SECTION_TITLE_KIND[section]));
			View add = sectionView.findViewById(R.id.edit_contact_section_add);
			// The section index, read back in onClick when the add button is pressed.
			add.setTag(section);
			add.setOnClickListener(this);
			mSectionRows[section] = (LinearLayout) sectionView.findViewById(R.id.edit_contact_section_rows);
			sections.addView(sectionView);
		}

		// Only an inserted contact gets an account choice. An edited one just lists its accounts,
		// and its account view gets no click listener.
		if (mIsInsert) {
			initAccounts();
		} else {
			showContact(mOriginal);
		}
		// Runs after the stored rows exist. When editing, a phone or mail that the contact already
		// holds is therefore not added a second time.
		addExtras(intent);
	}

	/**
	 * The account choice of a new contact: the Google accounts and the phone, the phone chosen.
	 */
	private void initAccounts() {
		mAccounts = new ArrayList<AccountInfo>();
		// With no Google accounts, the list holds only the phone entry and mAccountPos becomes 0.
		Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
		for (Account account : accounts) {
			AccountInfo info = new AccountInfo();
			info.type = ContactType.CONTACT_TYPE_GOOGLE;
			info.accountType = account.type;
			info.accountName = account.name;
			mAccounts.add(info);
		}
		AccountInfo phone = new AccountInfo();
		phone.type = ContactType.CONTACT_TYPE_PHONE;
		mAccounts.add(phone);
		// The phone entry is last and is selected by default.
		mAccountPos = mAccounts.size() - 1;
		mAccountView.setOnClickListener(this);
		showAccount();
	}

	private void showAccount() {
		String text;
		// Inserting shows the one chosen account. Editing joins the labels of all the contact's
		// accounts, skipping a label already in the text, so two entries for the same account show
		// once.
		if (mIsInsert) {
			text = getAccountLabel(mAccounts.get(mAccountPos));
		} else {
			StringBuilder sb = new StringBuilder();
			if (mOriginal.accountMap != null) {
				for (AccountInfo account : mOriginal.accountMap) {
					String label = getAccountLabel(account);
					if (sb.indexOf(label) < 0) {
						if (sb.length() > 0) {
							sb.append(", ");
						}
						sb.append(label);
					}
				}
			}
			text = sb.toString();
		}
		mAccountView.setText(getString(R.string.edit_contact_account_label, text));
	}

	private String getAccountLabel(AccountInfo account) {
		// The phone account without a name gets its own label. Other accounts get their type's
		// label, followed by the account name when there is one.
		if (account.type == ContactType.CONTACT_TYPE_PHONE && account.accountName == null) {
			return getString(R.string.account_tel);
		}
		String label = getString(ContactType.getTypeLabelResource(account.type));
		return account.accountName == null ? label : label + " " + account.accountName;
	}

	private void chooseAccount() {
		String[] labels = new String[mAccounts.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = getAccountLabel(mAccounts.get(i));
		}
		new AlertDialog.Builder(this).setTitle(R.string.edit_contact_account_choose)
				.setSingleChoiceItems(labels, mAccountPos, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Choosing an entry closes the dialog at once. Dismissing it without
						// choosing keeps the previous mAccountPos.
						mAccountPos = which;
						showAccount();
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Fills the name and the rows from the stored contact.
	 */
	private void showContact(ContactStruct contact) {
		showAccount();
		if (contact.mDisplayName != null) {
			mNameEdit.setText(contact.mDisplayName);
		}
		if (contact.phoneList != null) {
			for (ContactStruct.PhoneData phone : contact.phoneList) {
				// Rows appear in the order of the struct's lists, each keeping its stored type,
				// label and primary flag.
				addRow(SECTION_PHONE, phone.type, phone.label, phone.data, null, phone.isPrimary);
			}
		}
		if (contact.contactmethodList != null) {
			for (ContactStruct.ContactMethod method : contact.contactmethodList) {
				int section = getMethodSection(method.kind);
				// Contact methods of kinds with no section get no row here.
				if (section >= 0) {
					addRow(section, method.type, method.label, method.data, null, method.isPrimary);
				}
			}
		}
		if (contact.organizationList != null) {
			for (ContactStruct.OrganizationData org : contact.organizationList) {
				addRow(SECTION_ORGANIZATION, org.type, org.label, org.companyName, org.positionName, org.isPrimary);
			}
		}
		if (contact.notes != null) {
			for (String note : contact.notes) {
				// Notes have no type list, so they are given type 0 and no label.
				addRow(SECTION_NOTE, 0, null, note, null, false);
			}
		}
		if (contact.especialDayList != null) {
			for (ContactStruct.EspecialDay day : contact.especialDayList) {
				// Events carry no primary flag, so their rows are never primary.
				addRow(SECTION_EVENT, day.type, day.label, day.data, null, false);
			}
		}
	}

	/**
	 * The section of a contact method kind; -1 for groups, which this screen leaves alone.
	 */
	private static int getMethodSection(int kind) {
		// Only these five kinds have a section. Any other kind gives -1.
		switch (kind) {
		case ContactDataKind.DATA_KIND_EMAIL:
			return SECTION_EMAIL;
		case ContactDataKind.DATA_KIND_IM:
			return SECTION_IM;
		case ContactDataKind.DATA_KIND_POSTAL:
			return SECTION_POSTAL;
		case ContactDataKind.DATA_KIND_WEBSITE:
			return SECTION_WEBSITE;
		case ContactDataKind.DATA_KIND_NICKNAME:
			return SECTION_NICKNAME;
		default:
			return -1;
		}
	}

	/**
	 * Adds the phone and mail of the intent's extras as new rows, unless a row holds them
	 * already.
	 */
	private void addExtras(Intent intent) {
		String phone = intent.getStringExtra(ContactsContract.Intents.Insert.PHONE);
		// The trimmed value is compared with the section's existing rows. PHONE_TYPE defaults to
		// mobile when the extra is absent.
		if (phone != null && phone.trim().length() > 0 && !hasValue(SECTION_PHONE, phone.trim())) {
			int type = intent.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, Phone.TYPE_MOBILE);
			addRow(SECTION_PHONE, type, null, phone.trim(), null, false);
		}
		String email = intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL);
		if (email != null && email.trim().length() > 0 && !hasValue(SECTION_EMAIL, email.trim())) {
			// A mail from the extras is always given the home type.
			addRow(SECTION_EMAIL, Email.TYPE_HOME, null, email.trim(), null, false);
		}
	}

	private boolean hasValue(int section, String value) {
		for (Row row : mRows.get(section)) {
			// An exact comparison of trimmed text, so "555 1234" and "5551234" count as different
			// values.
			if (value.equals(row.value.getText().toString().trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds one row's view, fills its spinner, wires its remove button, then registers it in
	 * mRows and in the section container. The row is returned so that onClick can focus it.
	 */
	private Row addRow(int section, int type, String label, String value, String value2, boolean isPrimary) {
		final Row row = new Row();
		row.view = mInflater.inflate(R.layout.edit_contact_item, mSectionRows[section], false);
		row.typeSpinner = (Spinner) row.view.findViewById(R.id.edit_contact_item_type);
		row.value = (EditText) row.view.findViewById(R.id.edit_contact_item_value);
		row.value2 = (EditText) row.view.findViewById(R.id.edit_contact_item_value2);
		row.storedType = type;
		row.storedLabel = label;
		row.isPrimary = isPrimary;
		// Every row shares these ids, so the activity keeps no view state for them.
		row.typeSpinner.setSaveEnabled(false);
		row.value.setSaveEnabled(false);
		row.value2.setSaveEnabled(false);

		row.value.setInputType(SECTION_INPUT_TYPE[section]);
		if (value != null) {
			row.value.setText(value);
		}
		// Only organisation rows show the second field, which holds the position.
		if (section == SECTION_ORGANIZATION) {
			row.value.setHint(R.string.edit_contact_company_hint);
			row.value2.setVisibility(View.VISIBLE);
			row.value2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
			if (value2 != null) {
				row.value2.setText(value2);
			}
		} else if (section == SECTION_EVENT) {
			row.value.setHint(R.string.edit_contact_date_hint);
		}

		int[] types = SECTION_TYPES[section];
		if (types == null) {
			row.typeSpinner.setVisibility(View.GONE);
		} else {
			ArrayList<String> labels = new ArrayList<String>();
			int selected = -1;
			for (int t : types) {
				row.typeValues.add(t);
				labels.add(getTypeLabel(section, t, null));
				// A type counts as one of the offered ones only when it has no custom label.
				if (t == type && label == null) {
					selected = row.typeValues.size() - 1;
				}
			}
			// No offered entry matched, so the stored type is appended with its own label and
			// selected. For example, a phone of TYPE_CUSTOM labelled "Boat" gets a ninth entry
			// "Boat" at index 8. A new row from the add button uses types[0] and selects index 0.
			if (selected < 0) {
				row.typeValues.add(type);
				labels.add(getTypeLabel(section, type, label));
				selected = row.typeValues.size() - 1;
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, labels);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			row.typeSpinner.setAdapter(adapter);
			row.typeSpinner.setSelection(selected);
		}

		final int rowSection = section;
		row.view.findViewById(R.id.edit_contact_item_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the captured row from both mRows and its container, so a removed row is
				// never saved.
				mRows.get(rowSection).remove(row);
				((ViewGroup) row.view.getParent()).removeView(row.view);
			}
		});

		mRows.get(section).add(row);
		mSectionRows[section].addView(row.view);
		return row;
	}

	/**
	 * A type's name as the detail screen shows it; a custom label wins.
	 */
	private String getTypeLabel(int section, int type, String label) {
		// Only reached for sections that have a type list. The default branch therefore serves
		// only the event section.
		if (label != null) {
			return label;
		}
		int res;
		switch (section) {
		case SECTION_PHONE:
			res = Phone.getTypeLabelResource(type);
			break;
		case SECTION_EMAIL:
			res = Email.getTypeLabelResource(type);
			break;
		case SECTION_IM:
			res = Im.getProtocolLabelResource(type);
			break;
		case SECTION_POSTAL:
			res = StructuredPostal.getTypeLabelResource(type);
			break;
		case SECTION_ORGANIZATION:
			res = Organization.getTypeLabelResource(type);
			break;
		default:
			res = Event.getTypeResource(type);
			break;
		}
		return getString(res);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.edit_contact_save) {
			save();
		} else if (id == R.id.edit_contact_cancel) {
			finish();
		} else if (id == R.id.edit_contact_account) {
			chooseAccount();
		} else if (id == R.id.edit_contact_section_add) {
			int section = (Integer) v.getTag();
			int[] types = SECTION_TYPES[section];
			// Sections without types get type 0. The row starts empty and primary is off.
			Row row = addRow(section, types == null ? 0 : types[0], null, null, null, false);
			row.value.requestFocus();
		}
	}

	/**
	 * Saves what the screen holds: a new contact through addContact, an edited one through
	 * updateContact. An empty contact is not saved.
	 */
	private void save() {
		ContactStruct contact = buildContact();
		// With no name and no non-empty row, the screen closes without writing anything.
		if (isEmptyContact(contact)) {
			Toast.makeText(this, R.string.edit_contact_empty, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		ContactOperater operater = ContactOperater.getInstance(getContentResolver());
		boolean saved;
		if (mIsInsert) {
			// Only an inserted contact gets its type and single account from the chosen entry.
			AccountInfo account = mAccounts.get(mAccountPos);
			contact.contactType = account.type;
			contact.accountMap = new ArrayList<AccountInfo>();
			contact.accountMap.add(account);
			saved = operater.addContact(contact);
		} else {
			saved = operater.updateContact(mContactId, contact);
		}
		if (saved) {
			Toast.makeText(this, R.string.edit_contact_saved, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else {
			// On failure the screen stays open with the user's input, so saving can be tried
			// again.
			Toast.makeText(this, R.string.edit_contact_save_failed, Toast.LENGTH_LONG).show();
		}
	}

	private ContactStruct buildContact() {
		ContactStruct contact = new ContactStruct();
		String name = mNameEdit.getText().toString().trim();
		// An empty name leaves mDisplayName null, which isEmptyContact then checks.
		if (name.length() > 0) {
			contact.mDisplayName = name;
			// An unchanged name keeps its parts; a changed one is split again by the provider.
			if (mOriginal != null && name.equals(mOriginal.mDisplayName)) {
				contact.mGivenName = mOriginal.mGivenName;
				contact.mFamilyName = mOriginal.mFamilyName;
				contact.mMiddleName = mOriginal.mMiddleName;
				contact.mPrefix = mOriginal.mPrefix;
				contact.mSuffix = mOriginal.mSuffix;
			}
		}

		for (int section = 0; section < SECTION_COUNT; section++) {
			for (Row row : mRows.get(section)) {
				String value = row.value.getText().toString().trim();
				String value2 = row.value2.getText().toString().trim();
				// Rows with an empty value are skipped. Organisation rows are the exception: one
				// holding only a position is still saved with a null company.
				if (value.length() == 0 && (section != SECTION_ORGANIZATION || value2.length() == 0)) {
					continue;
				}
				int type = row.storedType;
				String label = row.storedLabel;
				int pos = row.typeSpinner.getSelectedItemPosition();
				// A position below the number of offered types means an offered type was picked,
				// so the stored label is dropped. Position 8 on a phone row, the appended "Boat"
				// entry, fails this test and keeps the stored type and label. Sections without
				// types keep the stored values unchanged.
				if (SECTION_TYPES[section] != null && pos >= 0 && pos < SECTION_TYPES[section].length) {
					// one of the offered types, which has no custom label
					type = row.typeValues.get(pos);
					label = null;
				}
				switch (section) {
				case SECTION_PHONE:
					contact.addPhone(type, value, label, row.isPrimary);
					break;
				case SECTION_EMAIL:
					contact.addContactmethod(ContactDataKind.DATA_KIND_EMAIL, type, value, label, row.isPrimary);
					break;
				case SECTION_IM:
					contact.addContactmethod(ContactDataKind.DATA_KIND_IM, type, value, label, row.isPrimary);
					break;
				case SECTION_POSTAL:
					contact.addContactmethod(ContactDataKind.DATA_KIND_POSTAL, type, value, label, row.isPrimary);
					break;
				case SECTION_WEBSITE:
					contact.addContactmethod(ContactDataKind.DATA_KIND_WEBSITE,
							type == 0 ? Website.TYPE_OTHER : type, value, label, row.isPrimary);
					break;
				case SECTION_NICKNAME:
					contact.addContactmethod(ContactDataKind.DATA_KIND_NICKNAME, type, value, label, row.isPrimary);
					break;
				case SECTION_ORGANIZATION:
					// An empty company or position is passed as null rather than as empty text.
					contact.addOrganization(type, value.length() > 0 ? value : null,
							value2.length() > 0 ? value2 : null, label, row.isPrimary);
					break;
				case SECTION_NOTE:
					contact.addNote(value);
					break;
				case SECTION_EVENT:
					contact.addEspecialDay(type, value, label);
					break;
				}
			}
		}
		return contact;
	}

	/**
	 * Counts a contact as empty when its name and all six lists are null. The account fields are
	 * not checked.
	 */
	private static boolean isEmptyContact(ContactStruct contact) {
		return contact.mDisplayName == null && contact.phoneList == null && contact.contactmethodList == null
				&& contact.organizationList == null && contact.notes == null && contact.especialDayList == null;
	}
}
