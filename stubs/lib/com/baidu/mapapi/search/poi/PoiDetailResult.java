// Stand-in for the Baidu POI search (a server, not rebuilt); only the members the app calls.
// No detail search is made by the app, so nothing makes one here.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
	private String name;
	private String address;

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
