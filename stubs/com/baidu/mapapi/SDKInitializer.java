// Stand-in for the Baidu map SDK: lets the code run; the map keeps what it is given and draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    /**
     * Empty in this stub; Baidu's initialize sets up the map SDK.
     */
    public static void initialize(Context context) {
    }
}
