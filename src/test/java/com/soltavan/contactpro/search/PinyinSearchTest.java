package com.soltavan.contactpro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.ContentResolver;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.R;
import com.soltavan.contactpro.testing.SampleData;
import com.soltavan.contactpro.ui.MainEntry;

/** Pinyin and initials search from the dial pad through the native libraries. */
@RunWith(RobolectricTestRunner.class)
public class PinyinSearchTest {
	private static final int[] KEYS = { R.id.dial_btn_num0, R.id.dial_btn_num1, R.id.dial_btn_num2,
			R.id.dial_btn_num3, R.id.dial_btn_num4, R.id.dial_btn_num5, R.id.dial_btn_num6,
			R.id.dial_btn_num7, R.id.dial_btn_num8, R.id.dial_btn_num9 };

	@Test
	public void padFindsChineseByPinyinAndInitialsAndEnglishByInitials() throws Exception {
		ContentResolver cr = SampleData.load();
		long raw = SampleData.addContact(cr, "张三", false);
		SampleData.addData(cr, raw, Phone.CONTENT_ITEM_TYPE, "13800001234", "2");
		MainEntry main = Robolectric.buildActivity(MainEntry.class).setup().get();
		main.setCurView(0, false);
		SampleData.settle(500); // the pad's search thread is waiting
		String zhangSan = "张三 Mobile 13800001234";
		assertEquals(Arrays.asList(zhangSan), type(main, "94264726", zhangSan)); // zhangsan
		// "bj" is in no name's letters, only in Bob Jones's initials
		assertTrue(type(main, "25", "Bob Jones Mobile 5550200").contains("Bob Jones Mobile 5550200"));
		assertEquals(Arrays.asList(zhangSan), type(main, "97", zhangSan)); // zs
	}

	/**
	 * Types the key on the pad and reads what the search list shows once it holds the awaited row
	 * (or after 5 s), then clears the pad. Each key awaits a row the key before did not show.
	 */
	private static List<String> type(MainEntry main, String key, String awaited) throws Exception {
		for (char c : key.toCharArray()) {
			main.findViewById(KEYS[c - '0']).performClick();
		}
		ListView list = (ListView) main.findViewById(R.id.searchlistview);
		List<String> rows = new ArrayList<String>();
		for (int wait = 0; wait < 50 && !rows.contains(awaited); wait++) {
			SampleData.settle(100);
			ListAdapter adapter = list.getAdapter();
			rows.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				View row = adapter.getView(i, null, list);
				rows.add(((TextView) row.findViewById(R.id.dial_name)).getText() + " "
						+ ((TextView) row.findViewById(R.id.dial_no)).getText());
			}
		}
		for (int i = 0; i < key.length(); i++) {
			main.findViewById(R.id.btn_delete).performClick();
		}
		return rows;
	}
}
