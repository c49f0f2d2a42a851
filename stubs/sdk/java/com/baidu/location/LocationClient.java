/*
 * Small stand-in for the Baidu location SDK's LocationClient (com.baidu.location), written from
 * this app's callers. Not a location service: the device's position comes from the Java system
 * properties location.city / location.lat / location.lng / location.address (defaults 北京市,
 * 39.9042, 116.4074, 北京市东城区). start() and requestLocation() each deliver one fix to the
 * registered listeners, posted to the main thread (so a listener registered right after start()
 * still receives it). The option's scan span does not repeat the fix; after stop(),
 * requestLocation() delivers none, and an unregistered listener gets no more fixes.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        deliver();
    }

    public void stop() {
        started = false;
    }

    public void requestLocation() {
        if (started) {
            deliver();
        }
    }

    private void deliver() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(currentLocation());
                }
            }
        });
    }

    private static BDLocation currentLocation() {
        BDLocation loc = new BDLocation();
        loc.city = System.getProperty("location.city", "北京市");
        loc.latitude = number("location.lat", 39.9042);
        loc.longitude = number("location.lng", 116.4074);
        loc.addrStr = System.getProperty("location.address", "北京市东城区");
        return loc;
    }

    private static double number(String key, double def) {
        try {
            return Double.parseDouble(System.getProperty(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
