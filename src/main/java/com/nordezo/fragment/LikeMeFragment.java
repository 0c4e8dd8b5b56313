package com.nordezo.fragment;

/**
 * 谁喜欢我 (菜单 4)：ContentFragment 按 menu_position 4 取 getUserFollow(1, 20, page)，
 * 点击会员带 type 4 打开 MemberMainActivity
 */
public class LikeMeFragment extends ContentFragment {

}
