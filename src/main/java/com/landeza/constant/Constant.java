package com.landeza.constant;

public class Constant {

	/**
	 * The server's address, ending with "/". LandezaSDK.initSDK reads it from the manifest
	 * meta-data LANDEZA_BASE_URL.
	 */
	public static String BaseUrl = "";
}
