// Stand-in for the GCM client library's GCMRegistrar, written for this app's calls (util.GCM).
// GCM's cloud is not rebuilt: register makes the registration id on the device, keeps it, and
// delivers the REGISTRATION intent to the app's service as GCM would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	private static final String PREFERENCIAS = "com.google.android.gcm";
	private static final String CLAVE_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device can make a registration id here, so there is nothing to refuse. */
	public static void checkDevice(Context context) {
	}

	/** The receiver and service are the manifest's concern; nothing is checked here. */
	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		String id = UUID.randomUUID().toString();
		preferencias(context).edit().putString(CLAVE_ID, id).commit();
		entregar(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, id));
	}

	public static void unregister(Context context) {
		String id = getRegistrationId(context);
		preferencias(context).edit().remove(CLAVE_ID).commit();
		entregar(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, id));
	}

	/** The stored registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		return preferencias(context).getString(CLAVE_ID, "");
	}

	/** Starts the app's GCMIntentService (in the app's own package) with the intent. */
	static void entregar(Context context, Intent intent) {
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(intent);
	}

	private static SharedPreferences preferencias(Context context) {
		return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE);
	}
}
