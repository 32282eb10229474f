// Stand-in for the AMap location SDK: the error of a location request, 0 when a fix was found.
package com.amap.api.location;

public class AMapLocException {

    private int mErrorCode;

    AMapLocException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
