/*
 * Stand-in for the app's server: the backend that com.nordezo.inter.InterFace talks to.
 * JDK only (com.sun.net.httpserver), every record kept in memory. Each call is
 * POST /api/<InterFace method name> with a form or multipart body, and each answer is the
 * envelope ParasJson reads: error_code, status, message and data. Uploaded files are kept and
 * served back under /files/. Fixed lists the app only reads are the seed data at the end.
 * Command line: java com.nordezo.standin.StandInServer [port]   (default 8080, on 127.0.0.1)
 */
package com.nordezo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Every record lives in this instance's fields and is kept in memory only. serve holds the
 * instance's lock while answer runs, so call and its helpers handle one request at a time over
 * plain maps and lists. files is a concurrent map because serveFile reads it outside that lock
 * while store writes it inside the lock. Every time and expiry kept here is in epoch seconds from
 * now().
 */
public class StandInServer {

	/** Methods answered without a session token. */
	static final Set<String> NO_TOKEN = new HashSet<String>(Arrays.asList("doLogin", "authorize",
			"isMobileAvailable", "isEmailAvailable", "sendMobileVerify", "sendEmailVerify",
			"doStep1ForGet", "SetPasswordBySMS", "resetPasswordByEmail"));

	/** Profile keys setFieldUser may change. */
	static final Set<String> FIELDS = new HashSet<String>(Arrays.asList("uname", "real_name",
			"mobile", "sex", "birthday", "height", "weight", "bwh", "medium", "education", "career",
			"income", "has_house", "city_ids", "hobby", "food", "sports", "music", "blood",
			"mother_school", "religion", "looks", "intro"));

	/**
	 * One account. fields holds the profile strings that profile() sends back as stored, and money
	 * counts gold. likeme, visitme, giftme and dynamicNew count events since the owner last read
	 * the matching list. msgSeen is the size of msgs at the owner's last getLastChatList.
	 */
	static class User {
		String uid, pwdHash, salt, regId = "";
		Map<String, String> fields = new LinkedHashMap<String, String>();
		int money, likeme, visitme, giftme, dynamicNew, msgSeen;
		long vipUntil, authUntil;
		double lat, lng;
		Set<String> black = new HashSet<String>();
		List<Map<String, Object>> charges = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> costs = new ArrayList<Map<String, Object>>();
	}

	/**
	 * Pairs a token's owner with the secret that every call must repeat in oauth_token_secret.
	 */
	static class Session {
		String uid, secret;
	}

	/**
	 * One chat message. chatId is the same for both directions between two members, and duration,
	 * in seconds, is set only for type 2.
	 */
	static class Msg {
		String chatId, from, to, title, content;
		int type, duration;
		long ctime;
		boolean read;
	}

	/** Thrown by a handler to answer status 0 with this code and message. */
	static class Fail extends RuntimeException {
		/**
		 * Sent as error_code. answer catches every Fail, so a Fail never reaches serve's HTTP 500
		 * branch.
		 */
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/**
	 * Keyed by uid in registration order; getInterested and neighbors reverse that order to list
	 * the newest members first.
	 */
	final Map<String, User> users = new LinkedHashMap<String, User>();
	/**
	 * Maps each login, which is a mobile number or an e-mail, to its uid. Login and password-reset
	 * calls find accounts here.
	 */
	final Map<String, String> logins = new HashMap<String, String>();
	final Map<String, Session> tokens = new HashMap<String, Session>();
	/**
	 * Holds the last verification code per phone or e-mail. Each send replaces the earlier code,
	 * and a successful check removes it.
	 */
	final Map<String, String> codes = new HashMap<String, String>();
	final List<String[]> follows = new ArrayList<String[]>(); // from, to, ctime
	/**
	 * logHistory removes a key and puts it back, so the key moves to the end; getHistoryList still
	 * sorts by time.
	 */
	final Map<String, Long> visits = new LinkedHashMap<String, Long>(); // "from,to" -> time
	final Map<String, Long> blackTimes = new ConcurrentHashMap<String, Long>(); // "owner,blocked" -> time
	final List<String[]> reports = new ArrayList<String[]>();
	final List<Msg> msgs = new ArrayList<Msg>();
	final Map<String, String> chatIds = new HashMap<String, String>(); // "a,b" -> chat_id
	final Map<String, Long> chatDeleted = new HashMap<String, Long>(); // "uid,chat_id" -> time
	final List<String[]> sysMsgs = new ArrayList<String[]>(); // to uid ("" = all), body, time
	final List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>(); // received
	final List<Map<String, Object>> photos = new ArrayList<Map<String, Object>>();
	/**
	 * The third array element is the uploader's uid, which postDynamic checks.
	 */
	final Map<String, String[]> attachs = new HashMap<String, String[]>(); // id -> src, thumb
	final List<Map<String, Object>> posts = new ArrayList<Map<String, Object>>();
	final List<String[]> feedback = new ArrayList<String[]>();
	final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	final Random random = new Random();
	/**
	 * One counter feeds every generated id: uids, chat ids, photo, post, attachment and reply ids,
	 * and upload names. The first account gets uid "1000".
	 */
	int nextId = 1000;

	HttpServer http;
	String host;

	/** Starts the stand-in on 127.0.0.1 at the given port (0 picks a free one). */
	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.host = "127.0.0.1:" + s.http.getAddress().getPort();
		s.http.createContext("/", s::serve);
		s.http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in");
			t.setDaemon(true);
			return t;
		}));
		s.http.start();
		return s;
	}

	/** The base address InterFace is pointed at, ending in "/". */
	public String baseUrl() {
		return "http://" + host + "/";
	}

	/** The last verification code sent to this phone or e-mail (what the user reads in the SMS or mail). */
	public synchronized String sentCode(String to) {
		return codes.get(to);
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in backend at " + s.baseUrl());
	}

	// ---------------------------------------------------------------- transport

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			// "/files/" is 7 characters, so the rest of the path is the stored file name. Files
			// are served without a token and outside the lock.
			if (path.startsWith("/files/")) {
				serveFile(ex, path.substring(7));
				return;
			}
			if (!path.startsWith("/api/")) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> up = new HashMap<String, byte[]>();
			// Parameters and uploads are read before the lock is taken, so a slow upload does not
			// hold up other calls.
			readParams(ex, p, up);
			String body;
			synchronized (this) {
				// The method name is the path after "/api/", and call matches it case-sensitively.
				body = answer(path.substring(5), p, up);
			}
			send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// A length of -1 tells HttpExchange that no body follows.
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	void serveFile(HttpExchange ex, String name) throws IOException {
		byte[] b = files.get(name);
		// Names starting with seed_ need no upload: a placeholder is drawn on the first request
		// and cached, so later requests get the same bytes.
		if (b == null && name.startsWith("seed_")) {
			b = placeholder(name);
			files.put(name, b);
		}
		if (b == null) {
			send(ex, 404, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String n = name.toLowerCase();
		// The content type follows the extension. Anything other than .amr, .png or .apk is sent
		// as JPEG, which covers store's default .jpg.
		send(ex, 200, n.endsWith(".amr") ? "audio/amr" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg", b);
	}

	/** A plain solid square for the seed images (gift thumbs, ads, backgrounds). */
	static byte[] placeholder(String name) throws IOException {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		// Masking each byte with 0xbf and then OR-ing in 0x40 forces bit 6 on in every channel, so
		// no channel falls below 0x40. A hash whose low byte is 0x00 gives blue 0x40. The same
		// name always gives the same colour.
		int rgb = 0x404040 | (name.hashCode() & 0xbfbfbf);
		for (int y = 0; y < 64; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static void readParams(HttpExchange ex, Map<String, String> p, Map<String, byte[]> up)
			throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		// Query parameters go in first and body parameters after them, so a key sent in both
		// places takes the body's value.
		if (q != null)
			parseForm(q, p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			// Takes the text after "boundary=", drops quotes and cuts at the next ';'. For
			// boundary="xyz"; charset=utf-8 this gives xyz.
			String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
			int semi = boundary.indexOf(';');
			parseMultipart(body, semi < 0 ? boundary : boundary.substring(0, semi), p, up);
		} else {
			// Any other body is read as UTF-8 form pairs.
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
	}

	static void parseForm(String s, Map<String, String> p) {
		// A pair without '=' gets an empty value, a repeated key keeps its last value, and
		// URLDecoder turns '+' into a space.
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart body: text parts go to p, file parts to up (and their file name to p). */
	static void parseMultipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> up) {
		// Each part is the delimiter, CRLF, the headers, a blank line, the content, and a CRLF
		// before the next delimiter. ISO-8859-1 maps every char to one byte, so the search runs on
		// raw bytes.
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			// Two dashes right after a delimiter mark the closing delimiter, which ends the body.
			if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-')
				break;
			start += 2; // CRLF
			int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(b, delim, headEnd);
			if (headEnd < 0 || next < 0)
				break;
			String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
			// Content starts after the four bytes of the blank line and stops two bytes before the
			// next delimiter, which drops its CRLF.
			byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (name != null) {
				// A part named file with filename "a.amr" puts its bytes in up["file"] and "a.amr"
				// in p["file_filename"], which sendVoiceProfile reads. A part with no name is
				// dropped.
				if (fileName != null) {
					up.put(name, content);
					p.put(name + "_filename", fileName);
				} else {
					p.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static String attr(String head, String key) {
		// Requiring a space or ';' before the key keeps name from matching inside filename="…".
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		// Skips the leading char, the key, '=' and the opening quote. The value ends at the next
		// quote, so a quote inside the value cuts it short.
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	static int indexOf(byte[] b, byte[] d, int from) {
		// Plain search. A negative start counts as 0, and -1 means not found, including when d is
		// longer than the bytes left.
		outer: for (int i = Math.max(from, 0); i <= b.length - d.length; i++) {
			for (int j = 0; j < d.length; j++)
				if (b[i + j] != d[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		json(o, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	static void json(Object o, StringBuilder sb) {
		if (o == null) {
			// null is written as "" and never as JSON null, so a missing value reaches the client
			// as an empty string.
			sb.append("\"\"");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				json(e.getKey(), sb);
				sb.append(':');
				json(e.getValue(), sb);
			}
			sb.append('}');
		} else if (o instanceof Collection || o instanceof Object[]) {
			sb.append('[');
			boolean first = true;
			for (Object x : o instanceof Collection ? (Collection<Object>) o : Arrays.asList((Object[]) o)) {
				if (!first)
					sb.append(',');
				first = false;
				json(x, sb);
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : o.toString().toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		}
	}

	static Map<String, Object> map(Object... kv) {
		// Arguments alternate key and value, and keys must be Strings. The LinkedHashMap keeps the
		// given order, which is the order the keys appear in the JSON.
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static String envelope(int status, String code, String message, Object data) {
		// Status 1 with error_code "0" means success. Status 0 carries the failing code and
		// message, with "" as data.
		return json(map("error_code", code, "status", status, "message", message, "data", data));
	}

	// ---------------------------------------------------------------- calls

	String answer(String method, Map<String, String> p, Map<String, byte[]> up) {
		User me = null;
		// The token must name a session, the secret must match it, and its user must still exist;
		// otherwise the answer is status 0 with code 00001. Sessions never expire here, and only
		// CheckOut removes one. For NO_TOKEN methods me stays null, so their cases must not touch
		// me.
		if (!NO_TOKEN.contains(method)) {
			Session s = tokens.get(str(p, "oauth_token"));
			if (s == null || !s.secret.equals(p.get("oauth_token_secret")) || !users.containsKey(s.uid))
				return envelope(0, "00001", "请重新登录", "");
			me = users.get(s.uid);
		}
		try {
			Object data = call(method, p, up, me);
			return envelope(1, "0", "", data);
		} catch (Fail f) {
			return envelope(0, f.code, f.getMessage(), "");
		}
	}

	Object call(String m, Map<String, String> p, Map<String, byte[]> up, User me) {
		switch (m) {
		// ---- account
		case "doLogin": {
			// A login is the mobile number or e-mail given at registration. An unknown login gives
			// null from logins and then from users, so it fails like a wrong password.
			User u = users.get(logins.get(str(p, "login")));
			if (u == null || !u.pwdHash.equals(hash(u.salt, str(p, "password"))))
				throw new Fail("1", "用户名或密码错误");
			// Login takes two steps: this call opens a 600-second window in which authorize
			// succeeds once for the same uid.
			u.authUntil = now() + 600;
			u.fields.put("last_login_time", "" + now());
			return map("uid", u.uid);
		}
		case "authorize": {
			User u = users.get(str(p, "uid"));
			// Fails unless doLogin or doStep1ForGet ran for this uid within the last 600 s.
			// Clearing authUntil makes each login yield only one token.
			if (u == null || u.authUntil < now())
				throw new Fail("1", "请先登录");
			u.authUntil = 0;
			Session s = new Session();
			s.uid = u.uid;
			// The token and the secret are separate random UUIDs with the dashes removed, 32 hex
			// chars each.
			s.secret = UUID.randomUUID().toString().replace("-", "");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, s);
			return map("uid", u.uid, "oauth_token", token, "oauth_token_secret", s.secret);
		}
		case "CheckOut":
			// An unknown token is ignored.
			tokens.remove(str(p, "oauth_token"));
			return "";
		case "isMobileAvailable":
		case "isEmailAvailable":
			// Both checks share one case: the method name decides whether mobile or email is read.
			// Code 2 means the address is already registered.
			if (logins.containsKey(str(p, m.equals("isMobileAvailable") ? "mobile" : "email")))
				throw new Fail("2", "该账号已注册");
			return "";
		case "sendMobileVerify":
		case "sendEmailVerify": {
			String target = str(p, m.equals("sendMobileVerify") ? "mobile" : "email");
			if (target.isEmpty())
				throw new Fail("1", "请输入账号");
			// The code is six digits, zero-padded: nextInt 4217 gives "004217". It is only stored
			// here and is read back through sentCode.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(target, code);
			return "";
		}
		case "doStep1ForGet": {
			String login = str(p, "login"), pwd = str(p, "password");
			// The checks run in this order, so an empty field is reported before a wrong code. The
			// code is removed only when every check has passed.
			if (login.isEmpty() || pwd.isEmpty())
				throw new Fail("1", "账号或密码为空");
			if (!pwd.equals(str(p, "repassword")))
				throw new Fail("1", "两次密码不一致");
			if (logins.containsKey(login))
				throw new Fail("2", "该账号已注册");
			if (!str(p, "code").equals(codes.get(login)))
				throw new Fail("1", "验证码错误");
			codes.remove(login);
			// usertype 2 stores the login in the email field and anything else stores it in
			// mobile. The new user may then call authorize without doLogin.
			User u = newUser(login, pwd, "2".equals(p.get("usertype")) ? "email" : "mobile");
			u.authUntil = now() + 600;
			return map("uid", u.uid);
		}
		case "SetPasswordBySMS": {
			String mobile = str(p, "mobile");
			User u = users.get(logins.get(mobile));
			if (u == null)
				throw new Fail("1", "该账号未注册");
			if (!str(p, "code").equals(codes.get(mobile)))
				throw new Fail("1", "验证码错误");
			// The code is removed only after setPassword accepts the passwords, so a mismatched
			// pair leaves the code usable for another try.
			setPassword(u, str(p, "password"), str(p, "repassword"));
			codes.remove(mobile);
			return "";
		}
		case "resetPasswordByEmail": {
			User u = users.get(logins.get(str(p, "email")));
			if (u == null)
				throw new Fail("1", "该邮箱未注册");
			// Only stores a new code for the address; this call does not change the password.
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(str(p, "email"), code);
			return "";
		}
		case "ModifyPassword":
			if (!me.pwdHash.equals(hash(me.salt, str(p, "oldpassword"))))
				throw new Fail("1", "原密码错误");
			setPassword(me, str(p, "password"), str(p, "repassword"));
			return "";
		case "sendRegistrationID":
			me.regId = str(p, "regId");
			return "";

		// ---- profile and settings
		case "getProFile": {
			User u = user(p, me);
			return profile(u, me);
		}
		case "saveProfile":
			// Only keys present in the request are overwritten; absent keys keep their values.
			for (String k : new String[] { "uname", "real_name", "sex", "birthday", "height", "medium",
					"education", "career", "income" })
				if (p.containsKey(k))
					me.fields.put(k, str(p, k));
			// setPlace runs first and rebuilds location from area titles, and a non-empty city
			// then replaces that text.
			setPlace(me, str(p, "area_id"));
			if (!str(p, "city").isEmpty())
				me.fields.put("location", str(p, "city"));
			return "";
		case "setFieldUser": {
			String key = str(p, "key"), value = str(p, "value");
			if (!FIELDS.contains(key))
				throw new Fail("1", "不能修改该项");
			// city_ids takes "province,city,area" ids, so it goes through setPlace, which also
			// rewrites location.
			if (key.equals("city_ids"))
				setPlace(me, value);
			else
				me.fields.put(key, value);
			return "";
		}
		case "getKeySelect": {
			String[] list = OPTIONS.get(str(p, "key"));
			if (list == null)
				throw new Fail("1", "没有该选项");
			return list;
		}
		case "getArea": {
			String pid = str(p, "pid");
			List<Object> list = new ArrayList<Object>();
			for (String[] a : AREAS)
				if (a[2].equals(pid.isEmpty() ? "0" : pid))
					list.add(map("area_id", a[0], "title", a[1]));
			return list;
		}
		case "uploadPic": {
			// Each upload gets a new name from nextId, and store adds ".jpg". All four avatar
			// sizes point at the same file.
			String url = store(up, "file", "avatar_" + me.uid + "_" + (nextId++));
			for (String k : new String[] { "avatar_original", "avatar_big", "avatar_middle", "avatar_small" })
				me.fields.put(k, url);
			return map("original", url, "big", url, "middle", url, "small", url);
		}
		case "UpPpersonalBg": {
			String url = store(up, "file", "bg_" + me.uid + "_" + (nextId++));
			me.fields.put("personal_bg1", url);
			return map("url", url);
		}
		case "UpPpersonalBg2":
			for (String[] b : BACKGROUNDS)
				if (b[0].equals(str(p, "attach_id"))) {
					// Points at a seed_ name, which serveFile draws on the first request.
					me.fields.put("personal_bg1", url("seed_" + b[1]));
					return "";
				}
			throw new Fail("1", "没有该背景");
		case "background": {
			List<Object> list = new ArrayList<Object>();
			for (String[] b : BACKGROUNDS)
				list.add(map("attach_id", b[0], "attach", url("seed_" + b[1])));
			return list;
		}
		case "sendVoiceProfile": {
			// kept under the uploaded file's name: the app finds its own recording by it
			String url = store(up, "file", str(p, "file_filename"));
			me.fields.put("voice_profile", url);
			return map("url", url);
		}
		case "version":
			return map("version_code", LATEST_VERSION, "url", url("app.apk"));
		case "feedBack":
			// Content that is only whitespace is refused, but the text is stored untrimmed.
			if (str(p, "content").trim().isEmpty())
				throw new Fail("1", "内容为空");
			feedback.add(new String[] { me.uid, str(p, "content"), "" + now() });
			return "";

		// ---- discovery
		case "getNeighbors":
			return neighbors(p, me);
		case "getVipList": {
			List<Object> list = new ArrayList<Object>();
			// There is no u == me check, so a caller whose VIP is active appears in their own
			// list.
			for (User u : users.values())
				if (isVip(u) && !blocked(me, u))
					list.add(profile(u, me));
			return list;
		}
		case "getInterested": {
			// newest members first
			List<Object> list = new ArrayList<Object>();
			for (User u : rev(new ArrayList<User>(users.values()))) {
				if (u == me || blocked(me, u) || follows(me.uid, u.uid))
					continue;
				list.add(map("followState", map("following", follows(me.uid, u.uid) ? 1 : 0, "follower",
						follows(u.uid, me.uid) ? 1 : 0), "info", map(), "userInfo", map("uid", u.uid,
						"uname", u.fields.get("uname"), "avatar_big", u.fields.get("avatar_big"), "sex", u.fields.get("sex"),
						"old", age(u), "intro", u.fields.get("intro"))));
				if (list.size() == 10)
					break;
			}
			return list;
		}
		case "getUserFollow": {
			boolean followers = "1".equals(p.get("type"));
			List<Object> rows = new ArrayList<Object>();
			for (int i = follows.size() - 1; i >= 0; i--) {
				String[] f = follows.get(i);
				String other = followers ? (f[1].equals(me.uid) ? f[0] : null) : (f[0].equals(me.uid) ? f[1] : null);
				if (other != null && !blocked(me, users.get(other)))
					rows.add(map("uid", me.uid, "fid", other, "user", profile(users.get(other), me), "ctime", f[2]));
			}
			// Reading my followers clears the new-follower count that newStatus reports.
			if (followers)
				me.likeme = 0;
			return page(rows, p);
		}
		case "getHistoryList": {
			boolean visitors = "1".equals(p.get("type"));
			List<Map.Entry<String, Long>> es = new ArrayList<Map.Entry<String, Long>>(visits.entrySet());
			// Sorted by visit time, newest first. Keys are "from,to", so ft[0] is the visitor.
			es.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
			List<Object> rows = new ArrayList<Object>();
			for (Map.Entry<String, Long> e : es) {
				String[] ft = e.getKey().split(",");
				String other = visitors ? (ft[1].equals(me.uid) ? ft[0] : null) : (ft[0].equals(me.uid) ? ft[1] : null);
				if (other != null && !blocked(me, users.get(other)))
					rows.add(map("uid", me.uid, "fid", other, "user", profile(users.get(other), me), "ctime", "" + e.getValue()));
			}
			if (visitors)
				me.visitme = 0;
			return page(rows, p);
		}
		case "logHistory": {
			User u = user(p, me);
			// Visiting oneself is not recorded. Removing first moves the key to the end with the
			// new time. visitme grows on every visit, repeats included.
			if (u != me) {
				visits.remove(me.uid + "," + u.uid);
				visits.put(me.uid + "," + u.uid, now());
				u.visitme++;
			}
			return "";
		}

		// ---- relations
		case "followCreate": {
			User u = user(p, me);
			if (u == me)
				throw new Fail("1", "不能关注自己");
			// A repeat follow adds no row and does not count twice in likeme.
			if (!follows(me.uid, u.uid)) {
				follows.add(new String[] { me.uid, u.uid, "" + now() });
				u.likeme++;
			}
			return "";
		}
		case "followDestroy": {
			User u = user(p, me);
			// Removes every matching row; likeme is not lowered.
			for (Iterator<String[]> it = follows.iterator(); it.hasNext();) {
				String[] f = it.next();
				if (f[0].equals(me.uid) && f[1].equals(u.uid))
					it.remove();
			}
			return "";
		}
		case "addBlackList": {
			User u = user(p, me);
			if (u == me)
				throw new Fail("1", "不能拉黑自己");
			// black is a set, so blocking again keeps one entry and only refreshes the time.
			me.black.add(u.uid);
			blackTimes.put(me.uid + "," + u.uid, now());
			return "";
		}
		case "getBlackList": {
			List<Object> rows = new ArrayList<Object>();
			// Follows HashSet order, so the list has no set order, and it is not paged.
			for (String b : me.black)
				rows.add(map("uid", me.uid, "fid", b, "user", profile(users.get(b), me), "ctime",
						"" + blackTimes.get(me.uid + "," + b)));
			return rows;
		}
		case "delBlackList":
			me.black.remove(user(p, me).uid);
			return "";
		case "getReportReason":
			return REPORT_REASONS;
		case "denouce": {
			User u = user(p, me);
			if (str(p, "reason").isEmpty())
				throw new Fail("1", "请选择举报理由");
			reports.add(new String[] { me.uid, u.uid, str(p, "reason"), "" + now() });
			return "";
		}

		// ---- messages
		case "sendMessage": {
			User to = users.get(str(p, "uid"));
			if (to == null)
				throw new Fail("1", "用户不存在");
			// Only the receiver's blacklist is checked here. My own list hides that member later,
			// in the chat lists.
			if (to.black.contains(me.uid))
				throw new Fail("1", "对方拒收你的消息");
			Msg msg = new Msg();
			msg.chatId = chatId(me.uid, to.uid);
			msg.from = me.uid;
			msg.to = to.uid;
			msg.title = str(p, "title");
			msg.content = str(p, "content");
			// A missing or non-numeric type counts as 1.
			msg.type = intOf(p, "type", 1);
			// the title is "type,from uid,length in seconds (voice),from name"
			String[] t = msg.title.split(",");
			// For type 2 with title "2,1000,7,x", the third field "7" gives a 7-second duration.
			// Titles with fewer fields leave the duration at 0.
			if (msg.type == 2 && t.length > 2 && t[2].matches("\\d+"))
				msg.duration = Integer.parseInt(t[2]);
			msg.ctime = now();
			msgs.add(msg);
			return map("chat_id", msg.chatId);
		}
		case "uploadVoice":
			// The ".amr" suffix stops store from adding ".jpg" and makes serveFile send audio/amr.
			return map("url", store(up, "file", "chat_" + me.uid + "_" + (nextId++) + ".amr"));
		case "getLastChatList": {
			List<Object> rows = new ArrayList<Object>();
			String[] lastSys = null;
			// Keeps the last system message addressed to me or to everyone, which is marked by an
			// empty uid.
			for (String[] s : sysMsgs)
				if (s[0].isEmpty() || s[0].equals(me.uid))
					lastSys = s;
			// The system row is always first and uses the current time when there is no message.
			// page below counts this row, so it appears only on page 1 and takes one of its slots.
			rows.add(map("type", "system", "content", lastSys == null ? "" : lastSys[1], "ctime",
					lastSys == null ? "" + now() : lastSys[2], "unreaded_cnt", "0", "uid", me.uid, "fid", "",
					"chat_id", "0"));
			Map<String, Msg> last = new LinkedHashMap<String, Msg>();
			Map<String, Integer> unread = new HashMap<String, Integer>();
			for (Msg msg : msgs) {
				if (!msg.from.equals(me.uid) && !msg.to.equals(me.uid))
					continue;
				Long del = chatDeleted.get(me.uid + "," + msg.chatId);
				String peer = msg.from.equals(me.uid) ? msg.to : msg.from;
				if ((del != null && msg.ctime <= del) || me.black.contains(peer))
					continue;
				// Removing before putting moves the chat to the end, so last is ordered by latest
				// message, and the backward walk below lists the most recently active chat first.
				last.remove(msg.chatId);
				last.put(msg.chatId, msg);
				if (msg.to.equals(me.uid) && !msg.read)
					unread.merge(msg.chatId, 1, Integer::sum);
			}
			// Marks every current message as seen for newStatus, which counts only messages stored
			// after this index.
			me.msgSeen = msgs.size();
			List<Msg> order = new ArrayList<Msg>(last.values());
			for (int i = order.size() - 1; i >= 0; i--) {
				Msg msg = order.get(i);
				String peer = msg.from.equals(me.uid) ? msg.to : msg.from;
				rows.add(map("chat_id", msg.chatId, "fid", peer, "uid", me.uid, "type", "chat", "user",
						profile(users.get(peer), me), "content", msg.content, "ctime", "" + msg.ctime,
						"unreaded_cnt", "" + unread.getOrDefault(msg.chatId, 0)));
			}
			return page(rows, p);
		}
		case "delChatList": {
			String chat = str(p, "chat_id");
			// Hides the chat for me only, up to now; the peer still sees everything. My unread
			// messages in the chat count as read.
			chatDeleted.put(me.uid + "," + chat, now());
			for (Msg msg : msgs)
				if (msg.chatId.equals(chat) && msg.to.equals(me.uid))
					msg.read = true;
			return "";
		}
		case "getChatHistory": {
			// isSelf 1 marks my own messages; reading the history marks the peer's as read
			String chat = chatId(me.uid, user(p, me).uid);
			Long del = chatDeleted.get(me.uid + "," + chat);
			List<Object> list = new ArrayList<Object>();
			for (Msg msg : msgs) {
				if (!msg.chatId.equals(chat) || (del != null && msg.ctime <= del))
					continue;
				if (msg.to.equals(me.uid))
					msg.read = true;
				list.add(map("isSelf", msg.from.equals(me.uid) ? 1 : 0, "date", date(msg.ctime, "yyyy/MM/dd HH:mm:ss"),
						"content", msg.content, "msg_type", msg.type, "duration", msg.duration));
			}
			return list;
		}
		case "getSystemMsg": {
			List<Object> list = new ArrayList<Object>();
			for (int i = sysMsgs.size() - 1; i >= 0; i--) {
				String[] s = sysMsgs.get(i);
				if (s[0].isEmpty() || s[0].equals(me.uid))
					list.add(map("body", s[1], "ctime", date(Long.parseLong(s[2]), "yyyy-MM-dd HH:mm")));
			}
			return list;
		}
		case "newStatus": {
			int unread = 0;
			for (Msg msg : msgs.subList(me.msgSeen, msgs.size()))
				if (msg.to.equals(me.uid) && !msg.read && !me.black.contains(msg.from))
					unread++;
			int melike = 0;
			for (String[] f : follows)
				if (f[0].equals(me.uid))
					melike++;
			return map("new_message_cnt", "" + unread, "new_likeme_cnt", "" + me.likeme, "new_melike_cnt",
					"" + melike, "new_giftme_cnt", "" + me.giftme, "new_visitme_cnt", "" + me.visitme);
		}
		case "setCheckin": {
			double lat = dbl(p, "lat"), lng = dbl(p, "lng");
			// 0,0 stands for no position, as it does in distance, so it leaves the stored position
			// alone.
			if (lat != 0 || lng != 0) {
				me.lat = lat;
				me.lng = lng;
				me.fields.put("last_latitude", "" + lat);
				me.fields.put("last_longitude", "" + lng);
				me.fields.put("last_post_time", "" + now());
			}
			return "";
		}

		// ---- gifts and money
		case "getGiftList": {
			Map<String, List<Object>> cats = new LinkedHashMap<String, List<Object>>();
			for (String[] g : GIFTS)
				cats.computeIfAbsent(g[0], k -> new ArrayList<Object>()).add(giftInfo(g));
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : cats.entrySet())
				list.add(map("giftcat_name", e.getKey(), "gifts", e.getValue()));
			return list;
		}
		case "sendGift": {
			User to = user(p, me);
			String[] g = null;
			for (String[] x : GIFTS)
				if (x[1].equals(str(p, "gift_id")))
					g = x;
			// The checks run in this order: the gift exists, it is not sent to oneself, and there
			// is enough gold; too little gold gives code 03. With 25 gold, sending gift 2 at 20
			// leaves 5 and returns "5".
			if (g == null)
				throw new Fail("1", "没有该礼物");
			if (to == me)
				throw new Fail("1", "不能送给自己");
			int price = Integer.parseInt(g[3]);
			if (me.money < price)
				throw new Fail("03", "金币不足");
			me.money -= price;
			Map<String, Object> rec = giftInfo(g);
			rec.put("fid", me.uid);
			rec.put("fid_username", name(me));
			rec.put("uid", to.uid);
			// A wish_word that is sent, even an empty one, replaces the gift's default wish.
			rec.put("wish_word", p.containsKey("wish_word") ? str(p, "wish_word") : g[5]);
			rec.put("ctime", "" + now());
			gifts.add(rec);
			to.giftme++;
			me.costs.add(map("ctime", date(now(), "yyyy-MM-dd HH:mm"), "gold", "" + price, "desc",
					"赠送" + g[2] + "给" + name(to)));
			return map("money", "" + me.money);
		}
		case "getMyGift": {
			// An empty uid means my own gifts. The list is newest first, and reading my own gifts
			// clears the new-gift count.
			User u = str(p, "uid").isEmpty() ? me : user(p, me);
			List<Object> list = new ArrayList<Object>();
			for (int i = gifts.size() - 1; i >= 0; i--)
				if (gifts.get(i).get("uid").equals(u.uid))
					list.add(gifts.get(i));
			if (u == me)
				me.giftme = 0;
			return list;
		}
		case "exchange": {
			List<Object> list = new ArrayList<Object>();
			for (String[] e : EXCHANGES)
				if (e[1].equals(str(p, "type")))
					list.add(exchangeInfo(e));
			return list;
		}
		case "Recharge": {
			String[] e = null;
			// The id and the type must both match. No payment is checked: the gold or VIP time is
			// granted directly.
			for (String[] x : EXCHANGES)
				if (x[0].equals(str(p, "exchange_id")) && x[1].equals(str(p, "type")))
					e = x;
			if (e == null)
				throw new Fail("1", "没有该套餐");
			if (e[1].equals("1")) {
				me.money += Integer.parseInt(e[3]);
			} else {
				Calendar c = Calendar.getInstance();
				// Months are added to whichever is later, the current expiry or now. With expired
				// VIP, id 5 ends three months from now; with one month left, id 4 ends two months
				// from now.
				c.setTimeInMillis(Math.max(me.vipUntil, now()) * 1000);
				c.add(Calendar.MONTH, Integer.parseInt(e[4]));
				me.vipUntil = c.getTimeInMillis() / 1000;
			}
			me.charges.add(map("ctime", date(now(), "yyyy-MM-dd HH:mm"), "money", e[2], "gold", e[3], "desc", e[5]));
			return "";
		}
		case "userAccount":
			// Both lists are reversed on copies, so they come newest first while the stored lists
			// stay oldest first.
			return map("money", "" + me.money, "charge_list", rev(me.charges), "cost_list", rev(me.costs));

		// ---- albums
		case "upUserAlbum": {
			String id = "" + (nextId++);
			String url = store(up, "file", "album_" + me.uid + "_" + id);
			// ctime is stored as a Long, which getUserAlbum casts back.
			photos.add(map("id", id, "uid", me.uid, "url", url, "thumb_url", url, "ctime", now()));
			return map("id", id, "url", url, "thumb_url", url);
		}
		case "getUserAlbum": {
			User u = str(p, "uid").isEmpty() ? me : user(p, me);
			Map<String, List<Object>> days = new LinkedHashMap<String, List<Object>>();
			for (int i = photos.size() - 1; i >= 0; i--) {
				Map<String, Object> ph = photos.get(i);
				// Groups photos by upload day, newest first, with dates in the JVM's default time
				// zone.
				if (ph.get("uid").equals(u.uid))
					days.computeIfAbsent(date((Long) ph.get("ctime"), "yyyy-MM-dd"), k -> new ArrayList<Object>())
							.add(map("id", ph.get("id"), "thumb_url", ph.get("thumb_url"), "url", ph.get("url")));
			}
			List<Object> list = new ArrayList<Object>();
			for (Map.Entry<String, List<Object>> e : days.entrySet())
				list.add(map("date", e.getKey(), "photos", e.getValue()));
			return list;
		}
		case "delUserAlbum":
			for (Iterator<Map<String, Object>> it = photos.iterator(); it.hasNext();) {
				Map<String, Object> ph = it.next();
				// Only the caller's own photo with this id is removed.
				if (ph.get("id").equals(str(p, "id")) && ph.get("uid").equals(me.uid)) {
					it.remove();
					return "";
				}
			}
			throw new Fail("1", "照片不存在");
		case "getAlbumPreview": {
			User u = user(p, me);
			List<Object> list = new ArrayList<Object>();
			// avatar_big is null until uploadPic sets it, because newUser does not preset it, so
			// the avatar comes first only once one exists.
			if (u.fields.get("avatar_big") != null)
				list.add(map("photo", u.fields.get("avatar_big")));
			for (int i = photos.size() - 1; i >= 0; i--)
				if (photos.get(i).get("uid").equals(u.uid))
					list.add(map("photo", photos.get(i).get("url")));
			return list;
		}

		// ---- posts
		case "uploadImage": {
			String id = "" + (nextId++);
			String url = store(up, "file", "dy_" + me.uid + "_" + id);
			attachs.put(id, new String[] { url, url, me.uid });
			return map("attach_id", id, "src", url);
		}
		case "postDynamic": {
			String desc = str(p, "dynamic_desc");
			List<String> src = new ArrayList<String>(), thumbs = new ArrayList<String>();
			// Unknown ids and attachments uploaded by someone else are dropped silently. attach_id
			// keeps the raw string.
			for (String id : str(p, "attach_ids").split(",")) {
				String[] a = attachs.get(id.trim());
				if (a != null && a[2].equals(me.uid)) {
					src.add(a[0]);
					thumbs.add(a[1]);
				}
			}
			if (desc.trim().isEmpty() && src.isEmpty())
				throw new Fail("1", "内容为空");
			String id = "" + (nextId++);
			posts.add(map("dynamic_id", id, "uid", me.uid, "dynamic_desc", desc, "attach_id", str(p, "attach_ids"),
					"dynamic_attachs", src, "thumb_dynamic_attachs", thumbs, "ctime", now(),
					"replys", new ArrayList<Object>()));
			// Each follower's new-post count grows by one.
			for (String[] f : follows)
				if (f[1].equals(me.uid))
					users.get(f[0]).dynamicNew++;
			return map("dynamic_id", id);
		}

		case "getDynamic": {
			// type 2: posts of the members I follow, else the posts of uid ("" = mine); newest first
			Set<String> who = new HashSet<String>();
			if (intOf(p, "type", 1) == 2) {
				for (String[] f : follows)
					if (f[0].equals(me.uid))
						who.add(f[1]);
				me.dynamicNew = 0;
			} else {
				who.add(user(p, me).uid);
			}
			List<Object> rows = new ArrayList<Object>();
			for (int i = posts.size() - 1; i >= 0; i--) {
				Map<String, Object> po = posts.get(i);
				User u = users.get(po.get("uid"));
				if (!who.contains(u.uid) || (u != me && blocked(me, u)))
					continue;
				// Works on a copy, so the added name, avatar and text date do not change the
				// stored post, whose ctime stays a Long.
				Map<String, Object> row = new LinkedHashMap<String, Object>(po);
				row.put("uname", name(u));
				row.put("avatar", u.fields.get("avatar_big"));
				row.put("ctime", date((Long) po.get("ctime"), "yyyy-MM-dd HH:mm"));
				rows.add(row);
			}
			return page(rows, p);
		}
		case "delDynamic": {
			Map<String, Object> po = post(str(p, "dynamic_id"));
			if (!po.get("uid").equals(me.uid))
				throw new Fail("1", "只能删除自己的动态");
			// The post's replies go with it, because they live in the post's replys list.
			posts.remove(po);
			return "";
		}
		case "replyDynamic": {
			// reply_id "" answers the post, else the author of that reply
			Map<String, Object> po = post(str(p, "dynamic_id"));
			String content = str(p, "content");
			if (content.trim().isEmpty())
				throw new Fail("1", "内容为空");
			String tid = "", tname = "";
			if (!str(p, "reply_id").isEmpty()) {
				Map<String, Object> to = reply(po, str(p, "reply_id"));
				tid = (String) to.get("fid");
				tname = (String) to.get("fname");
			}
			String id = "" + (nextId++);
			Map<String, Object> r = map("reply_id", id, "dynamic_id", po.get("dynamic_id"), "fid", me.uid, "fname",
					name(me), "tid", tid, "tname", tname, "content", content, "ctime", date(now(), "yyyy-MM-dd HH:mm"));
			replys(po).add(r);
			return r;
		}
		case "delReply": {
			for (Map<String, Object> po : posts)
				for (Map<String, Object> r : replys(po))
					if (r.get("reply_id").equals(str(p, "reply_id"))) {
						// The reply's author or the post's author may delete it.
						if (!r.get("fid").equals(me.uid) && !po.get("uid").equals(me.uid))
							throw new Fail("1", "不能删除该回复");
						replys(po).remove(r);
						// Returning right after the removal stops both for-each loops before they
						// step on the changed list.
						return "";
					}
			throw new Fail("1", "回复不存在");
		}

		// ---- ads, apps
		case "getGalleryImg":
		case "getAd": {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> ad : ADS) {
				// Copies each ad, so URLs are built per request from the current host and the
				// stored names stay bare.
				Map<String, Object> a = new LinkedHashMap<String, Object>(ad);
				a.put("advert_image", url((String) ad.get("advert_image")));
				a.put("thumb", url((String) ad.get("thumb")));
				list.add(a);
			}
			return list;
		}
		case "postClik":
			for (Map<String, Object> ad : ADS)
				if (ad.get("advert_id").equals(intOf(p, "advert_id", -1))) {
					// The given count replaces the stored one. platform 1 sets click_num_a as a
					// number and other platforms set click_num_i as text, as in the seed.
					if ("1".equals(p.get("platform")))
						ad.put("click_num_a", intOf(p, "click_num", 0));
					else
						ad.put("click_num_i", "" + intOf(p, "click_num", 0));
					return "";
				}
			throw new Fail("1", "没有该广告");
		case "getAppRecList": {
			List<Object> list = new ArrayList<Object>();
			for (String[] a : APPS)
				list.add(map("logo", url(a[0]), "title", a[1], "num", a[2], "brief", a[3], "pack_name", a[4],
						"down_url", url(a[5])));
			return list;
		}
		default:
			// The HTTP code is still 200; the unknown name shows up as status 0 with code 404.
			throw new Fail("404", "未知接口: " + m);
		}
	}

	// ---------------------------------------------------------------- helpers

	static long now() {
		// Epoch seconds, the unit of every stored time and expiry.
		return System.currentTimeMillis() / 1000;
	}

	static String str(Map<String, String> p, String k) {
		String v = p.get(k);
		// A missing parameter reads as "", so callers compare without null checks.
		return v == null ? "" : v;
	}

	static int intOf(Map<String, String> p, String k, int def) {
		try {
			return Integer.parseInt(str(p, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static double dbl(Map<String, String> p, String k) {
		try {
			return Double.parseDouble(str(p, k).trim());
		} catch (NumberFormatException e) {
			// A missing or bad number gives 0, which the position code treats as no position.
			return 0;
		}
	}

	static String date(long secs, String fmt) {
		// Converts seconds to text in the default time zone. A new SimpleDateFormat is made on
		// each call because one instance cannot be shared between threads.
		return new SimpleDateFormat(fmt).format(new Date(secs * 1000));
	}

	static String hash(String salt, String pwd) {
		try {
			// SHA-256 of the salt followed by the password, as 64 lowercase hex chars.
			byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + pwd).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static <T> List<T> rev(List<T> l) {
		List<T> r = new ArrayList<T>(l);
		java.util.Collections.reverse(r);
		return r;
	}

	String url(String file) {
		return baseUrl() + "files/" + file;
	}

	/** Keeps an uploaded part under name (with the upload's extension) and returns its URL. */
	String store(Map<String, byte[]> up, String part, String name) {
		byte[] b = up.get(part);
		if (b == null || b.length == 0)
			throw new Fail("1", "没有上传文件");
		// A name without a dot gets ".jpg", so album_1000_1005 is stored as album_1000_1005.jpg.
		// Storing the same name again overwrites the earlier bytes.
		if (name.indexOf('.') < 0)
			name += ".jpg";
		files.put(name, b);
		return url(name);
	}

	void setPassword(User u, String pwd, String re) {
		if (pwd.isEmpty() || !pwd.equals(re))
			throw new Fail("1", "两次密码不一致");
		// A fresh random salt is drawn on every change, so equal passwords hash differently.
		u.salt = Long.toHexString(random.nextLong());
		u.pwdHash = hash(u.salt, pwd);
	}

	User newUser(String login, String pwd, String kind) {
		User u = new User();
		u.uid = "" + (nextId++);
		setPassword(u, pwd, pwd);
		// Every profile key starts as "", so profile always sends these keys and age() can split
		// birthday without a null check.
		for (String k : new String[] { "uname", "real_name", "sex", "birthday", "intro", "location", "province",
				"city", "area", "medium", "education", "career", "income", "height", "weight", "bwh", "has_house",
				"hobby", "food", "sports", "music", "blood", "mother_school", "religion", "looks", "constellation",
				"mobile", "email", "voice_profile", "personal_bg1", "is_rare" })
			u.fields.put(k, "");
		u.fields.put("login", login);
		// kind is "email" or "mobile", so that field also holds the login.
		u.fields.put(kind, login);
		u.fields.put("is_rare", "0");
		u.fields.put("ctime", "" + now());
		users.put(u.uid, u);
		logins.put(login, u.uid);
		// The welcome goes to this user only; an empty uid in this row would send it to everyone.
		sysMsgs.add(new String[] { u.uid, "欢迎加入，先完善你的资料吧。帮助：" + baseUrl(), "" + now() });
		return u;
	}

	/** The user named by the "uid" argument, or me when it is empty. */
	User user(Map<String, String> p, User me) {
		String uid = str(p, "uid");
		if (uid.isEmpty())
			return me;
		User u = users.get(uid);
		if (u == null)
			throw new Fail("1", "用户不存在");
		return u;
	}

	static String name(User u) {
		String n = u.fields.get("uname");
		return n == null || n.isEmpty() ? u.fields.get("login") : n;
	}

	boolean follows(String from, String to) {
		for (String[] f : follows)
			if (f[0].equals(from) && f[1].equals(to))
				return true;
		return false;
	}

	boolean blocked(User me, User u) {
		// Blocking in either direction counts, and a null user counts as blocked, so rows for
		// missing users are left out.
		return u == null || me.black.contains(u.uid) || u.black.contains(me.uid);
	}

	static boolean isVip(User u) {
		return u.vipUntil > now();
	}

	Map<String, Object> post(String id) {
		for (Map<String, Object> po : posts)
			if (po.get("dynamic_id").equals(id))
				return po;
		throw new Fail("1", "动态不存在");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> replys(Map<String, Object> po) {
		return (List<Map<String, Object>>) po.get("replys");
	}

	static Map<String, Object> reply(Map<String, Object> po, String id) {
		for (Map<String, Object> r : replys(po))
			if (r.get("reply_id").equals(id))
				return r;
		throw new Fail("1", "回复不存在");
	}

	String chatId(String a, String b) {
		// Orders the pair by string comparison, so ("1001","1000") and ("1000","1001") share the
		// key "1000,1001". The id is drawn from nextId on first use.
		String key = a.compareTo(b) < 0 ? a + "," + b : b + "," + a;
		return chatIds.computeIfAbsent(key, k -> "" + (nextId++));
	}

	/** Sets province, city and area ids from "p,c,a" and the readable location from their titles. */
	void setPlace(User u, String ids) {
		if (ids.isEmpty())
			return;
		// Appending ",," and splitting with limit -1 guarantees at least three parts: "44,4401"
		// gives "44", "4401" and "" for area. The known titles join as "广东 广州市".
		String[] parts = (ids + ",,").split(",", -1);
		String[] keys = { "province", "city", "area" };
		StringBuilder loc = new StringBuilder();
		for (int i = 0; i < 3; i++) {
			u.fields.put(keys[i], parts[i].trim());
			for (String[] a : AREAS)
				if (a[0].equals(parts[i].trim()))
					loc.append(loc.length() > 0 ? " " : "").append(a[1]);
		}
		u.fields.put("location", loc.toString());
	}

	/** Age in years from a "yyyy-M-d" birthday, "" when unknown. */
	static String age(User u) {
		// An empty birthday, or one with missing parts, makes parseInt or the index throw, and the
		// catch returns "".
		String[] b = u.fields.get("birthday").split("-");
		try {
			Calendar now = Calendar.getInstance();
			int y = now.get(Calendar.YEAR) - Integer.parseInt(b[0]);
			int m = now.get(Calendar.MONTH) + 1 - Integer.parseInt(b[1]);
			// Takes one year off when this year's birthday month, or the day within that month,
			// has not come yet.
			if (m < 0 || (m == 0 && now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(b[2])))
				y--;
			return "" + y;
		} catch (Exception e) {
			return "";
		}
	}

	static String distance(User me, User u) {
		// 0,0 on either side means the position is unknown, which gives "".
		if ((me.lat == 0 && me.lng == 0) || (u.lat == 0 && u.lng == 0))
			return "";
		double r = Math.toRadians(1), dLat = (u.lat - me.lat) * r, dLng = (u.lng - me.lng) * r;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(me.lat * r) * Math.cos(u.lat * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// Haversine distance on a sphere of radius 6371 km, written with one decimal and a km
		// suffix.
		double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return String.format("%.1fkm", km);
	}

	/** The DataBean of u as seen by me. */
	Map<String, Object> profile(User u, User me) {
		// Starts from a copy of the stored fields and adds counts computed over all records on
		// every call. thumbcnt and thumbstatus are always "0".
		Map<String, Object> d = new LinkedHashMap<String, Object>(u.fields);
		d.put("uid", u.uid);
		d.put("old", age(u));
		d.put("grade", isVip(u) ? "1" : "0");
		d.put("money", "" + u.money);
		int fans = 0, photoCnt = 0, giftCnt = 0, posts = 0;
		for (String[] f : follows)
			if (f[1].equals(u.uid))
				fans++;
		for (Map<String, Object> ph : photos)
			if (ph.get("uid").equals(u.uid))
				photoCnt++;
		for (Map<String, Object> g : gifts)
			if (g.get("uid").equals(u.uid))
				giftCnt++;
		for (Map<String, Object> po : this.posts)
			if (po.get("uid").equals(u.uid))
				posts++;
		d.put("followcnt", "" + fans);
		// These two values depend on the viewer: whether me follows u, and the distance from me.
		d.put("followstatus", follows(me.uid, u.uid) ? "1" : "0");
		d.put("thumbcnt", "0");
		d.put("thumbstatus", "0");
		d.put("photos", "" + photoCnt);
		d.put("giftcnt", "" + giftCnt);
		d.put("dynamic_cnt", "" + posts);
		d.put("dynamic_new", "" + u.dynamicNew);
		d.put("distance", distance(me, u));
		return d;
	}

	static List<Object> page(List<Object> rows, Map<String, String> p) {
		int size = Math.max(1, intOf(p, "pageSize", 20)), page = Math.max(1, intOf(p, "page", 1));
		// page is 1-based and both values are at least 1. With 45 rows and size 20, page 3 gives
		// rows 40 to 44 and page 4 gives an empty list.
		int from = Math.min(rows.size(), (page - 1) * size);
		return new ArrayList<Object>(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** Members that pass the filters, nearest first (type 1) or newest first; one object after uid when given. */
	Object neighbors(Map<String, String> p, User me) {
		double lat = dbl(p, "lat"), lng = dbl(p, "lng");
		// A non-zero position updates me in memory only, unlike setCheckin, which also writes it
		// to fields.
		if (lat != 0 || lng != 0) {
			me.lat = lat;
			me.lng = lng;
		}
		String sex = str(p, "sex"), add = str(p, "add"), job = str(p, "job"), edu = str(p, "edu"),
				ageGroup = str(p, "age"), con = str(p, "con");
		List<User> found = new ArrayList<User>();
		for (User u : users.values()) {
			if (u == me || blocked(me, u))
				continue;
			if (!sex.isEmpty() && !sex.equals(u.fields.get("sex")))
				continue;
			// add matches the member's province, city or area id.
			if (!add.isEmpty() && !add.equals(u.fields.get("province")) && !add.equals(u.fields.get("city"))
					&& !add.equals(u.fields.get("area")))
				continue;
			if ((!job.isEmpty() && !job.equals(u.fields.get("career"))) || (!edu.isEmpty() && !edu.equals(u.fields.get("education")))
					|| (!con.isEmpty() && !con.equals(u.fields.get("constellation"))))
				continue;
			if (!ageGroup.isEmpty() && !inAgeGroup(age(u), ageGroup))
				continue;
			found.add(u);
		}
		if ("1".equals(p.get("type"))) {
			// type 1 sorts nearest first, with unknown distances last. Otherwise, reversing the
			// registration order lists the newest members first.
			found.sort((a, b) -> Double.compare(km(me, a), km(me, b)));
		} else {
			java.util.Collections.reverse(found);
		}
		String after = str(p, "uid");
		if (!after.isEmpty()) {
			int at = found.indexOf(users.get(after));
			found.removeIf(u -> u.uid.equals(after));
			if (found.isEmpty())
				throw new Fail("1", "没有更多会员了");
			// Returns the member that now sits where uid was, wrapping to the start. In [A,B,C],
			// uid B gives C and uid C gives A; a uid not in the list gives the first member.
			return profile(found.get(Math.max(at, 0) % found.size()), me);
		}
		List<Object> rows = new ArrayList<Object>();
		for (User u : found)
			rows.add(map("user", profile(u, me), "distance", distance(me, u), "uid", me.uid, "fid", u.uid));
		Map<String, String> q = new HashMap<String, String>(p);
		// The page size comes from count instead of pageSize. A missing count falls back to 20 in
		// page.
		q.put("pageSize", str(p, "count"));
		return page(rows, q);
	}

	static double km(User me, User u) {
		String d = distance(me, u);
		// Unknown distance sorts last. Because the one-decimal text is parsed, members within the
		// same 0.1 km tie.
		return d.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(d.replace("km", ""));
	}

	/** Age groups read like "18-25岁" or "40岁以上". */
	static boolean inAgeGroup(String old, String group) {
		if (old.isEmpty())
			return false;
		int a = Integer.parseInt(old);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(group);
		List<Integer> n = new ArrayList<Integer>();
		while (m.find())
			n.add(Integer.parseInt(m.group()));
		if (n.isEmpty())
			return true;
		// "18-25岁" means 18 to 25 inclusive and "40岁以上" means 40 or more. A group with no number
		// matches everyone, and an unknown age matches no group.
		return a >= n.get(0) && (n.size() < 2 ? true : a <= n.get(1));
	}

	Map<String, Object> giftInfo(String[] g) {
		return map("gift_id", g[1], "gift_name", g[2], "gift_price", g[3], "thumb", url(g[4]), "wish_word", g[5]);
	}

	static Map<String, Object> exchangeInfo(String[] e) {
		return map("exchange_id", e[0], "type", e[1], "rmb", e[2], "gold", e[3], "month", e[4], "desc", e[5]);
	}

	// ---------------------------------------------------------------- seed data

	static final String LATEST_VERSION = "1";

	/**
	 * The keys are the ones getKeySelect accepts, and each list is sent in this order.
	 */
	static final Map<String, String[]> OPTIONS = new HashMap<String, String[]>();
	static {
		OPTIONS.put("sex", new String[] { "男", "女" });
		OPTIONS.put("height", new String[] { "150cm以下", "150-160cm", "160-170cm", "170-180cm", "180cm以上" });
		OPTIONS.put("weight", new String[] { "45kg以下", "45-55kg", "55-65kg", "65-75kg", "75kg以上" });
		OPTIONS.put("medium", new String[] { "苗条", "匀称", "健壮", "丰满" });
		OPTIONS.put("education", new String[] { "高中", "大专", "本科", "硕士", "博士" });
		OPTIONS.put("career", new String[] { "学生", "教师", "医生", "工程师", "销售", "自由职业" });
		OPTIONS.put("income", new String[] { "3000以下", "3000-5000", "5000-10000", "10000以上" });
		OPTIONS.put("has_house", new String[] { "已购房", "租房", "与父母同住" });
		OPTIONS.put("hobby", new String[] { "旅游", "电影", "阅读", "摄影", "游戏" });
		OPTIONS.put("food", new String[] { "川菜", "粤菜", "西餐", "日料" });
		OPTIONS.put("sports", new String[] { "跑步", "游泳", "篮球", "瑜伽" });
		OPTIONS.put("music", new String[] { "流行", "摇滚", "古典", "民谣" });
		OPTIONS.put("blood", new String[] { "A型", "B型", "AB型", "O型" });
		OPTIONS.put("religion", new String[] { "无", "佛教", "基督教", "其他" });
		OPTIONS.put("looks", new String[] { "一般", "清秀", "漂亮", "帅气" });
		OPTIONS.put("age_group", new String[] { "18-25岁", "26-30岁", "31-40岁", "40岁以上" });
		OPTIONS.put("constellation", new String[] { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
				"天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" });
	}

	/** area_id, title, parent id ("0" = province). */
	static final String[][] AREAS = { { "11", "北京", "0" }, { "1101", "北京市", "11" }, { "110101", "东城区", "1101" },
			{ "110105", "朝阳区", "1101" }, { "31", "上海", "0" }, { "3101", "上海市", "31" },
			{ "310101", "黄浦区", "3101" }, { "310115", "浦东新区", "3101" }, { "44", "广东", "0" },
			{ "4401", "广州市", "44" }, { "440106", "天河区", "4401" }, { "4403", "深圳市", "44" },
			{ "440305", "南山区", "4403" } };

	/** attach_id, image name. */
	static final String[][] BACKGROUNDS = { { "1", "bg1.png" }, { "2", "bg2.png" }, { "3", "bg3.png" } };

	/** category, gift_id, gift_name, gift_price (gold), thumb, wish_word. */
	static final String[][] GIFTS = { { "热门", "1", "玫瑰", "10", "seed_gift1.png", "送你一朵玫瑰" },
			{ "热门", "2", "巧克力", "20", "seed_gift2.png", "甜蜜每一天" },
			{ "豪华", "3", "钻戒", "500", "seed_gift3.png", "愿得一心人" },
			{ "豪华", "4", "跑车", "1000", "seed_gift4.png", "带你去兜风" } };

	/** exchange_id, type (1 gold, 2 VIP), rmb, gold, month, desc. */
	static final String[][] EXCHANGES = { { "1", "1", "10.00", "100", "0", "100金币" },
			{ "2", "1", "30.00", "330", "0", "330金币" }, { "3", "1", "50.00", "600", "0", "600金币" },
			{ "4", "2", "30.00", "0", "1", "VIP会员1个月" }, { "5", "2", "80.00", "0", "3", "VIP会员3个月" },
			{ "6", "2", "288.00", "0", "12", "VIP会员12个月" } };

	static final String[] REPORT_REASONS = { "垃圾广告", "色情低俗", "骚扰谩骂", "虚假资料", "其他" };

	/**
	 * This is an instance field rather than static because postClik changes the click counts, so
	 * each server keeps its own counts.
	 */
	final List<Map<String, Object>> ADS = new ArrayList<Map<String, Object>>();
	{
		for (int i = 1; i <= 2; i++)
			ADS.add(map("advert_id", i, "advert_title", "活动" + i, "advert_image", "seed_ad" + i + ".png",
					"is_show", "1", "advert_content", "<p>活动" + i + "</p>", "advert_url", "", "advert_sort", "" + i,
					"click_num_i", "0", "click_num_a", 0, "thumb", "seed_ad" + i + ".png"));
	}

	/** logo, title, num, brief, pack_name, down_url. */
	static final String[][] APPS = { { "seed_app1.png", "天气", "1200", "每日天气预报", "com.example.weather",
			"app1.apk" } };
}
