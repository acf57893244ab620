/*
 * Shows boarding stops by their site name; the stop id stays on the model, reachable through
 * getItem for the row the user picks.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.ZhanDianModel;

import java.util.List;

/**
 * 上车站点列表
 */
public class ChoiceUpAddressAdapter extends BaseListAdapter<ZhanDianModel> {

	public ChoiceUpAddressAdapter(Context context, List<ZhanDianModel> list) {
		super(context, list, R.layout.choice_upaddress_list_item);
	}

	@Override
	protected void bind(View view, ZhanDianModel item) {
		text(view, R.id.tv_upaddress, item.getSitename());
	}
}
