package com.soltavan.contactpro.util;

import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Section index over a list laid out as consecutive sections: section i has the name sections[i]
 * and takes counts[i] rows. ContactLogic sizes both arrays for every letter but fills only a
 * leading part, so the first null name ends the sections. For example, sections [#, A, null] with
 * counts [3, 4, 0] give two sections starting at rows 0 and 3, over 7 rows.
 */
public class ContactsSectionIndexer implements SectionIndexer {
	private final String[] mSections;
	private final int[] mPositions;
	private final int mCount;

	public ContactsSectionIndexer(String[] sections, int[] counts) {
		if (sections == null || counts == null) {
			throw new NullPointerException();
		}
		if (sections.length != counts.length) {
			throw new IllegalArgumentException("The sections and counts arrays must have the same length");
		}

		int size = 0;
		while (size < sections.length && sections[size] != null) {
			size++;
		}

		mSections = Arrays.copyOf(sections, size);
		mPositions = new int[size];
		int position = 0;
		for (int i = 0; i < size; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/**
	 * The first row of the section, or -1 when there is no such section.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/**
	 * The section that holds the row, or -1 for a row outside the list.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int index = Arrays.binarySearch(mPositions, position);
		// Between two section starts, binarySearch gives -(insertion point) - 1; the section
		// is the one before the insertion point. Empty sections share a start, so the last of
		// equal starts is the one whose rows follow.
		if (index < 0) {
			return -index - 2;
		}
		while (index + 1 < mPositions.length && mPositions[index + 1] == position) {
			index++;
		}
		return index;
	}
}
