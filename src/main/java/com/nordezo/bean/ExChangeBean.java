/*
 * Holds one exchange package identified by exchange_id, with rmb, gold and month amounts and a
 * desc. All of these are stored as strings, so any arithmetic needs parsing first.
 */
package com.nordezo.bean;

/**
 * 兑换套餐：金币或会员
 */
public class ExChangeBean {
	private String exchange_id;
	private String rmb;
	private String gold;
	private String month;
	private String desc;

	public String getExchange_id() {
		return exchange_id;
	}
	public void setExchange_id(String exchange_id) {
		this.exchange_id = exchange_id;
	}
	public String getRmb() {
		return rmb;
	}
	public void setRmb(String rmb) {
		this.rmb = rmb;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public String getMonth() {
		return month;
	}
	public void setMonth(String month) {
		this.month = month;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
