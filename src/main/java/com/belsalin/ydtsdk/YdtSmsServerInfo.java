/*
 * Public fields only; smsServerIp and smsPort together give the stream server to connect to.
 */
package com.belsalin.ydtsdk;

/**
 * The stream server of a device as the cloud video service answers it; nErrorCode 0 is success.
 */
public class YdtSmsServerInfo {
	public int nErrorCode;
	public String smsServerIp;
	public int smsPort;
	public int deviceStatus;
}
