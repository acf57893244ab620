package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 我收藏的一条线路
 */
public class MyCollectionModel implements Serializable {

	private String id;
	private String lineId;
	private String line_name;
	private String start_time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
	public String getLine_name() {
		return line_name;
	}
	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
}
