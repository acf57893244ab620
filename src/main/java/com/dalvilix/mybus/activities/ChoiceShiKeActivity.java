/*
 * Shows the entries of the shared StaticValues.list_shike in a list and, when one is tapped, posts
 * it to URLUtil.ChoiceShike() along with the stored user id and the line id from the launching
 * intent. If the reply's success flag is true, its fields are returned to the caller under result
 * code 2 and the screen closes. Any other reply shows a toast and leaves the screen open. onCreate
 * must call initView before setListener and before building the adapter, because both use the
 * views and context that initView assigns.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.dalvilix.mybus.adapter.ChoiceShiKeAdapter;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

public class ChoiceShiKeActivity extends Activity implements OnClickListener,
		OnItemClickListener {
	private Context context;
	private LinearLayout ll_back3;
	private TextView tv_title3;

	private ListView listView;
	private ChoiceShiKeAdapter adapter;
	private List<String> list;
	private DialogTools dialogTools;

	/**
	 * Passed to setResult as the result code, not as a request code, so the caller recognises this
	 * reply by the value 2.
	 */
	private int CHOICE_SK = 2;

	/**
	 * Overwritten in onCreate by the "lineid" intent extra, which is null if the launching intent
	 * did not set it.
	 */
	private String lineid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choice_shi_ke);

		lineid = getIntent().getStringExtra("lineid");

		initView();
		setListener();
		// This replaces the empty ArrayList made in initView with a reference to the shared
		// StaticValues.list_shike, so onItemClick indexes that shared list.
		list = StaticValues.list_shike;
		adapter = new ChoiceShiKeAdapter(context, list);
		listView.setAdapter(adapter);
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<String>();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);

		listView = (ListView) findViewById(R.id.listView);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	// 选择时刻
	private void natework(final String  shike) {
		// Without a connection only a toast is shown, and no request or progress dialog is
		// started.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", SPUtil.get(context,"userId"));
			params.addBodyParameter("lineid", lineid);
			// Appending "" only turns a null argument into the string "null"; any other value
			// passes through unchanged.
			params.addBodyParameter("sendtime", shike + "");

			http.send(HttpRequest.HttpMethod.POST, URLUtil.ChoiceShike(), params,
					new RequestCallBack<String>() {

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
								Log.e("YQY", "shike:" + responseInfo.result);
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									// getBoolean returns a Boolean, so a reply without a "success"
									// key throws when unboxed and ends in the catch below with the
									// generic toast.
									if (oJsonObject.getBoolean("success")) {
										JSONObject jsonObject = oJsonObject.getJSONObject("dbdonetime");

										// The extras carry the tapped entry as "shike" plus the
										// "id", "donetime" and "regnum" fields of the "dbdonetime"
										// object. If that object is missing, jsonObject is null
										// and the first getString throws into the catch.
										Intent intent = new Intent();
										intent.putExtra("shike", shike);
										intent.putExtra("shikeId", jsonObject.getString("id"));
										intent.putExtra("dqshike", jsonObject.getString("donetime"));
										intent.putExtra("regnum",jsonObject.getString("regnum"));

										// setResult must come before finish so the caller's
										// onActivityResult receives code 2 and these extras.
										setResult(CHOICE_SK, intent);
										finish();

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									// Runs after both the true and false branches, so the dialog
									// is also dismissed when finish() has already been called.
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
							StaticValues.errorToast(ChoiceShiKeActivity.this,error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter shows, so tapping row 0 sends that list's
		// first entry.
		natework(list.get(position));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			// Closing here without setResult leaves the default canceled result for the caller.
			finish();
			break;

		default:
			break;
		}
	}

}
