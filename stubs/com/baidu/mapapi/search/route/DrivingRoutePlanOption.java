// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

/** A driving route search: from where to where. */
public class DrivingRoutePlanOption {

    public DrivingRoutePlanOption from(PlanNode from) {
        return this;
    }

    public DrivingRoutePlanOption to(PlanNode to) {
        return this;
    }
}
