/*
 * Client-side wrappers for server requests about push tokens, room notices and notifications. Each
 * method opens a new ConexionServidor and sends one request tagged with message number 1, using
 * the credentials in ApplicationState.usuario. It then reads a numeric code for that number,
 * optionally reads a payload, and disconnects. Callers use the lazily created shared instance from
 * getPush. The methods that show Toasts post them through runOnUiThread.
 */
package aldeZo;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import elbeTia.Enumerados;
import elbeTia.Notificacion;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionServidor;

import java.util.ArrayList;
import java.util.Locale;

public class Push {
	private static Push push = null;

	public static Push getPush() {
		if (push == null) {
			push = new Push();
		}
		return push;
	}
	/**
	 * Envía al servidor el mensaje de actualizar el token push
	 */
	public void actualizarTokenPush(String nuevoToken, Context context) {
		try {
			Log.d("GCMBaseIntentService","enviar actualizar token push al servidor:");
			// Starts at -2 so that a failed send still reaches the error log below.
			int codError = -2;
			int idioma = Enumerados.Idiomas.INGLES.valor;
			// Sends the Spanish code only when the default locale's language name, as displayed in
			// that locale, is exactly "español". Any other locale falls back to English.
			if (Locale.getDefault().getDisplayLanguage().equals("español"))idioma = Enumerados.Idiomas.ESPANOL.valor;
			int version = ApplicationState.VERSION_APP;
			ConexionServidor conPet = new ConexionServidor(context);
			boolean correcto = conPet.enviarMensajeActualizarTokenPushDeUsuario(1, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, nuevoToken, idioma, version);
			// The reply is read only if the send reported success, and the connection is closed
			// either way.
			if (correcto)codError = conPet.recibirMensajeConNumero(1);
			conPet.desconectarConServidor();
			// Any nonzero code, including the initial -2, is only logged, since the method returns
			// nothing.
			if (codError != 0)Log.e("SPOTLINKER", "Error al actualizar el token push");
		}catch (Exception e) {
			Log.e("SPOTLINKER", "Error, al enviar mensaje de actualizar token push:", e);
			e.printStackTrace();
			// The exception is logged, reported to Crashlytics and swallowed, so callers never see
			// a failure.
			Crashlytics.logException(e);
		}
	}
	/**
	 * Envía un mensaje de aviso a los usuarios de la sala elegida y muestra el resultado en un Toast.
	 * Devuelve el código del servidor (0 si todo es correcto) o -1 si falla el envío.
	 */
	public int enviarMensajeASala(final int idSala, String mensaje, final Activity activity) {
		// -1 is returned only when an exception occurs before the reply is read. Otherwise the
		// server code is returned unchanged.
		int codError = -1;
		try {
			int numMensaje = 1;
			ConexionServidor conPet = new ConexionServidor(activity);
			// The send result is not checked, and the reply is read regardless.
			conPet.enviarMensajeAvisoAUsuariosDeSala(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala, mensaje);
			codError = conPet.recibirMensajeConNumero(numMensaje);
			conPet.desconectarConServidor();
			// Only code 0 shows the sent message. The -69, -19 and fallback branches all show the
			// same errorMensajeAviso text.
			if (codError == 0) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast t = Toast.makeText(activity, activity.getString(R.string.mensajeEnviado), Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				});
			}else if (codError == -69) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast t = Toast.makeText(activity, activity.getString(R.string.errorMensajeAviso), Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				});
			}else if (codError == -19) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast t = Toast.makeText(activity, activity.getString(R.string.errorMensajeAviso), Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				});
			}else {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						Toast t = Toast.makeText(activity, activity.getString(R.string.errorMensajeAviso), Toast.LENGTH_LONG);
						t.setGravity(Gravity.CENTER, 0, 0);
						t.show();
					}
				});
			}
		}catch (Exception e) {
			// An exception shows the connectivity message rather than the server-error one.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast t = Toast.makeText(activity, activity.getString(R.string.falloInternet), Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			});
			Crashlytics.logException(e);
		}
		return codError;
	}

    /**
     * Pregunta al servidor el numero de mensajes nuevos deun usuario
     *      > 0  --> Número de mensajes nuevos
     *      -2   --> Problema de internet en el cliente
     */
    public int numNotificacionesPendientes(int idUltimaNotif, final Activity activity) {
        int numMensaje = 1;
        // Stays -2 when estaConectado reports no connection or an exception is thrown. Otherwise
        // the value read from the server is returned unchanged.
        int codErrorONumNotif = -2;
        try {
            ConexionServidor con = new ConexionServidor(activity);
            if (con.estaConectado()) {
                con.enviarMensajeDameNumNotificacionesNuevas(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idUltimaNotif);
                codErrorONumNotif = con.recibirMensajeConNumero(numMensaje);
                con.desconectarConServidor();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return codErrorONumNotif;
    }

    /**
     * Descarga las notificaciones nuevas del usuario.
     * Los parametros "idNotifCotaMin" e "idNotifCotaMax" son para filtrar cuando se paginan las notificaciones.
     */
    public ArrayList<Notificacion> descargarNotificaciones(int idNotifCotaMin, int idNotifCotaMax, final Activity activity) {
        int numMensaje = 1;
        ArrayList<Notificacion> lisNotificaciones = null;
        try {
            ConexionServidor con = new ConexionServidor(activity);
            if (con.estaConectado()) {
                // The bounds go into the request in max-then-min order, the reverse of this
                // method's parameters.
                con.enviarMensajeDameNotificacionesNuevas(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idNotifCotaMax, idNotifCotaMin);
                int codErrorONumNotif = con.recibirMensajeConNumero(numMensaje);
                // The reply value is the number of notifications to read next, so 5 reads five. A
                // value of 0 or below leaves the list null, so null means both "none" and
                // "failure".
                if (codErrorONumNotif > 0)  lisNotificaciones = con.recibirMensajesLisNotificaciones(codErrorONumNotif);
                con.desconectarConServidor();
            }else activity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast t = Toast.makeText(activity, activity.getString(R.string.falloInternet), Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        return lisNotificaciones;
    }
	/**
	 * Consulta una notificación en el servidor
	 */
	public Notificacion consultarNotificacion(Activity activity, long idNotif) {
		int numMensaje = 1;
		Notificacion objNotif = null;
		// This method has no try/catch, so exceptions from the connection reach the caller.
		ConexionServidor con = new ConexionServidor(activity);
		if (con.estaConectado()) {
			con.enviarMensajeDameNotificacionConId(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idNotif);
			int codServidor = con.recibirMensajeConNumero(numMensaje);
			// The notification is read only on code 0. Any other code, or no connection, returns
			// null.
			if (codServidor == 0)objNotif = con.recibirMensajeNotificacion();
			con.desconectarConServidor();
		}
		return objNotif;
	}
}
