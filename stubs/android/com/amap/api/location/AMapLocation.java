// Stand-in for AMap's AMapLocation (com.amap.api.location): a fix with its error code, source type and address.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo;
    int locationType;
    String address;

    AMapLocation(String provider) {
        super(provider);
    }

    /** 0 for a valid fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /** Where the fix came from; 1 is GPS. */
    public int getLocationType() {
        return locationType;
    }

    public String getAddress() {
        return address;
    }
}
