/*
 * Maps between list rows and letter sections for a list whose rows are grouped in order. The
 * constructor turns the per-section row counts into the first row of each section, and both
 * lookups read those two arrays.
 */
package com.android.util;

import android.widget.SectionIndexer;

/**
 * Section index over a list whose rows come in consecutive groups of counts[i] rows.
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] sections;
	// First row of each section.
	private final int[] positions;
	private final int[] counts;

	public MySectionIndexer(String[] sections, int[] counts) {
		this.sections = sections;
		this.counts = counts;
		// Example: counts {2, 0, 3} give positions {0, 2, 2}, with 5 rows in all.
		positions = new int[counts.length];
		int sum = 0;
		for (int i = 0; i < counts.length; i++) {
			positions[i] = sum;
			sum += counts[i];
		}
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * First row of the section, or -1 when it is out of range or has no rows.
	 */
	@Override
	public int getPositionForSection(int section) {
		// With those counts, section 1 is empty and returns -1, while section 2 returns row 2.
		if (section < 0 || section >= counts.length || counts[section] == 0) {
			return -1;
		}
		return positions[section];
	}

	/**
	 * Section holding the row; rows past the end belong to the last section.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < counts.length; i++) {
			// Empty sections never match, because their end equals their start. Row 2 in the
			// example fails sections 0 and 1 and lands in section 2.
			if (position < positions[i] + counts[i]) {
				return i;
			}
		}
		// With no sections at all, this returns -1.
		return counts.length - 1;
	}
}
