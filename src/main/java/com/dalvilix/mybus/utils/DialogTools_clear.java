/*
 * Same loading dialog, but showing the cache-clearing layout set here.
 */
package com.dalvilix.mybus.utils;

import com.dalvilix.mybus.R;

/**
 * 正在清除缓存的对话框
 */
public class DialogTools_clear extends DialogTools {

	public DialogTools_clear() {
		layout = R.layout.dialog_clear_layout;
	}
}
