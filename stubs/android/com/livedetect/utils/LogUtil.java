// Stand-in for the livedetect SDK's LogUtil (com.livedetect.utils): log wrapper.
package com.livedetect.utils;

import android.util.Log;

public class LogUtil {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
