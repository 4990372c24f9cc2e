// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;

/** Hands a search's answer to its listener on the main thread, later, as the map service would. */
public class SearchAnswer {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable answer) {
        MAIN.post(answer);
    }
}
