// Stand-in for the Baidu POI search (a server, not rebuilt); only the members the app calls.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
	void onGetSuggestionResult(SuggestionResult result);
}
