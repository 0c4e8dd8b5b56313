package com.nordezo.bean;

import java.io.Serializable;

/**
 * 
 * 个人信息
 *         
 */
public class DataBean implements Serializable {
	/**
	 * Fixed serialVersionUID; changing it stops older serialized instances from being read back.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field is a String, even counts and coordinates such as thumbcnt and last_latitude.
	 * Each is null when unset, so check for null and parse before doing arithmetic.
	 */
	public String uid;
	public String uname;
	public String real_name;

	public String email;
	public String domain;
	public String sex;

	public String login;
	public String area;
	public String login_salt;
	public String is_audit;
	public String search_key;
	public String is_active;
	public String is_init;
	public String is_del;
	public String intro;
	public String personal_bg1;
	public String location;
	public String api_key;
	public String space_link_no;
	public String money;
	public String invite_code;
	public String distance;
	public String medium;
	public String avatar_tiny;
	public String last_feed_id;
	public String last_post_time;
	public String mobile;
	public String timezone;
	public String thumbcnt;
	public String giftcnt;
	public String birthday;
	public String city;
	public String province;
	public String avatar_url;
	public String feed_email_time;
	public String dynamic_cnt;
	public String dynamic_new;
	public String voice_profile;
	public String thumbstatus;
	public String avatar_app;
	public String mother_school;
	public String followcnt;
	public String space_url;
	public String avatar_middle;
	public String avatar_small;
	public String followstatus;
	public String bwh;
	public String last_login_time;
	public String sports;
	public String avatar_big;
	public String send_email_time;
	public String last_latitude;
	public String last_longitude;
	public String is_rare;
	public String space_link;
	public String avatar_original;
	public String career;
	public String religion;
	public String constellation;
	public String photos;
	public String height;
	public String hobby;
	public String identity;
	public String blood;
	public String old;
	public String grade;
	public String first_letter;
	public String ctime;
	public String food;
	public String looks;
	public String has_house;
	public String music;
	public String income;
	public String weight;
	public String reg_ip;
	public String education;
}
