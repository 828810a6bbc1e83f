/*
 * Sends the user's group-messaging requests to the server: listing groups, reading and sending
 * group messages, muting, blocking, deleting and creating groups, and listing blocked groups. Each
 * public method builds a ConexionServidor from the Activity and checks estaConectado. It then
 * sends one request with message number 1 and the credentials in ApplicationState.usuario, reads
 * the reply, disconnects and reports the outcome with a centred long toast posted via
 * runOnUiThread. Exceptions are caught, printed and logged to Crashlytics, and the method returns
 * its default result. getMensajes keeps one shared instance in a static field.
 */
package aldeZo;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import elbeTia.GrupoBloqueado;
import elbeTia.GrupoUsuarios;
import elbeTia.MensajeDeGrupo;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionServidor;

import java.util.ArrayList;

public class Mensajes {
	private static Mensajes mensajes = null;

	public Mensajes() {
	}
	
	public static Mensajes getMensajes() {
		if(mensajes == null) {
			mensajes = new Mensajes();			
		}
		return mensajes;		
	}
	
	/**
	 * Returns the user's groups, sending idUltimoMensaje with the request. The result is an empty
	 * list, never null, when offline or on error, because the list is created up front and
	 * replaced only when reading completes.
	 */
	public ArrayList<GrupoUsuarios> cargarGruposDeUsuarios(final Activity activity, int idUltimoMensaje) {
		int numMensaje = 1;
		long idUsuario = ApplicationState.usuario.idUsuario;
		String pass = ApplicationState.usuario.pass;
		
		ArrayList<GrupoUsuarios> lista = new ArrayList<>();
		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {
				Log.d("SPOTLINKER", "Cargar grupos de usuarios(numMensaje, idUsuario, idUltimoMensaje)=(" + numMensaje + "," + idUsuario + "," + idUltimoMensaje + ")");
				// The inner try/finally closes the connection even when sending or reading throws;
				// the exception then reaches the outer catch.
				try {
					con.enviarMensajeDameGruposDelUsuario(numMensaje, idUsuario, pass, idUltimoMensaje);
					lista = recibirGruposDeUsuario(con, numMensaje);
				} finally {
					con.desconectarConServidor();
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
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
	
	private ArrayList<GrupoUsuarios> recibirGruposDeUsuario(ConexionServidor pCon, int pNumMensaje) {
		int i;			
		GrupoUsuarios grupo;
		
		// This count read is outside the loop's try, so an exception here propagates to
		// cargarGruposDeUsuario, which then returns its empty list. A zero or negative count gives
		// an empty list.
		int numGrupos = pCon.recibirMensajeConNumero(pNumMensaje);
		ArrayList<GrupoUsuarios> lista = new ArrayList<>();
		i=0;
		// i advances only after a successful read, and the first exception stops the loop. A
		// failure on group 2 of 5 returns groups 0 and 1, minus any nulls.
		while(i<numGrupos) {
			try {
				grupo = pCon.recibirGrupoUsuarios(i);
				if (grupo != null) {
					lista.add(grupo);
				}
				i++;
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
				break;	
			}
		}
		return lista;
	}
	
	/**
	 * The two message-id bounds and idGrupo are passed to the server unchanged; the result is
	 * empty when offline or on error.
	 */
	public ArrayList<MensajeDeGrupo> cargarMensajesDeGrupo(long pIdMensajeCotaMinima, long pIdMensajeCotaMaxima, int idGrupo, final Activity activity) {
		int numMensaje = 1;
		ArrayList<MensajeDeGrupo> lista = new ArrayList<>();
		long idUsuario = ApplicationState.usuario.idUsuario;
		String pass = ApplicationState.usuario.pass;
		
		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {	
				con.enviarMensajeDameMensajesDeGrupo(numMensaje, idUsuario, pass, idGrupo, pIdMensajeCotaMinima, pIdMensajeCotaMaxima);
				// Read errors are caught inside recibirMensajesEnLista, so the disconnect below
				// still runs after them; an exception from the send skips it.
				lista = recibirMensajesEnLista(con, numMensaje);				
				
				con.desconectarConServidor();
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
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

	private ArrayList<MensajeDeGrupo> recibirMensajesEnLista(ConexionServidor pCon, int pNumMensaje) {
		int i;
		int numMensajes;			
		ArrayList<MensajeDeGrupo> lista = new ArrayList<>();
		MensajeDeGrupo mensajeDeGrupo;
		
		try {			
			numMensajes = pCon.recibirMensajeConNumero(pNumMensaje);			
			// A failure part way through keeps the messages read so far, because the list is
			// returned after the catch.
			for (i=0; i<numMensajes; i++) {
				mensajeDeGrupo = pCon.recibirMensajeDeGrupo(i);
				if (mensajeDeGrupo != null) {
					lista.add(mensajeDeGrupo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}		
		return lista;
	}

	public int enviarMensaje(int idSala, int idGrupo, String mensaje, final Activity activity){
		int numMensaje = 1;
		int codError = -1;
		long idUsuario = ApplicationState.usuario.idUsuario;
		String pass = ApplicationState.usuario.pass;		

		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {
				try {
					con.enviarMensajeEnviarMensajeAGrupo(numMensaje, idUsuario, pass, idGrupo, mensaje, idSala);
					codError = con.recibirMensajeConNumero(numMensaje);
				} finally {
					con.desconectarConServidor();
				}
				// Here success is a positive reply code, not 0 as in the mute, block and delete
				// methods. The code is returned either way, -1 when nothing was read.
				if(codError>0) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.mensajeEnviado), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
					
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.errorEnvioMensaje), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});					
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return codError;
	}
	
	/**
	 * Sends estado as the mute flag together with imei, and returns true only for reply 0. A
	 * non-zero reply shows the same connection-failure toast as being offline.
	 */
	public boolean btnSilenciarNoSilenciar(int idGrupo, boolean estado, final Activity activity, String imei) {
		int numMensaje = 1;
		boolean bSilenciar, resultado = false;
		bSilenciar = estado;
		
		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {
				int codError;
				try {
					con.enviarMensajeSilenciarONoSilenciarGrupo(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, 
							idGrupo, bSilenciar, imei);
					codError = con.recibirMensajeConNumero(numMensaje);
				} finally {
					// If reading the reply throws, this disconnect still runs and the exception is
					// logged.
					con.desconectarConServidor();
				}
				if(codError == 0) {
					resultado = true;
				} else {				
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return resultado;
	}
	
	/**
	 * Same flow as btnSilenciarNoSilenciar, with bBloquear sent as the flag; true only when the
	 * reply is 0, and any other reply shows the connection-failure toast.
	 */
	public boolean btnBloquear(long idGrupo, final Activity activity, String imei, boolean bBloquear) {
		int numMensaje = 1;
		boolean todoOk = false;
		
		try {
			ConexionServidor con = new ConexionServidor(activity);			
			if (con.estaConectado()) {
				int codError;
				try {
					con.enviarMensajeBloquearODesbloquearGrupo(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, 
							idGrupo, bBloquear, imei);
					codError = con.recibirMensajeConNumero(numMensaje);
				} finally {
					con.desconectarConServidor();
				}
				if(codError==0) {
					todoOk = true;
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return todoOk;
	}
	
	/**
	 * Sends idUltimoMensajeDeGrupo and imei with the delete request; true only when the reply is
	 * 0, and any other reply or an exception gives false.
	 */
	public boolean btnBorrar(int idGrupo, int idUltimoMensajeDeGrupo, final Activity activity, String imei) {
		int numMensaje = 1;
		boolean todoOk = false;		
		
		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {
				int codError;
				try {
					con.enviarMensajeBorrarGrupo(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idGrupo, 
							idUltimoMensajeDeGrupo, imei);
					codError = con.recibirMensajeConNumero(numMensaje);
				} finally {
					con.desconectarConServidor();
				}
				if(codError == 0) {
					todoOk = true;
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return todoOk;
	}
	
	public ArrayList<GrupoBloqueado> cargarGruposBloqueados(final Activity activity) {
		int numMensaje = 1;
		ArrayList<GrupoBloqueado> lista = new ArrayList<>();
		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {
				// The disconnect is not in a finally, but recibirGruposBloqueados catches its own
				// read errors, so only a failed send skips it.
				con.enviarMensajeDameGruposBloqueados(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass);
				lista = recibirGruposBloqueados(con, numMensaje, activity);
				con.desconectarConServidor();
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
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
	
	private ArrayList<GrupoBloqueado> recibirGruposBloqueados(ConexionServidor pCon, int pNumMensaje, final Activity activity) {
		int i;
		int numGrupos;
		GrupoBloqueado grupo;
		ArrayList<GrupoBloqueado> lisGruposBloqueados = new ArrayList<>();
		try {
			numGrupos = pCon.recibirMensajeConNumero(pNumMensaje);			
			// For a count of n, blocked groups 0 to n-1 are read and nulls are dropped; an error
			// keeps the groups already read.
			for (i=0; i<numGrupos; i++) {
				grupo = pCon.recibirGrupoBloqueado(i);
				if (grupo != null) { 					
						lisGruposBloqueados.add(grupo);
					}						
			}		
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}		
		
		return lisGruposBloqueados;
	}

	/**
	 * Asks the server to create a group with the user whose alias is given. A positive reply shows
	 * the group-created toast, -87 selects the usuarioNoExiste message and any other value the
	 * generic error. The raw code is returned, -1 when offline or when the send throws.
	 */
	public int nuevoGrupo(String alias, final Activity activity) {
		int numMensaje = 1;
		int codError = -1;
		long idUsuario = ApplicationState.usuario.idUsuario;
		String pass = ApplicationState.usuario.pass;
		String strAliasOtroUsuario = alias;
		
		try {
			ConexionServidor con = new ConexionServidor(activity);
			if (con.estaConectado()) {
				try {
					con.enviarMensajeCrearNuevoGrupoDe2(numMensaje, idUsuario, pass, strAliasOtroUsuario);
					codError = con.recibirMensajeConNumero(numMensaje);
				} finally {
					con.desconectarConServidor();
				}
				if (codError > 0) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.grupoCreado), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
					
				} else if (codError == -87) {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.usuarioNoExiste), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});					
					
				} else {
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							int duracion = Toast.LENGTH_LONG;
							Toast toast = Toast.makeText(activity, activity.getString(R.string.errorNuevoGrupo), duracion);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});					
				}
			} else {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int duracion = Toast.LENGTH_LONG;
						Toast toast = Toast.makeText(activity, activity.getString(R.string.falloInternet), duracion);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		return codError;
	}
}
