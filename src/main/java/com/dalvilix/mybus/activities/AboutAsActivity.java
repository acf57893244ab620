/*
 * Shows an "about us" page. On creation it looks up the title bar and a web view, then posts a
 * page type and the saved city id. It renders the HTML content from the reply in the web view. A
 * progress dialog covers the request: it opens in the start callback and closes after a parsed
 * reply, a parse error or a failure. Without a network connection only a toast appears and the web
 * view stays empty. The back row closes the screen.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 关于我们
 *
 */
public class AboutAsActivity extends Activity implements OnClickListener {

	private LinearLayout ll_back3;
	private TextView tv_title3;
	private WebView wv_aboutas;

	private Context context;
	private DialogTools dialogTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_as);

		// initView must run first, because setListener, the title text and the request callbacks
		// all use the views and dialog it creates.
		initView();
		setListener();
		tv_title3.setText("关于我们");
		natework();
	}

	private void initView() {
		context = AboutAsActivity.this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		wv_aboutas = (WebView) findViewById(R.id.wv_aboutas);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			// The request is a form POST whose body names the page type and the city stored under
			// the "cityid" preference key.
			params.addBodyParameter("itype", StaticValues.AboutAs);
			params.addBodyParameter("cityId", SPUtil.get(context, "cityid"));
			http.send(HttpRequest.HttpMethod.POST, URLUtil.WebViewUrl(),
					params, new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									// The reply is expected to carry a boolean "success", plus
									// either staticPage.content holding HTML or a "msg" to show. A
									// parse or lookup error ends in the catch below, which closes
									// the dialog and shows the generic error toast.
									JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										String path = oJsonObject.getJSONObject("staticPage")
												.getString("content");
										// The content is HTML text, not an address, so it is
										// loaded as data. With a null base URL, relative links
										// inside it have no page to resolve against.
										wv_aboutas.loadDataWithBaseURL(null, path, "text/html",
												"utf-8", null);
									} else {

										Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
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
							// onStart runs before the request goes out, so the dialog stays up for
							// the whole call.
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// The dialog is closed here as well, since onSuccess does not run for
							// a failed request.
							StaticValues.errorToast(AboutAsActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back row is registered with this listener, so every other id falls to default
		// and does nothing.
		switch (view.getId()) {
		case R.id.ll_back3:
			finish();
			break;

		default:
			break;
		}
	}
}
