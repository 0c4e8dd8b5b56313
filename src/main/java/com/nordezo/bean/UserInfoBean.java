/*
 * Profile of a recommended user: uid, uname, avatar_big, sex, old and intro, all strings.
 * PushAdapter reads uname for the label and avatar_big for the picture, and treats a null
 * UserInfoBean as an empty row.
 */
package com.nordezo.bean;

/**
 * 推荐用户资料
 */
public class UserInfoBean {
	private String uid;
	private String uname;
	private String avatar_big;
	private String sex;
	private String old;
	private String intro;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getAvatar_big() {
		return avatar_big;
	}
	public void setAvatar_big(String avatar_big) {
		this.avatar_big = avatar_big;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getOld() {
		return old;
	}
	public void setOld(String old) {
		this.old = old;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
}
