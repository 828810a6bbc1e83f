/*
 * Sends the user's favourite-room requests to the server: listing, removing and adding rooms. Each
 * public method opens its own ConexionServidor from the given Activity and checks estaConectado.
 * It then sends one request tagged with message number 1 for the user in ApplicationState.usuario,
 * reads the numeric reply and disconnects. Failures are shown as centred long toasts posted
 * through runOnUiThread, so callers can run these methods off the UI thread. One shared instance
 * is kept in a static field and built on the first call to getFavoritos.
 */
package aldeZo;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import elbeTia.SalaRadio;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionServidor;

import java.util.ArrayList;

import util.Funciones;

public class Favoritos {
	/**
	 * Created lazily by getFavoritos; once it is set, the Context passed on later calls is not
	 * used.
	 */
	private static Favoritos favoritos = null;
	Funciones utilidades;

	public Favoritos(Context contexto) {
		this.utilidades = Funciones.getFunciones(contexto);	
	}
	
	public static Favoritos getFavoritos(Context contexto) {
		if(favoritos == null) {
			favoritos = new Favoritos(contexto);			
		}
		return favoritos;		
	}

	/**
	 * Returns the favourite rooms, or null when offline, when the reply count is negative, or when
	 * opening the connection or sending throws. An empty list means the server reported zero
	 * rooms.
	 */
	public ArrayList<SalaRadio> consultarFavoritos(final Activity activity) {		
		int numMensaje = 1;
		ArrayList<SalaRadio> lista = null;
		try {
			ConexionServidor con = new ConexionServidor(activity);			
			if (con.estaConectado()) {
				con.enviarMensajeDameSalasFavoritas(numMensaje, ApplicationState.usuario.idUsuario.intValue());
				lista = recibirSalasFavoritas(con, numMensaje, activity);
				con.desconectarConServidor();
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, R.string.falloInternet, duracion);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return lista;
	}
	
	private ArrayList<SalaRadio> recibirSalasFavoritas(ConexionServidor pCon, int pNumMensaje, final Activity activity) {
		ArrayList<SalaRadio> lista = null;
		SalaRadio sala;
		
		try {				
			// The reply number is the room count: for 3, rooms 0, 1 and 2 are read in order and
			// null rooms are dropped. A negative count yields null instead of an empty list.
			int numSalas = pCon.recibirMensajeConNumero(pNumMensaje);
			if (numSalas >= 0) {
				lista = new ArrayList<SalaRadio>();
				for (int i=0; i<numSalas; i++) {
					sala = pCon.recibirMensajeSalaRadio(i);
					if (sala != null) lista.add(sala);
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity, R.string.errorConsultarFav, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return lista;
	}
	
	/**
	 * A reply code of 0 returns true. For any other code, or an exception, the result is
	 * false.
	 */
	public boolean borrarDeFavoritos(int idSala, final Activity activity) {
		int numMensaje = 1;
		boolean correcto = false;
		int codServidor;
		try {
			ConexionServidor con = new ConexionServidor(activity);			
			if (con.estaConectado()) {
				correcto = con.enviarMensajeBorrarSalaDeFavoritos(numMensaje, ApplicationState.usuario.idUsuario, idSala);
				codServidor = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();
				if(codServidor==0) {
					correcto = true;
				} else {
					correcto = false;
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast toast = Toast.makeText(activity, R.string.borrarFavError, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});	
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity, R.string.falloInternet, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			correcto = false;
		}
		return correcto;
	}
	
	/**
	 * Returns the server's reply code, where 0 shows the added toast; -1 means no connection was
	 * made. There is no try/catch, so exceptions from the connection reach the caller.
	 */
	public int anadirAFavoritos(int idSala, final Activity activity) {
		int numMensaje = 1;
		int codServidor = -1;
		ConexionServidor con = new ConexionServidor(activity);
		if(con.estaConectado()) {
			con.enviarMensajeAnadirSalaAFavoritos(numMensaje, ApplicationState.usuario.idUsuario, idSala);
			codServidor = con.recibirMensajeConNumero(numMensaje);
			con.desconectarConServidor();
			
			if(codServidor==0) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity, R.string.nuevoFav, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});	
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast toast = Toast.makeText(activity, R.string.nuevoFavError, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} else {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity, R.string.falloInternet, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
		

		return codServidor;
	}
}
