/*
 * A process-wide Application singleton, reachable through getmInstance. It holds the logged-in
 * session in plain fields and keeps settings, the remembered login and saved accounts in one
 * SharedPreferences file. It tracks the position from a location listener and owns the voice-file
 * directory, with a download helper. onCreate must run first: it sets the singleton, the
 * main-thread handler, the preferences and the sound path that every other method reads.
 */
package com.nordezo.config;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nordezo.bean.UserBean;
import com.nordezo.bean.UserRemberBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 全局Application：当前会话（内存）、本地设置（SharedPreferences）、位置、语音目录
 */
public class MyApp extends Application {

	/**
	 * Null until onCreate runs, so getmInstance cannot be relied on before the Application is
	 * created.
	 */
	private static MyApp mInstance;

	private static final String PREFS = "zhongxing";
	private SharedPreferences sp;

	/** 语音文件目录（录音和下载的amr） */
	public String soundFile;

	// 当前会话，只在内存中；进程重启后uid为null，MainActivity会重新登录
	private String uid;
	private String userid;
	private String uname;
	private String icon_url;
	private boolean grade;
	private String oauth_token;
	private String oauth_token_secret;
	private String image;

	private double latitude = 0.0;
	private double longitude = 0.0;

	/**
	 * Bound to the main looper so that ShowToast can post to it from worker threads.
	 */
	private Handler handler;

	public static MyApp getmInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		handler = new Handler(Looper.getMainLooper());
		sp = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Uses external storage only when it is mounted, otherwise the app's private files
		// directory; in both cases the voice folder is root/zhongxing/sound.
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : getFilesDir();
		soundFile = new File(root, "zhongxing/sound").getAbsolutePath();
		setFile();
		// ImageAdapter calls ImageLoader.getInstance() directly, so the loader must be initialised
		// here before any list displays an image.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		startLocation();
	}

	private void startLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return;
		}
		LocationListener listener = new LocationListener() {
			public void onLocationChanged(Location location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			public void onProviderEnabled(String provider) {
			}
			public void onProviderDisabled(String provider) {
			}
		};
		// Network is tried before GPS. A last known fix only seeds the coordinates while they are
		// still 0.0, so when both providers have one, the network fix is kept. Later updates from
		// either provider overwrite the coordinates freely.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER,
				LocationManager.GPS_PROVIDER }) {
			try {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && latitude == 0.0 && longitude == 0.0) {
					listener.onLocationChanged(last);
				}
				// Asks for updates at most every 60000 ms and only after a move of 100 m.
				// Callbacks arrive on the main looper because onCreate runs on it.
				lm.requestLocationUpdates(provider, 60000, 100, listener);
			} catch (Exception e) {
				// 没有该定位方式或没有权限
			}
		}
	}

	public void ShowToast(final String text) {
		if (text == null) {
			return;
		}
		// Toasts need a looper thread, so calls from other threads are re-posted to the main
		// thread; a null text was already dropped above.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		} else {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(MyApp.this, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 创建应用目录 */
	public void setFile() {
		new File(soundFile).mkdirs();
	}

	/** 下载url到soundFile/fileName，成功返回true */
	public boolean download(String url, String fileName) {
		// Blocking network call. Every network or I/O error ends as false, including the
		// NetworkOnMainThreadException thrown when it runs on the main thread, so callers need a
		// worker thread.
		HttpURLConnection conn = null;
		try {
			setFile();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status outside 2xx fails: 404 / 100 = 4 and 304 / 100 = 3 both return false.
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			InputStream in = conn.getInputStream();
			// Overwrites any existing file of the same name in soundFile.
			OutputStream out = new FileOutputStream(new File(soundFile, fileName));
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public void setimage(String path) {
		this.image = path;
	}

	// ---- 首次打开和版本 ----

	public boolean isFirst() {
		return sp.getBoolean("isFirst", true);
	}

	public void setOpenApp() {
		// Clears the first-launch flag and records the current versionCode in the same commit, so
		// getOpenedVersion can later be compared with getVersion.
		sp.edit().putBoolean("isFirst", false).putInt("version", getVersion()).commit();
	}

	/** 上次显示引导时的版本号 */
	public int getOpenedVersion() {
		// Returns 0 when setOpenApp has never run.
		return sp.getInt("version", 0);
	}

	public int getVersion() {
		try {
			// Returns 0 if the package lookup fails.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			return 0;
		}
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/** 是否已安装该包 */
	public boolean isInstalled(String packageName) {
		try {
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			return info != null;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	// ---- 记住的帐号 ----

	public void remeberMe(String username, String password) {
		// Also sets isSave, which getisSava requires in addition to the stored name and password.
		sp.edit().putString("username", username).putString("pwd", password)
				.putBoolean("isSave", true).commit();
	}

	/** 自动登录用的帐号，没有返回null */
	public UserRemberBean getRemeber() {
		String username = sp.getString("username", null);
		String pwd = sp.getString("pwd", null);
		// Both values are required; clean removes pwd but keeps username, so this returns null
		// after a logout.
		if (username == null || pwd == null) {
			return null;
		}
		UserRemberBean bean = new UserRemberBean();
		bean.setUsername(username);
		bean.setPwd(pwd);
		return bean;
	}

	/** 保存了密码的帐号，没有返回null */
	public UserRemberBean getisSava() {
		if (!sp.getBoolean("isSave", false)) {
			return null;
		}
		return getRemeber();
	}

	public Set<UserBean> getUser_2() {
		String json = sp.getString("users_2", null);
		Set<UserBean> users = new HashSet<UserBean>();
		if (json != null) {
			// The pref holds a JSON array of UserBean; a missing key yields an empty set, never
			// null.
			UserBean[] arr = new Gson().fromJson(json, UserBean[].class);
			if (arr != null) {
				users.addAll(Arrays.asList(arr));
			}
		}
		return users;
	}

	public void remberUser(Set<UserBean> users) {
		// Replaces the whole stored array with the given set. To add one account, read with
		// getUser_2, add to the set, then write it back.
		sp.edit().putString("users_2", new Gson().toJson(users.toArray(new UserBean[0]))).commit();
	}

	/** 退出或切换帐号：清掉会话和自动登录，保留已保存的帐号列表 */
	public void clean(String userid) {
		// Clears the in-memory session. The pref keys removed below make both getRemeber and
		// getisSava return null, while username and users_2 stay for the account list.
		uid = null;
		this.userid = null;
		uname = null;
		icon_url = null;
		grade = false;
		oauth_token = null;
		oauth_token_secret = null;
		sp.edit().remove("pwd").remove("isSave").commit();
	}

	// ---- 提醒设置 ----

	public boolean getMsgNotifa() {
		// Each of the four reminder switches defaults to true until the matching remeber method
		// stores false.
		return sp.getBoolean("msgNotifa", true);
	}

	public void remeberMsgNotifa(boolean b) {
		sp.edit().putBoolean("msgNotifa", b).commit();
	}

	public boolean getHelloNotifa() {
		return sp.getBoolean("helloNotifa", true);
	}

	public void remeberHelloNotifa(boolean b) {
		sp.edit().putBoolean("helloNotifa", b).commit();
	}

	public boolean getSound() {
		return sp.getBoolean("sound", true);
	}

	public void remeberSound(boolean b) {
		sp.edit().putBoolean("sound", b).commit();
	}

	public boolean getVibrate() {
		return sp.getBoolean("vibrate", true);
	}

	public void remeberVibrate(boolean b) {
		sp.edit().putBoolean("vibrate", b).commit();
	}

	// ---- 位置 ----

	public double getLatitude() {
		// A value of 0.0 for both coordinates means no fix has arrived yet.
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	// ---- 当前会话 ----

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public boolean isGrade() {
		return grade;
	}

	public void setGrade(boolean grade) {
		this.grade = grade;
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
