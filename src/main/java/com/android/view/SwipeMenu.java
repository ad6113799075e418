/*
 * Holds one row's menu items in order; the order is left to right on screen. getMenuItems returns
 * the live list, not a copy.
 */
package com.android.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu; SwipeMenuListView creates one per row and fills it
 * through its SwipeMenuCreator.
 */
public class SwipeMenu {

	private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
