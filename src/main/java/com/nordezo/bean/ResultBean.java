package com.nordezo.bean;

/**
 * status, following and follower are ints and read 0 when never set. The String fields read null.
 */
public class ResultBean {
	/**
	 * 报错代码
	 */
	public String error_code;
	/**
	 * 返回的信息
	 */
	public String data;
	/**
	 * 关注状态
	 */
	public int status;
	/**
	 * 关注数
	 */
	public int following;
	/**
	 * 粉丝数
	 */
	public int follower;
	/**
	 * 返回的提示信息
	 */
	public String message;
}
