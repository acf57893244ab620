/*
 * Rows of the user's evaluations; the line name goes into the view with id tv_carnum and the score
 * string drives the rating bar.
 */
package com.dalvilix.mybus.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.MyEvaluationModel;

import java.util.List;

/**
 * 我的评价列表：评价对象、星级、内容与时间
 */
public class MyEvaluationAdapter extends BaseListAdapter<MyEvaluationModel> {

	public MyEvaluationAdapter(Context context, List<MyEvaluationModel> list) {
		super(context, list, R.layout.myevaluation_list_item);
	}

	@Override
	protected void bind(View view, MyEvaluationModel item) {
		// The score set next must be a numeric string, e.g. "4.5" gives 4.5 stars; null or
		// non-numeric text makes Float.parseFloat throw while binding.
		text(view, R.id.tv_carnum, item.getLine_name());
		((RatingBar) view.findViewById(R.id.rb_pingxing)).setRating(Float.parseFloat(item.getScore()));
		text(view, R.id.tv_content, item.getContent());
		text(view, R.id.tv_time, item.getCreate_time());
	}
}
