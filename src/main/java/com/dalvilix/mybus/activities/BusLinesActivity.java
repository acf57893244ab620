/*
 * Shows a paged list of bus lines for the chosen city, with an advert carousel and a row of
 * line-type icons above it. Two requests feed it: nateworkMain fetches adverts and line types for
 * cityId, and natework fetches one page of lines for cityId, page, rows and linetype and appends
 * them to list, which the adapter shows. A change of city or type, a header pull or an
 * "update_buslines" broadcast resets page to 1 and clears list before requesting again, while a
 * footer pull increments page and appends the next page. The city comes from the chooser's result
 * or from values saved with SPUtil, and the back key sends the app to the home screen.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.BusLinesAdapter;
import com.dalvilix.mybus.advertisement.AbSlidingPlayView;
import com.dalvilix.mybus.advertisement.AbSlidingPlayView.AbOnItemClickListener;
import com.dalvilix.mybus.imageload.ImageLoader;
import com.dalvilix.mybus.model.BusLinesModel;
import com.dalvilix.mybus.refresh.PullToRefreshView;
import com.dalvilix.mybus.refresh.PullToRefreshView.OnFooterRefreshListener;
import com.dalvilix.mybus.refresh.PullToRefreshView.OnHeaderRefreshListener;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.ScreenUtils;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 班车路线
 */
public class BusLinesActivity extends Activity implements OnItemClickListener, OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Exit popup built by showExitPop; when it is null or not showing, the menu key opens a new
	 * one.
	 */
	private PopupWindow popWindow;
	private LinearLayout ly_right1, ly_guanggao, ly_newline,ll_back1;
	private TextView tv_title1,newLine,tv_city;
	private ListView lv_line;
	private PullToRefreshView main_pull_refresh_view_line;
	/**
	 * Last refresh time text, shown by the pull header after a header refresh.
	 */
	private String time;
	private Context context;
	/**
	 * Rows gathered across all loaded pages; the adapter shows this same list and onItemClick
	 * indexes it by row position.
	 */
	private List<BusLinesModel> list;
	private BusLinesAdapter adapter;
	private DialogTools dialogTools;
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	private LinearLayout ly_heng;
	private ImageLoader imageLoader1, imageLoader2;
	private ImageView img_jituan;
	/**
	 * Empty means every line type; tapping a type icon sets it to that type's id, and it is sent
	 * with each natework request.
	 */
	private String linetype = "";
	private AbSlidingPlayView mSlidingPlayView = null; 
	/**
	 * Advert ids in the same order as the carousel pages, so a carousel click position maps to its
	 * advert id.
	 */
	private List<Map<String, String>> listId = null;
	private BroadcastReceiver mBroadcastReceiver;
	/**
	 * Field initializers run before onCreate; both bitmaps are passed to the carousel in initView.
	 */
	Bitmap bitmap1 = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/point_.png"));
	Bitmap bitmap2 = BitmapFactory.decodeStream(getClass().getResourceAsStream("/res/drawable/point.png"));
	/** 城市 **/
	private int CHOICE_CITY = 1;
	private String cityId = "1";
	private String city = "";
	/** 每页显示的条数 **/
	private String rows = "10";
	/** 页数 **/
	private int page = 1;
	/** 判断第一次网络是否加载完成 **/
	public static boolean isfirst = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the request code and the result code must equal CHOICE_CITY. Setting tv_city here
		// makes it match the saved city, so the onResume that follows finds nothing changed and
		// does not send the requests a second time.
		if(requestCode == CHOICE_CITY && resultCode == CHOICE_CITY && data != null){
			StaticValues.ChoiceCity = data.getStringExtra("city");
			StaticValues.ChoiceCityId = data.getStringExtra("cityId");
			city = data.getStringExtra("city");
			cityId = data.getStringExtra("cityId");
			SPUtil.set(context, "city", city);
			tv_city.setText(SPUtil.get(context, "city"));
			// The filter and heading go back to all lines, and both requests are sent so the
			// adverts, the types and the lines all come from the new city.
			linetype = "";
			newLine = (TextView) findViewById(R.id.Text_newline);
			newLine.setText("线路列表");
			SPUtil.set(context, "cityid", cityId);
			// Page and list are reset before requesting so the new city's rows do not append to
			// the old city's.
			page = 1;
			list.clear();
			adapter.notifyDataSetChanged();
			nateworkMain();
			natework();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bus_lines);
		// initView must run first: setListener uses the views and the carousel it creates, and the
		// adapter below needs list.
		initView();
		setListener();
		tv_title1.setText("班车路线");
		// The back control is hidden; the back key is handled in onKeyDown instead.
		ll_back1.setVisibility(View.GONE);
		adapter = new BusLinesAdapter(context, null, list);
		lv_line.setAdapter(adapter);
		// The stored city id replaces the default "1" before the first requests are sent, and the
		// stored city is shown, so onResume does not load the same city again.
		cityId = SPUtil.get(context, "cityid");
		tv_city.setText(SPUtil.get(context, "city"));
		/**动态注册****/
		mBroadcastReceiver = new BroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("update_buslines");
		registerReceiver(mBroadcastReceiver, intentFilter);
		nateworkMain();
		natework();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// An empty saved city means none has been chosen, so nothing changes. When a city saved
		// elsewhere differs from the one shown, the screen restarts from page 1 for that city.
		String getCity = SPUtil.get(context, "city");
		if(!getCity.equals("")){
			cityId = SPUtil.get(context, "cityid");
			if(!getCity.equals(tv_city.getText().toString())){
				tv_city.setText(SPUtil.get(context, "city"));
				page = 1;
				list.clear();
				adapter.notifyDataSetChanged();
				nateworkMain();
				natework();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//销毁广播
		unregisterReceiver(mBroadcastReceiver);
	}
	
	
	private void initView() {
		// context must be set first, because the loaders, the carousel and later callbacks all use
		// it.
		context = this;
		dialogTools = new DialogTools();
		imageLoader1 = new ImageLoader(context, 3);
		imageLoader2 = new ImageLoader(context, 4);
		mSlidingPlayView = new AbSlidingPlayView(this, bitmap1, bitmap2);
		list = new ArrayList<BusLinesModel>();
		ll_back1 = (LinearLayout) findViewById(R.id.ll_back1);
		tv_title1 = (TextView) findViewById(R.id.tv_title1);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ly_right1 = (LinearLayout) findViewById(R.id.ly_right1);
		ly_guanggao = (LinearLayout) findViewById(R.id.ly_guanggao2);
		main_pull_refresh_view_line = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view_line);
		lv_line = (ListView) findViewById(R.id.lv_line);
		ly_heng = (LinearLayout) findViewById(R.id.ly_heng2);
		ly_newline = (LinearLayout) findViewById(R.id.ly_newline);
	}

	private void setListener() {
		lv_line.setOnItemClickListener(this);
		ly_right1.setOnClickListener(this);
		mSlidingPlayView.setOnItemClickListener(new AbOnItemClickListener() {
			@Override
			public void onClick(int position) {
				Intent intent = new Intent(context, GuangGaoActivity.class);
				// position indexes listId, filled in nateworkMain in the order the carousel pages
				// were added.
				intent.putExtra("id", listId.get(position).get("id"));
				context.startActivity(intent);
			}
		});
		main_pull_refresh_view_line.setOnFooterRefreshListener(this);
		main_pull_refresh_view_line.setOnHeaderRefreshListener(this);
	}
	
	/**
	 * 加载广告和线路类型
	 */
	private void nateworkMain() {
		// When offline, only a toast is shown and no request is sent.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// 利用工具类连接网络
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("cityid", cityId);
			params.addBodyParameter("aditype", "2");
			http.send(HttpRequest.HttpMethod.POST, URLUtil.Main(),params, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						try {
							// The old adverts are removed and playback stopped before parsing, so
							// a reload never stacks a second set of pages; this runs even when
							// success is false.
							ly_guanggao.removeAllViews();
							mSlidingPlayView.removeAllViews();
							mSlidingPlayView.stopPlay();
							JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
							// Any missing field or malformed JSON lands in the catch below, which
							// closes the dialog and shows a generic error toast.
							if (oJsonObject.getBoolean("success")) {
								JSONArray jsonArray_gg = oJsonObject
										.getJSONObject("outadvert")
										.getJSONArray("listad");
								JSONArray jsonArray_itype = oJsonObject
										.getJSONObject("outlinetypes")
										.getJSONArray("list");
								// 加载广告
								if (jsonArray_gg.size() != 0) {
									listId = new ArrayList<Map<String, String>>();
									for (int i = 0; i < jsonArray_gg.size(); i++) {
										Map<String, String> map = new HashMap<String, String>();
										View mPlayView = View.inflate(context,R.layout.play_view_item, null);
										ImageView mPlayImage = (ImageView) mPlayView.findViewById(R.id.mPlayImage);
										String path = jsonArray_gg.getJSONObject(i).getString("pic_big");
										String guanggaoId = jsonArray_gg.getJSONObject(i).getString("id");
										map.put("id", guanggaoId);
										listId.add(map);
										imageLoader1.DisplayImage(context,path, mPlayImage);
										mSlidingPlayView.addView(mPlayView);
									}
									mSlidingPlayView.setNavHorizontalGravity(Gravity.CENTER);
									mSlidingPlayView.startPlay();
								}
								int wid = ScreenUtils.getScreenWidth(context);
								// Carousel height is 0.384375 of the screen width; e.g. 720 px
								// wide gives 276.75, cast to 276 px.
								double width = wid * 0.384375;
								mSlidingPlayView
										.setLayoutParams(new AbsListView.LayoutParams(
												AbsListView.LayoutParams.MATCH_PARENT,
												(int) width));
								ly_guanggao.addView(mSlidingPlayView);
								// 加载类型
								if (jsonArray_itype.size()!=0) {
									// The old icons are cleared only when the new type list is
									// non-empty, so an empty list keeps the previous icons.
									ly_heng.removeAllViews();
									for (int i = 0; i < jsonArray_itype.size(); i++) {
										View itypeView = View.inflate(context,R.layout.outlinetypes_item, null);
										ImageView img_itype = (ImageView) itypeView.findViewById(R.id.img_itype);
										final TextView tv_itype = (TextView) itypeView.findViewById(R.id.tv_itype);
										JSONObject jsonObject = jsonArray_itype.getJSONObject(i);
										String pname = jsonObject.getString("pname");
										final String id = jsonObject.getString("id");
										// Only the last icon hides its divider; with 3 types, i =
										// 2 matches size 3 == i + 1.
										if (jsonArray_itype.size()==i+1) {
											View view_line = itypeView.findViewById(R.id.view_line);
											view_line.setVisibility(View.GONE);
										}
										String path = jsonObject.getString("image");
										imageLoader2.DisplayImage(context,path, img_itype);
										tv_itype.setText(pname);
										// Tapping a type sets the heading to its name plus "列表",
										// clears the rows, and loads page 1 filtered by that
										// type's id; tv_itype and id are final so each listener
										// keeps its own item.
										img_itype.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														newLine = (TextView) ly_newline.findViewById(R.id.Text_newline);
														newLine.setText(tv_itype.getText() + "列表");
														list.clear();
														page = 1;
														adapter.notifyDataSetChanged();
														linetype = id;
														natework();
													}
												});
										ly_heng.addView(itypeView);
									}
								}
							}else {
								Toast.makeText(context, oJsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							// The loading dialog is closed on both the success and the
							// server-refused path.
							dialogTools.dismissDialog();
						} catch (Exception e) {
							e.printStackTrace();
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

				@SuppressWarnings("static-access")
				@Override
				public void onFailure(HttpException error, String msg) {
					StaticValues.errorToast(BusLinesActivity.this, error);
					dialogTools.dismissDialog();
				}
			});
		}
	}
	
	/**
	 * 请求班车线路列表
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (page > 1) page--; // a page not loaded is asked for again
		} else {
			// 利用工具类连接网络
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("cityid", cityId);
			params.addBodyParameter("rows", rows);
			params.addBodyParameter("page", String.valueOf(page));
			// linetype is already a String; empty asks for all types.
			params.addBodyParameter("linetype", String.valueOf(linetype));
			http.send(HttpRequest.HttpMethod.POST, URLUtil.BusLines(),params, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if (responseInfo != null) {
						try {
							JSONObject oJsonObject = JSONObject.parseObject(responseInfo.result);
							if (oJsonObject.getBoolean("success")) {
								JSONArray jsonArray = oJsonObject.getJSONArray("rows");
								if (jsonArray.size() != 0) {
									for (int i = 0; i < jsonArray.size(); i++) {
										// Each row is mapped to BusLinesModel and appended, so
										// page 1 after a clear starts fresh and later pages add to
										// what is loaded.
										list.add((BusLinesModel) jsonArray.getObject(i, BusLinesModel.class));
									}
								}
								// The adapter gets the same list object that this activity keeps
								// changing.
								adapter.setData(list);
							}else {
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
					// Set after every response, successful or not, and also in onFailure, so it
					// only records that a first request finished.
					isfirst = true;
				}

				@Override
				public void onStart() {
					dialogTools.showDialog(context);
				}

				@SuppressWarnings("static-access")
				@Override
				public void onFailure(HttpException error, String msg) {
					StaticValues.errorToast(BusLinesActivity.this, error);
					dialogTools.dismissDialog();
					isfirst = true;
					// Failure undoes the increment made by the footer pull; e.g. if page 3 fails,
					// page drops back to 2, and the next pull asks for 3 again.
					if (page > 1) page--;
				}
			});
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a one-second delay the footer animation is closed, then page is incremented and
		// the next page is requested with the current city and type.
		main_pull_refresh_view_line.postDelayed(new Runnable() {
			@Override
			public void run() {
				main_pull_refresh_view_line
						.onFooterRefreshComplete();
				page++;
				natework();
			}
		}, 1000L);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		main_pull_refresh_view_line.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The refresh time uses DATE_FORMAT_STR in the China locale and is shown in the
				// header; the reload keeps the current linetype and only restarts from page 1.
				time = new SimpleDateFormat(DATE_FORMAT_STR,
						Locale.CHINA).format(new Date());
				main_pull_refresh_view_line
						.onHeaderRefreshComplete(time);
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				natework();
			}
		}, 1000L);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, LinesDetailsActivity.class);
		// position indexes list directly, the list the adapter displays.
		intent.putExtra("orderid", list.get(position).getId());
		startActivity(intent);
	}
	
	/**
	 * Builds the bottom popup: its exit item closes the popup and finishes the activity, and its
	 * cancel item closes it and clears popWindow.
	 */
	private void showExitPop() {
		View dialog_view = LayoutInflater.from(this).inflate(R.layout.pop_exit, null);
		LinearLayout ll_exit = (LinearLayout) dialog_view.findViewById(R.id.ll_exit);
		LinearLayout ly_pop_del = (LinearLayout) dialog_view.findViewById(R.id.ly_pop_del);
		ll_exit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				finish();
			}
		});
		ly_pop_del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				popWindow = null;
			}
		});
		popWindow = new PopupWindow(dialog_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// On older Android a popup needs a background set for outside touches to close it; an
		// outside close leaves popWindow non-null but not showing.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation((View) findViewById(R.id.ly_alls), Gravity.BOTTOM, 0,
				0);
	}

	/**
	 * The first back press opens the home screen and consumes the key, so this activity is left in
	 * place rather than finished; repeated back events from a held key fall through to
	 * super.onKeyDown.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent home = new Intent(Intent.ACTION_MAIN);  
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home); 
			isExit = true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			// A null or dismissed popWindow means no exit popup is showing, so the menu key can
			// toggle it however it was closed.
			if (popWindow == null || !popWindow.isShowing()) {
				showExitPop();
			} else {
				popWindow.dismiss();
				popWindow = null;
			}
			isExit = true;
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	@Override
	public void onClick(View v) {
		Intent intentCity = null;
		switch (v.getId()) {
		case R.id.ly_right1:
			intentCity = new Intent(context,ChoiceCityActivity.class);
			startActivityForResult(intentCity, CHOICE_CITY); 
			break;
		}
	}
	
	
	//广播接受者
	class BroadcastReceiver extends android.content.BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The update broadcast clears the type filter, sets the heading to "全部线路", and reloads
			// page 1 of every line for the current city, without reloading the adverts or types.
			if(intent.getAction().equals("update_buslines")){
				linetype = "";
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				newLine = (TextView) ly_newline.findViewById(R.id.Text_newline);
				newLine.setText("全部线路");
				natework();
			}
			// abortBroadcast is called for every intent received, whether or not its action
			// matched.
			abortBroadcast();
		}
	}
}
