// Stand-in for the AMap location SDK: a fix from Android's LocationManager with the city found by
// Android's Geocoder ("" when unknown) and an error code (0 with a fix, non-zero without).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private String mCity = "";
    private AMapLocException mException;

    AMapLocation(Location location, String city) {
        super(location);
        if (city != null) {
            mCity = city;
        }
        mException = new AMapLocException(0);
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        mException = new AMapLocException(errorCode);
    }

    public String getCity() {
        return mCity;
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
