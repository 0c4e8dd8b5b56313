/*
 * Describes one recommended app: logo, title, num and brief for display, pack_name and down_url as
 * strings, and an install flag.
 */
package com.nordezo.bean;

/**
 * 推荐应用
 */
public class ApplicationBean {
	private String logo;
	private String title;
	private String num;
	private String brief;
	private String pack_name;
	private String down_url;
	/**
	 * A plain flag that defaults to false; MyApp.isInstalled(pack_name) gives the matching answer
	 * from the package manager.
	 */
	private boolean install;

	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getBrief() {
		return brief;
	}
	public void setBrief(String brief) {
		this.brief = brief;
	}
	public String getPack_name() {
		return pack_name;
	}
	public void setPack_name(String pack_name) {
		this.pack_name = pack_name;
	}
	public String getDown_url() {
		return down_url;
	}
	public void setDown_url(String down_url) {
		this.down_url = down_url;
	}
	public boolean isInstall() {
		return install;
	}
	public void setInstall(boolean install) {
		this.install = install;
	}
}
