/*
 * Serializable holder for one order row, with every field kept as a string: order id, send date,
 * send time, line name and three status values. Each field has one getter and one setter, with no
 * checks or conversion. Because it is Serializable, it can be put into an Intent or Bundle as a
 * single object.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

public class MyOrderModel implements Serializable{

	private String orderid;
	private String senddate;
	private String sendtime;
	private String linename;
	private String comment_istatus;
	private String istatusStr;
	private String istatus;
	
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getSenddate() {
		return senddate;
	}
	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
	}
	public String getComment_istatus() {
		return comment_istatus;
	}
	public void setComment_istatus(String comment_istatus) {
		this.comment_istatus = comment_istatus;
	}
	public String getIstatusStr() {
		return istatusStr;
	}
	public void setIstatusStr(String istatusStr) {
		this.istatusStr = istatusStr;
	}
	public String getIstatus() {
		return istatus;
	}

	public void setIstatus(String istatus) {
		this.istatus = istatus;
	}
}
