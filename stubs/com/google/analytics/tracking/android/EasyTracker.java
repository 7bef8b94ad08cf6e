// Stand-in for Google Analytics v3's EasyTracker, which no registry here serves: it sends nothing
// and logs the screens that start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	/**
	 * Logs only; the real tracker sends hits.
	 */
	public void activityStart(Activity activity) {
		Log.i("EasyTracker", "screen started: " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i("EasyTracker", "screen stopped: " + activity.getClass().getName());
	}
}
