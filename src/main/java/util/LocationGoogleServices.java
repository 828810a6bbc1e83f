package util;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import elbeTia.Variables;

/**
 * Servicio de localizacion compartido por toda la app (ApplicationState.locationService), sobre
 * el LocationManager del sistema. Cada posicion nueva se difunde con Variables.NEW_UPDATE y el
 * extra "location"; si no se pueden pedir posiciones se difunde Variables.ERROR.
 */
public class LocationGoogleServices {
	private static LocationGoogleServices servicio = null;
	private Context contexto;
	private LocationManager manager;
	private boolean conectado = false;
	private boolean actualizando = false;

	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			Intent i = new Intent(Variables.NEW_UPDATE);
			i.putExtra("location", location);
			contexto.sendBroadcast(i);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private LocationGoogleServices(Context context) {
		contexto = context.getApplicationContext();
	}

	public static LocationGoogleServices getLocationService(Context context) {
		if (servicio == null) {
			servicio = new LocationGoogleServices(context);
		}
		return servicio;
	}

	/** Se engancha al gestor de localizacion del sistema. */
	public void start() {
		manager = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		conectado = manager != null;
		if (!conectado) contexto.sendBroadcast(new Intent(Variables.ERROR));
	}

	public boolean estaConectado() {
		return conectado;
	}

	/**
	 * La ultima posicion conocida, la mas reciente entre GPS y red; null si no hay ninguna.
	 */
	public Location getLocationUnica() {
		Location mejor = null;
		try {
			for (String proveedor : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(proveedor);
				if (l != null && (mejor == null || l.getTime() > mejor.getTime())) mejor = l;
			}
		} catch (Exception e) {
			Log.e(Variables.APPTAG, "Error al leer la ultima localizacion", e);
		}
		return mejor;
	}

	/**
	 * Pide posiciones periodicas al GPS y a la red. Devuelve false si no hay ningun proveedor
	 * activo o no se pueden pedir; entonces quien llama usa el LocationManager directamente.
	 */
	public boolean activarActualizaciones() {
		if (actualizando) return true;
		try {
			String[] proveedores = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String proveedor : proveedores) {
				if (manager.isProviderEnabled(proveedor)) {
					manager.requestLocationUpdates(proveedor, Variables.UPDATE_INTERVAL_IN_MILLISECONDS, 0, listener,
							Looper.getMainLooper());
					actualizando = true;
				}
			}
		} catch (Exception e) {
			Log.e(Variables.APPTAG, "Error al pedir localizaciones", e);
		}
		if (!actualizando) contexto.sendBroadcast(new Intent(Variables.ERROR));
		return actualizando;
	}

	public void pararActualizaciones() {
		if (manager != null) manager.removeUpdates(listener);
		actualizando = false;
	}
}
