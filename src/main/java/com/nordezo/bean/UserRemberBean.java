/*
 * Pairs a username with its pwd; MyApp.getRemeber builds one only when both are stored.
 */
package com.nordezo.bean;

/**
 * 记住的登录帐号和密码
 */
public class UserRemberBean {
	private String username;
	private String pwd;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
