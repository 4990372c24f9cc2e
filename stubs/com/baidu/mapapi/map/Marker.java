// Stand-in for the Baidu map SDK: lets the code run; the map keeps what it is given and draws nothing.
package com.baidu.mapapi.map;

import android.os.Bundle;

/** A marker on the map. */
public class Marker {

    /** The markers here carry no extra data. */
    public Bundle getExtraInfo() {
        // Baidu's Marker returns the Bundle given to setExtraInfo.
        return null;
    }
}
