// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

/** The places a search found (none here). */
public class PoiResult extends SearchResult {

    public List<PoiInfo> getAllPoi() {
        return new ArrayList<PoiInfo>();
    }

    public List<CityInfo> getSuggestCityList() {
        return new ArrayList<CityInfo>();
    }
}
