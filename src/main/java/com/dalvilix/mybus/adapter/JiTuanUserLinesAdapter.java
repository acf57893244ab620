/*
 * Group lines reuse the line-list layout and BusLinesAdapter.show, which works because
 * JiTuanLinesModel extends BusLinesModel without adding fields.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.JiTuanLinesModel;

import java.util.List;

/**
 * 集团线路列表：线路名、首班时间与已报名人数
 */
public class JiTuanUserLinesAdapter extends BaseListAdapter<JiTuanLinesModel> {

	public JiTuanUserLinesAdapter(Context context, List<JiTuanLinesModel> list) {
		super(context, list, R.layout.buslines_list_item);
	}

	@Override
	protected void bind(View view, JiTuanLinesModel item) {
		BusLinesAdapter.show(view, item);
	}
}
