package com.nordezo.bean;

/**
 * Groups follow state, info and user info; each part stays null until its setter runs, so check
 * before reading.
 */
public class UserDataBean {
	/**
	 * 关注状态
	 */
	private FollowStateBean followState;
	private InfoBean info;
	private UserInfoBean userInfo;
	
	public UserInfoBean getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}
	/**
	 * 关注状态
	 * @return
	 */
	public FollowStateBean getFollowState() {
		return followState;
	}
	/**
	 * 关注状态
	 * @param followState
	 */
	public void setFollowState(FollowStateBean followState) {
		this.followState = followState;
	}
	public InfoBean getInfo() {
		return info;
	}
	public void setInfo(InfoBean info) {
		this.info = info;
	}
}
