/*
 * Rows of group members, each showing the member's real name and, in the phone view, the member's
 * username.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.JiTuanModel;

import java.util.List;

/**
 * 集团成员列表：姓名、手机号
 */
public class JiTuanUserAdapter extends BaseListAdapter<JiTuanModel> {

	public JiTuanUserAdapter(Context context, List<JiTuanModel> list) {
		super(context, list, R.layout.jituanuser_list_item);
	}

	@Override
	protected void bind(View view, JiTuanModel item) {
		text(view, R.id.tv_name, item.getReal_name());
		text(view, R.id.tv_phone, item.getUsername());
	}
}
