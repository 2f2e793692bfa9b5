/*
 * Builds and shows a permission prompt straight from the constructor, so creating the object is
 * its whole use and nothing is kept afterwards.
 */
package com.zenderel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Shows at once: the message, 取消, and 去设置 (the app's page in the system settings). */
public class PermissionDiaLog {

	public PermissionDiaLog(final Activity act, String msg) {
		// With a null or finishing activity no dialog is built and the constructor does nothing.
		if (act == null || act.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(act)
				.setTitle("提示")
				.setMessage(msg)
				.setNegativeButton("取消", null)
				.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						// The package URI tells the settings screen which app's details page to
						// open.
						intent.setData(Uri.fromParts("package", act.getPackageName(), null));
						act.startActivity(intent);
					}
				})
				.show();
	}
}
