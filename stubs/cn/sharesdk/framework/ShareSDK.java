// Stand-in for the ShareSDK sharing service: lets the code run; nothing is shared.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty in this stub, unlike ShareSDK, which sets the SDK up for the context.
     */
    public static void initSDK(Context context) {
    }
}
