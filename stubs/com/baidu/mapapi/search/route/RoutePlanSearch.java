// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchAnswer;

/** Route searches: each answers "not found". */
public class RoutePlanSearch {

    private OnGetRoutePlanResultListener listener;

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final OnGetRoutePlanResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                to.onGetDrivingRouteResult(new DrivingRouteResult());
            }
        });
        return true;
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        final OnGetRoutePlanResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                to.onGetTransitRouteResult(new TransitRouteResult());
            }
        });
        return true;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        final OnGetRoutePlanResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(new Runnable() {
            @Override
            public void run() {
                to.onGetWalkingRouteResult(new WalkingRouteResult());
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
