/*
 * One album photo with an id, a thumbnail URL and a full URL. It is Serializable with a fixed
 * serialVersionUID of 1, so it can travel in an Intent extra.
 */
package com.nordezo.bean;

import java.io.Serializable;

/**
 * 相册照片
 */
public class PhotoUrlBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String thumb_url;
	private String url;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getThumb_url() {
		return thumb_url;
	}
	public void setThumb_url(String thumb_url) {
		this.thumb_url = thumb_url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
