/*
 * Carries a single photo string for one album image.
 */
package com.nordezo.bean;

/**
 * 会员相册大图
 */
public class AlbumBean {
	private String photo;

	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
