/*
 * Shows the user's own position and the nearby buses on a Baidu map. On creation it centers the
 * map on the stored location and posts that location to the nearby-bus service. A successful reply
 * carries a "nearbus" array, and initOverlay turns it into one marker per bus. Tapping a bus
 * marker opens an info window with the bus number, and tapping that label starts
 * LineListByBusActivity for that bus_id. Each marker's title holds its index in the saved array,
 * which ties the marker back to its entry.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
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

public class NearBusLocActivity extends Activity {
	private MapView bmapView;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private Marker mMarker;
	private BitmapDescriptor bitmap;
	private View mapItem;
	private DialogTools dialogTools;
	private Context context;
	private TextView tv_title3;
	private LatLng latLng;
	private String linetimeid = "";
	private String line_id = "";
	String driver_latitude = "";
	String driver_longitude = "";
	/**
	 * Holds the bus array last drawn. The marker click listener reads entries from it by index, so
	 * it has to stay in step with the markers now on the map.
	 */
	JSONArray jsonarray_fgw;
	private JSONArray listsite_jsonArray;
	private InfoWindow mInfoWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_all_bus_loc);
		line_id = getIntent().getStringExtra("line_id");
		linetimeid = getIntent().getStringExtra("linetimeid");
		initView();
		setListener();
		tv_title3.setText("附近班车");
		// The request runs asynchronously, so the centering and own-position marker below happen
		// first. initOverlay later clears and redraws them when the reply arrives.
		natework();

		// Without a stored latitude, the map keeps its default center and no own-position marker
		// is drawn.
		if (StaticValues.MyLatitude != null) {

			// 地图中心移到当前位置，并标出当前位置
			LatLng p = new LatLng(StaticValues.MyLatitude,
					StaticValues.MyLongitude);
			// A bounds built from a single point has that point as its center, so this just
			// recenters the map on the user.
			LatLngBounds bounds = new LatLngBounds.Builder().include(p).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
					.getCenter());
			mBaiduMap.setMapStatus(u);

			bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_myloc);
			OverlayOptions ooA = new MarkerOptions().position(p).icon(bitmap)
					.zIndex(9).draggable(false);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		}
	}

	private void initView() {
		context = this;
		dialogTools = new DialogTools();
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);// 指南针
		mUiSettings.setRotateGesturesEnabled(false);
		// Zoom 16 is set once here. The later status updates in this class only change the center,
		// not the zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		// 隐藏缩放按钮
		int count = bmapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = bmapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				child.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setListener() {
	}

	public void initOverlay(JSONArray jsonarray_fgw1) {
		// 清楚所有图层
		mBaiduMap.clear();
		this.jsonarray_fgw = jsonarray_fgw1;
		if (StaticValues.MyLatitude != null) {

			// 地图中心移到当前位置，并标出当前位置
			LatLng oll = new LatLng(StaticValues.MyLatitude,
					StaticValues.MyLongitude);
			LatLngBounds bounds = new LatLngBounds.Builder().include(oll)
					.build();
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds
					.getCenter());
			mBaiduMap.setMapStatus(u);

			bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.icon_myloc);
			OverlayOptions ooA = new MarkerOptions().position(oll).icon(bitmap)
					.zIndex(9).draggable(false);
			mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
		}
		// With an empty array, no bus markers are added and no click listener is registered.
		if (jsonarray_fgw.size() != 0) {
			for (int i = 0; i < jsonarray_fgw.size(); i++) {
				mapItem = LayoutInflater.from(context).inflate(
						R.layout.show_weizhi, null);
				ImageView imageView = (ImageView) mapItem
						.findViewById(R.id.img_show);
				imageView.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.icon_busloc));
				// y_point is the latitude and x_point the longitude, the same way natework sends
				// them. For example {"x_point":"116.4","y_point":"39.9"} becomes LatLng(39.9,
				// 116.4). A non-numeric value throws NumberFormatException.
				LatLng p = new LatLng(
						Double.parseDouble(jsonarray_fgw.getJSONObject(i).getString("y_point")),
						Double.parseDouble(jsonarray_fgw.getJSONObject(i).getString("x_point")));
				bitmap = BitmapDescriptorFactory.fromView(mapItem);
				OverlayOptions ooA = new MarkerOptions().position(p)
						.icon(bitmap).title(i + "").zIndex(9).draggable(false);
				mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
			}

			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					final double latitude = marker.getPosition().latitude;
					final double longitude = marker.getPosition().longitude;

					View view = LayoutInflater.from(context).inflate(
							R.layout.show_item_weizhi, null);
					TextView tv_name1 = (TextView) view
							.findViewById(R.id.tv_name1);// 准备infowindow显示的view
					LatLng pt = new LatLng(latitude, longitude);// 作为infowindow的位置
					// The own-position marker has no title, so tapping it only closes any open
					// info window.
					if (marker.getTitle() == null) {
						mBaiduMap.hideInfoWindow();
					} else {
						// Looks up the tapped bus's number and id by its index. The info window is
						// placed at the marker's position with a y offset of -40.
						int index = Integer.parseInt(marker.getTitle());
						String name = jsonarray_fgw.getJSONObject(index)
								.getString("bus_number");
						final String bus_id = jsonarray_fgw.getJSONObject(index).getString("bus_id");
						tv_name1.setText(name);
						InfoWindow mInfoWindow = new InfoWindow(view, pt, -40);
						tv_name1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(NearBusLocActivity.this,
										LineListByBusActivity.class);
								i.putExtra("bus_id", bus_id);
								startActivity(i);
								// The window is hidden after the new screen starts, so it is no
								// longer shown when the user comes back.
								mBaiduMap.hideInfoWindow();
							}
						});
						mBaiduMap.showInfoWindow(mInfoWindow);
					}
					return false;
				}
			});

		}
	}

	private void natework() {
		// With no network, only a toast is shown, and the map keeps whatever onCreate drew.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
		} else {
			HttpUtils http = new HttpUtils(StaticValues.CONNTIMEOUT);
			RequestParams params = new RequestParams();
			// The longitude is sent as x_point and the latitude as y_point.
			params.addBodyParameter("x_point", StaticValues.MyLongitude + "");
			params.addBodyParameter("y_point", StaticValues.MyLatitude + "");
			http.send(HttpRequest.HttpMethod.POST, URLUtil.nearbyrengeKM(), params,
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
									// On success, the server message is shown and the nearbus
									// array replaces all markers. Otherwise only the message is
									// shown. A duration of 0 equals Toast.LENGTH_SHORT.
									if (oJsonObject.getBoolean("success")) {
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
										listsite_jsonArray = oJsonObject
												.getJSONArray("nearbus");
										initOverlay(listsite_jsonArray);
									} else {
										Toast.makeText(context,
												oJsonObject.getString("msg"), 0)
												.show();
									}
									dialogTools.dismissDialog();
								} catch (Exception e) {
									e.printStackTrace();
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
							// On a network failure, the shared error toast is shown and the
							// loading dialog opened in onStart is dismissed.
							StaticValues.errorToast(NearBusLocActivity.this,
									error);
							dialogTools.dismissDialog();
						}
					});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the activity's destruction on to the map view so the map SDK can release its
		// resources.
		bmapView.onDestroy();
	}
}
