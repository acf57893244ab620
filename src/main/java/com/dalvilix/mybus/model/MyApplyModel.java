/*
 * Serializable bean for one application: an id plus start address, end address and travel time,
 * all strings shown unformatted by MyApplyAdapter, which leaves the id undisplayed.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 我的一条新线路申请
 */
public class MyApplyModel implements Serializable {

	private String id;
	private String startAddress;
	private String endAddress;
	private String travelTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}
	public String getTravelTime() {
		return travelTime;
	}
	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}
}
