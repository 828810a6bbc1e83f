// Stand-in for the GCM client library's GCMBaseIntentService, written for this app's calls
// (GCMIntentService): hands the intents GCM delivers (registration, message) to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	/** The sender ids name the GCM project; with no GCM cloud behind, nothing uses them. */
	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected void onHandleIntent(Intent intent) {
		String accion = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(accion)) {
			String id = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String baja = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (id != null) {
				onRegistered(this, id);
			} else if (baja != null) {
				onUnregistered(this, baja);
			} else if (error != null) {
				onError(this, error);
			}
		} else if (GCMRegistrar.ACTION_RECEIVE.equals(accion)) {
			onMessage(this, intent);
		}
	}
}
