package com.nordezo.bean;

/**
 * 未读消息返回数据
 *
 */
public class StatusBean {
	/**
	 * 新消息条数
	 */
	private String new_message_cnt; 
	/**
	 * 新关注条数
	 */
	private String new_likeme_cnt;
	/**
	 * 新粉丝条数
	 */
	private String new_melike_cnt;
	/**
	 * 新礼物条数
	 */
	private String new_giftme_cnt;
	/**
	 * 新访客条数
	 */
	private String new_visitme_cnt;
	/**
	 * 新消息条数
	 * @return
	 */
	public String getNew_message_cnt() {
		// Counts are Strings and stay null until set; parse them, e.g. Integer.parseInt("3"),
		// before adding them together.
		return new_message_cnt;
	}
	/**
	 * 新消息条数
	 * @param new_message_cnt
	 */
	public void setNew_message_cnt(String new_message_cnt) {
		this.new_message_cnt = new_message_cnt;
	}
	/**
	 * 新关注条数
	 * @return
	 */
	public String getNew_likeme_cnt() {
		return new_likeme_cnt;
	}
	/**
	 *  新关注条数
	 * @param new_likeme_cnt
	 */
	public void setNew_likeme_cnt(String new_likeme_cnt) {
		this.new_likeme_cnt = new_likeme_cnt;
	}
	/**
	 * 新粉丝条数
	 * @return
	 */
	public String getNew_melike_cnt() {
		return new_melike_cnt;
	}
	/**
	 * 新粉丝条数
	 * @param new_melike_cnt
	 */
	public void setNew_melike_cnt(String new_melike_cnt) {
		this.new_melike_cnt = new_melike_cnt;
	}
	/**
	 * 新礼物条数
	 * @return
	 */
	public String getNew_giftme_cnt() {
		return new_giftme_cnt;
	}
	/**
	 * 新礼物条数
	 * @param new_giftme_cnt
	 */
	public void setNew_giftme_cnt(String new_giftme_cnt) {
		this.new_giftme_cnt = new_giftme_cnt;
	}
	/**
	 * New visitor count; like the other counts, a String that stays null until set.
	 */
	public String getNew_visitme_cnt() {
		return new_visitme_cnt;
	}
	public void setNew_visitme_cnt(String new_visitme_cnt) {
		this.new_visitme_cnt = new_visitme_cnt;
	}
}
