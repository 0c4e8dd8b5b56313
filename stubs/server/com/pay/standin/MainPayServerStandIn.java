/*
 * Stand-in for the pay screen's own server (com.talletia.pay.MainPay, setting talletia.pay.server), a payment
 * service that is not rebuilt. JDK only (com.sun.net.httpserver) on 127.0.0.1, orders kept in memory. It answers
 * each address in the form MainPay reads, and takes no payment:
 *   /FangYuanService/getsign.jsp?merchantOrderAmt=  (POST command=1001&data=...) a new UnionPay order: code=0000&ding=&tn=
 *   /FangYuanService/getdingdan.jsp?merchantOrderId=  the order's state, always unpaid
 *   /FangYuanService/shenzhou/send.jsp?payMoney=&orderId=  the card page; its only link is the cancel address canel.jsp
 *   /zteService/getsign.jsp?merchantOrderId=...  "0000" and a digest of the order fields
 *   /pay2/notify_url.jsp  Alipay's notice: "fail", as it cannot check Alipay's signature
 */
package com.pay.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves every request through one context on "/": serve joins the raw query and the request body
 * with "&", parses them with PayServerStandIn.parse, and picks a reply by exact path, with 404 and
 * no body for any other path. The orders map is the only state shared across requests: getsign.jsp
 * adds an id with its amount in fen, and getdingdan.jsp answers code=0001 for an id not added
 * first.
 */
public class MainPayServerStandIn {

	final Map<String, Integer> orders = new ConcurrentHashMap<String, Integer>(); // order id -> amount in fen
	final AtomicInteger ids = new AtomicInteger();
	final SecureRandom random = new SecureRandom();
	HttpServer http;

	/** Starts the stand-in on 127.0.0.1 at the given port (0 picks a free one). */
	public static MainPayServerStandIn start(int port) throws IOException {
		MainPayServerStandIn s = new MainPayServerStandIn();
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.http.createContext("/", s::serve);
		s.http.start();
		return s;
	}

	/** The address MainPay is pointed at, with no "/" at the end. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = PayServerStandIn.parse(ex.getRequestURI().getRawQuery() + "&"
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
		String type = "text/plain; charset=utf-8", body;
		if (path.equals("/FangYuanService/getsign.jsp")) {
			int fen = amount(p.get("merchantOrderAmt"));
			if (!"1001".equals(p.get("command")) || fen <= 0) {
				body = "code=0001";
			} else {
				String ding = "FY" + System.currentTimeMillis() + ids.incrementAndGet();
				orders.put(ding, fen);
				body = "code=0000&ding=" + ding + "&tn=" + String.format("%019d", random.nextLong() & Long.MAX_VALUE);
			}
		} else if (path.equals("/FangYuanService/getdingdan.jsp")) {
			String ding = p.get("merchantOrderId");
			body = orders.containsKey(String.valueOf(ding)) ? "code=0000&ding=" + ding + "&orderAmt=" + orders.get(ding)
					+ "&state=unpaid" : "code=0001";
		} else if (path.equals("/FangYuanService/shenzhou/send.jsp")) {
			type = "text/html; charset=utf-8";
			body = "<html><body><p>订单 " + p.get("orderId") + "：" + String.format("%.2f", amount(p.get("payMoney")) / 100.0)
					+ " 元</p><p>暂不受理充值卡</p><a href=\"canel.jsp\">取消</a></body></html>";
		} else if (path.equals("/FangYuanService/shenzhou/canel.jsp")) {
			type = "text/html; charset=utf-8";
			body = "<html><body><p>已取消</p></body></html>";
		} else if (path.equals("/zteService/getsign.jsp")) {
			body = "0000" + PayServerStandIn.md5(p.get("merchantId") + p.get("merchantOrderId") + p.get("merchantOrderTime")
					+ p.get("merchantOrderAmt"));
		} else if (path.equals("/pay2/notify_url.jsp")) {
			body = "fail";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	static int amount(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
