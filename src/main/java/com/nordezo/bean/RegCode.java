/*
 * Single-field holder; code is null until set.
 */
package com.nordezo.bean;

/**
 * 验证码
 */
public class RegCode {
	private String code;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
