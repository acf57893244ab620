/*
 * Rows for the user's new-line applications showing start address, end address and travel time,
 * each copied unformatted from the model; the application id is not displayed.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.MyApplyModel;

import java.util.List;

/**
 * 我的申请列表：起点、终点与发车时间
 */
public class MyApplyAdapter extends BaseListAdapter<MyApplyModel> {

	public MyApplyAdapter(Context context, List<MyApplyModel> list) {
		super(context, list, R.layout.myapply_list_item);
	}

	@Override
	protected void bind(View view, MyApplyModel item) {
		text(view, R.id.tv_startaddress, item.getStartAddress());
		text(view, R.id.tv_endaddress, item.getEndAddress());
		text(view, R.id.tv_time, item.getTravelTime());
	}
}
