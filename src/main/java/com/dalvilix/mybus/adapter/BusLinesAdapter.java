/*
 * Binds bus line rows into the shared line-list layout; its static show is reused by the adapters
 * whose models extend BusLinesModel.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.BusLinesModel;

import java.util.List;

/**
 * 线路列表：线路名、首班时间、已报名人数
 */
public class BusLinesAdapter extends BaseListAdapter<BusLinesModel> {

	public BusLinesAdapter(Context context, String name, List<BusLinesModel> list) {
		super(context, list, R.layout.buslines_list_item);
	}

	@Override
	protected void bind(View view, BusLinesModel item) {
		show(view, item);
	}

	/** 一行线路，搜索结果也这样显示 */
	static void show(View view, BusLinesModel item) {
		// The sign-up count is shown as the raw string followed by the suffix, with no parsing,
		// e.g. "12" becomes "12人已报名".
		text(view, R.id.tv_linesname, item.getLine_name());
		text(view, R.id.tv_starttime, item.getStart_time());
		text(view, R.id.tv_baonum, item.getAllreg_num() + "人已报名");
	}
}
