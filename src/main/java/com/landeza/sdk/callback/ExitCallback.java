/*
 * Gets the answer of LandezaSDK.exitGame: true when the player confirmed.
 */
package com.landeza.sdk.callback;

public interface ExitCallback {

	void onExit(boolean needExit);
}
