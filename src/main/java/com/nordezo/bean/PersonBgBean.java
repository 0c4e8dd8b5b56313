/*
 * Holds one background choice as an attach_id and its attach string, both plain strings.
 */
package com.nordezo.bean;

/**
 * 预设个人背景
 */
public class PersonBgBean {
	private String attach_id;
	private String attach;

	public String getAttach_id() {
		return attach_id;
	}
	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}
	public String getAttach() {
		return attach;
	}
	public void setAttach(String attach) {
		this.attach = attach;
	}
}
