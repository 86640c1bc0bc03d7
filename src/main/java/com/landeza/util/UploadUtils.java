package com.landeza.util;

import android.app.Activity;

import com.landeza.async.util.AsyncHttp;
import com.landeza.async.util.ShHttpResponse;
import com.landeza.constant.Constant;

import java.util.HashMap;

public class UploadUtils {

	/**
	 * Reports a confirmed purchase to the server's "af" record. amount is in whole units.
	 */
	public static void uploadPurchased(Activity activity, String amount, String level) {
		upload(activity, "af", "device_id", CommonUtils.getImei(activity), "amount", amount, "level", level);
	}

	/**
	 * Posts alternating field names and values, with the game id, to api/<api>.php and logs the
	 * answer. Nothing waits for it.
	 */
	public static void upload(Activity activity, final String api, String... fields) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("game_id", SDKSettings.gameId);
		for (int i = 0; i < fields.length; i = i + 2) {
			map.put(fields[i], fields[i + 1]);
		}
		AsyncHttp.doPostAsync(2, Constant.BaseUrl + "api/" + api + ".php", map, new ShHttpResponse(activity, "") {

			@Override
			public void onSuccess(int code, String msg) {
				LandezaLog.i(api + " upload: code=" + code + ", msg=" + msg);
			}

			@Override
			public void onError(int code, String msg) {
				LandezaLog.e(api + " upload failed: code=" + code + ", msg=" + msg);
			}
		});
	}
}
