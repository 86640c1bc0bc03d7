/*
 * Runs one in-app purchase inside a full-screen dialog. The caller builds it with a map of order
 * fields, then calls initPay, which signs the order, posts it to the init endpoint and sets up the
 * WebView. The server reply picks the route: Google billing through the platform plugin, or a web
 * payment page whose JavaScript reports back through the "sdk" bridge. Each initialised order is
 * also written to a local paydata table and, five minutes later, checked against the server and
 * removed from the table.
 */
package com.landeza.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.from.installapk.CallBack.GooglePurchPlugCallBack;
import com.from.installapk.platform.TapfunsPlatform;
import com.sdk.thirdproject.R;
import com.landeza.async.util.AsyncHttp;
import com.landeza.async.util.ShHttpResponse;
import com.landeza.constant.Constant;
import com.landeza.pay.GooglePay;
import com.landeza.pay.PayMethod;
import com.landeza.sdk.callback.PayCallback;
import com.landeza.util.CallbackUtil;
import com.landeza.util.CommonUtils;
import com.landeza.util.DBUtils;
import com.landeza.util.PurchasedDB;
import com.landeza.util.SDKSettings;
import com.landeza.util.LandezaLog;
import com.landeza.util.LandezaToast;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDialog extends Dialog{
	private Context context;
	private WebView webView;
	private ProgressBar progressBar;

	 //获取WebSettings对象，用来对WebView进行各项设置。
	private  WebSettings ws = null;
	
	/**
	 * Three endpoints: the first signs and creates the order, the second serves the web payment
	 * page, the third settles orders still pending in the local table.
	 */
	private String basePayUrl = Constant.BaseUrl + "api/pay_ini.php";
	private String payUrl = Constant.BaseUrl + "api/hw_payment_v2.php";
	private String checkOrderUrl = Constant.BaseUrl + "api/check_order.php";
	
	/**
	 * Order fields supplied by the caller. initPay reads each entry as a String, so a value of
	 * another type throws ClassCastException.
	 */
	private HashMap<String, Object> map;
	private PayCallback callback;
	
	private PayMethod pay;
	String uid;
	String role_id;
	String role_level;
	String roleName;
	String server_id;
	String server_name;
	String orderNo;
	String pay_money;
	String orderDes;
	String uname;
	String productName;
	String rsa;
	String productId;
	String order_name;
	String ext;
	String ext1;
	float f_money;
	
	/**
	 * Opened in initPay and then shared by saveDataToDB and the delayed order check, so neither
	 * may run before initPay.
	 */
	private PurchasedDB helper = null;
	private SQLiteDatabase db = null;
	String exchange;
	String orderNo921;
	String sdkOrderNo;  // 承接拿到的sdkOrderNo
	private boolean isInited = false;
	
	/**
	 * Only picks the portrait or landscape layout. Views are looked up in initPay, which must be
	 * called afterwards, because findViewById needs this content view set first.
	 */
	public PayDialog(Context context, int theme, HashMap<String, Object> mapPayMsg) {
		super(context, theme);
		this.map = mapPayMsg;
		this.context = context;
		if (SDKSettings.isLandscape) {
			setContentView(R.layout.landeza_pay_dl_l);
		} else {
			setContentView(R.layout.landeza_pay_dl);
		}
	}


	/**
	 * Reads the order fields, posts the signed order to the init endpoint and wires the WebView.
	 * The dialog is not shown here; payInitSuccess shows it only when the server answers with code
	 * 0.
	 */
	public void initPay() {
		
		uid = (String) map.get("uid");
		role_id = (String) map.get("role_id");
		role_level = (String) map.get("role_level");
		roleName = (String) map.get("role_name");
		server_id = (String) map.get("server_id");
		server_name = (String) map.get("server_name");
		orderNo = (String) map.get("game_no");
		pay_money = (String) map.get("pay_money");
		orderDes = (String) map.get("order_desc");
		uname = (String) map.get("uname");
		productName = (String) map.get("product_name");
		rsa = (String) map.get("rsa");
		productId = (String) map.get("productId");
		order_name = (String) map.get("order_name");
		ext = (String) map.get("ext");
		ext1 = (String) map.get("ext1");
		
		webView = findViewById(R.id.paywebview);
		progressBar = findViewById(R.id.progressBar);
		ws = webView.getSettings();

		// JavaScript must stay enabled for the "sdk" bridge added at the end of this method to
		// work. No-cache means every payment page is fetched fresh.
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setBuiltInZoomControls(false);
		callback = CallbackUtil.getCallback();
		
		helper = new PurchasedDB(context);
		db = helper.getReadableDatabase();
		
		String versionCode = SDKSettings.versionCode+"";
		
		// Fifteen fields joined with commas in a fixed order. The server receives them
		// Base64-encoded as pay_param, and the MD5 of the same string is sent as sign.
		String p_str = uname + "," + SDKSettings.gameId + "," + SDKSettings.channelId + "," + uid + ","
				+ role_id + "," + roleName + "," + server_id + "," + server_name + ","+ orderNo + ","
				+ pay_money + "," + order_name + "," + orderDes + "," + CommonUtils.getImei(context) + "," + ext + "," + ext1;

		String base64Url = CommonUtils.getBase64(p_str);
		String md5Url = CommonUtils.getMD5(p_str);
		
		LandezaLog.w("p_str:" + p_str + ",\nbase64Url:" + base64Url
				+ ",\nmd5Url:" + md5Url);
		// pay_money is a whole number in hundredths, so "499" gives 4.99. A null or decimal string
		// such as "4.99" makes parseInt throw.
		f_money = Integer.parseInt(pay_money)/100.00f;
		LandezaLog.w("f_money="+f_money);
		// This local map holds the request parameters and hides the field of the same name; the
		// caller's order map is left unchanged.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("pay_param", base64Url);
		map.put("sign", md5Url);
		map.put("version", versionCode);
		map.put("level", role_level);
		
		// Only a success reply continues the flow. onError does nothing, so the dialog stays
		// hidden.
		AsyncHttp.doPostAsync(2, basePayUrl, map, new ShHttpResponse((Activity)context, context.getString(R.string.shsdk_pay_login_ing)) {
			
			
			@Override
			public void onSuccess(int code, String msg) {
				payInitSuccess(code, msg);
			}
			
			@Override
			public void onError(int code, String msg) {
			
			}} );
		
		webView.setWebViewClient(new WebViewClient(){
		    @Override
		    public void onReceivedSslError(WebView view,
		            final SslErrorHandler handler, SslError error) {

		        // The page load with the bad certificate is cancelled, and the user only gets a
		        // message dialog with a cancel button.
		        handler.cancel();

		        AlertDialog.Builder builder = new AlertDialog.Builder(context);
		        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
		        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });

		        final AlertDialog dialog = builder.create();
		        dialog.show();
		    }
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	return super.shouldOverrideUrlLoading(view, url);
		    }
		    @Override
		    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		    	return super.shouldOverrideKeyEvent(view, event);
		    }
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	super.onPageFinished(view, url);
		    	progressBar.setVisibility(View.GONE);
		    }
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	super.onPageStarted(view, url, favicon);
		    	progressBar.setVisibility(View.VISIBLE);
		    }
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    	// Any page load error closes the whole dialog. No pay callback is fired here.
		    	dismiss();
		    	LandezaLog.d("load false");
		    }
		    
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			
		    @Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				   // Turns a page alert into a native dialog that cannot be cancelled, so the page
				   // is released only when Confirm calls result.confirm().
				   AlertDialog.Builder b2 = new AlertDialog.Builder(context)
				    .setTitle("Tips")
				    .setMessage(message)
				    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				        result.confirm();
				      }
				    });
				   	b2.setCancelable(false);
					b2.create();
					b2.show();
				return super.onJsAlert(view, url, message, result);
			}
		    
		});
		
		addInterfaces();
		
	}
	
	/**
	 * Handles the init reply. On code 0 it stores the server order number and exchange value, then
	 * picks the route from pay_mode; any other code shows msg as a toast. A missing JSON key
	 * throws, which is only printed, and the dialog never opens.
	 */
	private void payInitSuccess(int code, String msg) {
		
		try {
			if (code == 0) {
				JSONObject jo_msg = new JSONObject(msg);
				String pay_mode = jo_msg.getString("pay_mode");
				sdkOrderNo = jo_msg.getString("order_num");
				exchange = jo_msg.getString("exchange");
				
				LandezaLog.w("pay_mode:" + pay_mode + "pay_mode:" + sdkOrderNo + "pay_mode:" + exchange);
				// The dialog is shown before verifyDelay, so the order (sdkOrderNo, just set) is
				// saved to the table even if the Google route closes the dialog right away.
				show();
				verifyDelay();
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.FILL_PARENT;
				getWindow().setAttributes(lp);
				getWindow().getDecorView().setPadding(0, 0,
						0, 0);
				isInited = true;

				// "gp" goes to Google billing. Any other mode loads the web page keyed by the
				// server order number, so sdkOrderNo must already be set.
				if (pay_mode.equals("gp")) {
					payByGoogle();
				} else {
					String loadUrl = payUrl + "?deviceType=android" + "&921orderno="
							+ sdkOrderNo;

					webView.loadUrl(loadUrl);
				}
			} else {
				LandezaToast.show(context, msg);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		
		}
		
	}
	
	   /**
	    * Saves the current order first, then schedules a single check 5*60*1000 = 300000 ms (five
	    * minutes) later. The check runs whether or not the dialog is still open, because nothing
	    * removes the posted task.
	    */
	   private void verifyDelay(){
	    
	        saveDataToDB();
	        
	        // A Handler built with no argument uses the calling thread's Looper, so this method
	        // must run on a thread that has one.
	        Handler h1 =  new Handler();
	        h1.postDelayed(new Runnable(){
	         
	        @Override
	        public void run(){
		    String analysic_list = DBUtils.getAnalysicList(db);
					
			LandezaLog.i("数据库中要校验的订单 ： " + analysic_list);
			String timestamp = System.currentTimeMillis() + "";
			// The signed text is exactly the query string minus sign, so the three query
			// parameters below must keep the same values.
			String sign = CommonUtils.getMD5("analysic_list="+analysic_list+"&timestamp="+timestamp);
			final String url = checkOrderUrl + "?analysic_list="+analysic_list+"&timestamp="+timestamp+"&sign="+sign;
			LandezaLog.i( "checkOrderUrl : " + url);
			AsyncHttp.doPostAsync(2, url, null, new ShHttpResponse((Activity) context, "") {

				@Override
				public void onSuccess(int code, String msg) {
					LandezaLog.i( "result of checkOrder : " + msg);
					// Only code 0 with both succList and failList present changes the table. Any
					// other result is logged, and the rows stay for a later check.
					if (code == 0)try {
						JSONObject json = new JSONObject(msg);
						String succList = json.getString("succList");
						String failList = json.getString("failList");
						DBUtils.uploadPurchasedSuccess(succList, db, (Activity)PayDialog.this.context);
						// Orders reported as successful are uploaded before both lists are
						// deleted, so a successful order leaves the table only after it has been
						// uploaded.
						DBUtils.deleteDBList(succList, failList, db);
					} catch (JSONException e) {
						LandezaLog.e( "checkOrder fail. the code is  " + code
								+ ", the msg is " + e.getMessage());
					}
					
					else LandezaLog.e( "checkOrder fail. the code is  " + code
							+ ", the msg is " + msg);
				}

				@Override
				public void onError(int code, String msg) {
					LandezaLog.e( "checkOrder fail. the code is  " + code
							+ ", the msg is " + msg);
				}
			});				
		}
	},5*60*1000);
	}

	
	 /**
	  * Inserts one paydata row (server order number, amount, level) for the pending-order check to
	  * pick up.
	  */
	 private void saveDataToDB(){

         ContentValues values = new ContentValues();
         values.put("orderno", sdkOrderNo);
         values.put("amount", pay_money);
         values.put("level", role_level);
         db.insert("paydata", null, values);
         
	}
	 
	 /**
	  * Exposes these methods to page scripts as window.sdk. WebView calls them off the UI thread,
	  * which is why makePayment posts its work to the activity's UI thread.
	  */
	 private void addInterfaces() {
		 
		 
		 webView.addJavascriptInterface(new Object(){            
			 @JavascriptInterface
	    	 public void makePayment(final int payType){       	    		 
				((Activity)context).runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// 3 switches to Google billing and 0 closes the dialog. Any other value is
						// ignored.
						if (payType == 3) {
							payByGoogle();
						} else if (payType == 0) {
							dismiss();
						}
					}
				});		 
	    	 }
			 
			 @JavascriptInterface
	    	 public void paypalFinished(final int state){
				    // 1 reports success and 2 reports a user cancel. Any other state fires no
				    // callback, but the dialog still closes.
				    if (state == 1) {
				    	callback.onPaySuccess(0, "paypal success");
					}	else if (state == 2) {
						callback.onPayFailed(-1, "paypal user cancel");
					}
				    
				    dismiss();
			 }
			 
			 @JavascriptInterface
	    	 public void ThirdPayFinished(final int state,final String payType){
				    if (state == 1) {
				    	callback.onPaySuccess(0, payType+" success");
					}	else if (state == 2) {
						callback.onPayFailed(-1, payType+" user cancel");
					}
				    dismiss();
			 }
			 
			 @JavascriptInterface
	    	 public void UniPinFinished(final int state){
				    if (state == 1) {
				    	callback.onPaySuccess(0, "UniPin success");
					}	else if (state == 2) {
						callback.onPayFailed(-1, "UniPin user cancel");
					}
				    dismiss();
			 }
	    	 
    	 }, "sdk");
	}
	 
	 
	 /**
	  * Hands the purchase to the platform plugin with the amount in units (pay_money/100) and both
	  * order numbers, then closes this dialog at once. Results arrive later through the plugin
	  * callbacks.
	  */
	 private void payByGoogle() {
		 TapfunsPlatform.getIntance().tapfunsGooogleBill((Activity)context, new GooglePurchPlugCallBack() {
							
							@Override
							public void nativePurch() {
								LandezaLog.e("使用游戏包内储值");
								
								pay = new GooglePay();
								// Same hundredths conversion as in initPay: "1000" gives 10.0,
								// which is passed on as the string "10.0".
								float price = Integer.parseInt(pay_money) / 100.0f;
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("context", context);
								map.put("rsa", rsa);
								map.put("price", price + "");
								map.put("productId", productId);
								map.put("orderNo", orderNo);
								map.put("sdkOrderNo", sdkOrderNo);
								map.put("callback", callback);
								LandezaLog.e("Google Pay PARAM: uid=" + uid
										+ "\nrole_id=" + role_id + "\nrsa="
										+ rsa + "\nproductId=" + productId
										+ "\norderNo=" + orderNo);

								if (SDKSettings.isDebug)
									LandezaToast.show(
											context,
											"Google Pay PARAM:uid=" + uid
													+ "\nrole_id=" + role_id
													+ "\nrsa=" + rsa
													+ "\nproductId="
													+ productId + "\norderNo="
													+ orderNo);

								// Kept on the SDK singleton so that code outside this dialog can
								// reach the active PayMethod after the dialog is gone.
								LandezaSDK.getInstance((Activity) context).pay = pay;

								pay.pay(map, (Activity) context);
							}
							
							@Override
							public void installing() {
								LandezaLog.e("请确认安装储值插件");
							}
							
							@Override
							public void finishedPurch(int code) {
								LandezaLog.e("储值完毕");
								
								// Only code 0 reaches the caller as a success. Other codes are
								// logged and produce no pay callback.
								if (code == 0) {
									callback.onPaySuccess(code,
											"google wallet purchase success");
								}

							}
							
							@Override
							public void downloading() {
								LandezaLog.e("正在下载储值插件");
								
							}
						}, SDKSettings.isYatai, Integer.parseInt(pay_money) / 100.0f, productId, orderNo, sdkOrderNo);
		
		 dismiss();
	}
	 
	 /**
	     * override onKeyDown method
	     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return super.onKeyDown(keyCode, event);
		
	}


	/**
	 * Every exit path, including page errors and the bridge callbacks, goes through here, so in
	 * landscape mode the host activity is set back to landscape each time before the dialog
	 * closes.
	 */
	@Override
	public void dismiss() {
	if(SDKSettings.isLandscape){
		((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}
	 super.dismiss();
	}
}
