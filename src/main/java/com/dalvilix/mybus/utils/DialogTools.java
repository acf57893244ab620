/*
 * Shows one loading dialog per instance, using the layout held in the protected layout field.
 * showDialog closes any earlier dialog first, and dismissDialog drops the reference even when
 * dismiss throws.
 */
package com.dalvilix.mybus.utils;

import android.app.Dialog;
import android.content.Context;

import com.dalvilix.mybus.R;

/**
 * 加载中对话框，一个实例同时只显示一个
 */
public class DialogTools {
	private Dialog dialog;
	/** 对话框的布局 */
	protected int layout = R.layout.dialog_layout;

	public void showDialog(Context context) {
		dismissDialog();
		dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(layout);
		dialog.show();
	}

	public void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 所属Activity已经关闭
			}
		}
		dialog = null;
	}
}
