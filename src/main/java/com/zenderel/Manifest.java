/*
 * Holds the app's declared custom permission name as a compile-time string constant.
 */
package com.zenderel;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.zenderel.permission.JPUSH_MESSAGE";
    }
}
