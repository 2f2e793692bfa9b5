// Stand-in for the livedetect SDK's StringUtils (com.livedetect.utils): null-safe string comparison.
package com.livedetect.utils;

public class StringUtils {
    public static boolean isStrEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
