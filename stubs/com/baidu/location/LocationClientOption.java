// Stand-in for the Baidu location SDK: the device position comes from system properties (baidu.location.*),
// delivered to the registered listeners on the main thread.
package com.baidu.location;

/** How the client locates. Every fix here comes from the settings, so these change nothing. */
public class LocationClientOption {

    /** Accuracy against power. */
    public enum LocationMode {
        /**
         * Only Hight_Accuracy here; the Baidu SDK also has Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setIsNeedAddress(boolean needAddress) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }
}
