/*
 * Resolves the release channel name from the application's UMENG_CHANNEL meta-data entry.
 */
package com.norneren.mt.client;

import android.content.Context;
import android.text.TextUtils;

import com.norneren.client.util.Util;

/**
 * 发布渠道：取应用清单meta-data里的渠道名，没有时用传入的默认渠道
 */
public class ChannelUtil {

	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	public static String getChannel(Context context, String defaultChannel) {
		String channel = Util.getMetaValue(context, CHANNEL_KEY);
		// isEmpty treats both null and "" as missing, so either case returns defaultChannel, which
		// may itself be null.
		if (TextUtils.isEmpty(channel)) {
			return defaultChannel;
		}
		return channel;
	}
}
