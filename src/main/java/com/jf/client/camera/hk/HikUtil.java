/*
 * Turns a device name into an IP address with a blocking system lookup, which is why
 * HKCameraActivity calls it from a background task.
 */
package com.jf.client.camera.hk;

import com.norneren.client.util.LogUtil;

import java.net.InetAddress;

/**
 * 海康设备地址查询
 */
public class HikUtil {

	/**
	 * 由设备标识（设备的域名）解析设备的IP
	 * @return {ip, ""}，解析失败返回null
	 */
	public static String[] getHikDevIP(String devid) {
		if (devid == null || devid.trim().length() == 0) {
			return null;
		}
		try {
			// A literal IP passes through unchanged, without a lookup.
			InetAddress address = InetAddress.getByName(devid.trim());
			return new String[]{address.getHostAddress(), ""};
		} catch (Exception e) {
			LogUtil.d("HikUtil", "getHikDevIP failed: " + devid, e);
			return null;
		}
	}
}
