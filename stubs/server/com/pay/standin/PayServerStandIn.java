/*
 * Stand-in for the pay plug-in's payment server (com.pay.plugin.SignPack: https://<host>:<port>/plugInfo/inter?
 * and /CardExchange/index?). JDK only, HTTPS on loopback with a throw-away self-signed certificate made by keytool.
 * It speaks the plug-in's protocol: requests are k=v&... query strings, answers one line "k=v&...&hmac=<md5>" where
 * md5 = md5(URLEncoder.encode(body) + key), key "" before the device has a key and its DES key after. It completes
 * the handshake (6005 location switch, 6003 DES key, 6001 server RSA key, 6002 key check) and refuses every card
 * charge, balance query and pay (status=1). Nothing is paid, ever. trustStore() holds its certificate for a client's
 * default certificate check (javax.net.ssl.trustStore).
 */
package com.pay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayServerStandIn {
	private static SSLContext ssl;
	private static String trustStore;

	private final HttpsServer server;
	private final KeyPair serverKeys;
	private final Map<String, String> keyByImei = new ConcurrentHashMap<>();
	private final Map<String, String> keyByPlugin = new ConcurrentHashMap<>();
	private final AtomicInteger ids = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();

	/** Every request's parameters, in arrival order. */
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	/** The decrypted content of every card charge / query (cardnum1, cardnum2 decrypted too), all refused. */
	public final List<Map<String, String>> refused = new CopyOnWriteArrayList<>();
	/** The location switch 6005 answers: "Y" asks the device for its location. */
	public volatile String latlongOn = "N";

	/** port 0: a free port. */
	public PayServerStandIn(int port) throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
		gen.initialize(1024);
		serverKeys = gen.generateKeyPair();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) {
		try {
			ex.getRequestBody().readAllBytes();
			Map<String, String> p = parse(ex.getRequestURI().getRawQuery(), true);
			requests.add(p);
			String line = answer(p);
			byte[] out = (line + "\n").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Connection", "close");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private String answer(Map<String, String> p) throws Exception {
		String cmd = String.valueOf(p.get("cmd"));
		String imei = String.valueOf(p.get("imei"));
		switch (cmd) {
		case "6005": // location switch, DES with the request time
			return signed("status=0&content=" + des(true, latlongOn, p.get("appreqdate")), "");
		case "6003": { // the device's DES key, DES with the request time
			String key = hex(4);
			keyByImei.put(imei, key);
			return signed("status=0&content=" + des(true, key, p.get("appreqdate")), "");
		}
		case "6001": { // plugin id and the server's RSA public key, DES with the device key
			String key = keyByImei.get(imei);
			if (key == null)
				return signed("status=2", "");
			String pluginId = "P" + ids.incrementAndGet();
			keyByPlugin.put(pluginId, key);
			String puk = Base64.getEncoder().encodeToString(serverKeys.getPublic().getEncoded());
			return signed("status=0&plugin_id=" + des(true, pluginId, key) + "&sid=S" + ids.get() + "&sukey="
					+ des(true, puk, key), key);
		}
		case "6002": { // key check: 0 known, 2 register again
			String key = keyByImei.getOrDefault(imei, "");
			return signed(keyByPlugin.containsKey(String.valueOf(p.get("plugin_id"))) ? "status=0" : "status=2", key);
		}
		case "6050":
		case "6051":
		case "6052": { // card charge / balance query / charge with balance: content DES with a key sent RSA'd
			String key = keyByPlugin.getOrDefault(String.valueOf(p.get("plugin_id")), "");
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, serverKeys.getPrivate());
			StringBuilder ran = new StringBuilder();
			for (String block : p.get("custip").split("!"))
				ran.append(new String(rsa.doFinal(Base64.getMimeDecoder().decode(block)), StandardCharsets.UTF_8));
			Map<String, String> content = parse(des(false, p.get("imei"), ran.toString()), false);
			content.put("cardnum1", des(false, content.get("cardnum1"), key));
			content.put("cardnum2", des(false, content.get("cardnum2"), key));
			refused.add(content);
			return signed("status=1&errcode=" + cmd + "&errdesc=refused", key);
		}
		default:
			return signed("status=1&errcode=" + cmd, "");
		}
	}

	private static String signed(String body, String key) throws Exception {
		return body + "&hmac=" + md5(URLEncoder.encode(body, "UTF-8") + key);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** DES/ECB/PKCS5, key = first 8 bytes of the key text (0-padded), cipher text in hex. */
	static String des(boolean encrypt, String text, String keyText) throws Exception {
		byte[] key = new byte[8];
		byte[] k = keyText.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(k, 0, key, 0, Math.min(8, k.length));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		if (encrypt) {
			StringBuilder sb = new StringBuilder();
			for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		}
		byte[] in = new byte[text.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return new String(c.doFinal(in), StandardCharsets.UTF_8);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static Map<String, String> parse(String query, boolean decode) {
		Map<String, String> m = new LinkedHashMap<>();
		if (query == null)
			return m;
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				m.put(kv.substring(0, i), decode ? URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8) : kv.substring(i + 1));
		}
		return m;
	}

	/** A throw-away self-signed TLS key for loopback, made once per JVM with the JDK's keytool. */
	private static synchronized SSLContext sslContext() throws Exception {
		if (ssl == null) {
			File dir = java.nio.file.Files.createTempDirectory("pay-standin").toFile();
			File store = new File(dir, "standin.p12");
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=pay-standin", "-storetype", "PKCS12", "-keystore", store.getPath(),
					"-storepass", "standin", "-keypass", "standin").redirectErrorStream(true).start();
			p.getInputStream().readAllBytes();
			if (p.waitFor() != 0)
				throw new IllegalStateException("keytool failed");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				ks.load(in, "standin".toCharArray());
			}
			store.delete();
			dir.delete();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, null);
			trust.setCertificateEntry("standin", ks.getCertificate("standin"));
			File trustFile = File.createTempFile("pay-standin-trust", ".p12");
			trustFile.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(trustFile)) {
				trust.store(out, "standin".toCharArray());
			}
			trustStore = trustFile.getPath();
		}
		return ssl;
	}

	/** A PKCS12 trust store (password "standin") holding only the stand-in's certificate. */
	public static synchronized String trustStore() throws Exception {
		sslContext();
		return trustStore;
	}
}
