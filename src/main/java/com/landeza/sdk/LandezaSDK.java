/*
 * Singleton front for login, role reports, notices, payment and exit, built on form POSTs to
 * Constant.BaseUrl through AsyncHttp. initSDK fills Constant and SDKSettings from manifest
 * meta-data, and login, showNotice and UploadUtils read those static fields, so it must succeed
 * before they are used. login stores the account in user; uploadUserInfo reads it and logOut
 * clears it. pay hands its callback to CallbackUtil and its order to a PayDialog.
 */
package com.landeza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.landeza.async.util.AsyncHttp;
import com.landeza.async.util.ShHttpResponse;
import com.landeza.constant.Constant;
import com.landeza.login.LoginResult;
import com.landeza.pay.PayMethod;
import com.landeza.sdk.callback.ExitCallback;
import com.landeza.sdk.callback.InitCallback;
import com.landeza.sdk.callback.LoginCallback;
import com.landeza.sdk.callback.LogoutCallback;
import com.landeza.sdk.callback.PayCallback;
import com.landeza.util.CallbackUtil;
import com.landeza.util.CommonUtils;
import com.landeza.util.SDKSettings;
import com.landeza.util.UploadUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login and pay SDK. initSDK must run first: the other calls use the server address and game
 * id that it reads from the manifest meta-data.
 */
public class LandezaSDK {

	/**
	 * Manifest meta-data keys. If any of the three is absent, initSDK calls onInitFailed with code
	 * 1.
	 */
	public static final String META_BASE_URL = "LANDEZA_BASE_URL";
	public static final String META_GAME_ID = "LANDEZA_GAME_ID";
	public static final String META_CHANNEL_ID = "LANDEZA_CHANNEL_ID";

	private static LandezaSDK instance = null;

	/** The pay method in use, set by PayDialog. */
	PayMethod pay;
	private Activity activity;
	private LoginResult user = null;

	/**
	 * Returns the one shared instance and makes the given activity the current one, which
	 * role_login_feedback passes to UploadUtils.
	 */
	public static LandezaSDK getInstance(Activity activity) {
		if (instance == null) {
			instance = new LandezaSDK();
		}
		instance.activity = activity;
		return instance;
	}

	/**
	 * The three flags are stored before the meta-data check, so they stay set even when init
	 * fails.
	 */
	public void initSDK(Activity activity, boolean isLandscape, InitCallback callback, boolean isDebug,
			boolean isYatai) {
		SDKSettings.isLandscape = isLandscape;
		SDKSettings.isDebug = isDebug;
		SDKSettings.isYatai = isYatai;
		try {
			PackageManager pm = activity.getPackageManager();
			SDKSettings.versionCode = pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
			// A meta-data value can be a number as well as text (a numeric game id comes back as
			// an Integer), so String.valueOf turns each one into text.
			Bundle meta = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (meta == null || meta.get(META_BASE_URL) == null || meta.get(META_GAME_ID) == null
					|| meta.get(META_CHANNEL_ID) == null) {
				callback.onInitFailed(1, "missing meta-data " + META_BASE_URL + ", " + META_GAME_ID + " or "
						+ META_CHANNEL_ID);
				return;
			}
			Constant.BaseUrl = String.valueOf(meta.get(META_BASE_URL));
			SDKSettings.gameId = String.valueOf(meta.get(META_GAME_ID));
			SDKSettings.channelId = String.valueOf(meta.get(META_CHANNEL_ID));
			callback.onInitSuccess(0, "init success");
		} catch (Exception e) {
			callback.onInitError(e.toString());
		}
	}

	public void login(Activity activity, final LoginCallback callback) {
		HashMap<String, String> map = new HashMap<String, String>();
		// getImei gives "" when the phone has no device id, and the request is still sent with
		// that empty device_id.
		map.put("device_id", CommonUtils.getImei(activity));
		map.put("game_id", SDKSettings.gameId);
		map.put("channel_id", SDKSettings.channelId);
		AsyncHttp.doPostAsync(2, Constant.BaseUrl + "api/login.php", map, new ShHttpResponse(activity, "") {

			@Override
			public void onSuccess(int code, String msg) {
				// A non-zero code is a refusal. Code 0 carries the account in msg as a JSON
				// object's text.
				if (code != 0) {
					callback.onLoginFailed(code, msg);
					return;
				}
				try {
					JSONObject jo = new JSONObject(msg);
					// A missing uid, uname or timestamp throws before the assignment, so user
					// keeps its old value and onLoginError is called.
					user = new LoginResult(jo.getString("uid"), jo.getString("uname"), jo.getString("timestamp"));
					callback.onLoginSuccess(code, user);
				} catch (JSONException e) {
					callback.onLoginError(e.getMessage());
				}
			}

			@Override
			public void onError(int code, String msg) {
				// No reply came or it did not parse; msg holds the IOException or parser text from
				// AsyncHttp.
				callback.onLoginError(msg);
			}
		});
	}

	public void logOut(Activity activity, LogoutCallback callback) {
		// Only the stored account is cleared. No request is sent, and this method never calls
		// onLogoutFailed.
		user = null;
		callback.onLogoutSuccess();
	}

	/**
	 * Posts to api/role_login.php with the game id, sending flag as "1" or "0".
	 */
	public void role_login_feedback(String uname, int serverId, boolean flag) {
		UploadUtils.upload(activity, "role_login", "uname", uname, "server_id", String.valueOf(serverId),
				"flag", flag ? "1" : "0");
	}

	public void uploadUserInfo(int type, Activity activity, String roleId, String roleName, String level,
			String serverId, String serverName, String eMoney, String vip) {
		// uid is "" before a successful login and after logOut.
		UploadUtils.upload(activity, "upload_role", "uid", user == null ? "" : user.getUid(), "type",
				String.valueOf(type), "role_id", roleId, "role_name", roleName, "level", level, "server_id",
				serverId, "server_name", serverName, "emoney", eMoney, "vip", vip);
	}

	/**
	 * Asks the server for the game's notice and shows it in a dialog when there is one.
	 */
	public void showNotice(final Activity activity) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("game_id", SDKSettings.gameId);
		AsyncHttp.doPostAsync(2, Constant.BaseUrl + "api/notice.php", map, new ShHttpResponse(activity, "") {

			@Override
			public void onSuccess(int code, String msg) {
				// An empty msg means there is no notice. Errors are ignored, so the game goes on
				// without one.
				if (code == 0 && !msg.equals("")) {
					new AlertDialog.Builder(activity).setMessage(msg).setPositiveButton("OK", null).show();
				}
			}

			@Override
			public void onError(int code, String msg) {
			}
		});
	}

	public void pay(HashMap<String, Object> map, PayCallback callback, Activity activity) {
		// Replaces any callback left by an earlier pay before the dialog opens.
		CallbackUtil.setCallback(callback);
		new PayDialog(activity, android.R.style.Theme_Dialog, map).initPay();
	}

	/**
	 * Asks whether to leave: onExit(true) on confirm, onExit(false) on cancel.
	 */
	public void exitGame(Activity activity, final ExitCallback callback) {
		// Because the dialog is not cancelable, the back key cannot close it; it closes through
		// one of the two buttons.
		new AlertDialog.Builder(activity).setMessage("Exit the game?").setCancelable(false)
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExit(true);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.onExit(false);
					}
				}).show();
	}

	/**
	 * This hook, the ones below and handleResult all have empty bodies.
	 */
	public void sdkOnStart(Activity activity) {
	}

	public void sdkOnStop(Activity activity) {
	}

	public void sdkOnResume(Activity activity) {
	}

	public void sdkOnPause(Activity activity) {
	}

	public void sdkOnDestroy(Activity activity) {
	}

	public void sdkOnWindowFocusChanged(Activity activity, boolean hasFocus) {
	}

	public void handleResult(int requestCode, int resultCode, Intent data) {
	}
}
