/*
 * One saved account, which MyApp writes to and reads back from preferences as a JSON array. It
 * does not override equals or hashCode, so the HashSet MyApp builds keeps two beans with the same
 * username as separate entries.
 */
package com.nordezo.bean;

import java.io.Serializable;

/**
 * 本机保存的帐号（切换帐号用）
 */
public class UserBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String username;
	private String password;
	private String uname;
	private String iconurl;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getIconurl() {
		return iconurl;
	}
	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}
}
