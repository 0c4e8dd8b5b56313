package com.nordezo.config;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 
 * 配置文件
 *      放入常量
 */
public class Config {
	/**
	 * A constant false, so any branch guarded by it never runs.
	 */
	public static final boolean developer_mode = false;
	/**
	 * Hex strings of 32 and 40 characters, the lengths of MD5 and SHA-1 digests.
	 */
	public static final String md5 = "47eb4d73970e4f2d44f45afbab60186c";
	public static final String sha1 = "2d9152dc11debf4bc3e82abfef572ae9d1b7b960";
	/**
	 * Message type codes 1 to 5; each value must stay unique so one code maps to one kind.
	 */
	public static final int TEXTMESSAGE = 0x01;
	public static final int SOUNDMESSAGE = 0x02;
	public static final int GIFTTYPE = 0x03;
	public static final int HELLOTYPE = 0x04;
	public static final int PHOTOMESSAGE = 0x05;
	/**
	 * 从相册回调中哪里来 
	 */
	public static final int FROMGALLERYREQUEST = 10;
	/**
	 * 从相册回调剪切裁剪中哪里来 
	 */
	public static final int FROMGALLERYREQUEST2CROP = 100;
	/**
	 * 从相机回调中哪里来 
	 */
	public static final int FROMCAMERAREQUEST = 11;
	/**
	 * 从相机回调剪切裁剪中哪里来 
	 */
	public static final int FROMCAMERAREQUEST2CROP = 111;
	/**
	 * 剪切裁剪中哪里来 
	 */
	public static final int CUTOUTREQUEST = 12;
	public static final String IMAGEURL = "image";
	/**
	 * MIME wildcard that matches any image subtype.
	 */
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * 线程 BEGIN
	 */
	public static final int THREAD_BEGIN = 0;
	/**
	 * 线程 成功
	 */
	public static final int THREAD_OK = 1;
	/**
	 * 线程 失败
	 */
	public static final int THREAD_FAILE = -2;
	/**
	 * 线程 没数据
	 */
	public static final int THREAD_NODATA = -1;
	
	/**
	 * 线程2 BEGIN
	 */
	public static final int THREAD2_BEGIN = 10;
	/**
	 * 线程2 成功
	 */
	public static final int THREAD2_OK = 11;
	/**
	 * 线程2 失败
	 */
	public static final int THREAD2_FAILE = -12;
	/**
	 * 线程2 没数据
	 */
	public static final int THREAD2_NODATA = -11;
	/**
	 * 线程3 成功
	 */
	public static final int THREAD3_OK = 111;
	/**
	 * 线程4 成功
	 */
	public static final int THREAD4_OK = 1111;
	/**
	 * 位置的请求码
	 */
	public static final int ADDRESSACTIVITY = 1111;
	/**
	 * 错误代码
	 */
	public static final String ERRCODE = "00001";
	public static final String ISRARE = "is_rare";
	/**
	 * 是否在前台运行,用来判断是否弹出通知
	 */
	public static boolean isForeground = false;
	/**
	 * 用户id
	 */
	public static final String UID = "uid";
	/**
	 * 用户名
	 */
	public static final String UNAME = "uname";
	/**
	 * 状态键
	 */
	public static final String KEY_HOST="host";
	public static final String KEY_CHANNEL="channel";
	public static final String KEY_CHATTING="chatting";
	
	/**
	 * 当前房间消息
	 */
	public static final String PREF_CURRENT_CHATTING="pushtalk_chatting";
	/**
	 * 当前连接地址
	 */
	public static final String PREF_CURRENT_SERVER = "pushtalk_server";
	public static final String KEY_ALL="all";
	public static final String KEY_EXTRAS="extras";
	/**
	 * 自定义的message
	 */
	public static final String KEY_MESSAGE="message";
	public static final String KEY_TITLE="title";
	public static final String KEY_IS_CHANNEL="isChannel";
	/**
	 * Each path begins with a slash, so join it to a base that has no trailing slash.
	 */
	public static final String PATH_UNREAD="/api/unreadMessage";
	public static final String PATH_USER="/api/user";
	public static final String PATH_MAIN="/main";
	public static final String PATH_CHATTING="/chatting";
	
	/**
	 * Broadcast action strings must match exactly on the sending and receiving sides.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String MESSAGE_RECEIVED_ACTION_ZX = "com.nordezo.zhongxing.MESSAGE_RECEIVED_ACTION";
	/**
	 *  发送消息字段
	 */
	public static final String MESSAGE_TYPE="messagetype";
	public static final String MESSAGE_FROM_UID="messagefromuid";
	public static final String MESSAGE_FROM_TYPE="messagefromtype";
	/**
	 * 推送消息通知栏提醒音乐，包括震动
	 */
	public static final boolean NOTIFICATION_NEED_SOUND=true;
	public static final boolean NOTIFICATION_NEED_VIBRATE=true;
	/**
	 * 屏幕高度
	 */
	public static int screenHeight = 0;
	/**
	 * 屏幕宽度
	 */
	public static int screenWidth = 0;
	/**
	 * 屏幕density
	 */
	public static float screenDensity = 0;

	/**
	 * Measures the screen once; while all three values are non-zero, later calls return without
	 * reading again.
	 */
	public static void init(Activity context)
	{
		// Zero marks a value as unmeasured; a single zero re-reads all three.
		if (screenDensity==0||screenWidth==0||screenHeight==0) {
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Density is the dp-to-pixel scale, e.g. 2.0 means 48dp spans 96 pixels.
			screenDensity = dm.density;
			screenHeight = dm.heightPixels;
			screenWidth = dm.widthPixels;
		}
	}
}
