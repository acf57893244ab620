/*
 * Serializable member bean; real_name is the display name and username is what the member list
 * shows in its phone column.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 集团用户的一名成员
 */
public class JiTuanModel implements Serializable {

	private String real_name;
	private String username;

	public String getReal_name() {
		return real_name;
	}
	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
}
