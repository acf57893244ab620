/*
 * Shows a bus line on a Baidu map with the driver's live position. onCreate reads line_id and
 * linetimeid from the intent, and natework posts them to the CurrentPosition endpoint, whose reply
 * gives the site list, the route trail and, in some cases, driver coordinates, all drawn by
 * initOverlay. When driver coordinates arrive, mRunable is posted through mHandler after
 * StaticValues.UPDATEBUSLOC. It calls nateworkBusLoc, which fetches only the driver position,
 * moves the markers through setBusLoc and posts itself again. Both requests write the shared
 * driver_latitude and driver_longitude fields, and onDestroy ends the loop.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.dalvilix.mybus.utils.CommonUtils;
import com.dalvilix.mybus.utils.DialogTools;
import com.dalvilix.mybus.utils.StaticValues;
import com.dalvilix.mybus.utils.URLUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only so the back bar can finish the activity.
 */
public class CurrentPositionActivity extends Activity implements View.OnClickListener {

	private MapView bmapView;

	private BaiduMap mBaiduMap;

	private Context context;
	private DialogTools dialogTools;

	// 自定义图标
	private BitmapDescriptor bitmap;
	/**
	 * Popup for the most recently clicked marker; each click builds a new one, and showing it
	 * replaces the previous popup.
	 */
	private InfoWindow mInfoWindow;
	private Marker mMarker;
	/**
	 * Created only by initOverlay when driver coordinates are non-empty; setBusLoc then moves it
	 * in place instead of redrawing.
	 */
	private Marker mMarkerBus;
	private Marker mMarkerMy;
	/**
	 * Re-inflated for every site, so it only ever holds the last site's view.
	 */
	private View mapItem;

	private LinearLayout ll_back3;
	private TextView tv_title3;

	private UiSettings mUiSettings;
	private LatLng latLng;

	/**
	 * Sent as the lineid and linetimeid body parameters of both requests; onCreate overwrites
	 * these defaults with the intent extras.
	 */
	private String linetimeid = "";
	private String line_id = "";

	/**
	 * Site array from the latest full reply; each entry needs sitename, x_point and y_point.
	 */
	private JSONArray listsite_jsonArray;

	/**
	 * Driver coordinates as strings, taken from y_point (latitude) and x_point (longitude). They
	 * stay empty until a reply carries driver data, and they keep their last values when a later
	 * full reply has none.
	 */
	String driver_latitude = "";
	String driver_longitude = "";
	
	/**
	 * Created while the activity is constructed on the main thread, so mRunable and the map calls
	 * it triggers run there too.
	 */
	Handler mHandler= new Handler();
	/** Cleared in onDestroy, so a reply that arrives afterwards neither draws nor polls again. */
	private boolean isContinue = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_current_position);
		// Read before natework runs, because the first request sends these values.
		line_id = getIntent().getStringExtra("line_id");
		linetimeid = getIntent().getStringExtra("linetimeid");

		// initView must run first: setListener and the title text use views it looks up.
		initView();
		setListener();
		tv_title3.setText("当前位置");
		natework();
	}

	private void initView() {

		context = this;
		dialogTools = new DialogTools();

		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);

		bmapView = (MapView) findViewById(R.id.bmapView);

		mBaiduMap = bmapView.getMap();

		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);

		// Zoom 16 is set once; later status updates use newLatLng, which changes only the center,
		// so this zoom level persists.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msu);

		// Hides the map's built-in zoom buttons by scanning the MapView's children for a
		// ZoomControls; INVISIBLE keeps their space in the layout.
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

	/**
	 * Moves the existing bus marker, and the user marker if there is one; it assumes initOverlay
	 * already created mMarkerBus, which happens only when the first response had driver
	 * coordinates. mMarkerMy exists only when StaticValues.MyLatitude was set.
	 */
	private  void setBusLoc(String driver_latitude,String driver_longitude){
		
			// Only moves the markers; unlike initOverlay, it never recenters the map, so the
			// user's panning is kept during polling.
			LatLng southwest = new LatLng(Double.parseDouble(driver_latitude),
					Double.parseDouble(driver_longitude));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			
			builder.include(southwest);
			builder.build();

			mMarkerBus.setPosition(southwest);
			if (mMarkerMy == null) return;
			// StaticValues.MyLatitude is read on every poll, so the user marker follows any later
			// change to it.
			LatLng msouthwest = new LatLng(StaticValues.MyLatitude,StaticValues.MyLongitude);
			LatLngBounds.Builder mbuilder = new LatLngBounds.Builder();
			mbuilder.include(msouthwest);
			mbuilder.build();
			mMarkerMy.setPosition(msouthwest);
		
	}
	
	/**
	 * Draws the driver marker, the user marker, numbered site markers and the route polyline. Each
	 * call first removes the earlier overlays, so calling refresh redraws them once.
	 */
	public void initOverlay(JSONArray jsonarray_fgw, List<String> list, String driver_latitude, String driver_longitude) {
		
		mBaiduMap.clear();
		
		// Only the latitude is checked; a longitude that is not a number makes parseDouble throw,
		// and the onSuccess catch shows the unknown-error toast.
		if(driver_latitude!=null&&!driver_latitude.equals("")){
			LatLng southwest = new LatLng(Double.parseDouble(driver_latitude),
					Double.parseDouble(driver_longitude));
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(southwest);
			// The bounds of a single point have that point as their center, so this centers the
			// map on the driver.
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(builder.build()
					.getCenter());
			mBaiduMap.setMapStatus(u);
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_busloc);
			OverlayOptions ooA = new MarkerOptions().position(southwest)
					.icon(bitmap).title("司机位置").zIndex(9).draggable(false);
			mMarkerBus = (Marker) (mBaiduMap.addOverlay(ooA));
		}

		
		// Runs after the driver block, so when both positions exist the map ends up centered on
		// the user.
		if(StaticValues.MyLatitude!=null){
			LatLng southwest = new LatLng(StaticValues.MyLatitude,StaticValues.MyLongitude);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(southwest);
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(builder.build()
					.getCenter());
			mBaiduMap.setMapStatus(u);
			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_myloc);
			OverlayOptions ooA = new MarkerOptions().position(southwest)
					.icon(bitmap).title("我的位置").zIndex(9).draggable(false);
			mMarkerMy = (Marker) (mBaiduMap.addOverlay(ooA));
		}
		
		String weizhi;
		// Sites are numbered from 1. With 3 sites, i=0 gets qidian, i=1 (weizhi "2") gets hq, and
		// i=2 (weizhi "3" equals the size) gets zhong. With a single site, the i==0 branch wins.
		if (jsonarray_fgw.size() != 0) {
			for (int i = 0; i < jsonarray_fgw.size(); i++) {

				weizhi = i + 1 + "";
				String name = jsonarray_fgw.getJSONObject(i).getString(
						"sitename");
				
					mapItem = LayoutInflater.from(context).inflate(
							R.layout.show_weizhi, null);
					ImageView imageView = (ImageView) mapItem
							.findViewById(R.id.img_show);
					if (i == 0) {
						imageView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.qidian));

						// The map centers on the first site only when there is no driver position,
						// and this overrides any centering on the user made above.
						if(driver_latitude==null||driver_latitude.equals("")){
							
							LatLng southwest = new LatLng(
									Double.parseDouble(jsonarray_fgw
											.getJSONObject(i).getString(
													"y_point")),
									Double.parseDouble(jsonarray_fgw
											.getJSONObject(i).getString(
													"x_point")));
							LatLngBounds.Builder builder = new LatLngBounds.Builder();
							builder.include(southwest);
							MapStatusUpdate u = MapStatusUpdateFactory
									.newLatLng(builder.build().getCenter());
							mBaiduMap.setMapStatus(u);
						}

					}else if (Integer.parseInt(weizhi) == jsonarray_fgw.size()) {
						imageView.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.zhong));
					}  else {
						imageView.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.hq));
					}

					// y_point is the latitude and x_point the longitude, the same order used for
					// the driver.
					LatLng latLng = new LatLng(Double.parseDouble(jsonarray_fgw
							.getJSONObject(i).getString("y_point")),
							Double.parseDouble(jsonarray_fgw.getJSONObject(i)
									.getString("x_point")));
					// Renders the inflated layout, with its chosen icon, into the marker's bitmap.
					bitmap = BitmapDescriptorFactory.fromView(mapItem);

					OverlayOptions ooA = new MarkerOptions().position(latLng)
							.icon(bitmap).title(name).zIndex(9).draggable(false);
					mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
					
				}

			// Registered only when the site list is non-empty, and it covers every marker, the
			// driver and user ones included. The popup shows the marker title 40 pixels above its
			// position, and returning false leaves the map's own click handling active.
			mBaiduMap
					.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

						@Override
						public boolean onMarkerClick(Marker marker) {

							final double latitude = marker.getPosition().latitude;
							final double longitude = marker.getPosition().longitude;

							View item = LayoutInflater.from(context).inflate(
									R.layout.show_item_weizhi, null);

							TextView tv_name1 = (TextView) item
									.findViewById(R.id.tv_name1);

							LatLng pt = new LatLng(latitude, longitude);
							tv_name1.setText(marker.getTitle());

							mInfoWindow = new InfoWindow(item, pt, -40);
							mBaiduMap.showInfoWindow(mInfoWindow);

							return false;
						}

					});

		}
		
		// Each entry is "lng,lat", so "116.40,39.91" becomes LatLng(39.91, 116.40). An entry with
		// no comma keeps the previous entry's latitude, or fails to parse if it is the first
		// entry.
		if (list.size() != 0) {
			String longitude = "";
			String latitude = "";

			LatLng p1;
			List<LatLng> points = new ArrayList<LatLng>();
			for (int i = 0; i < list.size(); i++) {
				String str = list.get(i);
				String[] point = str.split(",");
				for (int j = 0; j < point.length; j++) {
					switch (j) {

					case 0:
						longitude = point[0];
						break;
					case 1:
						latitude = point[1];
						break;

					}
				}
				p1 = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
				points.add(p1);
			}
			// Line is 8 pixels wide, and the ARGB colour 0xAAFF0000 is a partly transparent red.
			OverlayOptions ooPolyline = new PolylineOptions().width(8)
					.color(0xAAFF0000).points(points);
			mBaiduMap.addOverlay(ooPolyline);

		}
	}

	private void natework() {
		if (!CommonUtils.isNetWorkConnected(this)) {

			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();

		} else {
			// 联网请求数据
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);

			RequestParams params = new RequestParams();
			params.addBodyParameter("lineid", line_id);
			params.addBodyParameter("linetimeid", linetimeid);
			// This URL is only logged; the request itself sends the ids as POST body parameters.
			String url = URLUtil.CurrentPosition()+"?lineid="+line_id+"&linetimeid="+linetimeid;
			
			Log.e("YQY", url);
			http.send(HttpRequest.HttpMethod.POST, URLUtil.CurrentPosition(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							// Drops replies that arrive after onDestroy, so the finished
							// activity's map is never touched.
							if (!isContinue) return;
							if (responseInfo != null) {
								try {
									Log.e("YQY", responseInfo.result);
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									boolean ret = oJsonObject
											.getBoolean("success");

									if (ret) {
										
										listsite_jsonArray = oJsonObject.getJSONArray("listsite");
										
											// A missing driverIstatus makes equals throw a
											// NullPointerException, which the catch below handles.
											// Coordinates are updated and polling starts only for
											// "2" with a data object.
											if(oJsonObject.getString("driverIstatus").equals("2")){
											
											JSONObject	jsonObject = oJsonObject.getJSONObject("data");

											if(jsonObject!=null){
												// 得到真实数据															
												driver_latitude = jsonObject.getString("y_point");

												driver_longitude = jsonObject.getString("x_point");
												
												// Removing before posting keeps at most one poll
												// pending, even when refresh triggers this path
												// several times.
												mHandler.removeCallbacks(mRunable);
												mHandler.postDelayed(mRunable, StaticValues.UPDATEBUSLOC);

											}	
											}
											

										List<String> list = new ArrayList<String>();
										// 开始解析返回的数据,用判断来解析

										String srtLines = oJsonObject
												.getString("linetrail");

										// linetrail holds colon-separated "lng,lat" pairs, each
										// becoming one list entry for the polyline.
										if (srtLines != null && !srtLines.equals("")) {

											String[] Lines1 = srtLines
													.split(":");
											for (int i = 0; i < Lines1.length; i++) {
												list.add(Lines1[i]);
											}
										}

										// Polling was posted above but runs later on the same main
										// thread, so this call creates mMarkerBus before setBusLoc
										// can need it.
										initOverlay(listsite_jsonArray, list, driver_latitude,
												driver_longitude);
										
									} else {
										// A duration of 0 is Toast.LENGTH_SHORT.
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
									}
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
							// Only the full request shows the loading dialog; polling runs without
							// it.
							dialogTools.showDialog(context);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							StaticValues.errorToast(CurrentPositionActivity.this, error);
							dialogTools.dismissDialog();
						}
					});
		}

	}
/**
 * Fetches only the driver's position. Every path that passes the isContinue checks posts mRunable
 * again, so polling runs until onDestroy.
 */
private void nateworkBusLoc() {
		
		if (!CommonUtils.isNetWorkConnected(this)) {

			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
			// When offline, no request is made, but the next attempt is still scheduled.
			mHandler.postDelayed(mRunable, StaticValues.UPDATEBUSLOC);

		} else {

			// 联网请求数据
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUTBUS);

			RequestParams params = new RequestParams();
			params.addBodyParameter("lineid", line_id);
			params.addBodyParameter("linetimeid", linetimeid);
			String url = URLUtil.CurrentPositionBus()+"?lineid="+line_id+"&linetimeid="+linetimeid;
			http.send(HttpRequest.HttpMethod.POST, URLUtil.CurrentPositionBus(), params,
					new RequestCallBack<String>() {

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							if (!isContinue) return;
							if (responseInfo != null) {
								try {
									Log.e("YQY", responseInfo.result);
									JSONObject oJsonObject = JSONObject
											.parseObject(responseInfo.result);
									boolean ret = oJsonObject
											.getBoolean("success");

									if (ret) {

										// A reply without data makes the next line throw; the
										// catch shows a toast and polling continues below.
										JSONObject	jsonObject = oJsonObject.getJSONObject("data");
										
										// 得到真实数据															
												driver_latitude = jsonObject.getString("y_point");

												driver_longitude = jsonObject.getString("x_point");
												
										setBusLoc(driver_latitude,
												driver_longitude);
										
									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(context, "未知异常", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "服务器异常", Toast.LENGTH_SHORT).show();
							}
							// Reached after success, an error reply or a parse failure alike, so a
							// single bad reply does not stop polling.
							mHandler.removeCallbacks(mRunable);
							mHandler.postDelayed(mRunable, StaticValues.UPDATEBUSLOC);
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (!isContinue) return;
							StaticValues.errorToast(CurrentPositionActivity.this, error);
							mHandler.removeCallbacks(mRunable);
							mHandler.postDelayed(mRunable, StaticValues.UPDATEBUSLOC);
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
	 * Cancels the pending poll before rerunning the full request; polling resumes only if the new
	 * reply again carries driver data.
	 */
	public void refresh(View view) {

		Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
		mHandler.removeCallbacks(mRunable);
		natework();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Removing the callback and clearing isContinue together stop both the queued poll and any
		// reply still in flight from rescheduling.
		mHandler.removeCallbacks(mRunable);
		isContinue = false;
		bmapView.onDestroy();
	}
	
	/**
	 * Kept as a single instance so removeCallbacks can find and cancel the pending post.
	 */
	Runnable mRunable= new Runnable() {
		
		@Override
		public void run() {
			nateworkBusLoc();
		}
	};
}
