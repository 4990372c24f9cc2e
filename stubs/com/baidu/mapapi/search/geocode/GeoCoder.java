// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.geocode;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchAnswer;

import java.util.ArrayList;

/** Finds the address of a point: the stand-in knows one address, the one of the location setting, and no places. */
public class GeoCoder {

    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        final OnGetGeoCoderResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                to.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location,
                        BDLocation.fromSettings().getAddrStr(), new ArrayList<PoiInfo>()));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
