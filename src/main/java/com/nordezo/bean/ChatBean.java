/*
 * Mutable holder for one chat message. isSelf, msg_type and duration are ints whose meanings this
 * class does not fix, while date and content are kept as strings.
 */
package com.nordezo.bean;

/**
 * 聊天记录
 */
public class ChatBean {
	private int isSelf;
	private String date;
	private String content;
	private int msg_type;
	private int duration;

	public int getIsSelf() {
		return isSelf;
	}
	public void setIsSelf(int isSelf) {
		this.isSelf = isSelf;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getMsg_type() {
		return msg_type;
	}
	public void setMsg_type(int msg_type) {
		this.msg_type = msg_type;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
