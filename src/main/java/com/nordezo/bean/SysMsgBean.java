/*
 * Holds a message body and its ctime, both as unparsed strings.
 */
package com.nordezo.bean;

/**
 * 系统消息
 */
public class SysMsgBean {
	private String body;
	private String ctime;

	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
