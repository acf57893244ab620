/*
 * Recharge records showing the record time and the pre-recharge mileage with a kilometre suffix
 * appended to the raw string, e.g. "120" shows as "120公里".
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.RechargeHistoryModel;

import java.util.List;

/**
 * 充值记录列表：充值时间与充值前里程
 */
public class RechargeHistoryAdapter extends BaseListAdapter<RechargeHistoryModel> {

	public RechargeHistoryAdapter(Context context, List<RechargeHistoryModel> list) {
		super(context, list, R.layout.rechargehistory_list_item);
	}

	@Override
	protected void bind(View view, RechargeHistoryModel item) {
		text(view, R.id.tv_time, item.getCreate_time());
		text(view, R.id.tv_czq, item.getRechargebefore_km() + "公里");
	}
}
