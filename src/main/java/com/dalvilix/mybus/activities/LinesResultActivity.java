/*
 * Shows the line search results held in StaticValues.list_search below a header that repeats the
 * searched start and end, and opens LinesDetailsActivity for a tapped line. The start, end,
 * coordinates and city id arrive as extras and are only passed on when the user asks to apply for
 * a new line.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.LinesResultAdapter;
import com.dalvilix.mybus.model.LinesResultModel;
import com.dalvilix.mybus.utils.StaticValues;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路搜索结果
 */
public class LinesResultActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * 公共
	 */
	private Context context;
	/**
	 * 公共头部
	 */
	private LinearLayout ll_back3;
	private TextView tv_title3;
	/**
	 * 页面控件
	 */
	private ListView listView;
	private LinearLayout ly_cxss;
	private LinearLayout ly_wysq;
	/**
	 * 页面数据
	 */
	private LinesResultAdapter adapter;
	private List<LinesResultModel> list;
	/**
	 * 历史界面传值
	 */
	private String start = "";
	private String end = "";
	private String start_longitude = "";
	private String start_latitude = "";
	private String end_longitude = "";
	private String end_latitude = "";
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lines_result);

		start = getIntent().getStringExtra("start");
		end = getIntent().getStringExtra("end");
		start_longitude = getIntent().getStringExtra("start_longitude");
		start_latitude = getIntent().getStringExtra("start_latitude");
		end_latitude = getIntent().getStringExtra("end_latitude");
		end_longitude = getIntent().getStringExtra("end_longitude");
		cityId = getIntent().getStringExtra("cityId");
		initView();
		setListener();
		tv_title3.setText("搜索结果");
		View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.linesresult_heard, null);
		TextView tv_Content = (TextView) header.findViewById(R.id.tv_content);
		tv_Content.setText("亲，您搜索从" + start + "到" + end + "，我们为您推荐以下几条线路，供您选择。");
		// The header cannot be selected but still takes list position 0, which onItemClick
		// subtracts.
		listView.addHeaderView(header, null, false);
		// The adapter works on the shared static search list itself, replacing the empty list made
		// in initView.
		list = StaticValues.list_search;
		list.size();
		adapter = new LinesResultAdapter(context, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		context = this;
		// Placeholder only; onCreate swaps it for the search results after initView.
		list = new ArrayList<LinesResultModel>();
		
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		listView = (ListView) findViewById(R.id.listView);
		ly_cxss = (LinearLayout) findViewById(R.id.ly_cxss);
		ly_wysq = (LinearLayout) findViewById(R.id.ly_wysq);
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		ll_back3.setOnClickListener(this);
		ly_cxss.setOnClickListener(this);
		ly_wysq.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent;
		// 减去列表头部
		position = position - 1;
		intent = new Intent(context, LinesDetailsActivity.class);
		// After subtracting one, position 0 is the first result, and its id is sent as orderid.
		intent.putExtra("orderid", list.get(position).getId());
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		// Searching again just closes this screen, like the back button.
		case R.id.ly_cxss:
			finish();
			break;
		case R.id.ly_wysq:
			intent = new Intent(context, ApplyLinesActivity.class);
			intent.putExtra("start", start);
			intent.putExtra("start_longitude", start_longitude);
			intent.putExtra("start_latitude", start_latitude);
			intent.putExtra("end", end);
			intent.putExtra("end_longitude", end_longitude);
			intent.putExtra("end_latitude", end_latitude);
			intent.putExtra("cityId", cityId);
			startActivity(intent);
			// Finishing after the start means back from ApplyLinesActivity skips these results.
			finish();
			break;
		default:
			break;
		}

	}

}
