// Stand-in for the Baidu location SDK (a device service, not rebuilt): one position fix; its city
// comes from Android's Geocoder, null where that knows none.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

public class BDLocation {
	private final Context context;
	private final Location location;

	BDLocation(Context context, Location location) {
		this.context = context;
		this.location = location;
	}

	public String getCity() {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getLocality();
		} catch (Exception e) {
			return null;
		}
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public float getRadius() {
		return location.getAccuracy();
	}
}
