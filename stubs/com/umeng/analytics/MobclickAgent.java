// Stand-in for the Umeng analytics SDK: lets the code run, sends nothing.
package com.umeng.analytics;

import android.content.Context;

/** Page and event counting. Nothing is recorded or sent. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onProfileSignOff() {
    }
}
