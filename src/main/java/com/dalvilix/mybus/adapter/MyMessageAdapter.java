/*
 * Message rows where read state decides the dot: only the exact string 已读 hides it.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.MyMessageModel;

import java.util.List;

/**
 * 我的消息列表：标题、时间，未读的带红点
 */
public class MyMessageAdapter extends BaseListAdapter<MyMessageModel> {

	public MyMessageAdapter(Context context, List<MyMessageModel> list) {
		super(context, list, R.layout.mymessage_list_item);
	}

	@Override
	protected void bind(View view, MyMessageModel item) {
		text(view, R.id.tv_msglist_title, item.getTitle());
		// The details view holds the creation time, not message content.
		text(view, R.id.tv_details, item.getCreate_time());
		// INVISIBLE rather than GONE keeps the dot's space; a null or any other status shows the
		// dot.
		view.findViewById(R.id.iv_circle).setVisibility("已读".equals(item.getReadstatus()) ? View.INVISIBLE : View.VISIBLE);
	}
}
