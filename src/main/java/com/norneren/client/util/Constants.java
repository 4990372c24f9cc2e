package com.norneren.client.util;

/**
 * 常量
 */
public class Constants {

	/**JSON接口地址*/
	public static String MT_JSON_SERVICE = "http://www.server.example/jsonclient";

}
