// Stand-in for the Baidu map SDK: lets the code run; the map keeps what it is given and draws nothing.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/** Puts a set of overlays, which the subclass gives, on a map and takes them off again. */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener, BaiduMap.OnPolylineClickListener {

    protected final BaiduMap mBaiduMap;
    private final List<OverlayOptions> added = new ArrayList<OverlayOptions>();

    public OverlayManager(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    /** The overlays to put on the map. */
    public abstract List<OverlayOptions> getOverlayOptions();

    public final void addToMap() {
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options != null) {
            for (OverlayOptions option : options) {
                mBaiduMap.addOverlay(option);
                added.add(option);
            }
        }
    }

    public final void removeFromMap() {
        // Takes this manager's options out of the map's list; Baidu's manager removes the Overlay
        // objects that addOverlay returned.
        mBaiduMap.getOverlays().removeAll(added);
        added.clear();
    }

    /** The map is not drawn, so there is no view to fit. */
    public void zoomToSpan() {
    }
}
