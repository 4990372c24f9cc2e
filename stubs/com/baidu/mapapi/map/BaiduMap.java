// Stand-in for the Baidu map SDK: lets the code run; the map keeps what it is given and draws nothing.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** The map: its status (centre and zoom) and overlays. Display switches change nothing here. */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /** Told of a tap on a marker. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told of a tap on a line. */
    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    private MapStatus mapStatus = new MapStatus(null, 12f);
    private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    /** No animation here: the status changes at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Marker addOverlay(OverlayOptions options) {
        overlays.add(options);
        // Always a new, blank Marker, whatever the options; Baidu's addOverlay returns the Overlay
        // built from them.
        return new Marker();
    }

    public List<OverlayOptions> getOverlays() {
        return overlays;
    }

    public void clear() {
        overlays.clear();
    }

    public void setMapType(int mapType) {
    }

    public void setTrafficEnabled(boolean enabled) {
    }

    public void setBaiduHeatMapEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    /** No taps reach a map that draws nothing. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }
}
