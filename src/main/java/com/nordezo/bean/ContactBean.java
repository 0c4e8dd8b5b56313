package com.nordezo.bean;

/**
 * Plain holder with public fields; both stay null until assigned.
 */
public class ContactBean {
	/**
	 * 手机联系人姓名
	 */
	public String name;
	/**
	 * 手机联系人号码，包含座机
	 */
	public String phoneNum;
}
