// Stand-in for the Baidu map SDK: lets the code run; the map keeps what it is given and draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A marker: where, with which image, at which depth. */
public class MarkerOptions extends OverlayOptions {

    /**
     * Arguments are ignored in this stub; Baidu's MarkerOptions keeps them for the marker.
     */
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        return this;
    }
}
