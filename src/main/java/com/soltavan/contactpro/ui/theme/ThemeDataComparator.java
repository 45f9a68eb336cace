/*
 * Orders ThemeSkinData by id in descending order, so larger ids sort first and equal ids compare
 * as 0.
 */
package com.soltavan.contactpro.ui.theme;

import java.util.Comparator;

/** 
 * 按Id降序排列ThemeSkinData内容
 */
public class ThemeDataComparator implements Comparator<ThemeSkinData> {
	@Override
	public int compare(ThemeSkinData object1, ThemeSkinData object2) {
		int ret1 = object1.getId();
		int ret2 = object2.getId();
		return (ret1 > ret2) ? -1 : (ret1 < ret2) ? 1 : 0;	
	} 
}
