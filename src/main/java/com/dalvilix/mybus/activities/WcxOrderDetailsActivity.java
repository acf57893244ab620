/*
 * Shows one ride order's trip details and lets the user cancel the order or open the bus's live
 * position. onCreate reads the order id and an editable flag from the Intent, styles the cancel
 * button by that flag, then calls natework to fetch the details. A successful fetch fills the text
 * views and stores linetimeid and line_id. The cancel and position buttons do nothing until those
 * ids are set. Cancelling posts the order, schedule and line ids with the stored userId and
 * loginkey, and closes the screen on success.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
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
 * 我乘坐-订单详情
 */

public class WcxOrderDetailsActivity extends Activity implements
		OnClickListener {
	private LinearLayout ll_back2;
	private TextView tv_title2;// 标题
	private Button btn_right2;// 右边按钮
	private LinearLayout ly_submit;// 取消订单

	private TextView tv_title;// 线路名称
	private TextView tv_time;// 发车日期
	private TextView tv_fcsj;// 发车时间
	private TextView tv_xslc;// 行驶里程
	private TextView tv_xscl;// 车牌号
	private TextView tv_jsy;// 驾驶员
	private TextView tv_clzw;// 车辆座位
	private TextView tv_ybmrs;// 已报名人数
	private TextView tv_ddsj;// 到达时间

	private Context context;
	private DialogTools dialogTools;
	/**
	 * Order id from the Intent's orderid extra; it is sent with both the detail and the cancel
	 * request.
	 */
	private String id = "";
	/**
	 * Schedule id taken from the reply's dblinetime object. It stays empty until a fetch succeeds,
	 * which keeps the cancel and position buttons inert.
	 */
	private String linetimeid = "";
	/**
	 * Line id taken from the reply's dborder object. It follows the same rule as linetimeid: empty
	 * until the details load.
	 */
	private String line_id = "";
	/**
	 * Read from the Intent's type extra and compared only with "1" in onCreate.
	 */
	private String type = "";// 1 未结束可编辑, 其他不可编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wcx_order_details);

		id = getIntent().getStringExtra("orderid");
		type = getIntent().getStringExtra("type");

		initView();
		setListener();

		tv_title2.setText("订单详情");
		ll_back2.setVisibility(View.VISIBLE);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.current_position_pressd));
		// This must run after setListener, because setOnClickListener makes a view clickable
		// again; the other order would re-enable a locked button. Only "1" gives a clickable,
		// active-looking button; any other value gets the inactive background.
		if (type.equals("1")) {// 未结束,可编辑
			ly_submit.setClickable(true);
			ly_submit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_pressd));
		} else {// 不可编辑
			ly_submit.setClickable(false);
			ly_submit.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button2));
		}
		// Details load on every creation; both buttons depend on the ids this fills in.
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();

		ll_back2 = (LinearLayout) findViewById(R.id.ll_back2);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_fcsj = (TextView) findViewById(R.id.tv_fcsj);
		tv_xslc = (TextView) findViewById(R.id.tv_xslc);
		tv_xscl = (TextView) findViewById(R.id.tv_xscl);
		tv_jsy = (TextView) findViewById(R.id.tv_jsy);
		tv_clzw = (TextView) findViewById(R.id.tv_clzw);
		tv_ybmrs = (TextView) findViewById(R.id.tv_ybmrs);
		tv_ddsj = (TextView) findViewById(R.id.tv_ddsj);
		ly_submit = (LinearLayout) findViewById(R.id.ly_submit);

		btn_right2 = (Button) findViewById(R.id.btn_right2);

	}

	private void setListener() {
		ll_back2.setOnClickListener(this);
		btn_right2.setOnClickListener(this);
		ly_submit.setOnClickListener(this);
	}

	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// A new HttpUtils is built for each request and given the shared connection timeout.
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("orderid", id);

			http.send(HttpRequest.HttpMethod.POST, URLUtil.MyOrderDetails(), params,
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
									// The reply holds three objects that are used here: dbbus for
									// the vehicle, dblinetime for the schedule and dborder for the
									// order.
									if (oJsonObject.getBoolean("success")) {

										JSONObject dbbusObject = oJsonObject
												.getJSONObject("dbbus");
										JSONObject dblinetimeObject = oJsonObject
												.getJSONObject("dblinetime");
										oJsonObject.getJSONObject("comment");
										JSONObject dborderObject = oJsonObject
												.getJSONObject("dborder");
										// These two ids gate the cancel and position buttons in
										// onClick and are sent with the cancel request.
										linetimeid = dblinetimeObject
												.getString("id");
										line_id = dborderObject
												.getString("line_id");

										tv_title.setText(dblinetimeObject
												.getString("line_name"));
										tv_time.setText(dblinetimeObject
												.getString("send_date"));
										tv_fcsj.setText(dblinetimeObject
												.getString("send_time"));
										// Units are appended to the raw server values. For
										// example, order_km 12 shows 12公里, seat_num 45 shows 45座
										// and reg_num 8 shows 8人.
										tv_xslc.setText(dborderObject
												.getString("order_km") + "公里");
										tv_xscl.setText(dbbusObject
												.getString("bus_number"));
										tv_jsy.setText(dblinetimeObject
												.getString("driver_name"));
										tv_clzw.setText(dbbusObject
												.getString("seat_num") + "座");
										tv_ybmrs.setText(dblinetimeObject
												.getString("reg_num") + "人");
										tv_ddsj.setText(dblinetimeObject
												.getString("done_time"));

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									// A missing dbbus, dblinetime or dborder object makes a lookup
									// throw, which ends here. Any id not assigned before the throw
									// stays empty, so the buttons stay inert.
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
							StaticValues.errorToast(
									WcxOrderDetailsActivity.this, error);
							dialogTools.dismissDialog();
						}
					});

		}
	}

	/*
	 * 订单取消
	 */
	private void nateworkDel() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("orderid", id);
			// The cancel request sends the stored userId and loginkey and names the order together
			// with the schedule and line it belongs to.
			params.addBodyParameter("userid", SPUtil.get(context, "userId"));
			params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));

			params.addBodyParameter("linetimeid", linetimeid);
			params.addBodyParameter("lineid", line_id);

			http.send(HttpRequest.HttpMethod.POST, URLUtil.OrderDel(), params,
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
									if (oJsonObject.getBoolean("success")) {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
										// On success the screen closes, so the user returns to the
										// screen that opened it.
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
						public void onStart() {
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(
									WcxOrderDetailsActivity.this, error);
							dialogTools.dismissDialog();
						}
					});

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_submit:// 取消订单
			// Requires all three ids, so a tap before the details load, or after a failed load, is
			// silently ignored.
			if (!id.equals("") && !line_id.equals("") && !linetimeid.equals("")) {
				nateworkDel();
			}
			break;
		case R.id.ll_back2:
			finish();
			break;
		case R.id.btn_right2:
			// Opens the live-position screen for this schedule and line once both ids are known.
			if (!linetimeid.equals("") && !line_id.equals("")) {
				Intent intent = new Intent(context,
						CurrentPositionActivity.class);
				intent.putExtra("linetimeid", linetimeid);
				intent.putExtra("line_id", line_id);
				startActivity(intent);
			}
			break;
		}
	}

}
