/*
 * Checks one runtime permission per method: each returns true when it is already granted;
 * otherwise it asks the system to show the request and returns false at once. The user's answer
 * arrives later through the activity's onRequestPermissionsResult with the method's request code.
 * So false means not yet granted rather than denied, and callers must try again after that result.
 */
package com.zenderel.net;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /** 判断是否拥有android.permission.READ_PHONE_STATE权限 */
    public static boolean getREAD_PHONE_STATE(Activity activity) {
        String[] REQUEST_PERMISSION = { Manifest.permission.READ_PHONE_STATE };
        // Below API 23, a permission declared in the manifest reports as granted here, so no
        // request is made.
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        // Request code 101 is shared with getACCESS_FINE_LOCATION, so a result handler cannot tell
        // those two requests apart by code.
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 101);
        return false;
    }

    /** 判断是否拥有android.permission.ACCESS_FINE_LOCATION权限 */
    public static boolean getACCESS_FINE_LOCATION(Activity activity) {
        String[] REQUEST_PERMISSION = { Manifest.permission.ACCESS_FINE_LOCATION };
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 101);
        return false;
    }

    /** 判断是否拥有android.permission.ACCESS_FINE_LOCATION权限 */
    public static boolean getACCESS_LOCATION(Activity activity) {
        // Checks the same permission as getACCESS_FINE_LOCATION and differs only in using request
        // code 102.
        String[] REQUEST_PERMISSION = { Manifest.permission.ACCESS_FINE_LOCATION };
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 102);
        return false;
    }

    /** 判断是否拥有android.permission.READ_CONTACTS权限 */
    public static boolean getREAD_CONTACTS(Activity activity) {
        String[] REQUEST_PERMISSION = { Manifest.permission.READ_CONTACTS };
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 103);
        return false;
    }
    /** 判断是否拥有android.permission.READ_EXTERNAL_STORAGE权限 */
    public static boolean getREAD_EXTERNAL_STORAGE(Activity activity) {
        String[] REQUEST_PERMISSION = {
                Manifest.permission.READ_EXTERNAL_STORAGE, };
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        // Request code 104 identifies this storage request in the activity's result callback.
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 104);
        return false;
    }
    /**
     * Same pattern for CAMERA, with request code 106.
     */
    public static boolean getCAMERA(Activity activity) {
        String[] REQUEST_PERMISSION = {
                Manifest.permission.CAMERA, };
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 106);
        return false;
    }
    /**
     * Checks CALL_PHONE, with request code 107.
     */
    public static boolean getTELL(Activity activity) {
        String[] REQUEST_PERMISSION = {
                Manifest.permission.CALL_PHONE, };
        int hasPermission = ContextCompat.checkSelfPermission(activity,REQUEST_PERMISSION[0]);

        if (hasPermission == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(activity, REQUEST_PERMISSION, 107);
        return false;
    }
}
