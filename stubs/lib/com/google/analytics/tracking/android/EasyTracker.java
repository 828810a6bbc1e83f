// Stand-in for Google Analytics' EasyTracker, written for this app's calls: no analytics service,
// activityStart/activityStop only note the screen in the device log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker instancia;

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instancia == null) {
			instancia = new EasyTracker();
		}
		return instancia;
	}

	public void activityStart(Activity activity) {
		Log.d(TAG, "inicio de " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(TAG, "fin de " + activity.getClass().getName());
	}
}
