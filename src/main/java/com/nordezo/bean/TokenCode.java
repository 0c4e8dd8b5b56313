/*
 * Holds the uid plus the oauth_token and oauth_token_secret strings; MyApp has session setters of
 * the same names that these values can be copied into.
 */
package com.nordezo.bean;

/**
 * 授权返回的UID和令牌
 */
public class TokenCode {
	private String uid;
	private String oauth_token;
	private String oauth_token_secret;

	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getOauth_token() {
		return oauth_token;
	}
	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}
	public String getOauth_token_secret() {
		return oauth_token_secret;
	}
	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}
}
