/*
 * Stand-in for the billing plug-in. The plug-in is not installed here, so every purchase is handed
 * to the game's own billing through nativePurch().
 */
package com.from.installapk.platform;

import android.app.Activity;

import com.from.installapk.CallBack.GooglePurchPlugCallBack;

public class TapfunsPlatform {

	private static final TapfunsPlatform sInstance = new TapfunsPlatform();

	public static TapfunsPlatform getIntance() {
		return sInstance;
	}

	public void tapfunsGooogleBill(Activity activity, GooglePurchPlugCallBack callBack, boolean isYatai,
			float price, String productId, String orderNo, String sdkOrderNo) {
		callBack.nativePurch();
	}
}
