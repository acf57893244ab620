/*
 * Shows an interactive games page inside a WebView. onCreate sets up the header and the back
 * button, then at once posts the stored city id and the StaticValues.Games type to the web page
 * endpoint. On success the HTML in staticPage.content is rendered directly into wv_gemes;
 * otherwise the server's msg, or a generic error, is toasted. The loading dialog is shown when the
 * request starts and dismissed in the success and failure callbacks.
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
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

/**
 * 互动游戏
 *
 */
public class GamesActivity extends Activity implements OnClickListener {
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private Context context;
	private DialogTools dialogTools;// 弹窗工具类
	private WebView wv_gemes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_games);
		initView();
		setListener();
		tv_title3.setText("互动游戏");
		// The request fires each time the activity is created; nothing here keeps the result
		// between visits.
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		wv_gemes = (WebView) findViewById(R.id.wv_gemes);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	// 获取服务数据
	private void natework() {
		boolean netWorkConnected = CommonUtils.isNetWorkConnected(this);
		if (!netWorkConnected) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// A new client is made for each call, using the shared connection timeout value.
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("itype", StaticValues.Games);
			params.addBodyParameter("cityId",
					SPUtil.get(context, "cityid"));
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
									JSONObject oJsonObject = JSON
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										// Despite its name, path holds HTML markup: it is passed
										// in as page data, not loaded as a URL.
										String path = oJsonObject
												.getJSONObject("staticPage")
												.getString("content");
										// With a null base URL, relative links and resources in
										// the markup have no origin to resolve against.
										wv_gemes.loadDataWithBaseURL(null,
												path, "text/html", "utf-8",
												null);

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									// Parse errors, or a missing staticPage object, end up here
									// and leave the WebView empty.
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
							StaticValues.errorToast(GamesActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area in the header simply closes the screen.
		case R.id.ll_back3:
			finish();
			break;
		}
	}
}
