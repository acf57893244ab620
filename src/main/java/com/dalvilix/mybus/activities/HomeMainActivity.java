/*
 * Home screen that shows an ad carousel, a strip of line-type buttons and one list shared by two
 * tabs, loading all of it over HTTP POST with xUtils and parsing the JSON with fastjson.
 * nateworkMain fills the carousel and the type strip for the current cityId. On tab "1"
 * nateworkJiTuan fills the list, and its adapter depends on the usertype the server returns. On
 * tab "2", or after a line type is tapped, natework pages city bus lines in. The loaders, refresh
 * callbacks and click handlers all share page, list, lists, list_lines, type, linetype and flag,
 * and flag records which adapter lv_line holds; a city picked in ChoiceCityActivity, a changed
 * stored city on resume, or an "update_buslines" broadcast reloads the carousel and the current
 * tab.
 */
package com.dalvilix.mybus.activities;

import android.annotation.SuppressLint;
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
import android.view.Window;
import android.widget.AbsListView.LayoutParams;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.adapter.BusLinesAdapter;
import com.dalvilix.mybus.adapter.JiTuanUserAdapter;
import com.dalvilix.mybus.adapter.JiTuanUserLinesAdapter;
import com.dalvilix.mybus.advertisement.AbSlidingPlayView;
import com.dalvilix.mybus.advertisement.AbSlidingPlayView.AbOnItemClickListener;
import com.dalvilix.mybus.model.BusLinesModel;
import com.dalvilix.mybus.model.JiTuanLinesModel;
import com.dalvilix.mybus.model.JiTuanModel;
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
 * The activity is its own listener for list item taps, view clicks and both pull-to-refresh
 * directions, so each callback works directly on the shared fields below.
 */
public class HomeMainActivity extends Activity implements OnItemClickListener, OnClickListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {
	
	private LinearLayout ll_back1, ly_right1, ly_guanggao, ly_heng, ly_newline, ly_wcx, ly_ycx;

	private TextView tv_title1, tv_city, newLine, tv_wcx, tv_ycx;

	private PullToRefreshView main_pull_refresh_view_line;
	
	private PopupWindow popWindow;
	private ListView  lv_line, lv_psronrl; // 线路

	private BusLinesAdapter adapter; // 未出车适配器

	private JiTuanUserAdapter nameadapter;
	private DialogTools dialogTools;
	private Context context;
	private BroadcastReceiver mBroadcastReceiver;
	private JiTuanUserLinesAdapter adapter_lines;

	/**
	 * Last parsed bus-lines response and last parsed home response; each is overwritten on every
	 * successful reply.
	 */
	private JSONObject oJsonObjects, oJsonObject;
	/**
	 * City bus lines shown on tab "2" or after a type tap; natework only appends, so callers empty
	 * it and reset page before a fresh load.
	 */
	private List<BusLinesModel> list;
	/**
	 * linetype is the id of the tapped line type and goes back to "" on an "update_buslines"
	 * broadcast; name ends up holding the start_time of the last entry in outnewlines and is
	 * passed to BusLinesAdapter.
	 */
	private String linetype = "", name;
	/**
	 * Rows shown when the server's usertype is "1".
	 */
	private List<JiTuanModel> lists = new ArrayList<JiTuanModel>();
	/**
	 * Rows shown when the server's usertype is "2"; each such reply empties it before filling it.
	 */
	private List<JiTuanLinesModel> list_lines = new ArrayList<JiTuanLinesModel>();

	// 广告轮播
	private AbSlidingPlayView mSlidingPlayView = null;
	/**
	 * One map per ad holding its "id", added in the same loop as its carousel page, so a carousel
	 * position indexes the matching entry.
	 */
	private List<Map<String, String>> listId = null;

	// 时间格式
	private static final String DATE_FORMAT_STR = "yyyy年MM月dd日 HH:mm";
	/**
	 * Field initializers run before onCreate, so both bitmaps are ready when initView hands them
	 * to AbSlidingPlayView.
	 */
	Bitmap bitmap1 = BitmapFactory.decodeStream(getClass()
			.getResourceAsStream("/res/drawable/point_.png"));
	Bitmap bitmap2 = BitmapFactory.decodeStream(getClass()
			.getResourceAsStream("/res/drawable/point.png"));

	/**
	 * Used as the request code and also as the result code onActivityResult expects back.
	 */
	private int CHOICE_CITY = 1;
	/**
	 * Default city id, overwritten in onCreate with the stored "cityid".
	 */
	private String cityId = "1", city = "";
	/**
	 * Page size sent with every bus-lines request.
	 */
	private String rows = "10";
	/**
	 * 1-based page number for natework; pull-up raises it, and resets or a failed load lower it.
	 */
	private int page = 1;
	private JSONArray jsonArray_xl; 

	private ImageView img_jituan;
	/**
	 * type is the current tab, "1" for 已出车 (group list) and "2" for 未出车 (city lines); time keeps
	 * the last header refresh stamp.
	 */
	private String time,type="1";

	/**
	 * Set to true whenever a natework reply or failure arrives.
	 */
	public static boolean isfirst = false;
	/**
	 * 1 = JiTuanUserAdapter, 2 = JiTuanUserLinesAdapter, 3 = BusLinesAdapter; onItemClick reads it
	 * to pick the source list.
	 */
	private int flag;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择城市返回数据
		if (requestCode == CHOICE_CITY && resultCode == CHOICE_CITY) {
			// The city is taken from the chooser only when it returns both the request and result
			// code 1 along with data.
			if (data != null) {
				StaticValues.ChoiceCity = data.getStringExtra("city");
				StaticValues.ChoiceCityId = data.getStringExtra("cityId");
				city = data.getStringExtra("city");
				cityId = data.getStringExtra("cityId");
				// The stored city is set before onResume runs, and tv_city is set to match, so
				// onResume finds no change and does not load again.
				SPUtil.set(context, "city", city);
				tv_city.setText(SPUtil.get(context, "city"));
				SPUtil.set(context, "cityid", cityId);
				nateworkMain();
				if ("1".equals(type)) {
					nateworkJiTuan(true);
				} else {
					// Tab "2" appends pages, so the old city's rows are cleared and paging
					// restarts; tab "1" passes true to clear its own list.
					page = 1;
					list.clear();
					natework();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bus_liness);

		initView();
		setListener();
		tv_title1.setText("首页");
		ll_back1.setVisibility(View.GONE);

		// initView must come first, because it sets context, which SPUtil is given here.
		cityId = SPUtil.get(context, "cityid");
		// The stored city is shown, so onResume does not load the same city again.
		tv_city.setText(SPUtil.get(context, "city"));

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		mBroadcastReceiver = new BroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("update_buslines");
		registerReceiver(mBroadcastReceiver, intentFilter);
		nateworkMain();
		// lists is still empty here, so appending (false) and clearing give the same result.
		nateworkJiTuan(false);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// An empty stored city means none was ever chosen, and nothing is reloaded.
		String getCity = SPUtil.get(context, "city");
		if (!getCity.equals("")) {
			cityId = SPUtil.get(context, "cityid");
			if (!getCity.equals(tv_city.getText().toString())) {
				tv_city.setText(SPUtil.get(context, "city"));
				page = 1;
				list.clear();
				nateworkMain();
				if ("1".equals(type)) {
					nateworkJiTuan(true);
				} else {
					natework();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	private void initView() {
		// context and list are set here before any listener or request can use them.
		context = this;
		dialogTools = new DialogTools();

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

		ly_wcx = (LinearLayout) findViewById(R.id.ly_wcx);
		ly_ycx = (LinearLayout) findViewById(R.id.ly_ycx);
		tv_wcx = (TextView) findViewById(R.id.tv_wcx);
		tv_ycx = (TextView) findViewById(R.id.tv_ycx);
		
		ly_ycx.setOnClickListener(this);
		ly_wcx.setOnClickListener(this);

	}

	private void setListener() {
		lv_line.setOnItemClickListener(this);
		ly_right1.setOnClickListener(this);
		mSlidingPlayView
				.setOnItemClickListener(new AbOnItemClickListener() {
					@Override
					public void onClick(int position) {
						// position indexes listId, which is filled in the same order the pages are
						// added to the carousel.
						Intent intent = new Intent(context,
								GuangGaoActivity.class);
						intent.putExtra("id",
								listId.get(position).get("id"));
						context.startActivity(intent);
					}
				});
		main_pull_refresh_view_line.setOnFooterRefreshListener(this);
		main_pull_refresh_view_line.setOnHeaderRefreshListener(this);
	}

	/**
	 * Loads the home data (ads, newest lines, line types) for cityId; it needs a network
	 * connection, and without one it shows a toast and sends nothing.
	 */
	private void nateworkMain() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("cityid", cityId);
			params.addBodyParameter("aditype", "1");
			http.send(HttpRequest.HttpMethod.POST, URLUtil.Main(),
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									// Old ad pages and the carousel's place in ly_guanggao are
									// cleared first so a reload does not stack duplicates.
									ly_guanggao.removeAllViews();
									mSlidingPlayView.removeAllViews();
									mSlidingPlayView.stopPlay();
									oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									if (oJsonObject.getBoolean("success")) {
										JSONArray jsonArray_gg = oJsonObject
												.getJSONObject("outadvert")
												.getJSONArray("listad");
										jsonArray_xl = oJsonObject
												.getJSONObject("outnewlines")
												.getJSONArray("list");
										JSONArray jsonArray_itype = oJsonObject
												.getJSONObject("outlinetypes")
												.getJSONArray("list");
										int i = 0;
										// Autoplay starts only when at least one ad came back;
										// with none, the empty carousel is still added below.
										if (jsonArray_gg.size() != 0) {
											listId = new ArrayList<Map<String, String>>();
											for (i = 0; i < jsonArray_gg.size(); i++) {
												Map<String, String> map = new HashMap<String, String>();
												View mPlayView = View
														.inflate(
																context,
																R.layout.play_view_item,
																null);
												ImageView mPlayImage = (ImageView) mPlayView
														.findViewById(R.id.mPlayImage);
												String path = jsonArray_gg
														.getJSONObject(i)
														.getString("pic_big");
												String guanggaoId = jsonArray_gg
														.getJSONObject(i)
														.getString("id");
												map.put("id", guanggaoId);
												listId.add(map);
												ImageLoader.getInstance()
														.displayImage(path,
																mPlayImage);
												mSlidingPlayView
														.addView(mPlayView);
											}
											mSlidingPlayView
													.setNavHorizontalGravity(Gravity.CENTER);
											mSlidingPlayView.startPlay();
										}
										int wid = ScreenUtils.getScreenWidth(context);
										// Carousel height scales with screen width: on a 1080 px
										// wide screen, 1080 × 0.564375 = 609.525, cast to 609 px.
										double width = wid * 0.564375;
										
										mSlidingPlayView
												.setLayoutParams(new LayoutParams(
														LayoutParams.MATCH_PARENT,
														(int) (width)));
										ly_guanggao
												.addView(mSlidingPlayView);

										if (jsonArray_xl.size() != 0) {
											// Each pass overwrites name, so only the last entry's
											// start_time is kept.
											for (i = 0; i < jsonArray_xl.size(); i++) {
												JSONObject jsonObject = jsonArray_xl
														.getJSONObject(i);
												name = jsonObject
														.getString("start_time");
											}
										}
										if (jsonArray_itype.size() != 0) {
											// The strip is rebuilt only when types came back; an
											// empty reply keeps the previous buttons.
											ly_heng.removeAllViews();
											for (i = 0; i < jsonArray_itype
													.size(); i++) {
												View itypeView = View
														.inflate(
																context,
																R.layout.outlinetypes_item,
																null);
												ImageView img_itype = (ImageView) itypeView
														.findViewById(R.id.img_itype);
												final TextView tv_itype = (TextView) itypeView
														.findViewById(R.id.tv_itype);
												JSONObject jsonObject = jsonArray_itype
														.getJSONObject(i);
												String pname = jsonObject
														.getString("pname");
												final String id = jsonObject
														.getString("id");
												// The last item hides its divider, e.g. with 4 types
												// only index 3 (i + 1 == 4) loses view_line.
												if (jsonArray_itype.size() == i + 1) {
													View view_line = itypeView
															.findViewById(R.id.view_line);
													view_line
															.setVisibility(View.GONE);
												}
												String path = jsonObject
														.getString("image");
												ImageLoader.getInstance()
														.displayImage(path, img_itype);
												tv_itype.setText(pname);
												// Each type item gets its own listener, bound to
												// its id and label.
												itypeView.setOnClickListener(new OnClickListener() {
													
													@Override
													public void onClick(View arg0) {
														newLine = (TextView) ly_newline
																.findViewById(R.id.Text_newline);
														newLine.setText(tv_itype
																.getText()
																+ "列表");
														// Starts a new listing for this type: clear rows,
														// back to page 1, refresh the old adapter so no
														// stale rows show until the reply. natework then
														// swaps a BusLinesAdapter onto lv_line and sets flag
														// 3, even while type is still "1".
														list.clear();
														page = 1;
														if (adapter != null) adapter.notifyDataSetChanged();
														linetype = id;
														natework();
													}
												});
												ly_heng.addView(itypeView);
											}
										}
									} else {
										Toast.makeText(
												context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									// The loading dialog opened in onStart is closed on both the
									// success and the exception path.
									dialogTools.dismissDialog();
								} catch (Exception e) {
									e.printStackTrace();
									dialogTools.dismissDialog();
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
							StaticValues.errorToast(HomeMainActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	/**
	 * Requests one page of bus lines for cityId and linetype, with rows per page, and appends the
	 * result to list.
	 */
	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			if (page > 1) page--; // a page not loaded is asked for again
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("cityid", cityId);
			params.addBodyParameter("rows", rows);
			params.addBodyParameter("page", page + "");
			params.addBodyParameter("linetype", linetype + "");
			http.send(HttpRequest.HttpMethod.POST, URLUtil.BusLines(),
					params, new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (responseInfo != null) {
								try {
									oJsonObjects = JSONObject
											.parseObject(responseInfo.result);
									// flag 3 tells onItemClick that taps now index list.
									flag = 3;
									JSONArray jsonArray = oJsonObjects.getJSONArray("rows");
									// Clears the tab "1" rows, since lv_line is about to show city
									// lines.
									lists.clear();
									// A new adapter is built over the whole list on every page, so
									// earlier pages stay visible after appending.
									adapter = new BusLinesAdapter(context, name, list);
									lv_line.setAdapter(adapter);
									if (jsonArray.size() != 0) {
										for (int i = 0; i < jsonArray.size(); i++) {
											list.add(jsonArray.getObject(i,
													BusLinesModel.class));
										}
										adapter.setData(list);
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									// Any parse or field error, including a missing "rows" array,
									// shows 暂无数据 (no data).
									Toast.makeText(context, "暂无数据", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT)
										.show();
							}
							isfirst = true;
						}

						@Override
						public void onStart() {
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(HomeMainActivity.this, error);
							dialogTools.dismissDialog();
							isfirst = true;
							// Rolls back the increment from onFooterRefresh: page 2 failing
							// returns to 1, and the next pull-up asks for 2 again; the guard keeps
							// page at least 1.
							if (page > 1) page--;
						}
					});
		}
	}

	/**
	 * Pull-up paging waits 1000 ms, closes the footer, then moves to the next page. With type "1"
	 * the group list, which is not paged, is reloaded instead.
	 */
	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		main_pull_refresh_view_line.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The footer is closed before the request starts, so the loading dialog, not the
				// footer, shows progress.
				main_pull_refresh_view_line.onFooterRefreshComplete();
				page++;
				if ("1".equals(type)) {
					nateworkJiTuan(true);
				} else {
					natework();
				}
			}
		}, 1000);
	}

	/**
	 * Pull-down waits 1000 ms, stamps the header with the current time in DATE_FORMAT_STR with
	 * Locale.CHINA, and goes back to page 1. Tab "1" reloads through nateworkJiTuan(true), which
	 * empties lists itself. Tab "2" empties list here because natework only ever appends.
	 */
	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		main_pull_refresh_view_line.postDelayed(new Runnable() {
			@Override
			public void run() {
				SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT_STR,
						Locale.CHINA);
				time = format.format(new Date());
				// The formatted time is handed to the header as its last-refresh label.
				main_pull_refresh_view_line.onHeaderRefreshComplete(time);
				page = 1;
				if ("1".equals(type)) {
					nateworkJiTuan(true);
				} else {
					list.clear();
					if (adapter != null) adapter.notifyDataSetChanged();
					natework();
				}
				
			}
		}, 1000);
	}

	/**
	 * 展示退出对话框
	 */
	private void showExitPop() {

		// Builds a bottom popup with an exit button that finishes the activity and a cancel button
		// that only closes the popup.
		View dialog_view = LayoutInflater.from(this).inflate(
				R.layout.pop_exit, null);
		LinearLayout ll_exit = (LinearLayout) dialog_view
				.findViewById(R.id.ll_exit);
		LinearLayout ly_pop_del = (LinearLayout) dialog_view
				.findViewById(R.id.ly_pop_del);

		ll_exit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				finish();
			}
		});
		ly_pop_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
				// Setting popWindow to null marks the popup as closed for onKeyDown.
				popWindow = null;
			}
		});

		popWindow = new PopupWindow(dialog_view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable is set together with outside-touchable so a touch outside the
		// popup closes it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.showAtLocation((View) findViewById(R.id.ly_alls), Gravity.BOTTOM, 0, 0);

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isTrue = true;
		// Back opens the home screen in a new task instead of finishing, so this activity stays
		// alive; repeat count 0 ignores auto-repeat from a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 ) {
			Intent home = new Intent(Intent.ACTION_MAIN);
			home.addCategory(Intent.CATEGORY_HOME);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(home);
		} else if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getRepeatCount() == 0) {
			// A null or dismissed popWindow is the sign that no popup is showing, however it was
			// closed.
			if (popWindow == null || !popWindow.isShowing()) {
				showExitPop();
			} else {
				popWindow.dismiss();
				popWindow = null;
			}
		} else {
			// Only keys other than a first press of back or menu go to the default handling; those
			// two are consumed and return true.
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_ycx:// 已出车
			// The tab "1" request is sent before type changes, but its reply arrives
			// asynchronously, after type is already "1".
			lists.clear();
			nateworkJiTuan(true);
			tv_ycx.setTextColor(getResources().getColor(R.color.white));
			tv_wcx.setTextColor(getResources().getColor(R.color.cheng_ziti));
			type = "1";
			page = 1;
			ly_wcx.setBackgroundResource(R.drawable.bi2);
			ly_ycx.setBackgroundResource(R.drawable.bi1);
			if (list != null)
				list.clear();
			break;
		case R.id.ly_wcx:// 未出车
			// Paging restarts from an empty list because natework appends.
			list.clear();
			page = 1;
			natework();
			tv_wcx.setTextColor(getResources().getColor(R.color.white));
			tv_ycx.setTextColor(getResources().getColor(R.color.cheng_ziti));
			ly_wcx.setBackgroundResource(R.drawable.bi1);
			ly_ycx.setBackgroundResource(R.drawable.bi2);
			type = "2";
			lists.clear();
			break;
		case R.id.ly_right1:
			Intent intentCity = new Intent(context, ChoiceCityActivity.class);
			// The chosen city comes back through onActivityResult.
			startActivityForResult(intentCity, CHOICE_CITY);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the user's group data by posting the stored userId; refreshType true clears lists
	 * before the rows are added, false appends to what is already there.
	 */
	private void nateworkJiTuan(final boolean refreshType) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("id", SPUtil.get(context, "userId"));
			String url = URLUtil.JiTuan() + "?id="
					+ SPUtil.get(context, "userId");
			http.send(HttpRequest.HttpMethod.POST, URLUtil.JiTuan(),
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
									if (oJsonObject.getBoolean("success")) {
										// usertype picks the view: "1" shows group users in lists,
										// "2" shows group lines in list_lines; any other value
										// leaves lv_line unchanged.
										if (oJsonObject.getString("usertype")
												.equals("1")) {
											if (refreshType) {
												lists.clear();
											}
											flag = 1;
											nameadapter = new JiTuanUserAdapter(
													context, lists);
											// The adapter is attached before the rows are added,
											// and setData below passes the filled list to it.
											lv_line.setAdapter(nameadapter);
											JSONArray jsonArray = oJsonObject
													.getJSONArray("list");
											if (jsonArray.size() != 0) {
												for (int i = 0; i < jsonArray
														.size(); i++) {
													lists.add(jsonArray
															.getObject(
																	i,
																	JiTuanModel.class));
												}
											}
											nameadapter.setData(lists);
										} else if (oJsonObject.getString(
												"usertype").equals("2")) {
											// The lines list is always emptied here, whatever
											// refreshType is.
											list_lines.clear(); 
											flag = 2;
											adapter_lines = new JiTuanUserLinesAdapter(
													context, list_lines);
											lv_line.setAdapter(adapter_lines);
											// The item listener is set again alongside the new
											// adapter, so taps go to onItemClick with flag 2.
											lv_line.setOnItemClickListener(HomeMainActivity.this);
											JSONArray jsonArray = oJsonObject
													.getJSONArray("list");
											if (jsonArray.size() != 0) {
												for (int i = 0; i < jsonArray
														.size(); i++) {
													list_lines.add(jsonArray
															.getObject(
																	i,
																	JiTuanLinesModel.class));
												}
											}
											adapter_lines
													.setData(list_lines);
										}
									} else {
										Toast.makeText(
												context,
												oJsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									dialogTools.dismissDialog();
									// Any parse error or missing field shows 未知异常 (unknown error)
									// and closes the dialog.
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
							StaticValues.errorToast(HomeMainActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	// 自定义广播接收者
	class BroadcastReceiver extends android.content.BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// On "update_buslines" the type filter is dropped and paging restarts, then the home
			// data and the current tab reload.
			if (arg1.getAction().equals("update_buslines")) {
				linetype = "";
				list.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				page = 1;
				newLine = (TextView) ly_newline.findViewById(R.id.Text_newline);
				nateworkMain();
				if ("1".equals(type)) {
					nateworkJiTuan(true);
				} else {
					natework();
				}
			}
			// For an ordered broadcast this stops delivery to lower-priority receivers; it runs
			// for every intent received here.
			abortBroadcast();
		}
	}
	/**
	 * flag says which adapter is on lv_line (1, 2 or 3). A tap opens details from list_lines when
	 * the group lines are shown (flag 2) on tab "1", and from list when the city's lines are
	 * (flag 3).
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With flag 2 a tap opens details only while type is "1"; flag 1 taps open nothing.
		if (flag == 2) {
			if ("1".equals(type)) {
				Intent intent = new Intent(context, LinesDetailsActivity.class);
				intent.putExtra("orderid", list_lines.get(position).getId());
				startActivity(intent);
			}
		}
		if (flag == 3) {
			Intent intent = new Intent(context, LinesDetailsActivity.class);
			// list is the same list the BusLinesAdapter was built over, so position indexes it
			// directly.
			intent.putExtra("orderid", list.get(position).getId());
			startActivity(intent);
		}
		
	}
}
