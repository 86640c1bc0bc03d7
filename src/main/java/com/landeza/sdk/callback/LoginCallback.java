/*
 * Gets LandezaSDK.login's outcome: an account, a refusal code, or an error text.
 */
package com.landeza.sdk.callback;

import com.landeza.login.LoginResult;

public interface LoginCallback {

	void onLoginSuccess(int code, LoginResult loginResult);

	void onLoginFailed(int code, String msg);

	void onLoginError(String msg);
}
