/*
 * Serializable latitude/longitude pair of doubles, both 0 unless set. The fixed serialVersionUID
 * keeps stored copies readable after compatible edits, and toString gives, for (1.5, 2.0),
 * LatLngInfo{lat=1.5, lng=2.0}.
 */
package com.norneren.home.bean;

import java.io.Serializable;

public class LatLngInfo implements Serializable {

    public double lat = 0;
    public double lng = 0;
    private static final long serialVersionUID = -2389597898295947876L;

    public LatLngInfo() {

    }

    public LatLngInfo(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "LatLngInfo{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
