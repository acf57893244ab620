/*
 * Base bean for line rows: JiTuanLinesModel, LinesResultModel and MyCollectionModel extend it,
 * which lets BusLinesAdapter.show render all four. Every field is a string, including the sign-up
 * count and start time.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 线路列表的一条线路
 */
public class BusLinesModel implements Serializable {

	private String id;
	private String line_name;
	private String start_time;
	private String allreg_num;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getAllreg_num() {
		return allreg_num;
	}
	public void setAllreg_num(String allreg_num) {
		this.allreg_num = allreg_num;
	}
}
