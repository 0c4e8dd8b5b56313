package com.nordezo.bean;

import java.util.ArrayList;

/**
 * 
 * 动态 返回的数据
 *         
 */
public class DynamicBean {
	/**
	 * 该条动态的回复
	 */
	private ArrayList<ReplyBean> replys;
	/**
	 * 该条动态id
	 */
	private String dynamic_id;
	/**
	 * Stays null until setAttach_id runs, like every other field here.
	 */
	private String attach_id;
	/**
	 * 状态内容
	 */
	private String dynamic_desc;
	private String avatar;
	private String uname;
	/**
	 * 用户的id
	 */
	private String uid;
	/**
	 * 该条动态配图
	 */
	private String[] dynamic_attachs;
	/**
	 * 该条动态缩小配图
	 */
	private String[] thumb_dynamic_attachs;
	/**
	 * 时间
	 */
	private String ctime;
	/**
	 * 状态原图
	 */
	private String src;

	/**
	 * Returns the stored list itself, so changes made by the caller show up in this bean. The list
	 * is null until setReplys runs.
	 */
	public ArrayList<ReplyBean> getReplys() {
		return replys;
	}

	public void setReplys(ArrayList<ReplyBean> replys) {
		this.replys = replys;
	}

	

	public String getAttach_id() {
		return attach_id;
	}

	public void setAttach_id(String attach_id) {
		this.attach_id = attach_id;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDynamic_id() {
		return dynamic_id;
	}

	public void setDynamic_id(String dynamic_id) {
		this.dynamic_id = dynamic_id;
	}

	public String getUid() {
		return uid;
	}

	public String[] getThumb_dynamic_attachs() {
		return thumb_dynamic_attachs;
	}

	public void setThumb_dynamic_attachs(String[] thumb_dynamic_attachs) {
		this.thumb_dynamic_attachs = thumb_dynamic_attachs;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDynamic_desc() {
		return dynamic_desc;
	}

	public void setDynamic_desc(String dynamic_desc) {
		this.dynamic_desc = dynamic_desc;
	}

	/**
	 * Returns the array itself. dynamic_attachs and thumb_dynamic_attachs are separate arrays, and
	 * nothing here keeps their lengths equal or their entries paired.
	 */
	public String[] getDynamic_attachs() {
		return dynamic_attachs;
	}

	public void setDynamic_attachs(String[] dynamic_attachs) {
		this.dynamic_attachs = dynamic_attachs;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

}
