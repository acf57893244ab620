/*
 * Ordered holder for a row's menu items; the creator fills it and the list view builds one icon
 * per item in insertion order.
 */
package com.dalvilix.mybus.listview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行滑出的菜单：依次排列的菜单项
 */
public class SwipeMenu {
	private List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		items.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return items;
	}
}
