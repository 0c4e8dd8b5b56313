/*
 * Single-field holder for a uid string, null until set.
 */
package com.nordezo.bean;

/**
 * 登录返回的UID
 */
public class UidCode {
	private String uid;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
