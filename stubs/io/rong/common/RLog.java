// Stand-in for the chat SDK's logger (io.rong.common.RLog): writes to Android's log.
package io.rong.common;

import android.util.Log;

public class RLog {
    public static int d(String tag, String msg) {
        return Log.d(tag, msg);
    }
}
