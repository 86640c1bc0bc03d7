package com.landeza.login;

/**
 * The account that the server gave for a successful login.
 */
public class LoginResult {

	private String uid;
	private String uname;
	private String timeStamp;

	public LoginResult(String uid, String uname, String timeStamp) {
		this.uid = uid;
		this.uname = uname;
		this.timeStamp = timeStamp;
	}

	public String getUid() {
		return uid;
	}

	public String getUname() {
		return uname;
	}

	public String getTimeStamp() {
		return timeStamp;
	}
}
