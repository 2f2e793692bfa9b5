/*
 * Wraps runtime-permission checks: each public getter passes one permission and its own request
 * code to check, which either reports a grant or starts the system request. The camera permission
 * is asked with two codes, 10 and 106, so a result handler can tell the two flows apart by code.
 */
package com.zenderel.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Each check answers true when the permission is granted; otherwise it asks for it and answers
 * false, and MainActivity.onRequestPermissionsResult gets the request code.
 */
public class PermissionUtils {

	private static boolean check(Activity activity, String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		// The request is asynchronous, so false here only means the answer is still pending; the
		// caller has to act again once the result arrives.
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
		return false;
	}

	/** 相机(实名认证) */
	public static boolean getCAMERAReName(Activity activity) {
		return check(activity, Manifest.permission.CAMERA, 10);
	}

	public static boolean getREAD_PHONE_STATE(Activity activity) {
		return check(activity, Manifest.permission.READ_PHONE_STATE, 105);
	}

	public static boolean getREAD_EXTERNAL_STORAGE(Activity activity) {
		return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE, 104);
	}

	public static boolean getCAMERA(Activity activity) {
		return check(activity, Manifest.permission.CAMERA, 106);
	}

	public static boolean getTELL(Activity activity) {
		return check(activity, Manifest.permission.CALL_PHONE, 107);
	}
}
