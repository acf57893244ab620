/*
 * Shows the customer-service page. On creation it posts itype=StaticValues.KeFu and the stored
 * cityid to URLUtil.WebViewUrl(), reads HTML from staticPage.content in the JSON reply and renders
 * it in wv_kefu. Without a network connection it only shows a toast, and the WebView stays blank.
 * The loading dialog is shown in onStart and closed on the success, parse-error and failure paths.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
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
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class KeFuActivity extends Activity implements View.OnClickListener {

	private Context context;
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private DialogTools dialogTools;// 显示加载对话框
	private WebView wv_kefu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ke_fu);
		initView();
		setListener();
		// Set after initView, because tv_title3 is only looked up there.
		tv_title3.setText("客户服务");
		natework();
	}

	/**
	 * @Title: initView
	 * @Description: 获取自定义控件ID
	 */
	private void initView() {

		context = this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		wv_kefu = (WebView) findViewById(R.id.wv_kefu);
	}

	/**
	 * @Title: setListener
	 * @Description: 控件添加监听事件
	 */
	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	/**
	 * Runs once per onCreate with no retry, so a failed request leaves the page empty until the
	 * activity is opened again.
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("itype", StaticValues.KeFu);
			params.addBodyParameter("cityId", SPUtil.get(context,"cityid"));
			http.send(HttpRequest.HttpMethod.POST, URLUtil.WebViewUrl(), params,
					new RequestCallBack<String>() {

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
									// A reply without a success field unboxes null and throws,
									// which the catch below reports as the unknown-error toast.
									if (oJsonObject.getBoolean("success")) {
										JSONObject js = oJsonObject
												.getJSONObject("staticPage");
										String path = js.getString("content");
										// The content string is HTML markup, not a URL, so it is
										// loaded as data with a null base URL instead of being
										// navigated to.
										wv_kefu.loadDataWithBaseURL(null, path,
												"text/html", "utf-8", null);

									} else {
										String msg = oJsonObject
												.getString("msg");
										Toast.makeText(context, msg,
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
							// The message shown is chosen by StaticValues.errorToast from error;
							// the msg argument is not used.
							StaticValues.errorToast(KeFuActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:

			finish();
			break;
		default:
			break;
		}
	}
}
