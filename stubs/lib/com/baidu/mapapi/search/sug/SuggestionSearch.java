// Stand-in for the Baidu POI search (a server, not rebuilt); only the members the app calls.
// The app asks for no suggestion, so none is ever made.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
	private OnGetSuggestionResultListener listener;

	public static SuggestionSearch newInstance() {
		return new SuggestionSearch();
	}

	public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
		this.listener = listener;
	}
}
