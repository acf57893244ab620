// Stand-in for the Baidu POI search (a server, not rebuilt); only the members the app calls.
// It searches the places of places.txt beside it (city, name, address, longitude, latitude, tab
// separated) for those of the city whose name or address holds the keyword, 10 a page, and answers
// the listener on the main thread, as the real search does.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private static final int PAGE = 10;
	private static List<PoiInfo> places;
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo poi : places()) {
			if (poi.city.equals(option.city) && (poi.name.contains(option.keyword) || poi.address.contains(option.keyword))) {
				found.add(poi);
			}
		}
		final List<PoiInfo> page = found.subList(Math.min(found.size(), option.pageNum * PAGE),
				Math.min(found.size(), (option.pageNum + 1) * PAGE));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(new PoiResult(new ArrayList<PoiInfo>(page)));
				}
			}
		});
		return true;
	}

	// the place list, read once
	private static synchronized List<PoiInfo> places() {
		if (places != null) {
			return places;
		}
		places = new ArrayList<PoiInfo>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					PoiSearch.class.getResourceAsStream("places.txt"), "UTF-8"));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] f = line.split("\t");
				PoiInfo poi = new PoiInfo();
				poi.city = f[0];
				poi.name = f[1];
				poi.address = f[2];
				poi.location = new LatLng(Double.parseDouble(f[4]), Double.parseDouble(f[3]));
				places.add(poi);
			}
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return places;
	}
}
