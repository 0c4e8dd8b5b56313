/*
 * Holds a version_code, which starts as an empty string rather than null, and a download url.
 */
package com.nordezo.bean;

/**
 * 版本信息
 */
public class VersionBean {
	// 空串表示不检查更新（ParaVersion对空data返回新的VersionBean）
	private String version_code = "";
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
