/*
 * Public-field result of a device query, with no behavior of its own.
 */
package com.belsalin.ydtsdk;

import java.util.ArrayList;

/**
 * The devices a device query answers; nErrorCode 0 is success.
 */
public class YdtDeviceInfo {
	public int nErrorCode;
	public ArrayList<YdtDeviceParam> deviceList;
}
