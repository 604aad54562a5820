/*
 * A serializable notice or news item, so lists of it can travel in an intent extra. Its id is a
 * string, but it must parse as a long because the sort that orders notices compares ids
 * numerically.
 */
package com.solnobex.entity;

import java.io.Serializable;

/**
 * 通知 / 新闻
 */
public class News implements Serializable {
	private static final long serialVersionUID = 7702934571830561194L;
	private String id;
	private String content;	//内容
	private String time;	//发布时间
	private String author;	//发布人

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
}
