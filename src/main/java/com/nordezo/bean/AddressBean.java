/*
 * Holds one area as an area_id and a display title, both strings with plain getters and setters.
 */
package com.nordezo.bean;

/**
 * 地区
 */
public class AddressBean {
	private String area_id;
	private String title;

	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
