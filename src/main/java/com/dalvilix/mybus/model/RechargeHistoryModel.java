/*
 * Serializable record of one recharge entry: an id, a rechargebefore_km value and a create time,
 * all kept as unparsed strings with plain getters and setters.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

public class RechargeHistoryModel implements Serializable{
private String id;
private String rechargebefore_km;
private String create_time;
public String getId() {
	return id;
}
public void setId(String id) {
	this.id = id;
}
public String getRechargebefore_km() {
	return rechargebefore_km;
}
public void setRechargebefore_km(String rechargebefore_km) {
	this.rechargebefore_km = rechargebefore_km;
}
public String getCreate_time() {
	return create_time;
}
public void setCreate_time(String create_time) {
	this.create_time = create_time;
}

}
