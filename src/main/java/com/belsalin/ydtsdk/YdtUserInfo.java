/*
 * Public fields with no behavior; the strings stay null until a query fills them, so readers
 * should expect null.
 */
package com.belsalin.ydtsdk;

/**
 * An account of the cloud video service as login and account queries answer it; nErrorCode 0 is
 * success.
 */
public class YdtUserInfo {
	public int nErrorCode;
	public String userId;
	public String userName;
	public String nickName;
	public String phoneNumber;
	public String email;
}
