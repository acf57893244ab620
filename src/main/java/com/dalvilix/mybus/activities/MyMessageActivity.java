/*
 * Lists the user's messages page by page, with pull-up paging and pull-down reload, and opens a
 * detail screen for a tapped message. onCreate only binds the adapter to the shared list. Every
 * onResume resets page to 1, empties list and fetches again, so returning from the detail screen
 * reloads from the first page. natework appends each fetched page to that list, and the refresh
 * callbacks set page before calling it. nateworkDu reports one message as read, marks it locally
 * through updatelist and opens the detail screen with its title and content.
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
import com.dalvilix.mybus.adapter.MyMessageAdapter;
import com.dalvilix.mybus.model.MyMessageModel;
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
 * 我的消息
 */
public class MyMessageActivity extends Activity implements OnClickListener ,OnItemClickListener ,OnHeaderRefreshListener,OnFooterRefreshListener{
	private Context context;
	private DialogTools dialogTools;
	private LinearLayout ll_back3;
	private TextView tv_title3;
	private MyMessageAdapter adapter;
	private ListView listView;
	private PullToRefreshView main_pull_refresh_view_evaluation;
	/**
	 * Holds every page fetched since the last reset. updatelist can replace it with a new list
	 * object, so the adapter and this field may point at different lists until setData is called.
	 */
	private List<MyMessageModel> list;
	private String rows = "10";
	/**
	 * One-based number of the page last requested; it is reset to 1 on each resume and on each
	 * header refresh.
	 */
	private int page = 1;
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private String time;
	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so this is where the first page is loaded. Each
		// later resume throws away the loaded pages and starts over from page 1.
		page = 1;
		// The adapter is notified only when there was something to remove.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		natework(); 
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_message);
		initView();
		setListener();
		tv_title3.setText("我的消息");
		adapter = new MyMessageAdapter(context, list); 
		listView.setAdapter(adapter);
	}
	private void initView() {
		this.context=this;
		dialogTools = new DialogTools();
		list = new ArrayList<>();
		ll_back3 =  (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		listView = (ListView) findViewById(R.id.listView);
		main_pull_refresh_view_evaluation = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_evaluation);
	}
	private void setListener() {
		ll_back3.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		main_pull_refresh_view_evaluation.setOnFooterRefreshListener(this);
		main_pull_refresh_view_evaluation.setOnHeaderRefreshListener(this);
	}
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(MyMessageActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (page > 1) page--; // a page not loaded is asked for again
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			// This endpoint takes the user under user_id, while the value still comes from the
			// userId preference key.
			params.addBodyParameter("user_id",SPUtil.get(context, "userId"));
			params.addBodyParameter("rows", rows);
			params.addBodyParameter("page", page+"");
			// This string is built only for logging; the values travel as POST body parameters.
			String url =URLUtil.MyMessage()+"?user_id="+SPUtil.get(context, "userId")+"&rows="+rows+"&page="+page;
			Log.e("MyBusDebug", url);
			http.send(HttpMethod.POST, URLUtil.MyMessage(), params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							
						}
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									// Non-JSON bodies, a missing success field or a missing rows
									// array throw here and fall into the catch below, which shows
									// a generic toast.
									if (oJsonObject.getBoolean("success")) {
										JSONArray jsonArray = oJsonObject.getJSONArray("rows");
										// The adapter is told only when rows arrived; a header
										// refresh or resume has already shown the cleared list.
										if(jsonArray.size()!=0){
											for(int i=0;i<jsonArray.size();i++){
												list.add(jsonArray.getObject(i, MyMessageModel.class));
											}
											adapter.setData(list);
										}
									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									// The progress dialog from onStart is dismissed on both the
									// success and the error-message paths.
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
							StaticValues.errorToast(MyMessageActivity.this, error);
							dialogTools.dismissDialog();
							// Stepping back means the next pull-up retries the page that failed.
							if (page > 1) page--;
						}
					});
		}
	}
	/**
	 * Posts only the message id to the read endpoint. On success it marks that message read
	 * locally, gives the adapter the new list and opens MessageDetailsActivity with the given
	 * title and content. When success is false it shows the server's msg and opens nothing.
	 */
	private void nateworkDu(final String id, final String title, final String content) {
		if (!CommonUtils.isNetWorkConnected(MyMessageActivity.this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {

			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", id);
			http.send(HttpMethod.POST, URLUtil.DuMessage(), params,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						public void onSuccess(ResponseInfo<String> result) {
							if (result != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(result.result);
									if (oJsonObject.getBoolean("success")) {
										// updatelist swaps in a new list object, so setData must
										// follow to give the adapter that object. Later natework
										// appends also go to the new list.
										updatelist(id);
										adapter.setData(list);
										Intent intent = new Intent(context,
												MessageDetailsActivity.class);
										intent.putExtra("title", title);
										intent.putExtra("content", content);
										startActivity(intent);

									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									// Both the success and the message branches close the dialog
									// opened in onStart; the null-result branch leaves it as it
									// is.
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
							StaticValues.errorToast(MyMessageActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(context,MessageDetailsActivity.class);
		// Only the message id is passed on, and position is used as a direct index into list.
		intent.putExtra("id", list.get(position).getId());
		startActivity(intent);
		
	}
	
	/**
	 * Copies list into a new ArrayList that holds the same model objects, and sets readstatus to
	 * 已读 on every entry whose id equals the given one. For example, with ids a, b, a and id a, the
	 * first and third entries are marked and b is left unchanged.
	 */
	private void updatelist(String id) {
		ArrayList<MyMessageModel> mlist = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			MyMessageModel mmm = list.get(i);
			if (mmm.getId().equals(id)) {
				mmm.setReadstatus("已读");
				mlist.add(mmm);
			} else {
				mlist.add(mmm);
			}

		}
		list= mlist;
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
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		main_pull_refresh_view_evaluation.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The footer is closed first, then the next page is requested.
				main_pull_refresh_view_evaluation.onFooterRefreshComplete();
				// Advances before the request; natework undoes it if the request fails.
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
				// Clearing must come before natework, which only appends. notifyDataSetChanged
				// shows the emptied list at once, since natework calls setData only when rows come
				// back.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				natework();
			}
		}, 1000);
	}
}
