/*
 * Pairs an option text with a check flag, which starts false until setCheck is called.
 */
package com.nordezo.bean;

/**
 * 多选项及其选中状态
 */
public class MulitItemBean {
	private String info;
	private boolean check;

	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public boolean isCheck() {
		return check;
	}
	public void setCheck(boolean check) {
		this.check = check;
	}
}
