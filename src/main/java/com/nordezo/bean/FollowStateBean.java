/*
 * Holds two raw strings, following and follower, without converting them to booleans, so any check
 * must compare strings.
 */
package com.nordezo.bean;

/**
 * 关注状态
 */
public class FollowStateBean {
	private String following;
	private String follower;

	public String getFollowing() {
		return following;
	}
	public void setFollowing(String following) {
		this.following = following;
	}
	public String getFollower() {
		return follower;
	}
	public void setFollower(String follower) {
		this.follower = follower;
	}
}
