// Stand-in for the Baidu location SDK (a device service, not rebuilt): reports to its listeners
// the position that Android's LocationManager knows, first the last known fix of each provider,
// then every new fix, on the main thread, until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			report(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		for (String provider : manager.getProviders(false)) {
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				report(last);
			}
			manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
		}
	}

	public void stop() {
		manager.removeUpdates(updates);
	}

	private void report(Location location) {
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(new BDLocation(context, location));
		}
	}
}
