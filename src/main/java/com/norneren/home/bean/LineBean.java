/*
 * Pairs an address with a map-SDK LatLng that the constructor leaves null.
 */
package com.norneren.home.bean;

import com.baidu.mapapi.model.LatLng;

public class LineBean {
    public String address;
    public LatLng latLng;

    public LineBean(String address) {
        this.address = address;
    }
}
