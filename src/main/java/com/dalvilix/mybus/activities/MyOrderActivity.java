/*
 * Shows the signed-in user's bus orders in one list that switches between two ride states, loading
 * them page by page from the order endpoint. Every load goes through natework, which posts the
 * stored user id, the current type, the page size and the page number, then appends each returned
 * order to the shared list and passes that list to the adapter. Tab clicks, onResume and the
 * header pull all reset page to 1 and empty the list before fetching, while the footer pull
 * advances page and appends. A page that fails to load is stepped back so the next footer pull
 * asks for it again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.MyOrderAdapter;
import com.dalvilix.mybus.model.MyOrderModel;
import com.dalvilix.mybus.refresh.PullToRefreshView;
import com.dalvilix.mybus.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.dalvilix.mybus.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @ClassName: MyOrderActivity
 * @Description: 我的订单的界面
 * 
 */
public class MyOrderActivity extends Activity implements OnClickListener,
		OnItemClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	/** 已乘坐的文本控件 */
	private TextView tv_ycx;
	/** 未乘坐的文本控件 */
	private TextView tv_wcx;
	/** 已成坐的布局控件 */
	private LinearLayout ly_ycx;
	/** 未乘坐的布局空间 */
	private LinearLayout ly_wcx;
	/** 返回上一界面的按钮 */
	private LinearLayout ll_back3;
	/** 上下文对象 */
	private Context context;
	/** 切换的标题内容 */
	private ImageView img_tab;
	/** 标题 */
	private TextView tv_title3;
	/** 用户订单未乘坐列表,已乘坐列表 */
	private ListView lv_order;
	/** 适配器 */
	private MyOrderAdapter adapter;
	/** 存储订单对象集合 */
	private List<MyOrderModel> list;
	/** 上拉和下拉刷新的对象 */
	private PullToRefreshView main_pull_refresh_view_evaluation;
	/** 时间 */
	private String time;
	/** 对话框 */
	private DialogTools dialogTools;
	/** 乘坐的类型 1为未乘坐2为已乘坐 默认为2已乘坐 */
	private String type = "2";
	/** 返回的数据量默认值 */
	private String rows = "10";
	/** 第几页 默认为第一页 */
	private int page = 1;
	private String cityid = "";
	/** 时间的格式 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs right after onCreate and again whenever this screen returns to the front,
		// for example when a detail screen closes, so the list is rebuilt from page 1 each time;
		// clearing first keeps old rows from being appended to.
		page=1;
		list.clear();
		adapter.setData(list);
		natework();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_order);
		initView();
		setListener();
		tv_title3.setText("我的订单");
		// The adapter wraps the same list object that natework appends to and onResume clears, so
		// initView must create the list before this line; the first load happens in onResume.
		adapter = new MyOrderAdapter(context, list);
		lv_order.setAdapter(adapter);
	}

	/**
	 * 初始化控件的布局内容
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<MyOrderModel>();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		ly_ycx = (LinearLayout) findViewById(R.id.ly_ycx);
		tv_ycx = (TextView) findViewById(R.id.tv_ycx);
		ly_wcx = (LinearLayout) findViewById(R.id.ly_wcx);
		tv_wcx = (TextView) findViewById(R.id.tv_wcx);
		img_tab = (ImageView) findViewById(R.id.img_tab);
		lv_order = (ListView) findViewById(R.id.lv_order);
		main_pull_refresh_view_evaluation = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_evaluation);
	}

	/**
	 * 设置视图监听
	 */
	private void setListener() {
		ll_back3.setOnClickListener(this);
		ly_ycx.setOnClickListener(this);
		ly_wcx.setOnClickListener(MyOrderActivity.this);
		lv_order.setOnItemClickListener(this);
		main_pull_refresh_view_evaluation
				.setOnFooterRefreshListener(MyOrderActivity.this);
		main_pull_refresh_view_evaluation
				.setOnHeaderRefreshListener(MyOrderActivity.this);
	}

	/** 
	 * 请求当前类型的订单列表
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(MyOrderActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (page > 1) page--; // a page not loaded is asked for again
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			// The user id is read from storage under "userId", travelIstatus carries type ("1" or
			// "2") and page is sent as text; from a fresh list, the second footer pull sends page
			// "3" with rows "10".
			params.addBodyParameter("userid",
					SPUtil.get(context, "userId"));
			params.addBodyParameter("travelIstatus", type);
			params.addBodyParameter("rows", rows);
			params.addBodyParameter("page", page + "");
			http.send(HttpMethod.POST, URLUtil.MyOrder(),
					params, new RequestCallBack<String>() {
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
									Log.e("YQY", responseInfo.result + "---");
									// getBoolean returns a Boolean, so a reply without "success"
									// unboxes null and lands in the catch, which shows the generic
									// error toast.
									if (oJsonObject.getBoolean("success")) {
										JSONArray jsonArray = oJsonObject
												.getJSONArray("orders");
										// Orders are appended rather than replacing the list,
										// which is how footer pulls grow it; an empty array adds
										// nothing and skips the adapter refresh.
										if (jsonArray.size() != 0) {
											for (int i = 0; i < jsonArray.size(); i++) {
												list.add(jsonArray.getObject(i,
														MyOrderModel.class));
											}
											adapter.setData(list);
										}
									} else {
										// The server's msg text is shown; a duration of 0 is
										// Toast.LENGTH_SHORT.
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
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
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(MyOrderActivity.this, error);
							dialogTools.dismissDialog();
							// Undoes the increment from onFooterRefresh so the same page is asked
							// for again; page is never taken below 1.
							if (page > 1) page--;
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes list directly because the adapter shows that same list in append order;
		// the two detail screens receive the order id under different extra keys, "id" and
		// "orderid".
		if (type.equals("2")) {
			Intent intent = new Intent(context, YcxOrderDetailsActivity.class);
			intent.putExtra("id", list.get(position).getOrderid());
			intent.putExtra("isPing", list.get(position).getComment_istatus());
			intent.putExtra("type", list.get(position).getIstatus());
			startActivity(intent);
		} else if (type.equals("1")) {
			Intent intent = new Intent(context, WcxOrderDetailsActivity.class);
			intent.putExtra("orderid", list.get(position).getOrderid());
			intent.putExtra("type", list.get(position).getIstatus());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ly_ycx:
			// A tab acts only when it is not already selected, so tapping the active tab does
			// nothing; switching resets page and empties the list first so orders of the previous
			// type are not mixed in.
			if (type.equals("1")) {
				type = "2";
				page=1;
				img_tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab_));
				list.clear();
				adapter.setData(list);
				natework();
			}
			break;
		case R.id.ly_wcx:
			if (type.equals("2")) {
				type = "1";
				page=1;
				img_tab.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.tab));
				list.clear();
				adapter.setData(list);
				natework();
			}
			break;
		case R.id.ll_back3:
			finish();
			break;
		}
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The work runs 1000 ms after the pull; the footer is closed before page is advanced and
		// the next page is appended.
		main_pull_refresh_view_evaluation.postDelayed(new Runnable() {
			@Override
			public void run() {
				main_pull_refresh_view_evaluation.onFooterRefreshComplete();
				page++;
				natework();
			}

		}, 1000);

	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		main_pull_refresh_view_evaluation.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The current time is formatted with DATE_FORMAT_STR in the China locale and
				// passed to onHeaderRefreshComplete.
				time = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA)
						.format(new Date());
				main_pull_refresh_view_evaluation
						.onHeaderRefreshComplete(time);
				// The list is cleared and shown empty until the page-1 response arrives.
				list.clear();
				adapter.setData(list);
				page=1;
				natework();
			}
		}, 1000);
	}

}
