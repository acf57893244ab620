// Stand-in for the Baidu POI search (a server, not rebuilt); only the members the app calls.
// One place: its name, address and position.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
