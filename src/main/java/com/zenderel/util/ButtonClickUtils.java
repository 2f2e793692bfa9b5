package com.zenderel.util;

import android.os.SystemClock;

/** Guards against a second tap within 800 ms of the last accepted one. */
public class ButtonClickUtils {
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		if (lastClickTime != 0 && time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
