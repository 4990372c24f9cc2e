/*
 * Records the SDK life-cycle steps in static fields and logs each one. onConnected's log shows
 * whether onUiReady and onInit have already run.
 */
package io.rong.callkit.util;

import android.content.Context;

import io.rong.common.RLog;

/**
 * The call module's hooks into the chat SDK's life: init (keeps the application context), UI ready and
 * connected. Calls themselves open the call screen of RongCallKit.
 */
public class IMCallEvent {
    private static final String TAG = "IMCallEvent";
    private static Context context;
    private static boolean uiReady;
    private static boolean connected;

    public static void onInit(Context ctx) {
        // The application context is kept whenever one exists, so a passed-in Activity is not held
        // by the static field.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        RLog.d(TAG, "onInit");
    }

    public static void onUiReady() {
        uiReady = true;
        RLog.d(TAG, "onUiReady");
    }

    public static void onConnected() {
        connected = true;
        RLog.d(TAG, "onConnected, uiReady=" + uiReady + ", init=" + (context != null));
    }
}
