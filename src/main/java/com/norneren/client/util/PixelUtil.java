/*
 * Converts dp to pixels by screen density, rounding half up: 3dp at density 1.5 gives 5.
 */
package com.norneren.client.util;

import android.content.Context;

/**
 * 尺寸换算
 */
public class PixelUtil {

	public static int dp2px(float value, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (value * scale + 0.5f);
	}
}
