/*
 * Groups gifts under one category name; gifts is whatever list was set, and is null until then.
 */
package com.nordezo.bean;

import java.util.ArrayList;

/**
 * 礼物分类及其礼物
 */
public class GiftListBean {
	private String giftcat_name;
	private ArrayList<GiftInfoBean> gifts;

	public String getGiftcat_name() {
		return giftcat_name;
	}
	public void setGiftcat_name(String giftcat_name) {
		this.giftcat_name = giftcat_name;
	}
	public ArrayList<GiftInfoBean> getGifts() {
		return gifts;
	}
	public void setGifts(ArrayList<GiftInfoBean> gifts) {
		this.gifts = gifts;
	}
}
