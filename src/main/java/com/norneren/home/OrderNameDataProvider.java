/*
 * Maps a numeric state, given as an int or a numeric string, to one of six fixed colours, falling
 * back to the third colour whenever the state lies outside 1 to 6.
 */
package com.norneren.home;

import android.graphics.Color;

import com.norneren.client.util.Util;

public class OrderNameDataProvider {
    private String TAG = OrderNameDataProvider.class.getSimpleName();

    private static int[] colorArray = new int[]{Color.parseColor("#d53e3e"),
            Color.parseColor("#c851c9"),
            Color.parseColor("#32aaf6"),
            Color.parseColor("#d5b33e"),
            Color.parseColor("#c1c1c1"),
            Color.parseColor("#ff7600")};

    public static int getColor(int state){
        if (state - 1 >= colorArray.length || state<=0){
            return colorArray[2];
        }
        return colorArray[state - 1];
    }

    public static int getColor(String sState){
        // Non-numeric strings default to state 3, which is also the fallback colour; for example
        // "2" selects index 1, while "0" or "7" select index 2.
        int state = 3;
        if (Util.isNumberString(sState)){
            state = Integer.parseInt(sState);
        }
        if (state - 1 >= colorArray.length || state<=0){
            return colorArray[2];
        }
        return colorArray[state - 1];
    }
}
