// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

import java.util.function.Consumer;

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
        return answer(to -> to.onGetDrivingRouteResult(new DrivingRouteResult()));
    }

    public boolean transitSearch(TransitRoutePlanOption option) {
        return answer(to -> to.onGetTransitRouteResult(new TransitRouteResult()));
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        return answer(to -> to.onGetWalkingRouteResult(new WalkingRouteResult()));
    }

    /** Hands the listener set now its (empty) result later on the main looper; false when none is set. */
    private boolean answer(final Consumer<OnGetRoutePlanResultListener> result) {
        final OnGetRoutePlanResultListener to = listener;
        if (to == null) {
            return false;
        }
        SearchAnswer.post(() -> result.accept(to));
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
