/*
 * Shows dial pad keys 2 to 9 with the contact bound to each, and lets the user set, change or
 * clear that binding. A tap goes through onItemClick either straight to the contact picker or to a
 * change/clear dialog. The picker's answer returns in onActivityResult with the slot as request
 * code, then passes through assignContact. Every path ends in setSlotNumber, which writes the
 * static QuickDialNumber.number array, saves and refreshes the list. The adapter reads that same
 * array on every getView and keeps no copy of its own.
 */
package com.soltavan.contactpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.logic.ContactLogic;
import com.soltavan.contactpro.logic.ContactSettings;
import com.soltavan.contactpro.logic.interfaces.IDataUpdate;
import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.logic.model.ContactInfo;
import com.soltavan.contactpro.ui.theme.ThemeSkin;
import com.soltavan.contactpro.util.JbLog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Speed-dial settings: one row per dial pad key 2 to 9, each bound to slot key - 1 of
 * ContactSettings.QuickDialNumber (the slot a long press on that key dials). Tapping an empty row
 * picks a contact through ContactSelectionActivity's speed-dial filter; tapping a set row offers
 * to change or clear it. Every change is saved at once.
 */
public class SpeedDialSettingActivity extends Activity implements IDataUpdate,
		AdapterView.OnItemClickListener {

	private static final String TAG = "SpeedDialSetting";

	/**
	 * Key 1 is voicemail, so the list starts at key 2.
	 */
	private static final int FIRST_KEY = 2;
	/**
	 * Together with FIRST_KEY this fixes the row count, 9 - 2 + 1 = 8, and the request codes
	 * onActivityResult accepts, 1 to 8.
	 */
	private static final int LAST_KEY = 9;

	private ListView mListView = null;
	private SpeedDialAdapter mAdapter = null;
	private ThemeSkin mSkin = null;
	/**
	 * Skin id last applied to the screen root, compared in onStart so the skin is reloaded only
	 * after it changed.
	 */
	private int mCurSkin = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoContactApp.getInstances().GetContactLogic().SetScreenOrientation(this);
		setTitle(R.string.speeddial_setting_title);
		setContentView(R.layout.speeddial_setting);

		mListView = (ListView) findViewById(R.id.speeddial_list);
		mAdapter = new SpeedDialAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mSkin = ThemeSkin.getInstance(getApplicationContext());
		// mCurSkin starts at -1, so the first start always applies the skin.
		if (mCurSkin != mSkin.getCurrentSkin()) {
			try {
				mSkin.loadSkin(findViewById(R.id.speeddial_setting_main), ThemeSkin.ROOT_VIEW_ID,
						ThemeSkin.SPEEDDIAL_SETTING);
				mCurSkin = mSkin.getCurrentSkin();
			} catch (OutOfMemoryError e) {
				System.gc();
			}
			mAdapter.notifyDataSetChanged();
		}
		// Set only while this screen is visible, so contact reloads refresh the contact picker
		// instead while it is in front.
		GoContactApp.sSpeedDialSettingActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds every row on each return to the screen, so names looked up by number reflect
		// contacts changed meanwhile.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onStop() {
		// Cleared only when it still points here, so another instance that has registered itself
		// since is not unset.
		if (GoContactApp.sSpeedDialSettingActivity == this) {
			GoContactApp.sSpeedDialSettingActivity = null;
		}
		super.onStop();
	}

	/**
	 * Contact data was reloaded: the names shown for the numbers may have changed.
	 */
	@Override
	public void dataUpdated() {
		// Posts to the UI thread, because adapter changes must happen there whichever thread
		// reports the update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: list position 0 gives slot 1, shown as key 2.
		final int slot = getSlot(position);
		if (isEmptySlot(slot)) {
			selectContact(slot);
			return;
		}
		String[] items = new String[] {
				getString(R.string.speeddial_change), getString(R.string.speeddial_clear)
		};
		// The dialog is titled with the key number; item 0 picks a contact again, item 1 clears
		// the slot by storing "".
		new AlertDialog.Builder(this)
				.setTitle(String.valueOf(slot + 1))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							selectContact(slot);
						} else {
							setSlotNumber(slot, "");
						}
					}
				})
				.show();
	}

	/**
	 * Opens the single-choice contact picker. The slot is the request code, so the result knows
	 * which slot it fills.
	 */
	private void selectContact(int slot) {
		Intent intent = new Intent(this, ContactSelectionActivity.class);
		intent.putExtra(ContactSelectionActivity.NAME_FILTER,
				ContactSelectionActivity.FILTER_SPEEDDIALER);
		intent.putExtra(ContactSelectionActivity.NAME_CHOICE_MODE,
				ContactSelectionActivity.CHOICE_MODE_SINGLE);
		startActivityForResult(intent, slot);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and request codes outside slots 1 to 8 are dropped, which also keeps
		// setSlotNumber from indexing past the bound slots.
		if (resultCode != ContactSelectionActivity.SELECT_RESULT_OK || data == null
				|| requestCode < FIRST_KEY - 1 || requestCode > LAST_KEY - 1) {
			return;
		}
		ArrayList<Integer> ids = data
				.getIntegerArrayListExtra(ContactSelectionActivity.NAME_RETURN_DATA);
		if (ids == null || ids.size() < 1) {
			return;
		}
		// Single choice: only the first id is used.
		ContactInfo info = GoContactApp.getInstances().GetContactLogic()
				.getContactInfo(ids.get(0).intValue());
		// A null ContactInfo is allowed here: assignContact then finds no number and shows a
		// toast.
		assignContact(requestCode, info);
	}

	/**
	 * A contact with one number fills the slot at once; with several, the user picks one.
	 */
	private void assignContact(final int slot, ContactInfo info) {
		final ArrayList<String> numbers = new ArrayList<String>();
		if (info != null) {
			if (info.m_PhoneList != null) {
				for (ContactField field : info.m_PhoneList) {
					// Blank and repeated numbers are skipped, so a contact listing one number
					// twice fills the slot without asking.
					if (field != null && field.m_Value != null && field.m_Value.length() > 0
							&& !numbers.contains(field.m_Value)) {
						numbers.add(field.m_Value);
					}
				}
			}
			// m_Number is only a fallback, used when the phone list yields nothing.
			if (numbers.isEmpty() && info.m_Number != null && info.m_Number.m_Value != null
					&& info.m_Number.m_Value.length() > 0) {
				numbers.add(info.m_Number.m_Value);
			}
		}

		if (numbers.isEmpty()) {
			Toast.makeText(this, R.string.speeddial_no_number, Toast.LENGTH_SHORT).show();
		} else if (numbers.size() == 1) {
			setSlotNumber(slot, numbers.get(0));
		} else {
			new AlertDialog.Builder(this)
					.setTitle(R.string.speeddial_choose_number)
					.setItems(numbers.toArray(new String[numbers.size()]),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// numbers is not changed after the dialog is built, so which
									// indexes the same item the user saw.
									setSlotNumber(slot, numbers.get(which));
								}
							})
					.show();
		}
	}

	/**
	 * Stores the number ("" clears the slot) and saves the settings file.
	 */
	private void setSlotNumber(int slot, String number) {
		// The static array changes before saving, so if saveData throws, the new number still
		// holds in memory and the list still shows it.
		ContactSettings.QuickDialNumber.number[slot] = number;
		try {
			ContactSettings.getInstances(this).saveData();
		} catch (IOException e) {
			JbLog.e(TAG, "saving speed dial failed", e);
		}
		mAdapter.notifyDataSetChanged();
	}

	private static int getSlot(int position) {
		// Maps list position to slot: position 0 gives slot 1 (key 2), position 7 gives slot 8
		// (key 9).
		return position + FIRST_KEY - 1;
	}

	private static boolean isEmptySlot(int slot) {
		String number = ContactSettings.QuickDialNumber.number[slot];
		// Both null and "" count as an empty slot.
		return number == null || number.length() < 1;
	}

	private static class ItemViews {
		TextView keyView;
		TextView nameView;
		TextView numberView;
		/**
		 * Skin id applied to this row view; a recycled row reloads its skin only when the current
		 * skin differs.
		 */
		int mCurSkin = -1;
	}

	private class SpeedDialAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;

		SpeedDialAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return LAST_KEY - FIRST_KEY + 1;
		}

		@Override
		public Object getItem(int position) {
			// Returns the stored number as is, which may be null or "" for an empty slot.
			return ContactSettings.QuickDialNumber.number[getSlot(position)];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ItemViews items;
			if (view == null) {
				view = mInflater.inflate(R.layout.speeddial_listitem, parent, false);
				items = new ItemViews();
				items.keyView = (TextView) view.findViewById(R.id.speeddial_key);
				items.nameView = (TextView) view.findViewById(R.id.speeddial_name);
				items.numberView = (TextView) view.findViewById(R.id.speeddial_number);
				view.setTag(items);
			} else {
				items = (ItemViews) view.getTag();
			}

			ThemeSkin skin = ThemeSkin.getInstance(mContext.getApplicationContext());
			// Same check as onStart but per row; on OutOfMemoryError the id stays stale so the
			// next bind retries.
			if (items.mCurSkin != skin.getCurrentSkin()) {
				try {
					skin.loadSkin(view, ThemeSkin.ROOT_VIEW_ID, ThemeSkin.SPEEDDIAL_SETTING_ITEM);
					items.mCurSkin = skin.getCurrentSkin();
				} catch (OutOfMemoryError e) {
					System.gc();
				}
			}

			int slot = getSlot(position);
			String number = ContactSettings.QuickDialNumber.number[slot];
			// The key label is slot + 1, the dial pad key that dials this slot.
			items.keyView.setText(String.valueOf(slot + 1));
			if (isEmptySlot(slot)) {
				items.nameView.setText(R.string.speeddial_not_set);
				items.numberView.setText("");
				// The number text is cleared as well as hidden, so a recycled row cannot show a
				// previous number if it is made visible again.
				items.numberView.setVisibility(View.GONE);
			} else {
				String name = null;
				ContactLogic logic = GoContactApp.getInstances().GetContactLogic();
				if (logic != null) {
					ContactInfo info = logic.getContactInfoByPhone(number, null);
					if (info != null && info.m_Name != null) {
						name = info.m_Name.m_Value;
					}
				}
				// With no contact or no name for the number, the number itself fills the name line
				// and the second line is hidden.
				if (name == null || name.length() < 1) {
					items.nameView.setText(number);
					items.numberView.setText("");
					items.numberView.setVisibility(View.GONE);
				} else {
					items.nameView.setText(name);
					items.numberView.setText(number);
					items.numberView.setVisibility(View.VISIBLE);
				}
			}
			return view;
		}
	}
}
