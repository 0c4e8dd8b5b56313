/*
 * Mutable holder for one charge or spending record, with string fields ctime, money, gold and
 * desc.
 */
package com.nordezo.bean;

/**
 * 充值/消费记录
 */
public class ChargeListBean {
	/**
	 * Epoch seconds as text; AccountAdapter multiplies it by 1000 before formatting it.
	 */
	private String ctime;
	private String money;
	private String gold;
	private String desc;

	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getGold() {
		return gold;
	}
	public void setGold(String gold) {
		this.gold = gold;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
}
