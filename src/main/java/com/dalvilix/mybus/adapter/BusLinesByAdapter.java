/*
 * Lists the lines of one bus in the shared line-row layout; only the line name view is set here,
 * the other views in that layout are left untouched.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.BusLinesByModel;

import java.util.List;

/**
 * 一辆班车的线路列表
 */
public class BusLinesByAdapter extends BaseListAdapter<BusLinesByModel> {

	public BusLinesByAdapter(Context context, List<BusLinesByModel> list) {
		super(context, list, R.layout.buslines_list_item);
	}

	@Override
	protected void bind(View view, BusLinesByModel item) {
		text(view, R.id.tv_linesname, item.getLine_name());
	}
}
