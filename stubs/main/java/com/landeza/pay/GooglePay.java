/*
 * Stand-in for Google Play billing. No store is reachable here, so every purchase ends unpaid
 * through the PayCallback handed in the map.
 */
package com.landeza.pay;

import android.app.Activity;

import com.landeza.sdk.callback.PayCallback;

import java.util.HashMap;

public class GooglePay implements PayMethod {

	@Override
	public void pay(HashMap<String, Object> map, Activity activity) {
		PayCallback callback = (PayCallback) map.get("callback");
		callback.onPayFailed(-1, "unpaid: " + map.get("productId"));
	}
}
