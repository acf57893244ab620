/*
 * Shows one bus line's details, fetched by line id, on a Baidu map and in text fields, and lets
 * the user favourite it, sign up for it or share it. onCreate binds views and sends the detail
 * request; its xUtils callback stores the line's stations, departure times, trail and status in
 * fields and draws markers and a route through initOverlay. The sign-up click reads those fields
 * later, copies stations and times into StaticValues, and only after a server eligibility check
 * opens LinesRegistrationActivity. Sharing goes through one Umeng UMSocialService configured in
 * onCreate, and a successful share is reported back to the server when a user is logged in.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.model.ZhanDianModel;
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.SPUtil;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 线路详情
 */

public class LinesDetailsActivity extends Activity implements
		android.view.View.OnClickListener {
	private LinearLayout ll_backsh;
	private Button btn_right2, btn_map;
	private BaiduMap mBaiduMap;
	private TextView tv_lutu, tv_starttime, tv_title2, tv_endtime, tv_shike,
			tv_name, tv_gongli, tv_baonum, tv_busnumber;
	private LatLng latLng;
	private UiSettings mUiSettings;
	private MapView bmapView;
	private BitmapDescriptor bitmap;
	private View mapItem;
	private LinearLayout ly_jrsc, ly_wybm;
	private Marker mMarker;
	private Context context;
	private DialogTools dialogTools;
	private InfoWindow mInfoWindow;
	/**
	 * Station list from the detail response, in route order; stays null until that request
	 * succeeds, so the sign-up click does nothing before then.
	 */
	private JSONArray listsite_jsonArray;
	/**
	 * Read from the "jituan" intent extra; when true the map button is shown and the sign-up click
	 * is ignored.
	 */
	private boolean isJituan = false;
	/**
	 * lineid comes from the "orderid" extra; line_status and line_statusStr stay null until the
	 * detail response arrives.
	 */
	private String lineid = "", line_status, line_statusStr;
	private String tjzd = "";
	/**
	 * Departure times as one comma-separated string from "timestr"; split into a list when the
	 * user signs up.
	 */
	private String shike = "";
	private String srt_name = "";
	private String allreg_num = "";
	/**
	 * Raw "line_trail" string, passed on unchanged to the registration screen.
	 */
	private String srtLines = "";
	/**
	 * Built on the first showPop call and reused by every later call.
	 */
	private PopupWindow popupWindow;
	/**
	 * Filled from "lastorders" in the eligibility response and forwarded as the "number" extra.
	 */
	private int number = 0;
	/**
	 * Holds the "user_type" integer as text; anything but "1" hides the sign-up controls.
	 */
	private String user_type = "";

	// 第三方分享
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	String url;

	/** 使用SSO授权必须添加如下代码 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Hands the result to the SSO handler registered for this request code so the platform
		// login can finish; other request codes find no handler and are skipped.
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * The order matters: initView must bind the views before setListener and the visibility calls
	 * use them, and natework starts the asynchronous detail request that later fills the fields
	 * the click handlers read.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lines_details);
		lineid = getIntent().getStringExtra("orderid");
		isJituan = getIntent().getBooleanExtra("jituan", false);
		initView();
		setListener();

		if (isJituan) {
			// The map button is looked up only in this mode, so btn_map stays null otherwise and
			// its click case cannot fire.
			btn_map = (Button) findViewById(R.id.btn_map);
			btn_map.setVisibility(View.VISIBLE);
			btn_map.setOnClickListener(this);
		}

		ll_backsh.setVisibility(View.VISIBLE);
		btn_right2.setVisibility(View.VISIBLE);
		btn_right2.setHeight(15);
		tv_title2.setText("线路详情");
		natework();

		// 第三方
		configPlatforms();
		setShareContent();
	}

	/**
	 * mBaiduMap is first assigned here, so initOverlay, reached from the detail response, depends
	 * on this method having run; zoom level 16 is applied again on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mBaiduMap = bmapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		// 设置指南针不可用
		mUiSettings.setCompassEnabled(false);
		// 禁止旋转
		mUiSettings.setRotateGesturesEnabled(false);

		// 缩放到16级
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
	}

	/**
	 * Releases the MapView together with the activity; the view gets no pause or resume calls
	 * here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bmapView.onDestroy();
	}

	/**
	 * Caches the context and a DialogTools instance used by every request callback for its loading
	 * dialog.
	 */
	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		bmapView = (MapView) findViewById(R.id.bmapView);
		ll_backsh = (LinearLayout) findViewById(R.id.ll_backsh);
		tv_title2 = (TextView) findViewById(R.id.tv_titlesh);
		btn_right2 = (Button) findViewById(R.id.btn_rightsh);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_gongli = (TextView) findViewById(R.id.tv_gongli);
		tv_baonum = (TextView) findViewById(R.id.tv_baonum);
		tv_busnumber = (TextView) findViewById(R.id.tv_busnumber);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_shike = (TextView) findViewById(R.id.tv_shike);

		tv_lutu = (TextView) findViewById(R.id.tv_lutu);
		ly_jrsc = (LinearLayout) findViewById(R.id.ly_jrsc);
		ly_wybm = (LinearLayout) findViewById(R.id.ly_wybm);

		// 隐藏地图上面的放大缩小
		int count = bmapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = bmapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}

	}

	private void setListener() {
		ll_backsh.setOnClickListener(this);
		btn_right2.setOnClickListener(this);
		ly_jrsc.setOnClickListener(this);
		ly_wybm.setOnClickListener(this);
	}

	/**
	 * Favourite and sign-up send a user with an empty stored "userId" to LoginActivity instead of
	 * calling the server.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.ly_jrsc:// 加入收藏
			if (SPUtil.get(context, "userId").equals("")) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
			} else {
				nateworkCang();
			}
			break;
		case R.id.ly_wybm:// 我要报名
			if (!isJituan) {

				// Filled from the comma-separated times only when the line status is "2"; it then
				// replaces StaticValues.list_shike.
				List<String> list_shike = new ArrayList<String>();

				if (SPUtil.get(context, "userId").equals("")) {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					if (listsite_jsonArray != null) {

						// With 0 or 1 sites there is no route between stations, so sign-up stops
						// here with a toast.
						if (listsite_jsonArray.size() == 0
								|| listsite_jsonArray.size() == 1) {
							Toast.makeText(context, "该线路没有途经站点！",
									Toast.LENGTH_SHORT).show();
						} else {

							// The shared static list is emptied and refilled with one
							// ZhanDianModel per site, keeping route order, for the following
							// screens.
							if (StaticValues.list_zhan != null) {
								StaticValues.list_zhan.clear();
							}

							for (int i = 0; i < listsite_jsonArray.size(); i++) {
								ZhanDianModel tuanduis = listsite_jsonArray
										.getObject(i, ZhanDianModel.class);
								StaticValues.list_zhan.add(tuanduis);
							}

							// An empty status shows this toast but does not return; it then fails
							// the "2" check below too, so two toasts appear.
							if (line_status.equals("")) {
								Toast.makeText(context, "服务器有错，请稍后再试",
										Toast.LENGTH_SHORT).show();
							}

							// Only status "2" passes; any other value shows its readable label
							// from line_statusStr, and this break leaves the whole switch.
							if (!line_status.equals("2")) {
								Toast.makeText(
										context,
										"当前线路状况为：" + line_statusStr,
										Toast.LENGTH_SHORT).show();
								break;
							} else {
								if (shike.equals("")) {
									Toast.makeText(context, "该线路没有发车时刻！",
											Toast.LENGTH_SHORT).show();
									break;
								}

								// For example "07:30,08:00" gives two entries, "07:30" and
								// "08:00".
								String[] shike1 = shike.split(",");

								for (int j = 0; j < shike1.length; j++) {
									list_shike.add(shike1[j]);
								}

								if (StaticValues.list_shike != null) {
									StaticValues.list_shike.clear();
								}
								StaticValues.list_shike = list_shike;
								StaticValues.listsite_jsonArray = listsite_jsonArray;

								// Nothing opens yet; the registration screen is started only if
								// the server says this user may register.
								nateworkisCanRegLine();

							}

						}
					}

				}
			}
			break;
		case R.id.ll_backsh:
			finish();
			break;
		case R.id.btn_rightsh:
			showPop();
			break;
		case R.id.btn_map:
			// 查看地图
			Intent imap = new Intent(context, AllBusByLineActivity.class);
			// The map screen receives the line id under "line_id".
			imap.putExtra("line_id", lineid);
			startActivity(imap);
			break;

		default:
			break;
		}
	}

	/**
	 * 提示收藏
	 */
	private void showCangDialog() {

		// Confirmation dialog for favouriting: yes sends the favourite request, then closes;
		// touching outside does not close it.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(context).inflate(
				R.layout.show_cang_dialog, null);
		dialog.setContentView(dialog_view);

		Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog_view.findViewById(R.id.btn_no);

		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				nateworkCang();
				dialog.dismiss();
			}
		});
		btn_no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 提示结果
	 */
	private void showSuccess(String type, String content) {
		// type "1" shows the success icon with the text and "2" the error icon; any other type
		// leaves both the image and the text at their layout defaults.
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View dialog_view = LayoutInflater.from(context).inflate(
				R.layout.show_success_dialog, null);
		dialog.setContentView(dialog_view);

		Button btn_yes = (Button) dialog_view.findViewById(R.id.btn_yes);
		ImageView img_tips = (ImageView) dialog_view
				.findViewById(R.id.img_tips);
		TextView tv_tips = (TextView) dialog_view.findViewById(R.id.tv_tips);

		if (type.equals("1")) {
			img_tips.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tips_suc));
			tv_tips.setText(content);
		} else if (type.equals("2")) {
			img_tips.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tips_er));
			tv_tips.setText(content);
		}

		btn_yes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Draws one marker per site and a polyline for the trail; sites must be non-null, and each
	 * needs numeric "y_point" and "x_point" strings or parseDouble throws.
	 */
	public void initOverlay(JSONArray sites, List<String> list) {

		if (sites.size() != 0) {

			for (int position = 0; position < sites.size(); position++) {
				// i is the 1-based position, so i == sites.size() marks the last site; for a
				// single site the position-0 branch wins and only the start icon appears.
				int i = position + 1;
				String name = sites.getJSONObject(position).getString(
						"sitename");
				mapItem = LayoutInflater.from(context).inflate(
						R.layout.show_weizhi, null);
				ImageView imageView = (ImageView) mapItem
						.findViewById(R.id.img_show);

				if (position == 0) {
					imageView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.qidian));

					// y_point is used as latitude and x_point as longitude; the map is centred on
					// the first site only, the bounds holding that one point.
					LatLng mylatLng = new LatLng(
							Double.parseDouble(sites.getJSONObject(position)
									.getString("y_point")),
							Double.parseDouble(sites.getJSONObject(position)
									.getString("x_point")));
					LatLngBounds bounds = new LatLngBounds.Builder().include(
							mylatLng).build();
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(bounds.getCenter());
					mBaiduMap.setMapStatus(u);

				} else if (i == sites.size()) {
					imageView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.zhong));

				} else {
					imageView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.hq));
				}

				LatLng latLng = new LatLng(Double.parseDouble(sites
						.getJSONObject(position).getString("y_point")),
						Double.parseDouble(sites
								.getJSONObject(position).getString("x_point")));
				// The layout inflated for this site becomes the marker icon; mapItem, bitmap and
				// mMarker are overwritten each pass and end up holding the last site.
				bitmap = BitmapDescriptorFactory.fromView(mapItem);
				OverlayOptions ooA = new MarkerOptions().position(latLng)
						.icon(bitmap).title(name).zIndex(9).draggable(false);

				// Each marker carries the site name as its title, which the click listener below
				// shows.
				mMarker = (Marker) mBaiduMap.addOverlay(ooA);

			}

			// One listener serves all markers: it inflates a label view, puts the tapped marker's
			// title in it and shows it as an InfoWindow.
			mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
				public boolean onMarkerClick(final Marker marker) {

					/** 获得经纬度 */
					double mLatitude = marker.getPosition().latitude;
					double mLongitude = marker.getPosition().longitude;

					/** 从地图上获得控件自定义View覆盖物 */
					View item = LayoutInflater.from(context).inflate(
							R.layout.show_item_weizhi, null);
					TextView tv_name1 = (TextView) item
							.findViewById(R.id.tv_name1);
					// The anchor is moved 0.0004 degrees north and east of the marker, and the
					// InfoWindow is then offset vertically by -67 pixels.
					LatLng pt = new LatLng(mLatitude + 0.0004, mLongitude + 0.0004);

					/** 设置数据 */
					tv_name1.setText(marker.getTitle());

					mInfoWindow = new InfoWindow(item, pt, -67);
					/** 把信息窗口展示到地图上 */
					mBaiduMap.showInfoWindow(mInfoWindow);
					// Returning false leaves the click unconsumed, so the SDK's own marker
					// handling still runs.
					return false;
				}
			});
		}

		// Each entry is "lng,lat"; for example "113.27,23.13" becomes LatLng(23.13, 113.27). The
		// switch reads only the first two parts, and an entry with a single part reuses the
		// latitude left from the previous entry.
		if (list.size() != 0) {
			String longitude = "";
			String latitude = "";

			List<LatLng> points = new ArrayList<LatLng>();

			for (int i = 0; i < list.size(); i++) {
				String shuju = list.get(i);
				String[] shujus = shuju.split(",");
				for (int j = 0; j < shujus.length; j++) {
					switch (j) {
					case 0:
						longitude = shujus[0];
						break;
					case 1:
						latitude = shujus[1];
						break;
					}
				}
				LatLng mylatLng = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
				points.add(mylatLng);
			}

			// 创建OverlayOptions属性
			OverlayOptions ooPolyline = new PolylineOptions().width(8)
					.color(0xAAFF0000).points(points);
			// 在地图上添加该图层
			mBaiduMap.addOverlay(ooPolyline);
		}

	}

	/**
	 * 详情
	 */
	private void natework() {

		// Without a connection only a toast is shown, so the fields stay empty and sign-up cannot
		// proceed.
		boolean net = CommonUtils.isNetWorkConnected(this);
		if (!net) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			// HttpUtils runs the POST in the background and calls onStart, onSuccess or onFailure
			// back; onStart opens the loading dialog that each outcome closes.
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			com.lidroid.xutils.http.RequestParams p = new com.lidroid.xutils.http.RequestParams();
			p.addBodyParameter("lineid", lineid);
			http.send(HttpRequest.HttpMethod.POST, URLUtil.LinesDetails(), p,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (null != responseInfo) {
								// 返回的http请求
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);

									// When "success" is false the dialog is closed but nothing is
									// shown or stored.
									if (oJsonObject.getBoolean("success")) {

										Log.e("YQY", responseInfo.result);
										JSONObject db_jsonObject = oJsonObject
												.getJSONObject("db");
										listsite_jsonArray = oJsonObject
												.getJSONArray("listsite");
										tjzd = db_jsonObject
												.getString("sitestr");
										shike = db_jsonObject
												.getString("timestr");
										srt_name = db_jsonObject
												.getString("line_name");
										allreg_num = db_jsonObject
												.getString("allreg_num");
										line_status = db_jsonObject
												.getString("line_status");
										line_statusStr = db_jsonObject
												.getString("line_statusStr");
										tv_name.setText(srt_name);
										tv_gongli.setText(db_jsonObject
												.getString("line_km")
												+ "公里");
										tv_baonum.setText(allreg_num + "人");
										// Stores the displayed text, count plus the unit, for
										// example "12人", not the bare number.
										SPUtil.set(context, "tv_baonum",
												tv_baonum.getText().toString());
										tv_busnumber.setText(db_jsonObject
												.getString("bus_number"));
										tv_starttime.setText(db_jsonObject
												.getString("start_time"));
										tv_endtime.setText(db_jsonObject
												.getString("end_time"));
										tv_shike.setText(db_jsonObject
												.getString("timestr"));

										tv_lutu.setText("途经站点:  " + tjzd);

										List<String> list = new ArrayList<String>();// 线路点

										// The trail is a ':'-separated list of "lng,lat" points;
										// when it is missing or empty, the list stays empty and no
										// polyline is drawn.
										srtLines = db_jsonObject
												.getString("line_trail");

										if (srtLines != null && !srtLines.equals("")) {
											String[] Lines1 = srtLines
													.split(":");

											for (int i = 0; i < Lines1.length; i++) {
												list.add(Lines1[i]);
											}
										}

										// Markers and trail are drawn only after all the text
										// fields are filled, using the list built from the trail
										// just above.
										initOverlay(listsite_jsonArray, list);

										// 隐藏报名
										user_type = db_jsonObject
												.getInteger("user_type") + "";
										if (!user_type.equals("1")) {
											// Removing index 0 twice drops the first two children;
											// the original third child then sits at index 0 and is
											// made visible in their place.
											ly_wybm.setEnabled(false);
											ly_wybm.removeViewAt(0);
											ly_wybm.removeViewAt(0);
											ly_wybm.getChildAt(0).setVisibility(
													View.VISIBLE);
										}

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
							// Network failures are reported through the shared
							// StaticValues.errorToast helper.
							StaticValues.errorToast(LinesDetailsActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}

	}

	/**
	 * 收藏
	 */
	private void nateworkCang() {

		// Sends the stored user id and login key with the line id as "lineId"; on success a
		// success dialog is shown, otherwise the server's "msg" text is shown as a toast.
		boolean net = CommonUtils.isNetWorkConnected(this);
		if (!net) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			com.lidroid.xutils.http.RequestParams p = new com.lidroid.xutils.http.RequestParams();
			p.addBodyParameter("userId", SPUtil.get(context, "userId"));
			p.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));
			p.addBodyParameter("lineId", lineid);

			http.send(HttpRequest.HttpMethod.POST, URLUtil.Collection(), p,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (null != responseInfo) {
								// 返回的http请求
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);

									if (oJsonObject.getBoolean("success")) {
										showSuccess("1", "收藏成功!");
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
							StaticValues.errorToast(LinesDetailsActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}

	}

	/**
	 * 是否可以登记线路
	 */
	private void nateworkisCanRegLine() {

		// Asks the server whether this user may register; the line id is not sent, only "userid"
		// and "loginkey".
		boolean net = CommonUtils.isNetWorkConnected(this);
		if (!net) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			com.lidroid.xutils.http.RequestParams p = new com.lidroid.xutils.http.RequestParams();
			p.addBodyParameter("userid", SPUtil.get(context, "userId"));
			p.addBodyParameter("loginkey", SPUtil.get(context, "loginkey"));

			String url = URLUtil.isCanRegLine() + "?userid="
					+ SPUtil.get(context, "userId");
			Log.e("YQY", url);
			http.send(HttpRequest.HttpMethod.POST, URLUtil.isCanRegLine(), p,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							if (null != responseInfo) {
								// 返回的http请求
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);

									if (oJsonObject.getBoolean("success")) {

										// "lastorders" must be present, because unboxing a missing
										// Integer into the int field throws and is caught as an
										// unknown error.
										number = oJsonObject
												.getInteger("lastorders");

										// The extras carry the line's id, name, signed-up count,
										// raw trail and the order count; stations and times travel
										// through StaticValues instead.
										Intent intent = new Intent(context,
												LinesRegistrationActivity.class);
										intent.putExtra("lineid", lineid);
										intent.putExtra("srt_name", srt_name);
										intent.putExtra("allreg_num",
												allreg_num);
										intent.putExtra("srtLines", srtLines);
										intent.putExtra("number", number);
										startActivity(intent);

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
							StaticValues.errorToast(LinesDetailsActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}

	}

	/**
	 * 分享消息
	 * 
	 * @param sharetype
	 */
	private void nateworkShare(String sharetype) {

		// Reports a completed share to the server with the platform label in "share_typestr"; it
		// does nothing for a logged-out user, and both callbacks only log.
		if (!SPUtil.get(context, "userId").equals("")) {
			boolean net = CommonUtils.isNetWorkConnected(this);
			if (!net) {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			} else {
				HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
				com.lidroid.xutils.http.RequestParams p = new com.lidroid.xutils.http.RequestParams();
				p.addBodyParameter("userid", SPUtil.get(context, "userId"));
				p.addBodyParameter("real_name",
						SPUtil.get(context, "real_name"));
				p.addBodyParameter("url", StaticValues.SHAREURL);
				p.addBodyParameter("lineid", lineid);
				// srt_name holds "" until the detail response sets it, so a share before that
				// sends an empty line name.
				p.addBodyParameter("line_name", srt_name.toString());
				p.addBodyParameter("content", StaticValues.SHARECONTENT);
				p.addBodyParameter("share_typestr", sharetype);

				http.send(HttpRequest.HttpMethod.POST, URLUtil.share(), p,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								Log.e("YQY", "share success");

							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								Log.e("YQY",
										"share failed" + error.getExceptionCode());
							}
						});
			}
		}

	}

	// 添加第三方平台
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加腾讯微博SSO授权
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		// 添加qq，qzone平台
		addQQQZonePlatform();
		// 添加微信平台
		addWXPlatform();

	}

	/**
	 * Both handlers use the same QQ app id and key and the same target URL; addToSocialSDK makes
	 * each platform available to postShare.
	 */
	private void addQQQZonePlatform() {
		String appId = StaticValues.QQAPPID;
		String appKey = StaticValues.QQAPPKEY;
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				LinesDetailsActivity.this, appId, appKey);
		qqSsoHandler.setTargetUrl(StaticValues.SHAREURL);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				LinesDetailsActivity.this, appId, appKey);
		qZoneSsoHandler.setTargetUrl(StaticValues.SHAREURL);
		qZoneSsoHandler.addToSocialSDK();
	}

	/**
	 * Two handlers are registered with the same credentials; the second is switched to circle mode
	 * so WEIXIN_CIRCLE has its own handler.
	 */
	private void addWXPlatform() {
		String appId = StaticValues.WXAPPID;
		String appSecret = StaticValues.WXAPPSECRET;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(LinesDetailsActivity.this,
				appId, appSecret);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(LinesDetailsActivity.this,
				appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * 设置弹出框
	 */
	private void showPop() {

		// A new view and listeners are inflated on every call, but the window is created from the
		// first call's view only and then reused.
		View dialog_view = LayoutInflater.from(this).inflate(
				R.layout.pop_share, null);

		LinearLayout ll_weixin = (LinearLayout) dialog_view
				.findViewById(R.id.ll_weixin);
		LinearLayout ll_circle = (LinearLayout) dialog_view
				.findViewById(R.id.ll_circle);
		LinearLayout ll_qq = (LinearLayout) dialog_view.findViewById(R.id.ll_qq);
		LinearLayout ll_qqz = (LinearLayout) dialog_view
				.findViewById(R.id.ll_qqz);
		LinearLayout ll_sina = (LinearLayout) dialog_view
				.findViewById(R.id.ll_sina);
		LinearLayout ll_twb = (LinearLayout) dialog_view.findViewById(R.id.ll_twb);

		LinearLayout ly_pop_del = (LinearLayout) dialog_view
				.findViewById(R.id.ly_pop_del);

		// Every share option follows one pattern: post through mController, report to the server
		// when the SDK returns code 200 and a user is logged in, and close the popup right after
		// starting the post.
		ll_weixin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(LinesDetailsActivity.this,
						SHARE_MEDIA.WEIXIN, new SnsPostListener() {

							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								// 200 表示分享成功
								if (eCode == 200) {
									if (!SPUtil.get(context, "userId").equals(
											"")) {
										nateworkShare("微信");
									}
								}
							}
						});
				popupWindow.dismiss();
			}
		});

		ll_circle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(LinesDetailsActivity.this,
						SHARE_MEDIA.WEIXIN_CIRCLE, new SnsPostListener() {

							@Override
							public void onStart() {
								Log.e("YQY", "start WEIXIN_CIRCLE share...");
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								if (eCode == 200) {

									if (!SPUtil.get(context, "userId").equals(
											"")) {
										nateworkShare("微信朋友圈");
									}
								}
							}
						});
				popupWindow.dismiss();
			}
		});

		// One listener is created lazily and shared by QQ and QZone, so both report the label
		// "QQ".
		if (sns == null) {
			sns = new SnsPostListener() {

				@Override
				public void onStart() {
					Log.e("YQY", "start qq share...");
				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					if (eCode == 200) {

						if (!SPUtil.get(context, "userId").equals("")) {
							nateworkShare("QQ");
						}
					}
				}
			};
		}

		ll_qqz.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(LinesDetailsActivity.this,
						SHARE_MEDIA.QZONE, sns);
				popupWindow.dismiss();
			}
		});

		ll_qq.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(LinesDetailsActivity.this, SHARE_MEDIA.QQ,
						sns);

				popupWindow.dismiss();
			}
		});

		ll_sina.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				mController.postShare(LinesDetailsActivity.this,
						SHARE_MEDIA.SINA, new SnsPostListener() {

							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								if (eCode == 200) {

									if (!SPUtil.get(context, "userId").equals(
											"")) {
										nateworkShare("新浪");
									}
								}
							}
						});

				popupWindow.dismiss();
			}
		});

		ll_twb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.postShare(LinesDetailsActivity.this,
						SHARE_MEDIA.TENCENT, new SnsPostListener() {

							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform,
									int eCode, SocializeEntity entity) {
								if (eCode == 200) {
									if (!SPUtil.get(context, "userId").equals(
											"")) {
										nateworkShare("腾讯微博");
									}
								}
							}
						});
				popupWindow.dismiss();
			}
		});

		ly_pop_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// A background drawable is set so that outside touches can close the popup.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(dialog_view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置点击其他地方消失
			popupWindow.setOutsideTouchable(true);
		}

		// Shown at the bottom of the root layout ly_alls, spanning its full width.
		popupWindow.showAtLocation((View) findViewById(R.id.ly_alls), Gravity.BOTTOM,
				0, 0);
	}

	private SnsPostListener sns;

	/**
	 * 分享
	 */
	private void setShareContent() {
		// Runs after configPlatforms, so these handlers are registered after the ones added there.
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this,
				"YOUR_QZONE_APP_ID", "YOUR_QZONE_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();

		// 设置分享内容
		mController.setShareContent(StaticValues.SHARECONTENT);

		// 设置shareMedia
		UMImage localImage = new UMImage(this, R.drawable.ic_launcher);

		// Each platform gets its own content object with the shared text, title, target URL and
		// launcher icon; setShareMedia records one object per platform type.
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(StaticValues.SHARECONTENT);
		weixinContent.setTitle(StaticValues.SHARETITLE);
		weixinContent.setTargetUrl(StaticValues.SHAREURL);
		weixinContent.setShareMedia(localImage);
		mController.setShareMedia(weixinContent);

		// 设置朋友圈分享的内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(StaticValues.SHARECONTENT);
		circleMedia.setTitle(StaticValues.SHARETITLE);
		circleMedia.setShareMedia(localImage);
		circleMedia.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(circleMedia);

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(StaticValues.SHARECONTENT);
		qzone.setTargetUrl(StaticValues.SHAREURL);
		qzone.setTitle(StaticValues.SHARETITLE);
		qzone.setShareMedia(localImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(StaticValues.SHARECONTENT);
		qqShareContent.setTitle(StaticValues.SHARETITLE);
		qqShareContent.setShareMedia(localImage);
		qqShareContent.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(qqShareContent);

		// 设置tencent分享内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		// The Tencent Weibo text carries the share URL appended to the message, unlike the other
		// platforms, which rely on their target URL.
		tencent.setShareContent(StaticValues.SHARECONTENT + StaticValues.SHAREURL);
		tencent.setTitle(StaticValues.SHARETITLE);
		tencent.setShareMedia(localImage);
		tencent.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(tencent);

		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(StaticValues.SHARECONTENT);
		sinaContent.setShareMedia(localImage);
		sinaContent.setTargetUrl(StaticValues.SHAREURL);
		mController.setShareMedia(sinaContent);
	}

}
