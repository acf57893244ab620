/*
 * Order rows filled straight from MyOrderModel getters; the status shown is the model's ready-made
 * text from getIstatusStr, so no code-to-word mapping happens here.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.MyOrderModel;

import java.util.List;

/**
 * 我的订单列表：线路、发车日期与时间、订单状态
 */
public class MyOrderAdapter extends BaseListAdapter<MyOrderModel> {

	public MyOrderAdapter(Context context, List<MyOrderModel> list) {
		super(context, list, R.layout.myorder_list_item);
	}

	@Override
	protected void bind(View view, MyOrderModel item) {
		text(view, R.id.tv_linesname, item.getLinename());
		text(view, R.id.tv_date, item.getSenddate());
		text(view, R.id.tv_time, item.getSendtime());
		text(view, R.id.tv_type, item.getIstatusStr());
	}
}
