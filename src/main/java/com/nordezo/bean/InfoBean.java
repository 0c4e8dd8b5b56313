package com.nordezo.bean;

/**
 * 推荐用户附加信息
 */
public class InfoBean {

}
