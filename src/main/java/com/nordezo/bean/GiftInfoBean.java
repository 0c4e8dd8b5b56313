/*
 * One gift, used both as a catalogue entry (gift_id, gift_name, gift_price, thumb) and as a
 * received-gift record that adds wish_word, fid and fid_username. All fields are strings,
 * including gift_price, and each stays null unless set.
 */
package com.nordezo.bean;

/**
 * 礼物：目录条目或收到的礼物记录
 */
public class GiftInfoBean {
	private String gift_id;
	private String gift_name;
	private String gift_price;
	private String thumb;
	private String wish_word;
	private String fid;
	private String fid_username;

	public String getGift_id() {
		return gift_id;
	}
	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}
	public String getGift_name() {
		return gift_name;
	}
	public void setGift_name(String gift_name) {
		this.gift_name = gift_name;
	}
	public String getGift_price() {
		return gift_price;
	}
	public void setGift_price(String gift_price) {
		this.gift_price = gift_price;
	}
	public String getThumb() {
		return thumb;
	}
	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	public String getWish_word() {
		return wish_word;
	}
	public void setWish_word(String wish_word) {
		this.wish_word = wish_word;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFid_username() {
		return fid_username;
	}
	public void setFid_username(String fid_username) {
		this.fid_username = fid_username;
	}
}
