/*
 * Receives a helper's reply string, or null when the request fails.
 */
package com.zenderel.net;

public interface NetcallBack {
	void onResult(String result);
}
