/*
 * Receives SDK lifecycle broadcasts and forwards each recognized action to the matching
 * IMCallEvent hook; only the init hook is given the Context.
 */
package io.rong.callkit.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.common.RLog;

public class RongCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RLog.d("RongCallReceiver", "intent = " + intent);
        // Actions are matched as exact strings; any other action is only logged and otherwise
        // ignored.
        if (intent.getAction().equals("io.rong.intent.action.SDK_INIT")) {
            IMCallEvent.onInit(context);
        } else if (intent.getAction().equals("io.rong.intent.action.UI_READY")) {
            IMCallEvent.onUiReady();
        } else if (intent.getAction().equals("io.rong.intent.action.SDK_CONNECTED")) {
            IMCallEvent.onConnected();
        }
    }
}
