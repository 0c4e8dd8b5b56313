/*
 * Shared static state for the pay plugin: command codes, preference key names, key material, the
 * current order, skin colours and asset paths, JSON field names and device details. Almost every
 * field is public, static and mutable, so any class in the program can read or overwrite it, and
 * the last write wins. SetSkin.changeColor overwrites the colour fields as a group. Fields with no
 * initializer stay null (or 0) until other code assigns them.
 */
package com.pay.plugin;

import android.util.DisplayMetrics;

public class Data {
	// ////////////////////////////////////////交易相关信息
	public static final int CMD_PAY_ALIAS = 6000;
	public static final int CMD_GET_SERVER_PUBLICKEY = 6001;
	public static final int CMD_INVALIDATE_KEY = 6002;
	public static final int CMD_SEND_MOBILEINFO = 6003;
	public static final int CMD_GET_3_PUBLICKEY = 6004;
	public static final int CMD_IS_NEED_LATLONG = 6005;
	public static final int CMD_CARD_CHARGE = 6050;
	public static final int CMD_CARD_QUERY = 6051;
	public static final int CMD_CARD_CHARGE_YUE = 6052;

	public static final int KIND_PAY_19 = 0;
	public static final int KIND_PAY_CARD = 1;

	/**
	 * Mutable and starts as KIND_PAY_19. Only the two KIND_ values above are defined.
	 */
	public static int pay_kind = KIND_PAY_19;

	public static final String CMD_PAY = "pu_direct_pay_passwd";

	/**
	 * These constants are key names, not the stored values; the matching runtime values sit in the
	 * non-final fields below.
	 */
	public static final String PREFS = "com.one.nine.pay";
	public static final String PLUGIN_ID = "plugin_id";
	public static final String APP3_PUBLIC_KEY = "3app_public_key";
	public static final String PLUGIN_KEY = "public_key";
	public static final String PLUGIN_PUBLIC_KEY = "plugin_public_key";
	public static final String PLUGIN_PRIVATE_KEY = "private_key";
	public static final String SERVER_ID = "sid";
	public static final String SU_KEY = "sukey";
	/**
	 * Null until assigned elsewhere; readers must handle null.
	 */
	public static String pluginId;
	public static String pluginPublicKey;
	public static String strTime = null;
	/**
	 * Flag kept as a string starting at "N", not a boolean.
	 */
	public static String latlong_on = "N";

	public static String plugin_public_key;
	public static String plugin_private_key;
	public static String server_public_key;
	public static String serverId;
	public static String key;
	/**
	 * Latitude and longitude both start as the same fixed string and keep it until overwritten.
	 */
	public static String latitude = "518.99";
	public static String longitude = "518.99";

	public static String app_public_key;

	/**
	 * Null and 0 until the screen size is recorded, so any code that divides by SCREEN_WID or
	 * SCREEN_HIG must guard against zero.
	 */
	public static DisplayMetrics windowMetric;
	public static int SCREEN_WID = 0;
	public static int SCREEN_HIG = 0;

	// /////////////////////////////////////////////////所传入的信息
	protected static String strNotify;
	/**
	 * Order fields are protected, so only this package and subclasses can reach them; they stay
	 * null until filled.
	 */
	protected static String strOrderId;
	protected static String strAmount;
	protected static String strMxId;
	protected static String strGoodName;
	protected static String str3Key;

	// ///////////////////////////////////////////////自定义皮肤颜色
	public static String defaultColor_operator = "#000000";
	/**
	 * Colours are "#RRGGBB" strings. SetSkin.changeColor resets every colour here except
	 * defaultColor_cardType_title; it also leaves tips_content unchanged.
	 */
	public static String selectColor_operator = "#1234ef";

	public static String defaultColor_cardType_title = "#000000";
	public static String defaultColor_cardType = "#000000";
	public static String selectColor_cardType = "#1234ef";
	public static String defaultColor_cardNum = "#000000";
	public static String defaultColor_btn = "#000000";
	public static String defaultColor_tips = "#000000";
	public static String defaultColor_more = "#000000";
	public static String defaultColor_content = "#000000";
	public static String tips_content = "最新信息，请联系管理人员";

	public static String defaultColor_query = "#000000";

	// ///////////////////////////////////////////////自定义皮肤

	public static String titleImage = "skins/normal/titlebg.png";
	/**
	 * Paths are relative to the assets folder, under skins/normal/; SetSkin opens its assets
	 * through context.getAssets().
	 */
	public static String logoImage = "skins/normal/title.png";
	public static String cardTypeImage = "skins/normal/light.png";
	public static String cardLongline = "skins/normal/typeseperater.png";
	public static String radioSelImage = "skins/normal/radio_selected.png";
	public static String radioUnselImage = "skins/normal/radio_unselected.png";
	public static String cardPwImage = "skins/normal/inputbottom.png";
	public static String btnImage = "skins/normal/okcancelbtn.png";
	public static String moreImage = "skins/normal/showbtn.png";
	public static String seperatorImage = "skins/normal/infoseperater.png";
	public static String midImage = "skins/normal/centerbg.png";
	public static String bottomeImage = "skins/normal/bottombg.png";

	public static String defaultColor_plugin_msg = "#1234ef";
	public static String logoImage_plugin = "skins/normal/waittitle.png";
	public static String aniImage_plugin = "skins/normal/waitanimate.png";
	public static String backImage_plugin = "skins/normal/waitbg.png";
	public static String yueImage_query = "skins/normal/querybtn.png";

	// /////////////////////////////////////////拼装json 串
	public static String STATUS = "status";
	public static String ERRCODE = "errcode";
	public static String ERRDESC = "errdesc";

	public static String CMD = "cmd";
	public static String CONTENT = "content";

	public static String STR_APP_ID = "MX_MOBILE";
	public static String VERSION_INTERFACE = "1.00";

	/** 联网失败 */
	public static final int ERROR_TIME_OUT = -1;

	/**
	 * Status codes are strings, so compare them with equals rather than as ints.
	 */
	public static final String STATUS_OK = "0";
	public static final String STATUS_ERROR = "1";
	public static final String STATUS_OPERATE = "2";

	// //////////////////////用户手机信息
	public static String STR_IMEI;
	public static String STR_MODEL; // 机型
	public static String STR_OS;
	public static String STR_OS_VER;
	public static String STR_IMSI; // 服务运营商提供的唯一的订阅者标示
	public static String STR_IP;

	public static String acct_name = "";

	public static float F_DARD = 0.5f;
	public static float F_LIGHT = 1.0f;

	public static String app3PrivateKey = "123";

	public static String test_key = "";
}
