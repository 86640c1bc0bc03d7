/*
 * Gets the outcome of LandezaSDK.initSDK: success, missing meta-data, or an exception.
 */
package com.landeza.sdk.callback;

public interface InitCallback {

	void onInitSuccess(int code, String msg);

	void onInitFailed(int code, String msg);

	void onInitError(String msg);
}
