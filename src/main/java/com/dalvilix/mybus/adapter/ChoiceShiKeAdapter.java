/*
 * Shows each departure time string as-is in its own row; the strings are not parsed or formatted.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;

import java.util.List;

/**
 * 发车时刻列表
 */
public class ChoiceShiKeAdapter extends BaseListAdapter<String> {

	public ChoiceShiKeAdapter(Context context, List<String> list) {
		super(context, list, R.layout.choice_shike_list_item);
	}

	@Override
	protected void bind(View view, String item) {
		text(view, R.id.tv_shike, item);
	}
}
