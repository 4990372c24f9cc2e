// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** The details of one place (none here). */
public class PoiDetailResult extends SearchResult {

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public String getTelephone() {
        return null;
    }

    public String getTag() {
        return null;
    }
}
