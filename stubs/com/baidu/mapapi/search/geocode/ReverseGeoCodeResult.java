// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** The address of a point and the places near it. */
public class ReverseGeoCodeResult extends SearchResult {

    private final LatLng location;
    private final String address;
    private final List<PoiInfo> poiList;

    public ReverseGeoCodeResult(LatLng location, String address, List<PoiInfo> poiList) {
        super(ERRORNO.NO_ERROR);
        this.location = location;
        this.address = address;
        this.poiList = poiList;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    @Override
    public String toString() {
        return "ReverseGeoCodeResult: " + address + " (" + location + ")";
    }
}
