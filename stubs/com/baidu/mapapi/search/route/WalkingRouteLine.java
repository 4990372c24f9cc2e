// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

/** A walking route: its steps. */
public class WalkingRouteLine {

    public static class WalkingStep extends RouteStep {
    }

    private final List<WalkingStep> steps = new ArrayList<WalkingStep>();

    public List<WalkingStep> getAllStep() {
        return steps;
    }
}
