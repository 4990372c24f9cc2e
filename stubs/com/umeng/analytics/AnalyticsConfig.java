// Stand-in for the Umeng analytics SDK: lets the code run, sends nothing.
package com.umeng.analytics;

/** Analytics settings. */
public class AnalyticsConfig {

    public static void setChannel(String name) {
    }
}
