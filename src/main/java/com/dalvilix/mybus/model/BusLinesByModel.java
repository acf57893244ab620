/*
 * Serializable bean of one line's id and display name, so instances can be passed in Intent
 * extras.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 一辆班车服务的一条线路
 */
public class BusLinesByModel implements Serializable {

	private String line_id;
	private String line_name;

	public String getLine_id() {
		return line_id;
	}
	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}
	public String getLine_name() {
		return line_name;
	}
	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}
}
