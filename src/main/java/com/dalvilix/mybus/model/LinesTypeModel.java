/*
 * Serializable bean pairing a type id with its display name pname, which the type list shows.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 一种线路类型
 */
public class LinesTypeModel implements Serializable {

	private String id;
	private String pname;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
}
