/*
 * Converts a point between two map coordinate systems and builds a web link that shows a titled
 * marker at a point. Both are stateless static helpers.
 */
package com.norneren.util;

import com.norneren.home.bean.LatLngInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 经纬度工具
 */
public class LatLngUtil {

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	/**
	 * 百度坐标(BD-09)转火星坐标(GCJ-02)
	 */
	public static LatLngInfo Convert_BD09_To_GCJ02(LatLngInfo bd) {
		// Offsets the input, turns it into polar form (radius z, angle theta) with small sine and
		// cosine corrections, then turns it back. The y part becomes the first constructor
		// argument and the x part the second.
		double x = bd.lng - 0.0065;
		double y = bd.lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new LatLngInfo(z * Math.sin(theta), z * Math.cos(theta));
	}

	/**
	 * 分享位置的地图网页地址（在地图上标出该点，显示标题和地址）
	 */
	public static String getBaiduMapShareLocation(String latitude, String longitude, String title, String content) {
		return "http://api.map.baidu.com/marker?location=" + latitude + "," + longitude
				+ "&title=" + encode(title) + "&content=" + encode(content) + "&output=html";
	}

	private static String encode(String s) {
		// A null title or content becomes an empty parameter instead of the text "null".
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
