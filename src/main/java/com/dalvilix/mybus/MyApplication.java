/*
 * Process-wide startup with the SDK setup first and location last; location fixes land in static
 * fields, so any screen reads the latest position from StaticValues rather than from this client,
 * and those fields keep their defaults until the first callback arrives.
 */
package com.dalvilix.mybus;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.dalvilix.mybus.utils.StaticValues;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用启动：初始化地图SDK与图片加载，开始定位并把每次定位结果存入StaticValues
 */
public class MyApplication extends Application {
	/**
	 * Public, so code holding the application object can reach the running client.
	 */
	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// Initialised with the application context so the SDK is not tied to any one screen.
		SDKInitializer.initialize(getApplicationContext());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener overwrites all three values on every fix, so they always hold the most
		// recent callback's data.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				StaticValues.MyLatitude = location.getLatitude();
				StaticValues.MyLongitude = location.getLongitude();
				StaticValues.GetCity = location.getCity();
			}
		});
		// Updates begin only after start; the listener is registered first so no early fix goes
		// unheard.
		mLocationClient.start();
	}
}
