// Stand-in for the Baidu map SDK: lets the code run; the map keeps what it is given and draws nothing.
package com.baidu.mapapi.map;

/** How my location is shown. */
public class MyLocationConfiguration {

    /** Whether the map follows my location. */
    public enum LocationMode {
        /**
         * Only NORMAL here; Baidu's enum also has FOLLOWING and COMPASS.
         */
        NORMAL
    }

    public MyLocationConfiguration(LocationMode locationMode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
