/*
 * Called when LandezaSDK.logOut has cleared the stored account.
 */
package com.landeza.sdk.callback;

public interface LogoutCallback {

	void onLogoutSuccess();

	void onLogoutFailed();
}
