/*
 * Lets the user rate a finished order on three star bars and submit the scores to the server. Each
 * bar starts at 5, and its listener keeps a string copy of the current rating in a field. The
 * submit button posts those strings with the stored user id, the login key, the comment type and
 * the orderId extra. On a successful reply, the activity returns result code 1 with a "success"
 * extra and closes. Otherwise it shows the server message and stays open, so the user can submit
 * again.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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

public class OrderCommentActivity extends Activity implements View.OnClickListener {

	private RatingBar rb_zjd, rb_myd, rb_zdd;
	private LinearLayout ll_back3, ly_submit;
	private TextView tv_title3;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * The score strings default to "5", matching the ratings set in onCreate, so submitting
	 * without touching the bars sends 5 for each.
	 */
	private String ping_zjd = "5";
	private String ping_myd = "5";
	private String ping_zdd = "5";
	private String orderId = "";
	/**
	 * Result code returned to the calling activity when the submission succeeds.
	 */
	private int PING_LUN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_comment);
		// orderId comes from the launching intent and is null if the extra is absent.
		orderId = getIntent().getStringExtra("orderId");
		// initView has to run before setListener and the setText and setRating calls, because it
		// assigns the view fields they use.
		initView();
		setListener();
		tv_title3.setText("评价订单");
		rb_zjd.setRating(5);
		rb_myd.setRating(5);
		rb_zdd.setRating(5);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		rb_zjd = (RatingBar) findViewById(R.id.rb_zjd);
		rb_myd = (RatingBar) findViewById(R.id.rb_myd);
		rb_zdd = (RatingBar) findViewById(R.id.rb_zdd);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}

	/**
	 * 设置监听器
	 */
	private void setListener() {
		ll_back3.setOnClickListener(this);
		ly_submit.setOnClickListener(this);

		rb_zjd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar xing, float arg1, boolean arg2) {
				// Stores the rating as text, for example 4.5 becomes "4.5" and 3 becomes "3.0".
				ping_zjd = String.valueOf(xing.getRating());
			}
		});

		rb_myd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar xing, float arg1, boolean arg2) {
				ping_myd = String.valueOf(xing.getRating());
			}
		});

		rb_zdd.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar xing, float arg1, boolean arg2) {
				ping_zdd = String.valueOf(xing.getRating());
			}
		});
	}

	/**
	 * 向服务器发送请求
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userid", SPUtil.get(context, "userId"));
			params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
			// Each score is sent as "0" if its string is empty.
			params.addBodyParameter("cleanscore",ping_zjd.equals("")?"0":ping_zjd);
			params.addBodyParameter("statisscore",ping_myd.equals("")?"0":ping_myd);
			params.addBodyParameter("ontimescore",ping_zdd.equals("")?"0":ping_zdd);
			params.addBodyParameter("commenttype", StaticValues.Ping_line);
			params.addBodyParameter("orderid", orderId);
			http.send(HttpRequest.HttpMethod.POST, URLUtil.PingOrder(), params,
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
									// setResult comes before finish, so the caller receives code 1
									// with the extra. The dialog is still dismissed afterwards.
									if (oJsonObject.getBoolean("success")) {
										Intent intent = new Intent(); 
										intent.putExtra("success", "success"); 
										setResult(PING_LUN, intent);  
										finish();
									} else {
										Toast.makeText(context, oJsonObject.getString("msg"),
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
							StaticValues.errorToast(OrderCommentActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	/**
	 * Back closes the screen without setting a result. Submit sends the current scores.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back3:
			finish();
			break;
		case R.id.ly_submit:
			natework();
			break;
		default:
			break;
		}
	}

}
