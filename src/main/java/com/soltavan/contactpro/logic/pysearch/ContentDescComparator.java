package com.soltavan.contactpro.logic.pysearch;

import java.util.Comparator;

/**
 * Orders search hits by score, highest first. Equal scores compare equal, so Collections.sort keeps
 * their original order.
 */
public class ContentDescComparator implements Comparator<Content> {

	@Override
	public int compare(Content aLeft, Content aRight) {
		int left = aLeft.getMatchValue();
		int right = aRight.getMatchValue();
		if (left > right) {
			return -1;
		} else if (left < right) {
			return 1;
		}
		return 0;
	}
}
