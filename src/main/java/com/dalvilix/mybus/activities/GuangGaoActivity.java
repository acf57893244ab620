/*
 * Shows one advertisement, chosen by the "id" string extra of the launching intent. It posts that
 * id to the GuangGao2 endpoint and renders the dbad record it gets back. The record's title goes
 * into the header, and its content HTML is rendered in wv_guanggao. The flow matches the games
 * screen: a connectivity check, a loading dialog from onStart until success or failure, and toasts
 * for a server msg or an unexpected body.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

/**
 * Implements OnClickListener so the back area in the header can send its clicks to onClick.
 */
public class GuangGaoActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * Ad identifier read from the intent; it is the only request parameter.
	 */
	private String id;
	private TextView guang_content;
	private WebView wv_guanggao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guang_gao);
		initView();
		// Read before natework runs, because the request body needs it.
		id = getIntent().getStringExtra("id");
		setListener();
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		guang_content = (TextView) findViewById(R.id.guang_content);
		wv_guanggao = (WebView) findViewById(R.id.wv_guanggao);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	// 获取数据
	private void natework() {
		boolean netWorkConnected = CommonUtils.isNetWorkConnected(this);
		if (!netWorkConnected) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			http.send(HttpRequest.HttpMethod.POST, URLUtil.GuangGao2(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSON
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										String path = oJsonObject
												.getJSONObject("dbad")
												.getString("content");
										// Title and content both come from the same dbad object;
										// if that object is missing the call throws, and the catch
										// shows the generic error.
										String title = oJsonObject
												.getJSONObject("dbad").getString(
														"title");

										guang_content.setText(title);
										// The title is set on guang_content, but that view is then
										// hidden, so the title appears only in the header.
										guang_content.setVisibility(View.GONE);
										tv_title3.setText(title);
										// content is HTML markup passed in as page data, not a URL
										// to load.
										wv_guanggao.loadDataWithBaseURL(null,
												path, "text/html", "utf-8",
												null);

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
						public void onStart() {
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(GuangGaoActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guang_gao, menu);
		// Returning true makes the inflated menu display.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen; the back area is the only view wired to this listener.
		case R.id.ll_back3:
			finish();
			break;
		}

	}
}
