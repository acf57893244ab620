/*
 * Unlike the other models it is not Serializable; both ints default to 0, so an unset day counts
 * as a padding cell.
 */
package com.dalvilix.mybus.model;

/**
 * 日历上的一天：几号(0表示补位的空格)，以及这一天班次的id
 */
public class CalenderModel {

	private int day;
	private int id;

	public int getDay() {
		return day;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
