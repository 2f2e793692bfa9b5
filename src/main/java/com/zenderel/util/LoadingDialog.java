package com.zenderel.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One shared progress dialog (a ProgressBar and an optional message): any caller's dismiss()
 * closes whatever show() opened. Both may be called from any thread; the dialog itself is built
 * and shown on the main thread only (a Dialog cannot be constructed on a thread without a Looper,
 * such as an AsyncTask's doInBackground).
 */
public class LoadingDialog {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static Dialog dialog;
	private static TextView tvMsg;
	private static Activity owner;

	private final Activity activity;
	private final String msg;

	private LoadingDialog(Activity activity, String msg) {
		this.activity = activity;
		this.msg = msg;
	}

	public static LoadingDialog showLoadingDialog(Activity activity) {
		return new LoadingDialog(activity, null);
	}

	public static LoadingDialog showLoadingDialog(Activity activity, String msg) {
		return new LoadingDialog(activity, msg);
	}

	public void show() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				if (owner != activity) {
					closeShared();
					create(activity);
				}
				tvMsg.setText(msg);
				tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	public void dismiss() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				closeShared();
			}
		});
	}

	private static void closeShared() {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (RuntimeException e) {
				// the activity's window is already gone
			}
		}
		dialog = null;
		tvMsg = null;
		owner = null;
	}

	private static void create(Activity activity) {
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(0xCC000000);
		layout.addView(new ProgressBar(activity));
		tvMsg = new TextView(activity);
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setPadding(0, pad / 2, 0, 0);
		layout.addView(tvMsg);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		owner = activity;
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			MAIN.post(r);
		}
	}
}
