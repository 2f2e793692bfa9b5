// Stand-in for AMap's AMapLocationClient (com.amap.api.location): there is no GPS here, so startLocation delivers one
// GPS fix whose position and address are the settings below.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    /** The position and address the stand-in reports. */
    public static double mockLatitude = 39.908823;
    public static double mockLongitude = 116.397470;
    public static String mockAddress = "北京市东城区东长安街";

    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        // No location service to bind without a device.
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Delivers one fix to the listener on the main thread. */
    public void startLocation() {
        final AMapLocation fix = new AMapLocation("gps");
        fix.errorCode = 0;
        fix.errorInfo = "success";
        fix.locationType = 1;
        fix.setLatitude(mockLatitude);
        fix.setLongitude(mockLongitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.address = option.needAddress ? mockAddress : "";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    /** Drops the listener: a fix still on its way is not delivered. */
    public void onDestroy() {
        listener = null;
    }
}
