/*
 * Loads the selectable cities from the server and returns the picked city's id and name to the
 * calling activity. onCreate creates an empty list, hands it to ChoiceCityAdapter, and calls
 * natework, which posts to the city endpoint through the shared StaticValues.FindPwdhttp client.
 * The success callback turns the "citymap" JSON object into key/value rows, appends them to that
 * same list and passes it to adapter.setData. Tapping a row returns result code 1 with the row's
 * key and value as extras.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.ChoiceCityAdapter;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChoiceCityActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private DialogTools dialogTools;

	// 布局与变量
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private ListView lv_city;

	// 数据与变量
	private List<Map<String, Object>> list;
	private ChoiceCityAdapter adapter;
	/**
	 * The caller must check for this code rather than RESULT_OK.
	 */
	private int CHOICE_CITY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_city);
		initView();
		setListener();
		tv_title3.setText("选择城市");
		// Must follow initView, where list and context are assigned; otherwise the adapter would
		// receive nulls.
		adapter = new ChoiceCityAdapter(context, list);
		lv_city.setAdapter(adapter);
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<Map<String, Object>>();
		// 布局与变量
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		lv_city = (ListView) findViewById(R.id.lv_city);
	}

	private void setListener() {
		// 布局
		ll_back3.setOnClickListener(this);
		lv_city.setOnItemClickListener(this);
	}

	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			return;
		}
		// No RequestParams are passed, so the POST carries no body parameters.
		StaticValues.FindPwdhttp.send(HttpRequest.HttpMethod.POST,
				URLUtil.ChoiceCity(), new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null) {
							try {
								JSONObject oJsonObject = JSONObject
										.parseObject(responseInfo.result);
								// citymap is a JSON object whose field names become ids and whose
								// values become names; e.g. {"1":"北京"} yields a row with key "1"
								// and value "北京".
								if (oJsonObject.getBoolean("success")) {
									String srtMap = oJsonObject
											.getString("citymap");
									Map<String, Object> TypeMap = JSON
											.parseObject(srtMap);
									Iterator<Map.Entry<String, Object>> it = TypeMap
											.entrySet().iterator();
									while (it.hasNext()) {
										// A fresh map per entry, so rows do not share one object.
										Map<String, Object> cityMaps = new HashMap<String, Object>();
										Map.Entry entry = (Map.Entry) it.next();
										String cityKey = entry.getKey()
												.toString();
										String cityValue = entry.getValue()
												.toString();
										cityMaps.put("key", cityKey);
										cityMaps.put("value", cityValue);
										// Appends without clearing; this works because natework
										// runs only once, from onCreate.
										list.add(cityMaps);
									}
									adapter.setData(list);
								} else {
									Toast.makeText(context,
											oJsonObject.getString("msg"), 0)
											.show();
								}
								dialogTools.dismissDialog();
							} catch (Exception e) {
								dialogTools.dismissDialog();
								Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						dialogTools.showDialog(context);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						StaticValues.errorToast(ChoiceCityActivity.this, error);
						dialogTools.dismissDialog();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, Object> map = list.get(position);
		Intent intent = new Intent();
		// Every row built in natework sets both keys, so these toString calls have non-null
		// values.
		intent.putExtra("cityId", map.get("key").toString());
		intent.putExtra("city", map.get("value").toString());
		setResult(CHOICE_CITY, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 布局
		case R.id.ll_back3:
			// 结束当前页面
			finish();
			break;

		}
	}
}
