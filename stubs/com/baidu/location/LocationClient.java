// Stand-in for the Baidu location SDK: the device position comes from system properties (baidu.location.*),
// delivered to the registered listeners on the main thread.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Locates the device: start() hands the listeners one fix, the one of the settings (BDLocation.fromSettings),
 * on the main thread. The settings do not move, so no further fixes follow.
 */
public class LocationClient {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = BDLocation.fromSettings();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * The option is ignored in this stub; the Baidu client takes its scan span, coordinate type
     * and address need from it.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        if (!started) {
            started = true;
            main.post(locate);
        }
    }

    public void stop() {
        started = false;
        main.removeCallbacks(locate);
    }

    public boolean isStarted() {
        return started;
    }
}
