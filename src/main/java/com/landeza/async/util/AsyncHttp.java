/*
 * Sends a form POST on a new background thread and passes the parsed {"code","msg"} reply to a
 * ShHttpResponse on the main thread. doPostAsync calls the private post helper again until it
 * returns a body or the retry count runs out, then parses that body. It then posts one Runnable to
 * the main looper, which calls finish() and then exactly one of onSuccess or onError.
 */
package com.landeza.async.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncHttp {

	/**
	 * Posts params (null for none) as a form on a background thread, trying up to retry times
	 * while no answer comes. The server answers {"code": n, "msg": ...}.
	 */
	public static void doPostAsync(final int retry, final String url, final HashMap<String, String> params,
			final ShHttpResponse response) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = "no answer";
				// The loop stops at the first non-null body. With a retry of 0 or less, post never
				// runs and onError gets -1 and "no answer". With retry 2 and two IOExceptions, msg
				// is the text of the second exception.
				for (int i = 0; i < retry && body == null; i++) {
					try {
						body = post(url, params);
					} catch (IOException e) {
						error = e.toString();
					}
				}
				// code stays -1 unless the body parses and has an integer "code". A body without
				// one throws JSONException, so onError gets -1 and the parser's message.
				int code = -1;
				String msg = error;
				boolean answered = false;
				if (body != null) {
					try {
						JSONObject jo = new JSONObject(body);
						code = jo.getInt("code");
						// optString gives "" when "msg" is absent. When msg is a nested object it
						// gives that object's JSON text, which LandezaSDK.login parses again.
						msg = jo.optString("msg");
						answered = true;
					} catch (JSONException e) {
						msg = e.getMessage();
					}
				}
				final int fCode = code;
				final String fMsg = msg;
				final boolean fAnswered = answered;
				main.post(new Runnable() {
					@Override
					public void run() {
						// finish() runs first, so the progress dialog is gone before either
						// callback starts.
						response.finish();
						if (fAnswered) {
							response.onSuccess(fCode, fMsg);
						} else {
							response.onError(fCode, fMsg);
						}
					}
				});
			}
		}).start();
	}

	private static String post(String url, HashMap<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value goes through String.valueOf and is sent as the text "null". Field
				// order follows the HashMap's iteration order.
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Each attempt waits at most 10 s to connect and at most 10 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws IOException on an HTTP error status, so that attempt counts as
			// failed and the loop tries again.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
