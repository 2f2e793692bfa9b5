/*
 * Holds mutable static addresses and app keys. getDeviceId prefers the system ANDROID_ID and
 * otherwise creates and stores an identifier of its own.
 */
package com.zenderel.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/** Server addresses, all derived from BASE, and app keys. */
public class Contans {
	/**
	 * Every other address is built from BASE once, when the class first loads, so assigning BASE
	 * later changes none of them.
	 */
	public static String BASE = "http://127.0.0.1:8089/";
	public static String STSURL = BASE + "sts/";
	public static String STSURLPIC = BASE + "stspic/";

	public static String home = BASE + "h5/home.html";
	public static String customercenter = BASE + "h5/customercenter.html";
	public static String message = BASE + "h5/message.html";
	public static String ShareIndex = BASE + "h5/shareindex.html";
	public static String RecommendList = BASE + "h5/recommendlist.html";
	public static String wancheng = BASE + "h5/wancheng.html";
	public static String wancheng1 = BASE + "h5/wancheng1.html";
	public static String wancheng2 = BASE + "h5/wancheng2.html";
	public static String url = BASE + "h5/url.html";

	public static String WXURL = BASE + "sns/";
	public static String WXAPP_ID = "wx0000000000000000";
	public static String WXAPP_SECRET = "0000000000000000000000000000000";
	public static String POIURL = BASE + "poi/search";
	public static String VERIFYURL = BASE + "verify";

	/** ANDROID_ID, else a UUID kept in the preferences for this install. */
	public static String getDeviceId(Context context) {
		// ANDROID_ID can be null or empty, and that case falls back to a stored ID.
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = PreferencesUtils.getSharePreStr(context, "deviceId");
		if (TextUtils.isEmpty(id)) {
			// A UUID without dashes: its 36 characters become 32 hex digits.
			id = UUID.randomUUID().toString().replace("-", "");
			// Stored so that later calls, and later launches, return the same ID.
			PreferencesUtils.putSharePre(context, "deviceId", id);
		}
		return id;
	}
}
