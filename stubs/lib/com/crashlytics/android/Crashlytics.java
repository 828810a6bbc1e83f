// Stand-in for the Crashlytics SDK, written for this app's calls: logException only writes the
// exception to the device log (no crash-report service).
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	private static final String TAG = "Crashlytics";

	public static void logException(Throwable t) {
		Log.e(TAG, "excepción registrada", t);
	}
}
