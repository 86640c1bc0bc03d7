package com.landeza.util;

import com.landeza.sdk.callback.PayCallback;

/**
 * Holds the PayCallback of the payment in progress, for the PayDialog that LandezaSDK.pay opens.
 */
public class CallbackUtil {

	private static PayCallback callback = null;

	public static void setCallback(PayCallback payCallback) {
		callback = payCallback;
	}

	public static PayCallback getCallback() {
		return callback;
	}
}
