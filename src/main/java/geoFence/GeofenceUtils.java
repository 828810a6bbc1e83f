package geoFence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import bbdd.Bbdd;

import conexion.ConexionServidor;

import elbeTia.Enumerados;
import elbeTia.RegionSalaStaff;

import evneLio.com.es.ApplicationState;

import java.util.ArrayList;

/**
 * Avisos de proximidad a las salas de las que el usuario es staff. Al entrar en el radio de una de
 * ellas se le da de alta como staff de esa sala en el servidor, y al salir de baja.
 */
public class GeofenceUtils {
	private static final String ACCION = "evneLio.com.es.GEOFENCE";
	private static BroadcastReceiver receptor = null;
	private static boolean activo = false;

	public GeofenceUtils() {
	}

	/**
	 * Solo para staff: descarga sus salas (las regiones), las guarda en la base de datos y pone un
	 * aviso de proximidad por sala. Si no hay servidor usa las que ya estaban guardadas.
	 */
	public void activarGeofence(Activity actividad) {
		if (!ApplicationState.usuario.esStaff) return;
		synchronized (GeofenceUtils.class) {
			activo = true;
		}
		final Context contexto = actividad.getApplicationContext();
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayList<RegionSalaStaff> regiones = descargarRegiones(contexto);
					Bbdd bd = new Bbdd(contexto);
					bd.abrir(contexto);
					if (regiones != null) {
						bd.deleteSalasStaff(ApplicationState.usuario);
						bd.addSalasStaff(regiones, ApplicationState.usuario);
					}
					regiones = bd.getSalasStaff(ApplicationState.usuario);
					bd.cerrar();

					synchronized (GeofenceUtils.class) {
						if (!activo) return;
						if (receptor == null) {
							receptor = new ReceptorGeofence();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
								contexto.registerReceiver(receptor, new IntentFilter(ACCION), Context.RECEIVER_NOT_EXPORTED);
							} else {
								contexto.registerReceiver(receptor, new IntentFilter(ACCION));
							}
						}
						LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
						// las coordenadas vienen multiplicadas por 100000 y el radio en metros
						for (RegionSalaStaff r : regiones) {
							lm.addProximityAlert(r.latitud / 100000.0, r.longitud / 100000.0, r.radio, -1,
									avisoSala(contexto, r.idSala.intValue()));
						}
					}
				} catch (Exception e) {
					Log.e("GeofenceUtils", "Error al activar el geofence", e);
				}
			}
		}).start();
	}

	/** Quita los avisos de las salas guardadas y deja de escucharlos (al cerrar sesion). */
	public void desactivarGeofence(Activity actividad) {
		Context contexto = actividad.getApplicationContext();
		synchronized (GeofenceUtils.class) {
			activo = false;
			try {
				Bbdd bd = new Bbdd(contexto);
				bd.abrir(contexto);
				ArrayList<RegionSalaStaff> regiones = bd.getSalasStaff(ApplicationState.usuario);
				bd.cerrar();
				LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
				for (RegionSalaStaff r : regiones) {
					lm.removeProximityAlert(avisoSala(contexto, r.idSala.intValue()));
				}
				if (receptor != null) contexto.unregisterReceiver(receptor);
			} catch (Exception e) {
				Log.e("GeofenceUtils", "Error al desactivar el geofence", e);
			}
			receptor = null;
		}
	}

	/** Uno por sala (el codigo de peticion es su id); el sistema le anade si se entra o se sale. */
	private static PendingIntent avisoSala(Context contexto, int idSala) {
		Intent i = new Intent(ACCION).setPackage(contexto.getPackageName()).putExtra("idSala", idSala);
		return PendingIntent.getBroadcast(contexto, idSala, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	/** null si no se ha podido preguntar al servidor. */
	private static ArrayList<RegionSalaStaff> descargarRegiones(Context contexto) {
		ArrayList<RegionSalaStaff> regiones = null;
		ConexionServidor con = new ConexionServidor(contexto);
		if (con.estaConectado()) {
			if (con.enviarMensajeDameRegionesDeStaff(1, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass)) {
				int num = con.recibirMensajeConNumero(1);
				if (num >= 0) regiones = con.recibirMensajeListaRegionesStaff(num);
			}
			con.desconectarConServidor();
		}
		return regiones;
	}

	private static class ReceptorGeofence extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			final int idSala = intent.getIntExtra("idSala", 0);
			final boolean entrando = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false);
			new Thread(new Runnable() {
				public void run() {
					ConexionServidor con = new ConexionServidor(context);
					if (con.estaConectado()) {
						if (con.enviarMensajeEntrarOSalirComoStaff(1, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass,
								String.valueOf(idSala), entrando, Enumerados.TipoEntradaASala.NORMAL.valor))
							con.recibirMensajeConNumero(1);
						con.desconectarConServidor();
					}
				}
			}).start();
		}
	}
}
