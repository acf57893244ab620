/*
 * Shows the signed-in user's own evaluations as a paged list. Pulling up adds the next page and
 * pulling down starts again from page 1. onCreate wires the views and listeners, binds one adapter
 * to the shared list and loads the first page. The two refresh callbacks change page and then call
 * natework, whose callback appends parsed rows to list and hands it to the adapter. Because
 * natework only ever appends, a header refresh must clear list and reset page before fetching.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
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
import com.dalvilix.mybus.adapter.MyEvaluationAdapter;
import com.dalvilix.mybus.model.MyEvaluationModel;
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
 * The class is its own click and refresh listener, so the back button and both pull gestures land
 * in methods of this class.
 */
public class MyEvaluationActivity extends Activity implements OnClickListener ,OnHeaderRefreshListener,OnFooterRefreshListener{
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private MyEvaluationAdapter adapter;
	private ListView lv_evaluation;
	private List<MyEvaluationModel> list;
	/**
	 * Page size, kept as a string because it is only ever sent as a request parameter.
	 */
	private String rows="10";
	/**
	 * One-based number of the page last requested. A footer refresh raises it, and a failed or
	 * offline request lowers it again, but never below 1.
	 */
	private int page=1;
	private String cityid = "";
	private PullToRefreshView main_pull_refresh_view_evaluation;
	/**
	 * Pattern for the last-refresh label given to the header view when a pull-down finishes.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private String time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_evaluation);
		initView();
		setListener();
		tv_title3.setText("我的评价");
		// The adapter wraps the same list object that natework fills, so new rows appear once
		// setData is called.
		adapter = new MyEvaluationAdapter(context, list); 
		lv_evaluation.setAdapter(adapter);
		// The first page is loaded only here, so onResume does not reload the list.
		natework();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		cityid =SPUtil.get(context, "cityid");
	}
	private void initView() {
		
		this.context=this;
		dialogTools = new DialogTools();
		list = new ArrayList<>();
		
		ll_back3 =  (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		lv_evaluation = (ListView) findViewById(R.id.lv_evaluation);
		 main_pull_refresh_view_evaluation =(PullToRefreshView) findViewById(R.id.main_pull_refresh_view_evaluation);
	
	}
	private void setListener() {

		ll_back3.setOnClickListener(this);
		main_pull_refresh_view_evaluation.setOnFooterRefreshListener(this);
		main_pull_refresh_view_evaluation.setOnHeaderRefreshListener(this);
		
	}
	/**
	 * Fetches page `page` for the stored "userId" and appends the rows to `list`; without a
	 * connection or on a failure it shows a toast and steps a later `page` back.
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(MyEvaluationActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (page > 1) page--;
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("userId",SPUtil.get(context, "userId"));
			params.addBodyParameter("rows",rows);
			params.addBodyParameter("page",page+"");
			// This query string is built only for the log line; the request itself carries the
			// same values as POST body parameters.
			String url = URLUtil.MyPing()+"?userId="+SPUtil.get(context, "userId")+"&rows="+rows+"&page="+page;
			Log.e("MyBusDebug", url);
			http.send(HttpMethod.POST, URLUtil.MyPing(), params,
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									// A body that is not JSON, a missing success field (null
									// cannot unbox) or a missing commentlist throws, and ends in
									// the catch below with a generic toast.
									if (oJsonObject.getBoolean("success")) {
										Log.e("hhhhh", responseInfo.result+"??????????");
										JSONArray jsonArray = oJsonObject.getJSONArray("commentlist");
										if(jsonArray.size()!=0){
											for(int i=0 ; i<jsonArray.size();i++){
												
												list.add(jsonArray.getObject(i, MyEvaluationModel.class));
											}
										
										}
										// This runs even when the page came back empty, so after a
										// header refresh the adapter still shows the cleared list.
										adapter.setData(list);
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
							// Opens the progress dialog that the parse paths and onFailure
							// dismiss.
							dialogTools.showDialog(context);
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(MyEvaluationActivity.this, error);
							dialogTools.dismissDialog();
							// Stepping back means the next pull-up asks for the same page again
							// instead of skipping it.
							if (page > 1) page--;
						}
					});
		}
		
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Runs 1000 ms later on the view's thread, and closes the footer before the next request
		// starts.
		main_pull_refresh_view_evaluation.postDelayed(new Runnable() {
			@Override
			public void run() {
				main_pull_refresh_view_evaluation.onFooterRefreshComplete();
				// The page number goes up before the request; natework steps it back when the
				// request fails, but not when the page comes back empty.
				page++;
				natework();
			}
		}, 1000);
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		main_pull_refresh_view_evaluation.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_STR,
						Locale.CHINA);

				Date date = new Date();
				time = format.format(date);
				main_pull_refresh_view_evaluation.onHeaderRefreshComplete(time);
				// Clearing and resetting page must come before natework, because natework only
				// appends. Without this step, page 1 would be added below the rows already shown.
				list.clear();
				adapter.setData(list);
				page = 1;
				natework();
			}
		}, 1000);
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
