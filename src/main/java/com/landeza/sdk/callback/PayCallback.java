/*
 * Gets the result of one payment started through LandezaSDK.pay.
 */
package com.landeza.sdk.callback;

public interface PayCallback {

	void onPaySuccess(int code, String msg);

	void onPayFailed(int code, String msg);

	void onPayError(String msg);
}
