// Stand-in for the Baidu location SDK: the device position comes from system properties (baidu.location.*),
// delivered to the registered listeners on the main thread.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
