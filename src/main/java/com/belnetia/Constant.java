package com.belnetia;

public class Constant {

	// 是否使用 debug 支付环境， true使用，false 默认
	public static final boolean  DEBUG_RECHARGE         = false;

	/**
	 * These values are returned as strings by belnetia.CallJavaPlatform under the keys
	 * "channelnodeid", "channelname", "channelnamenode" and "paytype".
	 */
	public static final int      CHANNEL_ID_NODE        = 1;
	public static final String   CHANNEL_NAME           = "us-android3";
	public static final String   CHANNEL_NAME_NODE      = "us-android3";
	public static final String   CHANNEL_PAY_TYPE       = "usand";
	/**
	 * When false, CallJavaPlatform answers the obb queries with "-2", or "" for the path.
	 */
	public static final boolean  RES_OBB                = true;

	/**
	 * Message codes for belnetia.handle. They must stay distinct, because the handler switches on
	 * msg.what.
	 */
	public final static int      HANDLE_MESSAGE_LOGIN   = 100;
	public final static int      HANDLE_MESSAGE_PAY     = 101;
	public final static int      HANDLE_MESSAGE_SWITCH  = 102;
	public final static int      HANDLE_MESSAGE_LOGOUT  = 103;
	public final static int      HANDLE_MESSAGE_USERINFO= 104;
	public final static int      HANDLE_MESSAGE_INIT    = 105;

	public static String publickey = 
			 "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh"
            +"6FCb6SujpH04a7H+gKvUROpVBNKM3iFez8g6PINZTAE4A"
            +"68R7p+teqGHc04bpLleKzeAfddms0OOSwbCWuo/swrhla"
            +"e+o5K+VAtUZqQ2PPeYHuwc3ntQosZjiBkN2GFGFepvOU0"
            +"Qnjr8Eob18HNDM8UQ8M3Ls7rQ9zX3GiOfY59yoJ8AUOZ7"
            +"UhA96UmVoH8BSr1+J3/DzT81yRAP4inSfqKDwRj+7VlZC"
            +"cSvGdbrBGXdv8QrSVt80mwyM0hBTYgbBrGGg7wLpFvxY/"
            +"9DhYOycTi+nXYZ/yR4CtzdT7WGT9KYgsu9rbsVwzyxLXh"
            +"s6WnR+T6rVjCoJTE/HDXpXKtEQIDAQAB";	

}
