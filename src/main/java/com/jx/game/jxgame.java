/*
 * Bridges a Cocos2d-x game activity to a third-party SDK and to the belnetia native bridge:
 * lifecycle events are forwarded to the SDK, and public methods parse JSON strings to drive role
 * reporting, login, logout and payment. Login results are sent back through
 * belnetia.onCallFunctionToDo, and the SDK account id and name kept in sdk_uid and sdk_uname are
 * reused by logout and payment. At startup an OBB expansion file is mounted unless a local obb.dat
 * exists, and the mount outcome is kept as a small integer that getMountObbState reports and that
 * also turns into a timeout when polled. onCreate must run onSdkInit before any lifecycle
 * forwarding, because every override dereferences sdk.
 */
package com.jx.game;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.landeza.constant.UploadType;
import com.landeza.login.LoginResult;
import com.landeza.sdk.LandezaSDK;
import com.landeza.sdk.callback.ExitCallback;
import com.landeza.sdk.callback.InitCallback;
import com.landeza.sdk.callback.LoginCallback;
import com.landeza.sdk.callback.LogoutCallback;
import com.landeza.sdk.callback.PayCallback;
import com.belnetia.Constant;
import com.belnetia.ObbExpansionsManager;
import com.belnetia.belnetia;

import java.io.File;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class jxgame extends Cocos2dxActivity {

	/**
	 * Static handle to the running activity, used inside SDK and OBB callbacks to show toasts and
	 * post to the UI thread.
	 */
	public static jxgame mClient = null;
	private LandezaSDK sdk = null;
	//保存用于传输第三方的用户账号数据
	private String sdk_uid = "", sdk_uname = "";
	/**
	 * Time of the last accepted payment tap; starting at 0 means the first tap always passes
	 * isValidHits.
	 */
	protected long lastClickTime = 0;
	private int logoutRetries = 0;

	/**
	 * Mount state: 0 pending, 1 mounted, 2 state-change failure, 3 files not found, 4 local
	 * obb.dat present, 5 timed out while pending.
	 */
	private int nMountObb = 0;
	private String strMainObbPath;
	/**
	 * lMountTimeMax is the timeout in milliseconds, measured from lMountTime, before a pending
	 * mount counts as failed.
	 */
	private long lMountTime = 0, lMountTimeMax = 8000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The JNI bridge and mClient are set before super.onCreate, so code reached during the
		// Cocos2d-x setup already sees them.
		belnetia.initJni(this);
		mClient = this;

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		onSdkInit();
		initObbFile();
	}

	protected void onStart() {
		sdk.sdkOnStart(mClient);
		super.onStart();
	}

	protected void onStop() {
		sdk.sdkOnStop(mClient);
		super.onStop();
	}

	protected void onDestroy() {
		sdk.sdkOnDestroy(mClient);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.sdkOnResume(mClient);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.sdkOnPause(mClient);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		sdk.sdkOnWindowFocusChanged(mClient, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.handleResult(requestCode, resultCode, data);
	}

	/**
	 * Reads every key with getString, so a missing key throws JSONException, which is caught and
	 * means nothing is reported.
	 */
	public void setUserInfo (String userJson) {
		JSONObject json;
		try {
			json = new JSONObject(userJson);
			String serverSel = json.getString("serverSel");
			// An empty or "0" server id becomes "1", e.g. serverSel "" is reported as server 1.
			if (serverSel.equals("") || serverSel.equals("0")) {
				serverSel = "1";
			}
			String sType = json.getString("nType");
			String roleId = json.getString("userId");
			String roleName = json.getString("userName");
			String roleLevel = json.getString("userLv");
			String serverName = json.getString("serverName");
			String userEMoney = json.getString("userEMoney");
			String userVip = json.getString("userVip");

			int nType = -1;

			if (sType.equals("0")) {
				nType = UploadType.ENTERGAME;//进入游戏
				// A non-numeric serverSel makes parseInt throw NumberFormatException, which the
				// JSONException catch does not handle.
				sdk.role_login_feedback(sdk_uname, Integer.parseInt(serverSel), true);
				sdk.showNotice(mClient);
			} else if (sType.equals("1")) {
				nType = UploadType.CREATEROLE;//创建角色
			} else if (sType.equals("2")) {
				if (roleLevel.equals("8")) {
					nType = UploadType.TUTORIAL;
				} else if (roleLevel.equals("28")) {
					nType = UploadType.LEVELUP;//升级
				}
			} else if (sType.equals("3")) {
				nType = UploadType.EXITGAME;//退出游戏
			}

			if (nType > -1) {
				sdk.uploadUserInfo(nType, mClient,
						roleId,
						roleName,
						roleLevel,
						serverSel,
						serverName,
						userEMoney,
						userVip);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	public void onSdkInit() {
		sdk = LandezaSDK.getInstance(this);
		sdk.initSDK(this, true, new InitCallback() {

			@Override
			public void onInitSuccess(int code, String msg){
			}

			@Override
			public void onInitFailed(int code, String msg) {

				// Posted to the UI thread so the toast is shown whichever thread the SDK calls
				// back on.
				mClient.runOnUiThread(new Runnable() { 
					@Override 
					public void run() { 
						Toast.makeText(mClient, "Init Failed", Toast.LENGTH_SHORT).show();
					} 
				}); 

			}

			@Override
			public void onInitError(String _strError) {
				mClient.runOnUiThread(new Runnable() { 
					@Override 
					public void run() { 
						Toast.makeText(mClient, "Init Error", Toast.LENGTH_SHORT).show();
					} 
				}); 
			}
		}, false, false);

	}
	
	public void onSdkLogin() {

		// An empty sdk_uid means no account is signed in; otherwise onSdkLoginOut clears it, and
		// its success handler calls back here to open a fresh login.
		if (sdk_uid.equals("")) {
			sdk.login(mClient, new LoginCallback() {
				@Override
				public void onLoginSuccess(int code, LoginResult loginResult) {
	                // A success callback with a nonzero code leaves the stored account unchanged
	                // and sends nothing to the game.
	                if (code == 0) {
	                            //登陆成功
	                            String uid = loginResult.getUid();
	                            String uname = loginResult.getUname();
	                            loginResult.getTimeStamp();
	                            sdk_uid = uid;
	                            sdk_uname = uname;
	                            //向LUA传送渠道UID
	                            belnetia.onCallFunctionToDo("loginSuccess", uid + "||");
	                    }
				}

				@Override
	            public void onLoginFailed(int code, String msg) {
					sdk_uid = "";
					sdk_uname = "";
					// Failure still reports "loginSuccess", but with an empty uid ("||"), so the
					// game side learns the attempt ended without an account.
					belnetia.onCallFunctionToDo("loginSuccess", "||");
					mClient.runOnUiThread(new Runnable() { 
						@Override 
						public void run() { 
							Toast.makeText(mClient, "Login Failed", Toast.LENGTH_SHORT).show();
						} 
					}); 
	            }
				

				@Override
				public void onLoginError(String msg) {
					sdk_uid = "";
					sdk_uname = "";
					belnetia.onCallFunctionToDo("loginSuccess", "||");
					mClient.runOnUiThread(new Runnable() { 
						@Override 
						public void run() { 
							Toast.makeText(mClient, "Login Error:msg=" + msg, Toast.LENGTH_SHORT).show();
						} 
					}); 
				}
			});
		} else {
			onSdkLoginOut();
		}
	}

	/**
	 * Follows the same branching as onSdkLogin: it signs in when no account is stored, and
	 * otherwise logs out and then signs in again.
	 */
	public void onSdkSwitch() {
		if (sdk_uid.equals("")) {
			onSdkLogin();
		} else {
			onSdkLoginOut();
		}
	}

	public void onSdkLoginOut() {

		// Cleared before the SDK call, so the stored account is empty even if every logout attempt
		// fails.
		sdk_uid = "";
		sdk_uname = "";
		sdk.logOut(mClient, new LogoutCallback() {

			@Override
			public void onLogoutSuccess() {
				logoutRetries = 0;
				onSdkLogin();
			}

			@Override
			public void onLogoutFailed() {
				// A failed logout is retried 3 times at most.
				if (logoutRetries++ < 3) {
					onSdkLoginOut();
				} else {
					// Resetting here and on success lets the next logout start a fresh count.
					logoutRetries = 0;
				}
			}
		});
	}

	/**
	 * Accepts at most one call per 3000 ms, e.g. taps at 0 s, 1 s and 3.5 s pass, block, pass; a
	 * rejected tap does not move the window.
	 */
	protected boolean isValidHits() {
		if (System.currentTimeMillis() - lastClickTime > 3000) {
			lastClickTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	public void onSdkPay(String payJson) {

 		JSONObject json;
		try {
			json = new JSONObject(payJson);
			// The values of "url" and "userVip" are unused, but the keys must exist, or getString
			// throws and the payment is dropped.
			json.getString("url");
			String regionMoney = json.getString("regionMoney");
			String moneyStr = json.getString("goodmoney");
			String goodNameStr = json.getString("goodName");
			String goodId = json.getString("goodId");
			String userId = json.getString("userId");
			String roleName = json.getString("userName");
			int    nbili = Integer.parseInt( json.getString("bili"));
			String roleLevel = json.getString("userLv");
			json.getString("userVip");
			String serverName = json.getString("serverName");
			String serverSel = json.getString("serverSel");
			String accountId = json.getString("accountId");			
			String orderStr = json.getString("order");
			String nItemType = json.getString("nItemType");
			String sGameIP = json.getString("gameIP");
			
			String extraStr = userId + "_" + serverSel + "_" + accountId + "_" + orderStr + "_" + nItemType + "_" + moneyStr + "_" + sGameIP; 
			// A non-integer "goodmoney" or "bili" throws NumberFormatException, which escapes the
			// JSONException catch.
			int nMoney = Integer.parseInt(moneyStr);
			if (isValidHits()) {
				// Converts the price to hundredths, e.g. regionMoney "6.5" gives pay_money "650".
				int nRegionMoney = (int)(100*Float.parseFloat(regionMoney));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("uid", sdk_uid);//玩家登录用户id
				map.put("uname", sdk_uname);//玩家登录用户名
				map.put("role_id", userId);//游戏角色id
				map.put("role_name", roleName);//游戏角色名
				map.put("role_level", roleLevel);//游戏角色级别
				map.put("server_id", serverSel);//游戏服务器id
				map.put("server_name", serverName);//游戏服务器名称
				map.put("game_no", orderStr);//游戏订单号
				map.put("pay_money", ""+nRegionMoney);//商品人民币金额
				map.put("order_desc", goodNameStr);//商品描述（预留字段）
				map.put("order_name", goodNameStr);//商品订单标题
				map.put("product_name", goodNameStr);//具体的商品名称
				map.put("rsa", Constant.publickey);//由合作方生成的rsa公钥
				map.put("productId", goodId);//商品id
				map.put("ext", extraStr);//游戏预留字段-额外信息
				// In-game currency amount, e.g. bili 10 and goodmoney 6 give "60".
				map.put("ext1", ""+(nbili*nMoney) );//换算后的游戏内货币名称数量（预留参数）
				sdk.pay(map, new PayCallback() {
					@Override
					public void onPaySuccess(int code, String msg) {
						belnetia.onCallFunctionToDo("paySuccess", "");
					}

					@Override
					public void onPayFailed(int code, String msg) {
						mClient.runOnUiThread(new Runnable() { 
							@Override 
							public void run() { 
								Toast.makeText(mClient, "PayFailed code:" + code + ",msg:" + msg, Toast.LENGTH_LONG).show();
							} 
						}); 
					}

					@Override
					public void onPayError(String msg) {
						mClient.runOnUiThread(new Runnable() { 
							@Override 
							public void run() { 
								Toast.makeText(mClient, "PayError msg:" + msg, Toast.LENGTH_LONG).show();
							} 
						}); 
					}
				}, mClient);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void _onExitGame() {
		finish();
		System.exit(0);
		int pid = android.os.Process.myPid();    
		android.os.Process.killProcess(pid); 
	}

	public void onExitGame() {
		// The SDK decides whether to leave; the process is killed only when needExit is true,
		// otherwise the game keeps running.
		sdk.exitGame(mClient, new ExitCallback() {

			@Override
			public void onExit(boolean needExit) {
				if (needExit) {
					int pid = android.os.Process.myPid();    
					android.os.Process.killProcess(pid);   
				}
			}
		});
	}

	/**
	 * Opens the system installer for an APK at path via a file URI; returns false without starting
	 * anything if the file is missing.
	 */
	public static boolean installApp(String path) {

		File updateApk = new File(path);

		if (updateApk.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(updateApk), "application/vnd.android.package-archive");
			Cocos2dxActivity.getContext().startActivity(intent);
			return true;
		} else {
			return false;
		}
    }

	@Override
	protected void onLoadNativeLibraries(){
	  System.loadLibrary("game");
	}

	/** 得到sd卡路径 */
	public static String getSDPath() {
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		String sdPath = "/mnt/sdcard/";
		if (sdCardExist) {
			System.out.println(Environment.getExternalStorageDirectory().toString());
			sdPath = Environment.getExternalStorageDirectory().toString() + "/";
		}
		return sdPath;
	}


	public Cocos2dxGLSurfaceView onCreateView() {

		Cocos2dxGLSurfaceView glSurfaceView = new LuaGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	private void initObbFile(){

		String packagefile = belnetia.getExternalStorageDirectory() + File.separator + mClient.getPackageName();
		String isobbFile = packagefile + File.separator + "src" + File.separator + "obb.dat";

		// With a local obb.dat present, no mount is attempted and lMountTime stays 0; state 4 is
		// never 0, so the timeout cannot fire.
		if (belnetia.fileIsExists(isobbFile)) {
			
			nMountObb = 4;

		}else{

			lMountTime = System.currentTimeMillis();

			ObbExpansionsManager.createNewInstance(this, new ObbExpansionsManager.ObbListener() {

				@Override
				public void onObbStateChange(String path, int state) {
					super.onObbStateChange(path, state);
					Log.e("======\ufffd\ufffd\ufffd\ufffdOBB\ufffd\u013c\ufffd\u02a7\ufffd\ufffd",
							"======\ufffd\ufffd\ufffd\ufffdOBB\ufffd\u013c\ufffd\u02a7\ufffd\ufffd:" + state);
					// After a timeout (state 5) the local files were already reset, so a late
					// failure neither changes the state nor deletes them again.
					if (nMountObb != 5) {
						nMountObb = 2;
						initSDFile();
					}
					mClient.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mClient, "Failed to mount obb, Error:" + state, Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onFilesNotFound() {
					Log.e("======\u00fb\ufffd\ufffd\ufffd\u04b5\ufffdOBB\ufffd\u013c\ufffd",
							"======\u00fb\ufffd\ufffd\ufffd\u04b5\ufffdOBB\ufffd\u013c\ufffd");
					if (nMountObb != 5) {
						nMountObb = 3;
						initSDFile();
					}
					mClient.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mClient, "Failed to mount obb file, Download obb...", Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onMountSuccess(String mountPath) {
					// Success is not guarded by state 5, so a mount finishing after the timeout
					// still sets state 1 and the path.
					nMountObb = 1;
					strMainObbPath = mountPath == null ? "" : mountPath;
					Log.e("======\ufffd\ufffd\ufffd\ufffdOBB\ufffd\u013c\ufffd\ufffd\u0279\ufffd",
							"======\ufffd\ufffd\ufffd\ufffdOBB\ufffd\u013c\ufffd\ufffd\u0279\ufffd:" + strMainObbPath);
				}
			});
		}
		
	}

	private void initSDFile() {
        // Deletes the package folder on external storage and rebuilds it through
        // belnetia.initSDCard, but only if the folder exists.
        String packagefile = belnetia.getExternalStorageDirectory() + File.separator + mClient.getPackageName();

        if (belnetia.fileIsExists(packagefile)) {

	        Log.e("======\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd", "======\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd");

	        belnetia.deleteSDFile(packagefile);

        	belnetia.initSDCard();
        }
    }


	public int  isObbFile(){
		return 1;
	}

	public int  getMountObbState (){
		
		// mounting timed out
		if (nMountObb == 0 && System.currentTimeMillis() - lMountTime > lMountTimeMax) {
			Log.e("======\ufffd\ufffd\ufffd\ufffdOBB\ufffd\u013c\ufffd\ufffd\ufffd\u02b1", "======\ufffd\ufffd\ufffd\ufffdOBB\ufffd\u013c\ufffd\ufffd\ufffd\u02b1");
			initSDFile();

			nMountObb = 5;
		}

		return nMountObb;
	}

	/**
	 * Stays null until onMountSuccess runs; a null mount path is stored as an empty string.
	 */
	public String getMainObbPath () {
		return strMainObbPath;
	}
}
