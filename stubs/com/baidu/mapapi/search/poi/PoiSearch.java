// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchAnswer;

/** Place searches: each answers "not found". */
public class PoiSearch {

    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        final OnGetPoiSearchResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                to.onGetPoiResult(new PoiResult());
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        final OnGetPoiSearchResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                to.onGetPoiDetailResult(new PoiDetailResult());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
