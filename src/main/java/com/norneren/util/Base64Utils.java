/*
 * Builds and reads a colon-separated token made of FLAG, a fixed 1, user type, sid, tid and
 * nickname, followed by an XOR check code, all Base64-encoded. encode appends the code computed by
 * getVerifyCode. verify recomputes that code over everything up to the last colon and also checks
 * the FLAG prefix. analysis and analysisInfo verify first and then split the decoded text into
 * named fields.
 */
package com.norneren.util;

import android.text.TextUtils;
import android.util.Base64;

import cc.leme.jf.client.model.InfoBean;

import java.util.HashMap;
import java.util.Map;

public class Base64Utils {

	public static String FLAG = "mxczl";

	/**
	 * 编码并附加校验码
	 */
	public static String encode(String userType, String sid, String tid, String nickname) {
		// The trailing colon is needed: getVerifyCode leaves out the last byte, which is this
		// colon, and verify splits the code off after the last colon.
		String orginMgs = FLAG + ":1:" + userType + ":" + sid + ":" + tid + ":" + nickname + ":";
		int vefifyCode = getVerifyCode(orginMgs);
		orginMgs += vefifyCode;
		// Both this getBytes and the one in decode use the platform default charset.
		return new String(Base64.encode(orginMgs.getBytes(), Base64.DEFAULT));
	}

	public static String getText(String userType, String sid, String tid, String nickname) {
		String orginMgs = FLAG + ":1:" + userType + ":" + sid + ":" + tid + ":" + nickname + ":";
		return orginMgs;
	}

	/**
	 * 解码
	 */
	public static String decode(String encodeMsg) {
		return new String(Base64.decode(encodeMsg.getBytes(), Base64.DEFAULT));
	}

	/**
	 * 校验
	 */
	public static boolean verify(String encodeMsg) {
		String orginMgs = decode(encodeMsg);
		int lastIndex = orginMgs.lastIndexOf(":");
		String orginVerifyCode = orginMgs.substring(lastIndex + 1, orginMgs.length());
		String msg = orginMgs.substring(0, lastIndex + 1);
		int verifyCode = getVerifyCode(msg);
		// Both the prefix and the recomputed code must match; a decoded string with no colon gives
		// lastIndex -1, so the whole text is compared as the code.
		return orginMgs.startsWith(FLAG) && orginVerifyCode.equals("" + verifyCode);
	}

	/**
	 * 解析
	 */
	public static Map<String, String> analysis(String encodeMsg) {
		String orginMgs = decode(encodeMsg);
		if (!verify(encodeMsg)) {
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		String[] param = orginMgs.split(":");
		// A nickname containing a colon adds fields, so anything other than exactly seven parts
		// yields null.
		if (param.length == 7) {
			map.put("userType", param[2]);
			map.put("sid", param[3]);
			map.put("tid", param[4]);
			map.put("nickname", param[5]);//昵称
			map.put("verifyCode", param[6]);
		} else {
			map = null;
		}
		return map;
	}

	/**
	 * 解析
	 */
	public static InfoBean analysisInfo(String encodeMsg) {
		InfoBean infoBean=null;
		if (TextUtils.isEmpty(encodeMsg)) {
			return infoBean;
		}
		String orginMgs;
		try {
			orginMgs = decode(encodeMsg);
			if (!verify(encodeMsg)) {
				return null;
			}
		} catch (IllegalArgumentException e) {
			return null;
		}

		String[] param = orginMgs.split(":");
		// Unlike analysis, more than seven parts are accepted, and the extra parts are ignored.
		if (param.length > 6) {
			infoBean=new InfoBean();
			infoBean.funcid = param[1];
			infoBean.userType = param[2];
			infoBean.sid = param[3];
			infoBean.tid = param[4];
			infoBean.name = param[5];
			infoBean.verifyCode = param[6];
		} else {
			infoBean=null;
		}
		return infoBean;
	}

	public static int getVerifyCode(String orginMgs) {
		if (orginMgs == null || orginMgs.length() == 0) {
			return 0;
		}
		byte[] b = orginMgs.getBytes();
		// XORs bytes 0 through length-2 and leaves out the last one; for "a:" only byte 0 is used,
		// giving 97. Bytes are signed, so non-ASCII text can give a negative code.
		int temp = b[0];
		for (int i = 1; i < b.length - 1; i++) {
			temp ^= b[i];
		}
		return temp;
	}

}
