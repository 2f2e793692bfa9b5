/*
 * Thin wrapper that exposes two static calls over the platform codec.
 */
package com.zenderel.util;

/** commons-codec style names over android.util.Base64. */
public class Base64 {

	public static String encodeBase64String(byte[] data) {
		// NO_WRAP keeps the output on one line, without a newline every 76 characters.
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(String data) {
		// Throws IllegalArgumentException when the input is not valid Base64.
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
