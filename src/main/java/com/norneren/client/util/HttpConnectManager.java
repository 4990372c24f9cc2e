/*
 * Holds a mutable static base URL whose trailing "?" lets callers append a query string directly.
 */
package com.norneren.client.util;

public class HttpConnectManager {

	public static String E_CLASS_CARD_URL = "http://www.classcard.example/rrtsmc/classesinfo_app?";
}
