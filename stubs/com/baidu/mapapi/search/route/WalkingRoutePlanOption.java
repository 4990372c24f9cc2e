// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

/** A walking route search: from where to where. */
public class WalkingRoutePlanOption {

    public WalkingRoutePlanOption from(PlanNode from) {
        return this;
    }

    public WalkingRoutePlanOption to(PlanNode to) {
        return this;
    }
}
