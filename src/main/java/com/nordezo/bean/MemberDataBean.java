/*
 * One row of a member-style list. It wraps the member's DataBean in user and adds row context:
 * distance, ctime, content, unreaded_cnt, type and the ids fid, uid and chat_id. Every field
 * except user is a string, so counts and times must be parsed before use. Fields that were never
 * set stay null.
 */
package com.nordezo.bean;

/**
 * 会员列表行：会员、访客、关注或会话
 */
public class MemberDataBean {
	private DataBean user;
	private String distance;
	private String ctime;
	private String content;
	private String unreaded_cnt;
	private String type;
	private String fid;
	private String uid;
	private String chat_id;

	public DataBean getUser() {
		return user;
	}
	public void setUser(DataBean user) {
		this.user = user;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUnreaded_cnt() {
		return unreaded_cnt;
	}
	public void setUnreaded_cnt(String unreaded_cnt) {
		this.unreaded_cnt = unreaded_cnt;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getChat_id() {
		return chat_id;
	}
	public void setChat_id(String chat_id) {
		this.chat_id = chat_id;
	}
}
