/*
 * Fetches from the server the addresses of the main, chat and image servers, and stores them in
 * ApplicationState's static fields and in SharedPreferences. consultarDatosIPsServidor opens a
 * ConexionIP, sends a request for the current user and reads a numeric code. When that code is
 * non-negative, it reads the address record, splits each field on ':' and saves the result.
 * getGenerico hands out one shared instance.
 */
package aldeZo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import evneLio.com.es.ApplicationState;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionIP;

import selriVik.SrvPdaDatosIPsServidores;

public class Generico {
	private static Generico generico = null;

	public Generico() {
	}
	
	public static Generico getGenerico() {
		if(generico == null) {
			generico = new Generico();			
		}
		return generico;		
	}
	
	public long consultarDatosIPsServidor(final Activity activity) {		
		int numMensaje = 1;
		// Stays -1 when not connected or when reading the code fails; otherwise it holds the
		// server's code, even if a later step throws.
		long codError = -1;
		long idUsuario = 0;
		String aux[];
		idUsuario = ApplicationState.usuario.idUsuario;
		ConexionIP con = null;
		try {
			con = new ConexionIP(activity);
			if (con.estaConectado()) {	
				con.enviarMensajeConsultarIPsServidores(numMensaje, idUsuario);
				codError = con.recibirMensajeConNumero(numMensaje);
				
				if (codError >= 0) {
					SrvPdaDatosIPsServidores mIPs = con.recibirDatosIPsServidores(numMensaje);
					if(mIPs != null) {
						// IP servidor Sexto
						aux = mIPs.getIPServidorSexto().split(":");
						ApplicationState.strIPServidorSexto = aux[0];
						ApplicationState.numPuerto = Integer.valueOf(aux[1]);
						
						// IP servidor Chat
						aux = mIPs.getIPServidorChat().split(":");
						ApplicationState.strIPServidorChat = aux[0];
						ApplicationState.numPuertoEntradaChat = Integer.valueOf(aux[1]);
						ApplicationState.numPuertoPeticionesChat = Integer.valueOf(aux[2]);
						
						// IP servidor Imagenes
						aux = mIPs.getIPServidorImagenes().split(":");						
						ApplicationState.strIPImagenes = aux[0];
						ApplicationState.numPuertoImagenes = Integer.valueOf(aux[1]);
						ApplicationState.rutaURL = "http://" + ApplicationState.strIPImagenes + ":"              			
								+ String.valueOf(ApplicationState.numPuertoImagenes)
								+ "/Spotlinker/Imagenes/";
						ApplicationState.rutaURLComentarios = "http://" + ApplicationState.strIPImagenes + ":"              			
								+ String.valueOf(ApplicationState.numPuertoImagenes)
								+ "/Spotlinker/ImagenesComentarios/";
						
						// Guardar datos de conexion en Preferencias
						SharedPreferences settings = activity.getSharedPreferences(ApplicationState.estadoPref, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("strIPServidorSexto", ApplicationState.strIPServidorSexto);
						editor.putInt("numPuerto", ApplicationState.numPuerto);
						editor.putString("strIPServidorChat", ApplicationState.strIPServidorChat);
						editor.putInt("numPuertoEntradaChat", ApplicationState.numPuertoEntradaChat);
						editor.putInt("numPuertoPeticionesChat", ApplicationState.numPuertoPeticionesChat);
						editor.putString("strIPImagenes", ApplicationState.strIPImagenes);
						editor.putInt("numPuertoImagenes", ApplicationState.numPuertoImagenes);
						editor.putString("rutaURL", ApplicationState.rutaURL);
						editor.putString("rutaURLComentarios", ApplicationState.rutaURLComentarios);
						editor.commit();
					}
				}
				
				con.desconectarConServidor();
			} else {
				Log.w("SPOTLINKER", "Error al consultar ips");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			// After a failure the connection is closed only if it is still open; errors from that
			// close are just printed.
			if (con != null) {
				try {
					if (con.estaConectado()) {
						con.desconectarConServidor();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return codError;	
	}
}
