package com.soltavan.contactpro.pinyin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.soltavan.contactpro.logic.model.ContactField;
import com.soltavan.contactpro.util.pinyinlib.PinyinTool;

/** A character's readings from the native pinyin table, which the app's start loads. */
@RunWith(RobolectricTestRunner.class)
public class PinyinToolTest {
	@Test
	public void charactersGiveTheirTonelessReadings() {
		assertArrayEquals(new String[] { "zhong" }, PinyinTool.converterToSpell('中'));
		// zhong1 and zhong4 are one toneless reading; the table's order is kept
		assertArrayEquals(new String[] { "xing", "hang", "heng" }, PinyinTool.converterToSpell('行'));
		assertArrayEquals(new String[] { "lv", "lu" }, PinyinTool.converterToSpell('绿'));
	}

	@Test
	public void aCharacterWithNoReadingStandsForItself() {
		// U+4E06 is in the table as "none"
		assertNull(PinyinTool.converterToSpell('\u4e06'));
		ContactField name = new ContactField();
		name.m_Value = "李\u4e06";
		PinyinTool.converterToSpell(name);
		assertArrayEquals(new String[] { "\u4e06" }, name.m_pyList.get(1));
		assertEquals("li李\u4e06", name.m_SortKey);
	}
}
