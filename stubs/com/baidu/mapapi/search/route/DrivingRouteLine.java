// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

/** A driving route: its steps. */
public class DrivingRouteLine {

    public static class DrivingStep extends RouteStep {
    }

    private final List<DrivingStep> steps = new ArrayList<DrivingStep>();

    public List<DrivingStep> getAllStep() {
        return steps;
    }
}
