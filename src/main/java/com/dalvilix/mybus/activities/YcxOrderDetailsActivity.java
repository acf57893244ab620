/*
 * Shows the details of one order, identified by the "id" extra. The "type" and "isPing" extras
 * decide whether the comment button is enabled and whether the stored ratings or the button is
 * shown. natework posts the order id and fills the text views from the reply's dbbus, dblinetime,
 * dborder and comment objects. The ratings are filled only when isPing is "1". Submitting opens
 * OrderCommentActivity for a result. A returned "success" switches the screen to the rated state
 * and loads the details again so the new ratings appear.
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
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class YcxOrderDetailsActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout ll_back3;
	private TextView tv_title3;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_fcsj;
	private TextView tv_xslc;
	private TextView tv_xscl;
	private TextView tv_jsy;
	private TextView tv_clzw;
	private TextView tv_ybmrs;
	private TextView tv_ddsj;
	private RatingBar rb_zjd;
	private RatingBar rb_myd;
	private RatingBar rb_zdl;
	private LinearLayout ly_ping;
	private LinearLayout ly_submit;
	private Context context;
	private DialogTools dialogTools;
	/**
	 * 是否进行了评论
	 */
	private String isPing = "";
	/**
	 * Order id from the "id" extra. It is sent as "orderid" to the details request and passed as
	 * "orderId" to the comment screen.
	 */
	private String id = "";
	/**
	 * Serves as both the request code passed to startActivityForResult and the result code the
	 * comment screen must return.
	 */
	private int PING_LUN = 1;
	private String type="";
	/**
	 * The update runs only when both codes equal PING_LUN, the data is present and its "success"
	 * extra is exactly "success". In that case isPing becomes "1" and natework is called again, so
	 * the ratings now filled by onSuccess match the new comment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PING_LUN && resultCode == PING_LUN) {
			if (data != null) {
				String success = data.getStringExtra("success");
				if (success.equals("success")) {
					isPing = "1";
					ly_ping.setVisibility(View.VISIBLE);
					ly_submit.setVisibility(View.GONE);
					natework();
				}
			}
		}
	};

	/**
	 * The extras are read before initView and the visibility setup, because both decisions below
	 * use isPing and type.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ycx_order_details);
		isPing = getIntent().getStringExtra("isPing");
		type=getIntent().getStringExtra("type");
		id = getIntent().getStringExtra("id");
		initView();
		setListener();
		tv_title3.setText("订单详情");
		// Only type "5" enables commenting. setClickable runs after setListener because
		// setOnClickListener makes a view clickable again. For type "5", an isPing value other
		// than "1" or "2" leaves both panels as the layout defines them.
		if (type.equals("5")) {
			ly_submit.setClickable(true);
			ly_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pressd));
			if (isPing.equals("1")) {
				ly_ping.setVisibility(View.VISIBLE);
				ly_submit.setVisibility(View.GONE);
			} else if (isPing.equals("2")) {
				ly_ping.setVisibility(View.GONE);
				ly_submit.setVisibility(View.VISIBLE);
			}
		}else {
			ly_submit.setClickable(false);
			ly_submit.setBackgroundDrawable(getResources().getDrawable(R.drawable.button2));
		}
		

		// The details are fetched on every creation, whatever the type.
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_fcsj = (TextView) findViewById(R.id.tv_fcsj);
		tv_xslc = (TextView) findViewById(R.id.tv_xslc);
		tv_xscl = (TextView) findViewById(R.id.tv_xscl);
		tv_jsy = (TextView) findViewById(R.id.tv_jsy);
		tv_clzw = (TextView) findViewById(R.id.tv_clzw);
		tv_ybmrs = (TextView) findViewById(R.id.tv_ybmrs);
		tv_ddsj = (TextView) findViewById(R.id.tv_ddsj);
		rb_zjd = (RatingBar) findViewById(R.id.rb_zjd);
		rb_myd = (RatingBar) findViewById(R.id.rb_myd);
		rb_zdl = (RatingBar) findViewById(R.id.rb_zdl);
		ly_ping = (LinearLayout) findViewById(R.id.ly_ping);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);
	}

	private void setListener() {

		ll_back3.setOnClickListener(this);
		ly_submit.setOnClickListener(this);

	}

	/**
	 * When offline, only a toast is shown. Otherwise onStart opens the progress dialog, and each
	 * reply path that parses or fails closes it.
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("orderid", id);

			http.send(HttpRequest.HttpMethod.POST, URLUtil.MyOrderDetails(), params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										JSONObject dbbusObject = oJsonObject
												.getJSONObject("dbbus");
										JSONObject dblinetimeObject = oJsonObject
												.getJSONObject("dblinetime");
										JSONObject commentObject = oJsonObject
												.getJSONObject("comment");
										JSONObject dborderObject=oJsonObject.getJSONObject("dborder");
										tv_title.setText(dblinetimeObject.getString("line_name"));
										tv_time.setText(dblinetimeObject.getString("send_date"));
										tv_fcsj.setText(dblinetimeObject.getString("send_time"));
										// Units are appended to the raw server strings. For
										// example, order_km "12" shows as "12公里".
										tv_xslc.setText(dborderObject.getString("order_km")+"公里");
										tv_xscl.setText(dbbusObject.getString("bus_number"));
										tv_jsy.setText(dblinetimeObject.getString("driver_name"));
										tv_clzw.setText(dbbusObject.getString("seat_num")+"座");
										tv_ybmrs.setText(dblinetimeObject.getString("reg_num")+"人");
										tv_ddsj.setText(dblinetimeObject.getString("done_time"));
										// The ratings are filled only for an already-commented
										// order. Each score maps null or "" to 0 stars, and any
										// other value is parsed as a float, so "4.5" gives 4.5. A
										// non-numeric score throws and is handled by the catch
										// below.
										if (isPing.equals("1")) {
											if (commentObject.getString("clean_score") == null) {
												rb_zjd.setRating(0);
											}else if (commentObject.getString("clean_score").equals("")) {
												rb_zjd.setRating(0);
											}else {
												Float cleanScore = Float
														.parseFloat(commentObject.getString("clean_score"));
												rb_zjd.setRating(cleanScore);
											}
											
											if (commentObject.getString("statis_score") == null) {
												rb_myd.setRating(0);
											}else if (commentObject.getString("statis_score").equals("")) {
												rb_myd.setRating(0);
											}else {
												Float statisScore = Float
														.parseFloat(commentObject.getString("statis_score"));
												rb_myd.setRating(statisScore);
											}
											
											if (commentObject.getString("ontime_score") == null) {
												rb_zdl.setRating(0);
											}else if (commentObject.getString("ontime_score").equals("")) {
												rb_zdl.setRating(0);
											}else {
												Float ontimeScore = Float
														.parseFloat(commentObject.getString("ontime_score"));
												rb_zdl.setRating(ontimeScore);
											}
											
										}

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									// The dialog is closed on both the success and the refusal
									// branch, after any msg toast.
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
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onStart() {

							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// On a transport failure, StaticValues builds the error toast, and the
							// dialog is then closed.
							StaticValues.errorToast(
									YcxOrderDetailsActivity.this, error);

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
		// Opens the comment screen with this order's id. Its result comes back through
		// onActivityResult with PING_LUN as the request code.
		case R.id.ly_submit:
			Intent intent = new Intent(context, OrderCommentActivity.class);
			intent.putExtra("orderId", id);
			startActivityForResult(intent, PING_LUN);
			break;
		default:
			break;
		}

	}

}
