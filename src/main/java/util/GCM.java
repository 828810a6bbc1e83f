package util;

import android.app.Activity;
import android.util.Log;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.google.android.gcm.GCMRegistrar;

import aldeZo.Push;

/**
 * Alta y baja del dispositivo en las notificaciones push (GCM).
 */
public class GCM {
	/** El mismo remitente que usa evneLio.com.es.GCMIntentService. */
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Si el dispositivo no tiene id se registra, y GCMIntentService.onRegistered manda el token al
	 * servidor. Si ya lo tiene se manda aqui, por si ha cambiado el usuario.
	 */
	public void registrarDispositivo(final Activity actividad) {
		try {
			GCMRegistrar.checkDevice(actividad);
			GCMRegistrar.checkManifest(actividad);
			final String regId = GCMRegistrar.getRegistrationId(actividad);
			if (regId.equals("")) {
				GCMRegistrar.register(actividad, SENDER_ID);
			} else if (!ApplicationState.usuario.alias.equals(actividad.getString(R.string.usuarioAnonimo))) {
				new Thread(new Runnable() {
					public void run() {
						Push.getPush().actualizarTokenPush(regId, actividad);
					}
				}).start();
			}
		} catch (Exception e) {
			Log.e("GCM", "Error al registrar el dispositivo en GCM", e);
		}
	}

	/** Da de baja el dispositivo al cerrar sesion. */
	public void borrarDispositivo(Activity actividad) {
		try {
			GCMRegistrar.unregister(actividad);
		} catch (Exception e) {
			Log.e("GCM", "Error al borrar el dispositivo de GCM", e);
		}
	}
}
