package com.nordezo.bean;

import java.util.ArrayList;

/**
 * Holds two lists of ChargeListBean entries plus money as a String; each stays null until its
 * setter runs.
 */
public class AccountBean {
	private ArrayList<ChargeListBean> cost_list;
	private ArrayList<ChargeListBean> charge_list;
	private String money;
	public String getMoney() {
		return money;
	}
	
	public void setMoney(String money) {
		this.money = money;
	}

	public ArrayList<ChargeListBean> getCost_list() {
		return cost_list;
	}

	public void setCost_list(ArrayList<ChargeListBean> cost_list) {
		this.cost_list = cost_list;
	}

	public ArrayList<ChargeListBean> getCharge_list() {
		return charge_list;
	}

	public void setCharge_list(ArrayList<ChargeListBean> charge_list) {
		this.charge_list = charge_list;
	}
}
