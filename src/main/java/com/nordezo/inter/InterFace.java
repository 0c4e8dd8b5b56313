/*
 * Wraps each server endpoint as a static method that posts a form to the server's api path and
 * returns the reply. All requests share one pooled HttpClient, built once when the class loads.
 * params adds the login token pair to every request, execute turns any non-2xx status into null,
 * and post and uploadOrNull turn thrown errors into null as well. Plain endpoints pass the reply
 * text through call to ParasJson.getResultRegCode. Uploads return the raw text, and uploadPic and
 * upUserAlbum let errors reach the caller instead.
 */
package com.nordezo.inter;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import com.nordezo.bean.ResultBean;
import com.nordezo.config.MyApp;

/**
 * 服务器接口。每个方法对应服务器的一个接口：POST 到 服务器地址 + "api/" + 方法名，
 * 参数为表单（上传为 multipart），登录后带上 MyApp 里的 oauth_token 和 oauth_token_secret。
 * 返回 ResultBean（data 为原始 JSON 文本）或原始字符串；网络失败返回 null。
 */
public final class InterFace {

	/** 服务器地址的设置项（系统属性），默认指向本机 */
	public static final String SERVER_PROPERTY = "nordezo.server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

	/**
	 * Used for form bodies, multipart text parts and decoding replies, so all text goes out and
	 * comes back as UTF-8.
	 */
	private static final Charset UTF8 = Charset.forName("UTF-8");

	/** 只注册 http：android 自带的旧版 org.apache.http.conn.ssl 与 httpclient 4.5 的 SSL 部分冲突 */
	private static final CloseableHttpClient client;
	static {
		// With only http registered, a server address using https has no socket factory. The
		// request then fails, which most methods report as null.
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		// 各页面会同时发起多个请求
		manager.setMaxTotal(20);
		// Every request goes to the one configured server, so the per-route limit equals the total
		// and all 20 connections can serve it at once.
		manager.setDefaultMaxPerRoute(20);
		// Timeouts are in milliseconds: 10 s to connect, and 30 s of silence while reading before
		// the call fails.
		client = HttpClients.custom().setConnectionManager(manager)
				.setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000)
						.setSocketTimeout(30000).build()).build();
	}

	private InterFace() {
	}

	public static String getServer() {
		// The property is read on each call, so a change takes effect on the next request. A value
		// without a trailing slash, such as one ending in ":81", gets "/" added so "api/" is not
		// joined straight onto it.
		String s = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		return s.endsWith("/") ? s : s + "/";
	}

	/** 参数成对给出：名, 值, 名, 值 ...；值为 null 时发送 "" */
	private static List<NameValuePair> params(String... kv) {
		// kv must have even length, because an odd count makes kv[i + 1] throw, which post and
		// uploadOrNull turn into null. For example, ("uid", null) yields uid="".
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < kv.length; i += 2) {
			list.add(new BasicNameValuePair(kv[i], kv[i + 1] == null ? "" : kv[i + 1]));
		}
		MyApp app = MyApp.getmInstance();
		// The token pair is appended after the caller's fields whenever a token is stored, so
		// calls made before login go out without it.
		if (app != null && app.getOauth_token() != null) {
			list.add(new BasicNameValuePair("oauth_token", app.getOauth_token()));
			list.add(new BasicNameValuePair("oauth_token_secret", app.getOauth_token_secret()));
		}
		return list;
	}

	private static String execute(HttpPost post) throws IOException {
		CloseableHttpResponse response = client.execute(post);
		try {
			// The body is read in full before the status is checked, which consumes the entity so
			// the pooled connection can be reused. The close in finally releases the response even
			// if reading throws.
			String body = EntityUtils.toString(response.getEntity(), UTF8);
			int code = response.getStatusLine().getStatusCode();
			// A 404 or 500 reply yields null, the same as a network failure, so callers cannot
			// tell the two apart.
			return code >= 200 && code < 300 ? body : null;
		} finally {
			response.close();
		}
	}

	/** 普通接口：返回服务器原文，网络失败返回 null */
	private static String post(String method, String... kv) {
		try {
			HttpPost post = new HttpPost(getServer() + "api/" + method);
			post.setEntity(new UrlEncodedFormEntity(params(kv), UTF8));
			return execute(post);
		} catch (Exception e) {
			// Every failure is logged and becomes null, including a server property that is not a
			// valid URI and an odd parameter count.
			e.printStackTrace();
			return null;
		}
	}

	private static ResultBean call(String method, String... kv) {
		// The raw text, or null, goes to ParasJson.getResultRegCode, and its ResultBean is
		// returned as is.
		return ParasJson.getResultRegCode(post(method, kv));
	}

	/** 上传文件（multipart，文件部分名为 file） */
	private static String upload(String method, String filePath, String fileName, String... kv)
			throws ClientProtocolException, IOException {
		File file = new File(filePath);
		MultipartEntityBuilder builder = MultipartEntityBuilder.create()
				.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(UTF8);
		builder.addBinaryBody("file", file, ContentType.APPLICATION_OCTET_STREAM,
				fileName == null ? file.getName() : fileName);
		for (NameValuePair p : params(kv)) {
			// Form fields, including the token pair, travel as text parts of the same multipart
			// body.
			builder.addTextBody(p.getName(), p.getValue(), ContentType.create("text/plain", UTF8));
		}
		HttpPost post = new HttpPost(getServer() + "api/" + method);
		post.setEntity(builder.build());
		return execute(post);
	}

	private static String uploadOrNull(String method, String filePath, String fileName) {
		try {
			// No extra fields are passed, so only the token pair accompanies the file.
			return upload(method, filePath, fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// ---- 账号、登录、注册

	public static ResultBean doLogin(String username, String password, String remember) {
		return call("doLogin", "login", username, "password", password, "remember", remember);
	}

	public static ResultBean authorize(String uid) {
		return call("authorize", "uid", uid);
	}

	public static ResultBean CheckOut() {
		return call("CheckOut");
	}

	public static ResultBean isMobileAvailable(String mobile) {
		return call("isMobileAvailable", "mobile", mobile);
	}

	public static ResultBean isEmailAvailable(String email) {
		return call("isEmailAvailable", "email", email);
	}

	public static ResultBean sendMobileVerify(String mobile) {
		return call("sendMobileVerify", "mobile", mobile);
	}

	public static ResultBean sendEmailVerify(String email) {
		return call("sendEmailVerify", "email", email);
	}

	/** 注册：usertype 1 手机，2 邮箱；code 为发到该手机或邮箱的验证码 */
	public static ResultBean doStep1ForGet(int usertype, String username, String code, String pwd, String rePwd) {
		// usertype is sent as its decimal text, e.g. 2 becomes "2", like every int parameter in
		// this class.
		return call("doStep1ForGet", "usertype", usertype + "", "login", username, "code", code, "password", pwd,
				"repassword", rePwd);
	}

	public static ResultBean SetPasswordBySMS(String mobile, String code, String pwd, String rePwd) {
		return call("SetPasswordBySMS", "mobile", mobile, "code", code, "password", pwd, "repassword", rePwd);
	}

	public static ResultBean resetPasswordByEmail(String email) {
		return call("resetPasswordByEmail", "email", email);
	}

	public static ResultBean ModifyPassword(String old, String pwd, String rePwd) {
		return call("ModifyPassword", "oldpassword", old, "password", pwd, "repassword", rePwd);
	}

	public static ResultBean sendRegistrationID(String uid, String regId) {
		return call("sendRegistrationID", "uid", uid, "regId", regId);
	}

	// ---- 资料和设置

	public static ResultBean getProFile(String uid) {
		return call("getProFile", "uid", uid);
	}

	public static ResultBean saveProfile(String uname, String real_name, String sex, String birthday,
			String height, String city, String area_id, String medium, String education, String career,
			String income) {
		return call("saveProfile", "uname", uname, "real_name", real_name, "sex", sex, "birthday", birthday,
				"height", height, "city", city, "area_id", area_id, "medium", medium, "education", education,
				"career", career, "income", income);
	}

	public static ResultBean setFieldUser(String key, String value) {
		return call("setFieldUser", "key", key, "value", value);
	}

	public static ResultBean getKeySelect(String key) {
		return call("getKeySelect", "key", key);
	}

	public static ResultBean getArea(String pid) {
		return call("getArea", "pid", pid);
	}

	/** 上传头像 */
	public static String uploadPic(String filePath) throws ClientProtocolException, IOException {
		// Unlike most uploads this one throws, so the caller has to handle IOException.
		return upload("uploadPic", filePath, null);
	}

	/** 上传个人背景 */
	public static String UpPpersonalBg(String filePath) {
		return uploadOrNull("UpPpersonalBg", filePath, null);
	}

	/** 选用预设背景 */
	public static ResultBean UpPpersonalBg2(String attach_id) {
		return call("UpPpersonalBg2", "attach_id", attach_id);
	}

	public static ResultBean background() {
		return call("background");
	}

	/** 上传语音介绍 */
	public static String sendVoiceProfile(String filePath, String voiceName) {
		// The extension is appended to the given name, e.g. a voiceName of "intro" is sent as the
		// file name "intro.amr".
		return uploadOrNull("sendVoiceProfile", filePath, voiceName + ".amr");
	}

	public static ResultBean version(int versionCode) {
		return call("version", "version_code", versionCode + "");
	}

	public static ResultBean feedBack(String content) {
		return call("feedBack", "content", content);
	}

	// ---- 会员列表

	/** type 1 附近，2 全部；uid 不为空时返回它之后的一个会员 */
	public static ResultBean getNeighbors(String lat, String lng, String sex, String add, String job,
			String edu, String age, String con, int count, int page, int type, String uid) {
		// count, page and type go out as decimal text, and a null location or filter field is sent
		// as an empty value.
		return call("getNeighbors", "lat", lat, "lng", lng, "sex", sex, "add", add, "job", job, "edu", edu,
				"age", age, "con", con, "count", count + "", "page", page + "", "type", type + "", "uid", uid);
	}

	public static ResultBean getVipList() {
		return call("getVipList");
	}

	public static ResultBean getInterested() {
		return call("getInterested");
	}

	/** type 1 关注我的，2 我关注的 */
	public static ResultBean getUserFollow(int type, int pageSize, int page) {
		return call("getUserFollow", "type", type + "", "pageSize", pageSize + "", "page", page + "");
	}

	/** type 1 看过我的，2 我看过的 */
	public static ResultBean getHistoryList(int type, int pageSize, int page) {
		return call("getHistoryList", "type", type + "", "pageSize", pageSize + "", "page", page + "");
	}

	public static ResultBean logHistory(String uid) {
		return call("logHistory", "uid", uid);
	}

	// ---- 关系

	public static ResultBean followCreate(String uid) {
		return call("followCreate", "uid", uid);
	}

	public static ResultBean followDestroy(String uid) {
		return call("followDestroy", "uid", uid);
	}

	public static ResultBean addBlackList(String uid) {
		return call("addBlackList", "uid", uid);
	}

	/** 我的黑名单 */
	public static ResultBean getBlackList() {
		return call("getBlackList");
	}

	/** 移出黑名单 */
	public static ResultBean delBlackList(String uid) {
		return call("delBlackList", "uid", uid);
	}

	public static ResultBean getReportReason() {
		return call("getReportReason");
	}

	public static ResultBean denouce(String uid, String reason) {
		return call("denouce", "uid", uid, "reason", reason);
	}

	// ---- 消息

	public static ResultBean sendMessage(String title, String content, String toUid, int type) {
		// toUid is sent under the field name uid.
		return call("sendMessage", "title", title, "content", content, "uid", toUid, "type", type + "");
	}

	/** 上传聊天语音（.amr），返回 {"url"} */
	public static String uploadVoice(String filePath) {
		return uploadOrNull("uploadVoice", filePath, null);
	}

	public static ResultBean getLastChatList(int pageSize, int page) {
		return call("getLastChatList", "pageSize", pageSize + "", "page", page + "");
	}

	public static ResultBean delChatList(String fid, String uid, String chat_id) {
		return call("delChatList", "fid", fid, "uid", uid, "chat_id", chat_id);
	}

	/** 和 uid 的聊天记录 */
	public static ResultBean getChatHistory(String uid) {
		return call("getChatHistory", "uid", uid);
	}

	public static ResultBean getSystemMsg(String uid) {
		return call("getSystemMsg", "uid", uid);
	}

	public static ResultBean newStatus() {
		return call("newStatus");
	}

	public static ResultBean setCheckin(String lat, String lng) {
		return call("setCheckin", "lat", lat, "lng", lng);
	}

	// ---- 礼物和金币

	public static ResultBean getGiftList() {
		return call("getGiftList");
	}

	/** 金币不足时 error_code 为 "03" */
	public static ResultBean sendGift(String toUid, String toUname, String wish_word, String gift_id) {
		return call("sendGift", "uid", toUid, "uname", toUname, "wish_word", wish_word, "gift_id", gift_id);
	}

	/** uid 为 "" 时是自己收到的礼物 */
	public static ResultBean getMyGift(String uid) {
		return call("getMyGift", "uid", uid);
	}

	/** type 1 金币套餐，2 VIP 套餐 */
	public static ResultBean exchange(String type) {
		return call("exchange", "type", type);
	}

	public static ResultBean Recharge(String type, String exchange_id) {
		// type uses the same codes as exchange, and exchange_id comes from a package that exchange
		// returned.
		return call("Recharge", "type", type, "exchange_id", exchange_id);
	}

	public static ResultBean userAccount() {
		return call("userAccount");
	}

	// ---- 相册

	public static String upUserAlbum(String filePath) throws ClientProtocolException, IOException {
		// Throws like uploadPic instead of returning null.
		return upload("upUserAlbum", filePath, null);
	}

	public static ResultBean getUserAlbum(String uid) {
		return call("getUserAlbum", "uid", uid);
	}

	public static ResultBean delUserAlbum(String id) {
		return call("delUserAlbum", "id", id);
	}

	public static ResultBean getAlbumPreview(String uid) {
		return call("getAlbumPreview", "uid", uid);
	}

	// ---- 动态

	/** 上传动态的图片，返回 attach_id */
	public static String uploadImage(String filePath) {
		return uploadOrNull("uploadImage", filePath, null);
	}

	public static ResultBean postDynamic(String desc, String attach_ids) {
		return call("postDynamic", "dynamic_desc", desc, "attach_ids", attach_ids);
	}

	/** type 1：uid 的动态；type 2：好友的动态 */
	public static ResultBean getDynamic(String uid, int type, int pageSize, int page) {
		return call("getDynamic", "uid", uid, "type", type + "", "pageSize", pageSize + "", "page", page + "");
	}

	public static ResultBean delDynamic(String dynamic_id) {
		return call("delDynamic", "dynamic_id", dynamic_id);
	}

	/** reply_id 为 "" 时回复动态本身 */
	public static ResultBean replyDynamic(String dynamic_id, String reply_id, String content) {
		return call("replyDynamic", "dynamic_id", dynamic_id, "reply_id", reply_id, "content", content);
	}

	public static ResultBean delReply(String reply_id) {
		return call("delReply", "reply_id", reply_id);
	}

	// ---- 广告、应用推荐

	public static ResultBean getGalleryImg() {
		return call("getGalleryImg");
	}

	/** platform 1 安卓；clickTotal 为新的点击总数 */
	public static ResultBean postClik(int platform, int clickTotal, int advert_id) {
		// clickTotal is sent under the field name click_num.
		return call("postClik", "platform", platform + "", "click_num", clickTotal + "", "advert_id",
				advert_id + "");
	}

	public static ResultBean getAd() {
		return call("getAd");
	}

	public static ResultBean getAppRecList() {
		return call("getAppRecList");
	}
}
