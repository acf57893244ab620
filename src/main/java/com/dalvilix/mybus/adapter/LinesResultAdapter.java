/*
 * Search results render exactly like the main line list through BusLinesAdapter.show, since
 * LinesResultModel is a BusLinesModel with no extra fields.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.LinesResultModel;

import java.util.List;

/**
 * 搜索到的线路列表
 */
public class LinesResultAdapter extends BaseListAdapter<LinesResultModel> {

	public LinesResultAdapter(Context context, List<LinesResultModel> list) {
		super(context, list, R.layout.buslines_list_item);
	}

	@Override
	protected void bind(View view, LinesResultModel item) {
		BusLinesAdapter.show(view, item);
	}
}
