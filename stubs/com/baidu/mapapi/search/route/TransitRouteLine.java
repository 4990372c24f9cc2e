// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

/** A transit route: its title and steps. */
public class TransitRouteLine {

    /** A step on foot or by bus or underground. */
    public static class TransitStep extends RouteStep {

        public enum TransitRouteStepType {
            BUSLINE, SUBWAY, WAKLING
        }

        private TransitRouteStepType stepType;
        private VehicleInfo vehicleInfo;

        public TransitRouteStepType getStepType() {
            return stepType;
        }

        public VehicleInfo getVehicleInfo() {
            return vehicleInfo;
        }
    }

    private String title;
    private final List<TransitStep> steps = new ArrayList<TransitStep>();

    public String getTitle() {
        return title;
    }

    public List<TransitStep> getAllStep() {
        return steps;
    }
}
