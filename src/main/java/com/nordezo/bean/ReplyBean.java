/*
 * One reply, linked to its parent by dynamic_id, with fid/fname and tid/tname as two id-and-name
 * pairs, plus content and ctime. Everything is a string, so ids and the time need parsing before
 * comparison or formatting.
 */
package com.nordezo.bean;

/**
 * 动态回复
 */
public class ReplyBean {
	private String reply_id;
	private String dynamic_id;
	private String fid;
	private String fname;
	private String tid;
	private String tname;
	private String content;
	private String ctime;

	public String getReply_id() {
		return reply_id;
	}
	public void setReply_id(String reply_id) {
		this.reply_id = reply_id;
	}
	public String getDynamic_id() {
		return dynamic_id;
	}
	public void setDynamic_id(String dynamic_id) {
		this.dynamic_id = dynamic_id;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFname() {
		return fname;
	}
	public void setFname(String fname) {
		this.fname = fname;
	}
	public String getTid() {
		return tid;
	}
	public void setTid(String tid) {
		this.tid = tid;
	}
	public String getTname() {
		return tname;
	}
	public void setTname(String tname) {
		this.tname = tname;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
