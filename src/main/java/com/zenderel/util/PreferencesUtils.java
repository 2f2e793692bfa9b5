/*
 * Stores and reads strings in one private preferences file. The overloads taking mobile only
 * prefix the key, so the same key holds a separate value for each mobile.
 */
package com.zenderel.util;

import android.content.Context;
import android.content.SharedPreferences;

/** String values in the "zenderel" preferences file; an absent key reads "". */
public class PreferencesUtils {
	private static final String NAME = "zenderel";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void putSharePre(Context context, String key, String value) {
		// apply updates the in-memory copy at once and writes to disk in the background, so a read
		// straight after already sees the new value.
		sp(context).edit().putString(key, value).apply();
	}

	/** Per-user value: stored under mobile + "_" + key. */
	public static void putSharePre(String mobile, Context context, String key, String value) {
		putSharePre(context, mobile + "_" + key, value);
	}

	public static String getSharePreStr(Context context, String key) {
		return sp(context).getString(key, "");
	}

	public static String getSharePreStr(String mobile, Context context, String key) {
		return getSharePreStr(context, mobile + "_" + key);
	}
}
