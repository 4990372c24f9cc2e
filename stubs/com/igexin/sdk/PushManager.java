// Stand-in for the Getui push SDK: lets the code run; no push service is reached and no message arrives.
package com.igexin.sdk;

import android.content.Context;

/** The push client: remembers whether push is turned on. */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();
    private boolean pushOn = true;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts no service and registers nothing, unlike the SDK.
     */
    public void initialize(Context context, Class<?> pushService) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentService) {
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }
}
