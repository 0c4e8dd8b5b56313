/*
 * Holds image URLs at four sizes: original, big, middle and small. Any size that is never set
 * stays null.
 */
package com.nordezo.bean;

/**
 * 上传头像返回的图片地址
 */
public class PhotoBean {
	private String original;
	private String big;
	private String middle;
	private String small;

	public String getOriginal() {
		return original;
	}
	public void setOriginal(String original) {
		this.original = original;
	}
	public String getBig() {
		return big;
	}
	public void setBig(String big) {
		this.big = big;
	}
	public String getMiddle() {
		return middle;
	}
	public void setMiddle(String middle) {
		this.middle = middle;
	}
	public String getSmall() {
		return small;
	}
	public void setSmall(String small) {
		this.small = small;
	}
}
