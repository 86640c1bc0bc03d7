/*
 * Stand-in for the billing plug-in's callback interface: how the plug-in reports back to the game.
 */
package com.from.installapk.CallBack;

public interface GooglePurchPlugCallBack {

	void nativePurch();

	void installing();

	void finishedPurch(int code);

	void downloading();
}
