/*
 * Serializable stop bean: id identifies the stop, sitename is the text the boarding-stop list
 * shows.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 线路的一个站点
 */
public class ZhanDianModel implements Serializable {

	private String id;
	private String sitename;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSitename() {
		return sitename;
	}
	public void setSitename(String sitename) {
		this.sitename = sitename;
	}
}
