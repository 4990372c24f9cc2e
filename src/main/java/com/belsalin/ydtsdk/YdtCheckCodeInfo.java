/*
 * Public fields with no checks; any of the strings stays null until a request sets it.
 */
package com.belsalin.ydtsdk;

/**
 * A request for a text-message check code: where it went (address, and the kind of address the
 * service reports), the session id to send back with the code; nErrorCode 0 is success.
 */
public class YdtCheckCodeInfo {
	public int nErrorCode;
	public String address;
	public int nRecvAddrType;
	public String sid;
}
