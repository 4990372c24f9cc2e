// Stand-in for the Baidu map SDK searches: lets the code run. No map service is reached: a reverse geocode answers
// with the address of the location setting (baidu.location.*), every other search answers "not found".
package com.baidu.mapapi.search.route;

/** One step of a route: what to do, how long it takes (s) and how far it goes (m). */
public class RouteStep {

    private String instructions;
    private int duration;
    private int distance;

    public String getInstructions() {
        return instructions;
    }

    public int getDuration() {
        return duration;
    }

    public int getDistance() {
        return distance;
    }
}
