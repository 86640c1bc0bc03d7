package com.landeza.util;

/**
 * What LandezaSDK.initSDK was given and read from the package.
 */
public class SDKSettings {

	public static boolean isLandscape = false;
	public static boolean isDebug = false;
	public static boolean isYatai = false;
	public static int versionCode = 0;
	public static String gameId = "";
	public static String channelId = "";
}
