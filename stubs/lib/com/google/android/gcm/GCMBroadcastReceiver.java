// Stand-in for the GCM client library's GCMBroadcastReceiver, written for this app: passes the
// REGISTRATION and RECEIVE intents on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GCMRegistrar.entregar(context, new Intent(intent));
	}
}
