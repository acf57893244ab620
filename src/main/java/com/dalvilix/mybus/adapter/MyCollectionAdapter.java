/*
 * Saved lines shown through BusLinesAdapter.show; only the inherited line fields appear, while the
 * extra lineId stays on the model for the caller.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.MyCollectionModel;

import java.util.List;

/**
 * 我的收藏列表：线路名、首班时间与已报名人数
 */
public class MyCollectionAdapter extends BaseListAdapter<MyCollectionModel> {

	public MyCollectionAdapter(Context context, List<MyCollectionModel> list) {
		super(context, list, R.layout.buslines_list_item);
	}

	@Override
	protected void bind(View view, MyCollectionModel item) {
		BusLinesAdapter.show(view, item);
	}
}
