/*
 * Shows a reward-sharing page whose HTML comes from the server. onCreate looks up the views, sets
 * the title and immediately posts a request carrying the share type and the stored city id. On a
 * successful reply, the markup in staticPage.content is rendered into the WebView. A false success
 * flag shows the server's msg, and parse errors or transport failures show a toast. The back row
 * finishes the activity.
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

public class ShareJiangliActivity extends Activity implements View.OnClickListener {
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private Context context;
	private DialogTools dialogTools;
	private WebView wv_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws when
		// content has already been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share_jiangli);

		// initView must run first because setListener and the title call use the views it looks
		// up.
		initView();
		setListener();
		tv_title3.setText("分享奖励");
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		wv_share = (WebView) findViewById(R.id.wv_share);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	/**
	 * When there is no connection, only a toast is shown and no request is sent, so the WebView
	 * stays blank.
	 */
	private void natework() {
		if (CommonUtils.isNetWorkConnected(this) == false) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("itype", StaticValues.Share);
			params.addBodyParameter("cityId", SPUtil.get(context, "cityid"));
			http.send(HttpRequest.HttpMethod.POST, URLUtil.WebViewUrl(), params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									// A malformed body, or a reply without a success key (unboxing
									// a null Boolean), throws and ends in the catch block below.
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									boolean success = oJsonObject.getBoolean("success");
									if (success) {
										String path = oJsonObject
												.getJSONObject("staticPage")
												.getString("content");
										// The content string is HTML markup, not a URL, so it is
										// loaded as data with no base URL and no history URL.
										wv_share.loadDataWithBaseURL(null, path,
												"text/html", "utf-8", null);

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT)
											.show();
								}

							} else {
								Toast.makeText(context, "服务器异常",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onStart() {
							// Runs before the request goes out, so the dialog covers the whole
							// network wait.
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error,
								String msg) {
							StaticValues.errorToast(ShareJiangliActivity.this,
									error);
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
