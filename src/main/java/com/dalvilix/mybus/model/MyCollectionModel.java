/*
 * Adds lineId on top of BusLinesModel, so the inherited id and lineId are separate values.
 */
package com.dalvilix.mybus.model;

/**
 * 我收藏的一条线路：收藏的id(getId)、线路的id，以及线路列表的其他字段
 */
public class MyCollectionModel extends BusLinesModel {

	private String lineId;

	public String getLineId() {
		return lineId;
	}
	public void setLineId(String lineId) {
		this.lineId = lineId;
	}
}
