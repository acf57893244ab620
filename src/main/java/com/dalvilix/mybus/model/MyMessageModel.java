/*
 * Serializable message bean; readstatus is free text, and MyMessageAdapter hides the unread dot
 * only when it equals 已读 exactly, so any other value, null included, counts as unread.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 我的一条消息
 */
public class MyMessageModel implements Serializable {

	private String id;
	private String title;
	private String readstatus;
	private String create_time;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getReadstatus() {
		return readstatus;
	}
	public void setReadstatus(String readstatus) {
		this.readstatus = readstatus;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
