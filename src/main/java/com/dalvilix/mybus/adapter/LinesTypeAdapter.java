/*
 * Line types borrow the city-choice row layout and its tv_city text view to show each type's
 * pname; the type id stays on the model.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.LinesTypeModel;

import java.util.List;

/**
 * 线路类型列表
 */
public class LinesTypeAdapter extends BaseListAdapter<LinesTypeModel> {

	public LinesTypeAdapter(Context context, List<LinesTypeModel> list) {
		super(context, list, R.layout.choice_city_list_item);
	}

	@Override
	protected void bind(View view, LinesTypeModel item) {
		text(view, R.id.tv_city, item.getPname());
	}
}
