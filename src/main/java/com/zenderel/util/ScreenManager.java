/*
 * Keeps one lazily created instance that holds a list of activities. Screens are pushed as they
 * open, and finishAllActivity finishes each one that is not already finishing, then empties the
 * list.
 */
package com.zenderel.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The publish screens, so they can all be closed at once. */
public class ScreenManager {
	private static ScreenManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public void pushActivity(Activity activity) {
		activities.add(activity);
	}

	public void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Clearing drops the references, so the finished activities can be collected.
		activities.clear();
	}
}
