/*
 * Draws a bus line on a Baidu map: station markers come from the shared
 * StaticValues.listsite_jsonArray, and a polyline comes from the srtLines intent extra. onCreate
 * splits srtLines on ':' into coordinate strings and passes both inputs to initOverlay.
 * initOverlay centres the map, adds one marker per station with a tap-to-show name window, then
 * adds the polyline. The station array must be set in StaticValues before this screen opens, since
 * initOverlay calls size() on it.
 */
package com.dalvilix.mybus.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSONArray;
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
import com.dalvilix.mybus.R;
import com.dalvilix.mybus.utils.StaticValues;

import java.util.ArrayList;
import java.util.List;

public class LinesMapsActivity extends Activity implements View.OnClickListener{

    private Context context;
	private LinearLayout ll_back3;
	private BitmapDescriptor bitmap;
	private BaiduMap mBaiduMap;
	private UiSettings mUiSettings;
	private TextView tv_title3;
	private Marker mMarker;
	private MapView bmapView;
	private View mapItem;
	private InfoWindow mInfoWindow;
	private JSONArray jsonArray;
	private LatLng latLng;
	private String srtLines="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_show);	
		srtLines = getIntent().getStringExtra("srtLines");
		initView();
		setListener();
		tv_title3.setText("路线地图");
		
		// Shared static state, not an intent extra; a null value here fails in initOverlay when
		// size() is called.
		jsonArray = StaticValues.listsite_jsonArray;
		
		List<String> list = new ArrayList<String>();
		
		//将srtLines 路段分割出来，并将值赋予给List<String>
		if(srtLines!=null&&!srtLines.equals("")){
		   // Each ':'-separated part is one "longitude,latitude" pair; for example,
		   // "120.1,30.2:120.3,30.4" gives the two strings "120.1,30.2" and "120.3,30.4".
		   String []Lines1 = srtLines.split(":");
			
			for (int i = 0; i < Lines1.length; i++) {
				list.add(Lines1[i]);
			}
		}
		
		 initOverlay(jsonArray,list);
	}

	private void initView() {
		context = this;
		ll_back3 = (LinearLayout) findViewById(R.id.ll_back3);
		tv_title3 = (TextView) findViewById(R.id.tv_title3);
		bmapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = bmapView.getMap(); 
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setCompassEnabled(false);
		mUiSettings.setRotateGesturesEnabled(false);
		// Zoom is set only here; the later status updates in initOverlay use newLatLng, which
		// moves the centre and keeps this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.setMapStatus(msu);

		// The built-in zoom buttons are found by type among the MapView's children and hidden;
		// INVISIBLE keeps their space in the layout.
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

	public  void initOverlay(JSONArray  jsonarray_fgw  , List<String> list ) {

		Log.e("LinesMap", "StaticValues.MyLatitude:" + StaticValues.MyLatitude);
		// Centres on the user's last known position first; when stations exist, the first
		// station's update below replaces this centre.
		if (StaticValues.MyLatitude != null) {

			LatLng cenpt = new LatLng(StaticValues.MyLatitude,
					StaticValues.MyLongitude);
			//定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newLatLng(new LatLngBounds.Builder().include(cenpt).build().getCenter());
			//改变地图状态
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}
        //画站点位置
		if(jsonarray_fgw.size()!=0){
			
			for (int i = 0; i < jsonarray_fgw.size(); i++) {
				
				String name = jsonarray_fgw.getJSONObject(i).getString("sitename");
				// A fresh view is inflated for each station, because each marker needs its own
				// background set before fromView renders it into the icon bitmap.
				mapItem = LayoutInflater.from(context).inflate(
						R.layout.show_weizhi, null);
				ImageView imageView = (ImageView) mapItem
						.findViewById(R.id.img_show);
				
				// Icons are chosen by index: with three stations, 0 gets qidian, 1 gets hq and 2
				// gets zhong; a single station matches i==0 first and only gets qidian.
				if(i==0){
					
					imageView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.qidian));
					
					// y_point is read as latitude and x_point as longitude, the same order used
					// for the marker position below.
					LatLng qidian =new LatLng(  Double.parseDouble(  jsonarray_fgw.getJSONObject(i).getString("y_point")  )  , Double.parseDouble(  jsonarray_fgw.getJSONObject(i).getString("x_point")  ) );
					MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(new LatLngBounds.Builder().include(qidian).build().getCenter())	;		
					mBaiduMap.setMapStatus(u);					
				}
				else if(i== jsonarray_fgw.size() - 1){
					imageView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.zhong));
				}else {
					imageView.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.hq));
				}

				LatLng latLng = new LatLng(  Double.parseDouble(  jsonarray_fgw.getJSONObject(i).getString("y_point")  )  , Double.parseDouble(  jsonarray_fgw.getJSONObject(i).getString("x_point")  ) );
				bitmap = BitmapDescriptorFactory.fromView(mapItem);

				OverlayOptions ooA = new MarkerOptions().position(latLng)
						.icon(bitmap).title(name).zIndex(9).draggable(false);
				// 在地图上添加Marker，并显示
				mMarker = (Marker) mBaiduMap.addOverlay(ooA);
				
			}
			// Registered once after the loop, and only when stations exist; the window shows the
			// marker's title, which holds the station name, and returning true consumes the tap.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					
				
					View mm = LayoutInflater.from(context).inflate(
							R.layout.show_item_weizhi, null);
					TextView name = (TextView) mm.findViewById(R.id.tv_name1);
					name.setText(marker.getTitle());
					
					LatLng ll = marker.getPosition();
					// The third argument is the vertical offset of the window from the marker
					// position.
					mInfoWindow = new InfoWindow(mm, ll, -67);
					
					mBaiduMap.showInfoWindow(mInfoWindow);
					
					return true;
				}
			});

		}

		//画路线
		if(list.size()!=0){
			List<LatLng> points = new ArrayList<LatLng>();  //轨迹点
			String longitude = "";
			String latitude = "";
			//将String类型的经纬度转换为Double类型

             for (int i = 0; i < list.size(); i++) {
				
				String str = list.get(i);
				
				// Each pair is read as "longitude,latitude", so "120.1,30.2" becomes LatLng(30.2,
				// 120.1) with the order swapped.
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

				LatLng p1 = new LatLng(Double.parseDouble(latitude),
						Double.parseDouble(longitude));
				
				points.add(p1);
			}
			
			// Points are joined in srtLines order into one polyline, which is added after the
			// markers.
			OverlayOptions ooPolyline = new PolylineOptions().width(8)
			.color(0xAAFF0000).points(points); 
		mBaiduMap.addOverlay(ooPolyline);
			
		}
       
		
		
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The MapView is destroyed together with the activity so that the map releases its
		// resources.
		bmapView.onDestroy();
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
