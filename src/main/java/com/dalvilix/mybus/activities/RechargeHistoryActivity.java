/*
 * Lists the signed-in user's recharge records page by page in a pull-to-refresh list. natework
 * posts the stored user id, login key, page size and current page number, then appends each
 * returned record to the list that the adapter shows. Pulling the footer advances page and fetches
 * the next page. Pulling the header clears the list, resets page to 1 and fetches again. page is
 * shared by these pull handlers and the request callbacks, which lower it when a later page cannot
 * be fetched.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.RechargeHistoryAdapter;
import com.dalvilix.mybus.model.RechargeHistoryModel;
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

public class RechargeHistoryActivity extends Activity implements
		OnClickListener,OnHeaderRefreshListener, OnFooterRefreshListener {
	private PullToRefreshView main_pull_refresh_view_evaluation;
	private ListView lv_recharge;
	private LinearLayout ll_back3,ly_noing;
	private TextView tv_title3;
	private RechargeHistoryAdapter adapter;
	/**
	 * Created once in initView and handed to the adapter in onCreate; natework appends to it and
	 * onHeaderRefresh clears it, so swapping in a new list also needs adapter.setData.
	 */
	private List<RechargeHistoryModel> list;
	private DialogTools dialogTools;
	private Context context;
	private String time;
	/**
	 * Page size, sent as a string body parameter.
	 */
	private String rows = "10";
	/**
	 * One-based number of the most recently requested page.
	 */
	private int page=1;
	private String cityid="";
	/**
	 * Pattern for the time label shown under the header after a pull, formatted with Locale.CHINA.
	 */
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recharge_history);
		
		initView();
		setListener();
		
		tv_title3.setText("充值记录");
		View header = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.myrechargehistory_heard, null);
		// Added before setAdapter, which older Android versions require for header views; the
		// header also shifts ListView positions one past list indices.
		lv_recharge.addHeaderView(header);
		adapter = new RechargeHistoryAdapter(context, list);
		lv_recharge.setAdapter(adapter);
		
		natework();
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		list = new ArrayList<RechargeHistoryModel>();
		
		ll_back3 = (LinearLayout)findViewById(R.id.ll_back3);
		tv_title3 = (TextView)findViewById(R.id.tv_title3);
		lv_recharge = (ListView)findViewById(R.id.lv_recharge);
		ly_noing=(LinearLayout)findViewById(R.id.ly_noing);
		main_pull_refresh_view_evaluation=(PullToRefreshView)findViewById(R.id.main_pull_refresh_view_evaluation);
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
		main_pull_refresh_view_evaluation.setOnFooterRefreshListener(this);
		main_pull_refresh_view_evaluation.setOnHeaderRefreshListener(this);
	}

	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (page > 1) page--; // a page not loaded is asked for again
		}else{
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			
			String url = URLUtil.RechargeHistory();
			RequestParams params = new RequestParams();
			// Credentials are read from SPUtil on every request, so a newer login is used on the
			// next page fetched.
			params.addBodyParameter("userid", SPUtil.get(context, "userId"));
			params.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
			params.addBodyParameter("rows", rows);
			params.addBodyParameter("page", page+"");
			
			http.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if(responseInfo != null){
						try {
							JSONObject oJsonObject = JSON.parseObject(responseInfo.result);
							if(oJsonObject.getBoolean("success")){
								JSONArray jsonArray = oJsonObject.getJSONArray("list");
								// The placeholder appears only for an empty first page. With 25
								// records and rows of 10, pages 1 to 3 bring 10, 10 and 5 records,
								// and page 4 comes back empty and takes the else branch, which
								// adds nothing.
								if(jsonArray.size()==0&&page==1){
									ly_noing.setVisibility(View.VISIBLE);
								}else{
									ly_noing.setVisibility(View.GONE);
									for (int i = 0; i < jsonArray.size(); i++) {
										// Rows are appended, not replaced, so the list grows page
										// by page; only onHeaderRefresh empties it.
										list.add(jsonArray.getObject(i, RechargeHistoryModel.class));
									}
									adapter.setData(list);
								}
							}else{
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// Runs after either branch, so the dialog closes even when the server
							// reports failure.
							dialogTools.dismissDialog();
						} catch (Exception e) {
							dialogTools.dismissDialog();
							Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onStart() {
					dialogTools.showDialog(context);
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					StaticValues.errorToast(RechargeHistoryActivity.this, error);
					dialogTools.dismissDialog();
					// Undoes the footer's increment for a failed later page, so the next pull asks
					// for the same page; page 1 is never lowered.
					if (page > 1) page--;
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
		}
	}
	
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// After a 1000 ms delay the Runnable runs on the UI thread, the same thread the request
		// callbacks use to touch page and list.
		main_pull_refresh_view_evaluation.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The footer indicator is reset before the request starts, so during the load the
				// progress dialog is shown instead.
				main_pull_refresh_view_evaluation.onFooterRefreshComplete();
				// The page counter advances before the request; natework rolls it back if the
				// request fails, but not if it returns no rows.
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
				SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_STR, Locale.CHINA);
				// The label records when the pull happened, not when the data arrives.
				time = dateFormat.format(new Date());
				main_pull_refresh_view_evaluation.onHeaderRefreshComplete(time);
				// Clearing and notifying before the request empties the screen at once. Resetting
				// page to 1 makes the response rebuild the rows from the start and lets an empty
				// result show the placeholder.
				list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				natework();
			}
		}, 1000);
	}

}
