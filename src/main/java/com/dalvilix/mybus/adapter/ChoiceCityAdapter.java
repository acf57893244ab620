/*
 * Fills city choice rows from maps, showing only the value entry; the key stays in the map for
 * whatever reads the picked item back through getItem.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;

import java.util.List;
import java.util.Map;

/**
 * 城市列表，每项为{key: 城市id, value: 城市名}
 */
public class ChoiceCityAdapter extends BaseListAdapter<Map<String, Object>> {

	public ChoiceCityAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list, R.layout.choice_city_list_item);
	}

	@Override
	protected void bind(View view, Map<String, Object> item) {
		// String.valueOf turns a missing value into the text "null" rather than throwing.
		text(view, R.id.tv_city, String.valueOf(item.get("value")));
	}
}
