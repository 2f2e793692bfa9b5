/*
 * Shows a short toast in one call.
 */
package com.zenderel.net;

import android.content.Context;
import android.widget.Toast;

public class NToast {

	public static void shortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
