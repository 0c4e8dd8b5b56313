/*
 * Groups PhotoUrlBean entries under one date string; photos is null until set and is returned as
 * stored.
 */
package com.nordezo.bean;

import java.util.ArrayList;

/**
 * 按日期分组的相册
 */
public class PhotoListBean {
	private String date;
	private ArrayList<PhotoUrlBean> photos;

	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public ArrayList<PhotoUrlBean> getPhotos() {
		return photos;
	}
	public void setPhotos(ArrayList<PhotoUrlBean> photos) {
		this.photos = photos;
	}
}
