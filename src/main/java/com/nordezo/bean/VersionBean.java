package com.nordezo.bean;

/**
 * 版本信息
 */
public class VersionBean {
	private String version_code;
	private String url;

	public String getVersion_code() {
		return version_code;
	}
	public void setVersion_code(String version_code) {
		this.version_code = version_code;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
