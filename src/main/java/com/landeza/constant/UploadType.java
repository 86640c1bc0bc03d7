package com.landeza.constant;

/**
 * The kinds of role report that LandezaSDK.uploadUserInfo sends. They must stay distinct and not
 * negative, because the game uses -1 for "nothing to report".
 */
public class UploadType {

	public static final int ENTERGAME  = 0;
	public static final int CREATEROLE = 1;
	public static final int TUTORIAL   = 2;
	public static final int LEVELUP    = 3;
	public static final int EXITGAME   = 4;
}
