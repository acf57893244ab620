/*
 * Reuses ChoiceCityAdapter unchanged: frequency maps show their value entry in the city row
 * layout.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 出行频率列表，每项为{key: 频率id, value: 频率}，与城市列表显示方式相同
 */
public class TravelPinLvAdapter extends ChoiceCityAdapter {

	public TravelPinLvAdapter(Context context, List<Map<String, Object>> list) {
		super(context, list);
	}
}
