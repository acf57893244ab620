/*
 * Shows the live bus positions for one line on a Baidu map. The line id arrives as an intent
 * extra, and natework posts it. Each successful reply goes to initOverlay, which clears the map
 * and adds one bus marker per returned point, plus a "my location" marker from StaticValues. After
 * no network, a reply or a failure, startrefresh schedules the next natework through mHandler
 * after StaticValues.UPDATEBUSLOC; polling goes on until onDestroy clears isContinue and removes
 * the pending runnable. Alongside this, a LocationClient feeds device fixes into the map's
 * location layer and moves the map to the first fix.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration.LocationMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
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
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

public class AllBusByLineActivity extends Activity implements OnClickListener {

	private LinearLayout ll_back3;
	private TextView tv_title3;

	private Context context;
	private DialogTools dialogTools;

	private String linetimeid = "";

	// 百度地图
	private MapView bmapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;

	private LatLng latLng;
	/**
	 * Holds the marker added last; each addOverlay call overwrites it.
	 */
	private Marker mMarker;
	// 定位图层显示方式
	private LocationMode mCurrentMode;
	BitmapDescriptor mCurrentMarker;

	/**
	 * Inflated again for each bus in initOverlay and turned into that marker's image.
	 */
	private View mapItem;

	private BitmapDescriptor bitmap;

	// 线路ID
	private String line_id = "";
	// 司机经纬度
	String driver_latitude = "";
	String driver_longitude = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_bus_by_line);

		// Taken from the launching intent. If the extra is absent it is null, and natework then
		// sends the text "null", since null + "" yields that string.
		line_id = getIntent().getStringExtra("line_id");

		initView();
		setListener();
		// mBaiduMap is set in initView, so this must follow it. The client sends fixes to
		// myListener, which is built during field initialization, before onCreate runs.
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		mLocClient.start();
		tv_title3.setText("当前位置");
		// The first poll goes out at once; later polls are chained from its callbacks through
		// startrefresh.
		natework();
		// MyLatitude is a boxed value that may be unset. Bounds built from a single point have
		// that point as their center, so this simply centers the map on the stored position and
		// marks it before any bus data arrives.
		if (StaticValues.MyLatitude != null) {
			LatLng southwest = new LatLng(StaticValues.MyLatitude,
					StaticValues.MyLongitude);
			LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
					.getCenter());
			mBaiduMap.setMapStatus(u);

			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_myloc);
			OverlayOptions ooA = new MarkerOptions().position(southwest)
					.icon(bitmap).zIndex(9).draggable(false);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		}
	}

	private void initView() {
		context = AllBusByLineActivity.this;
		dialogTools = new DialogTools();
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);

		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		// Zoom 16 is set once here; later status updates in this class change only the center, so
		// this zoom level holds.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);

		// Hides the MapView's built-in zoom buttons by finding its ZoomControls child. INVISIBLE
		// keeps their space in the layout.
		int count = bmapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = bmapView.getChildAt(i);

			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}

		}
	}

	private void setListener() {
		ll_back3.setOnClickListener(this);
	}

	private JSONArray listsite_jsonArray;
	Handler mHandler = new Handler();
	Runnable mRunable = new Runnable() {

		@Override
		public void run() {
			natework();
		}
	};
	/**
	 * Cleared in onDestroy. startrefresh and onSuccess both check it, so no poll is queued and no
	 * map is drawn once the screen is gone.
	 */
	private boolean isContinue = true;

	/**
	 * Queues a single natework call after UPDATEBUSLOC milliseconds on the handler made with the
	 * activity. Each reply queues the next one, so only one poll is pending at a time.
	 */
	private void startrefresh() {
		if (isContinue) {
			mHandler.postDelayed(mRunable, StaticValues.UPDATEBUSLOC);
		}
	}

	JSONArray jsonarray_fgw;

	/**
	 * Redraws the map from scratch: clear() removes the previous bus markers and the my-location
	 * marker before the new ones are added.
	 */
	public void initOverlay(JSONArray jsonarray_fgw1) {
		jsonarray_fgw = jsonarray_fgw1;
		mBaiduMap.clear();
		if (jsonarray_fgw.size() != 0) {
			for (int i = 0; i < jsonarray_fgw.size(); i++) {
				int numz = i + 1;
				// 附加Mark
				mapItem = LayoutInflater.from(context).inflate(
						R.layout.show_weizhi, null);
				ImageView imageView = (ImageView) mapItem
						.findViewById(R.id.img_show);
				imageView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_busloc));
				// y_point is read as latitude and x_point as longitude, both parsed from strings.
				// A non-numeric value throws, and the catch in onSuccess stops the rest of this
				// redraw.
				LatLng latLng = new LatLng(
						Double.parseDouble(jsonarray_fgw.getJSONObject(i)
								.getString("y_point")), Double
								.parseDouble(jsonarray_fgw.getJSONObject(i)
										.getString("x_point")));

				bitmap = BitmapDescriptorFactory
						.fromView(mapItem);
				// Every bus marker gets the same title, and the click handler shows that title in
				// the info window.
				OverlayOptions option = new MarkerOptions().position(latLng)
						.icon(bitmap).title("司机位置").zIndex(9).draggable(false);

				mMarker = (Marker) mBaiduMap.addOverlay(option);

			}

			// Registered only when the list has entries, and registered again on each such redraw.
			mBaiduMap
					.setOnMarkerClickListener(new OnMarkerClickListener() {

						/**
						 * @param marker
						 *            被点击的marker
						 */
						public boolean onMarkerClick(final Marker marker) {

							// 获得marker中的数据
							double latitude = marker.getPosition().latitude;
							double longitude = marker.getPosition().longitude;

							View item = LayoutInflater.from(context).inflate(
									R.layout.show_item_weizhi, null);
							TextView tv_name1 = (TextView) item
									.findViewById(R.id.tv_name1);
							InfoWindow mInfoWindow;
							final LatLng pt = new LatLng(latitude, longitude);

							// The untitled branch closes any open window. Markers added by
							// initOverlay all carry titles, so they take the other branch.
							if (marker.getTitle() == null) {
								mBaiduMap.hideInfoWindow();
							} else {
								tv_name1.setText(marker.getTitle());

								// The -40 y offset places the window above the marker's point.
								mInfoWindow = new InfoWindow(item, pt, -40);
								// Tapping the text inside the window closes it.
								tv_name1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										mBaiduMap.hideInfoWindow();
									}
								});
								// 显示InfoWindow
								mBaiduMap.showInfoWindow(mInfoWindow);
							}

							// Returning false reports the click as not consumed.
							return false;
						}
					});
		}
		// The my-location marker is added again after every redraw because clear() removed it. As
		// a result, the map is recentered on the stored position on each successful poll.
		if (StaticValues.MyLatitude != null) {
			LatLng southwest = new LatLng(StaticValues.MyLatitude,
					StaticValues.MyLongitude);

			LatLngBounds bounds = new LatLngBounds.Builder().include(southwest)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
					.getCenter());
			mBaiduMap.setMapStatus(u);

			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_myloc);
			OverlayOptions ooA = new MarkerOptions().position(southwest)
					.icon(bitmap).title("我的位置").zIndex(9).draggable(false);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		}	}

	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			// The next poll is still scheduled, so polling resumes by itself once the connection
			// returns.
			startrefresh();// 启动定时刷新
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			params.addBodyParameter("lineid", line_id + "");
			http.send(HttpRequest.HttpMethod.POST,
					URLUtil.findBusesLocationBylineid(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The screen is gone: its map is not drawn again.
							if (!isContinue) return;
							if (responseInfo != null) {
								try {
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									// When success is false, nothing is redrawn and the previous
									// markers stay on the map.
									if (oJsonObject.getBoolean("success")) {
										listsite_jsonArray = oJsonObject
												.getJSONArray("data");
										initOverlay(listsite_jsonArray);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Reached after both a parsed reply and a caught error, so one bad
							// reply does not stop polling.
							startrefresh();// 启动定时刷新
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(
									AllBusByLineActivity.this, error);
							startrefresh();// 启动定时刷新
						}
					});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back3:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Lets only the first fix animate the map center; later fixes only update the location layer.
	 */
	boolean isFirstLoc = true;// 是否首次定位

	// 定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || bmapView == null)
				return;

			// The fix's radius sets the accuracy circle, while the heading is a constant and is
			// not read from the fix.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);

			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending poll and clearing isContinue stop an in-flight request from
		// rescheduling or redrawing. bmapView is nulled last, so a late location fix hits the
		// guard in onReceiveLocation.
		mHandler.removeCallbacks(mRunable);
		isContinue = false;
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		bmapView.onDestroy();
		bmapView = null;
	}
}
