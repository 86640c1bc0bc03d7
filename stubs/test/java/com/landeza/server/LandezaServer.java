/*
 * Stand-in for the Landeza server, for the tests and the run class: com.sun.net.httpserver on
 * 127.0.0.1 at the port of the manifest's LANDEZA_BASE_URL. Each answer is computed from what was
 * sent. Only a test's own call changes it: payMode, notice, signSecret and markPaid.
 */
package com.landeza.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class LandezaServer {

	public static final int PORT = 18921;

	/** uid by device id; the same device always gets the same uid. */
	public static final Map<String, String> uids = new HashMap<String, String>();
	public static final List<Map<String, String>> roleLogins = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> roleUploads = new ArrayList<Map<String, String>>();
	public static final List<Map<String, String>> afUploads = new ArrayList<Map<String, String>>();
	/** Order numbers made by pay_ini, and those of them that were paid. */
	public static final Set<String> orders = new HashSet<String>();
	private static final Set<String> paid = new HashSet<String>();

	public static String payMode = "web";
	public static String notice = "";
	/** Appended to what is signed; the client signs with none. */
	public static String signSecret = "";

	private static HttpServer server = null;

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			server.createContext("/api/", ex -> {
				try {
					handle(ex);
				} catch (Exception e) {
					throw new IOException(e);
				}
			});
			server.start();
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static synchronized void markPaid(String orderNum) {
		paid.add(orderNum);
	}

	private static synchronized void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		String api = path.substring("/api/".length(), path.length() - ".php".length());
		Map<String, String> f = parse(ex.getRequestURI().getRawQuery());
		f.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Object msg = "ok";
		int code = 0;
		switch (api) {
		case "login":
			String device = f.getOrDefault("device_id", "");
			if (device.equals("")) {
				code = 1;
				msg = "no device id";
				break;
			}
			uids.putIfAbsent(device, String.valueOf(100000 + uids.size()));
			String uid = uids.get(device);
			msg = new JSONObject().put("uid", uid).put("uname", "player" + uid)
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			break;
		case "role_login":
			roleLogins.add(f);
			break;
		case "upload_role":
			roleUploads.add(f);
			break;
		case "af":
			afUploads.add(f);
			break;
		case "notice":
			msg = notice;
			break;
		case "pay_ini":
			String payParam = new String(Base64.getDecoder().decode(f.get("pay_param")), StandardCharsets.UTF_8);
			if (!md5(payParam).equals(f.get("sign"))) {
				code = 2;
				msg = "sign error";
				break;
			}
			String order = "921" + (10000 + orders.size());
			orders.add(order);
			msg = new JSONObject().put("pay_mode", payMode).put("order_num", order)
					.put("exchange", payParam.substring(payParam.lastIndexOf(',') + 1));
			break;
		case "hw_payment_v2":
			reply(ex, "text/html", "<html><body><p>Order " + f.get("921orderno") + "</p>"
					+ "<button onclick=\"window.sdk.paypalFinished(1)\">Pay</button>"
					+ "<button onclick=\"window.sdk.paypalFinished(2)\">Cancel</button></body></html>");
			return;
		case "check_order":
			String list = f.get("analysic_list");
			if (!md5("analysic_list=" + list + "&timestamp=" + f.get("timestamp")).equals(f.get("sign"))) {
				code = 2;
				msg = "sign error";
				break;
			}
			StringBuilder succ = new StringBuilder();
			StringBuilder fail = new StringBuilder();
			for (String o : list.split("@")) {
				if (paid.contains(o)) {
					succ.append('@').append(o);
				} else if (!o.equals("") && !orders.contains(o)) {
					fail.append('@').append(o);
				}
			}
			msg = new JSONObject().put("succList", succ.toString()).put("failList", fail.toString());
			break;
		default:
			code = 404;
			msg = "unknown api " + api;
		}
		reply(ex, "application/json", new JSONObject().put("code", code).put("msg", msg).toString());
	}

	private static void reply(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && !form.equals("")) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5")
					.digest((text + signSecret).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
