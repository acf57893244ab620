/*
 * Lists every stop in the shared StaticValues.list_zhan except the last, and when a stop is tapped
 * posts the line id and that stop's 1-based number to URLUtil.ChoiceToGongli(). If the reply's
 * success flag is true, the caller gets result code 1 with the tapped stop's name and id plus the
 * reply's "sumleage" value, and the screen closes. Otherwise a toast shows the failure and the
 * list stays open. The stop name and id are never sent to the server; the callback only carries
 * them into the result. initView must run before the loop in onCreate because it creates the list
 * that the loop fills.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.ChoiceUpAddressAdapter;
import com.dalvilix.mybus.model.ZhanDianModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceUpAddressActivity extends Activity implements
		OnClickListener, OnItemClickListener {
	private Context context;
	private LinearLayout ll_back3;
	private TextView tv_title3;

	private ListView listView;
	private ChoiceUpAddressAdapter adapter;
	/**
	 * Holds a prefix of StaticValues.list_zhan, so a row position here is also that stop's index
	 * in the shared list.
	 */
	private List<ZhanDianModel> list;
	private DialogTools dialogTools;

	/**
	 * Used as the result code in setResult, which lets the caller tell this reply apart by the
	 * value 1.
	 */
	private int CHOICE_DZ = 1;

	/**
	 * Overwritten in onCreate by the "lineid" intent extra, which is null if the extra is absent.
	 */
	private String lineid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_up_bus);

		lineid = getIntent().getStringExtra("lineid");

		initView();
		setListener();
		// 最后一站不能作为上车站点
		for (int i = 0; i < StaticValues.list_zhan.size(); i++) {
			// Breaking at the last index copies size minus one stops. With 5 stops, indices 0 to 3
			// are added; with 0 or 1 stops the list stays empty.
			if (i == StaticValues.list_zhan.size() - 1) {
				break;
			}
			list.add(StaticValues.list_zhan.get(i));
		}
		adapter = new ChoiceUpAddressAdapter(context, list);
		listView.setAdapter(adapter);
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<ZhanDianModel>();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);

		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	// 选择站点
	private void natework(final String address, final String  upId, int num) {
		// When offline only a toast appears; no request or dialog is started.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("lineid", lineid);
			// num arrives from onItemClick already shifted to start at 1.
			params.addBodyParameter("stop_num", String.valueOf(num));

			http.send(HttpRequest.HttpMethod.POST, URLUtil.ChoiceToGongli(), params, new RequestCallBack<String>() {

						@Override
						public void onStart() {
							dialogTools.showDialog(context);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									// A missing "success" key makes getBoolean return null, and
									// unboxing it throws into the catch, which shows the generic
									// toast.
									if (oJsonObject.getBoolean("success")) {
										JSONObject jsonObject = oJsonObject.getJSONObject("db");

										Intent intent = new Intent();
										intent.putExtra("address", address);
										intent.putExtra("upId", upId);
										// "gongli" is taken from the "sumleage" field of the "db"
										// object. If "db" is absent, jsonObject is null and the
										// call throws into the catch.
										intent.putExtra("gongli", jsonObject.getString("sumleage"));

										// The result is set before finish so the caller receives
										// code 1 together with these extras.
										setResult(CHOICE_DZ, intent);
										finish();

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								Toast.makeText(context, "服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(ChoiceUpAddressActivity.this,error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stops are numbered from 1, so the first row (position 0) is sent as stop_num 1.
		int num = position + 1;
		natework(list.get(position).getSitename(), list.get(position).getId(),num);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			// Leaving by the back control sets no result, so the caller gets the default canceled
			// result.
			finish();
			break;

		default:
			break;
		}
	}

}
