// Stand-in for the Baidu POI search (a server, not rebuilt); only the members the app calls.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error;
}
