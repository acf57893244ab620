/*
 * Serializable record of one bus, holding its number, id, x and y points and a linetime id, all as
 * strings with plain accessors.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

public class NearBusModel implements Serializable {
	/**
	 * The fields have package access, so classes in this package can read them directly without
	 * the getters.
	 */
	String bus_number;
	String bus_id;
	String x_point;
	String y_point;
	String linetime_id;
	
	public String getBus_number() {
		return bus_number;
	}
	public void setBus_number(String bus_number) {
		this.bus_number = bus_number;
	}
	public String getBus_id() {
		return bus_id;
	}
	public void setBus_id(String bus_id) {
		this.bus_id = bus_id;
	}
	public String getX_point() {
		return x_point;
	}
	public void setX_point(String x_point) {
		this.x_point = x_point;
	}
	public String getLinetime_id() {
		return linetime_id;
	}
	public void setLinetime_id(String linetime_id) {
		this.linetime_id = linetime_id;
	}
	public String getY_point() {
		return y_point;
	}
	public void setY_point(String y_point) {
		this.y_point = y_point;
	}	
}
