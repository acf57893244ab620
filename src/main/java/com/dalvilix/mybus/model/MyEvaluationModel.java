/*
 * Serializable bean for one evaluation; score is kept as text and MyEvaluationAdapter parses it
 * with Float.parseFloat, so it must hold a number such as "4" or "3.5" for the row to bind.
 */
package com.dalvilix.mybus.model;

import java.io.Serializable;

/**
 * 我的评价的一条：评价的线路(或应用)、平均星级、内容与时间
 */
public class MyEvaluationModel implements Serializable {

	private String line_name;
	private String score;
	private String content;
	private String create_time;

	public String getLine_name() {
		return line_name;
	}
	public void setLine_name(String line_name) {
		this.line_name = line_name;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
