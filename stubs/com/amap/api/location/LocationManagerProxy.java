// Stand-in for the AMap location SDK: requestLocationData answers once with the device's last known
// location from Android's own LocationManager (the newest of the enabled providers), its city from
// Android's Geocoder where it has one, delivered on the main thread. Without a fix (no provider, no
// permission) it delivers an AMapLocation whose error code is non-zero.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    private static final int ERROR_NO_FIX = 1;

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();

    private LocationManagerProxy(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Every enabled provider is read anyway; the flag changes nothing here.
     */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(final String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
        final Location last = lastKnownLocation();
        if (last == null) {
            deliver(listener, new AMapLocation(provider, ERROR_NO_FIX));
            return;
        }
        final Context context = mContext;
        // The Geocoder may block on the network, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deliver(listener, new AMapLocation(last, cityOf(context, last)));
            }
        }).start();
    }

    public void removeUpdates(AMapLocationListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void destroy() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    private void deliver(final AMapLocationListener listener, final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (mListeners) {
                    if (!mListeners.contains(listener)) {
                        return;
                    }
                }
                listener.onLocationChanged(location);
            }
        });
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String name : manager.getProviders(true)) {
            Location location;
            try {
                location = manager.getLastKnownLocation(name);
            } catch (SecurityException e) {
                continue;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private static String cityOf(Context context, Location location) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // No city: the fix is delivered without one.
        }
        return null;
    }
}
