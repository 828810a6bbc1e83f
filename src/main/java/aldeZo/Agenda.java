package aldeZo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Contacto;
import elbeTia.ContactoAgenda;
import elbeTia.DatosUsuarioConExpectAgenda;
import elbeTia.Enumerados;
import elbeTia.Invitacion;
import elbeTia.SincronizacionContacto;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionServidor;

import java.util.ArrayList;

/**
 * Agrupa toda la funcionalidad utilizada para gestionar la agenda de la aplicación
 */
public class Agenda
{
	/** instancia de este singleton */
	private static Agenda agenda = null;

	
	/**
	 * Obtiene el singleton de la agenda
	 * @return agenda
	 */
	public static Agenda getAgenda()
	{
		if (agenda == null){
			agenda = new Agenda();
		}
		
		return agenda;
	}
	
	
	/**
	 * Envía los datos del usuario que se desea añadir a la agenda y espera respuesta del servidor <br>
	 * 
	 * @param alias es el alias de este contacto
	 * @param idSala es el id de la sala donde se encuentra este alumno (activa o no)
	 * @param idNivel es el id del nivel actual del usuario
	 * @param nombre es el nombre del usuario que se añadirá a la agenda
	 * @param apellidos son los apellidos del usuario que se añadirá a la agenda
	 * @param notas son las notas que quedan reflejadas para este contacto
	 * @param avisarAlUsusuario confirmación de si se quiere recibir notificaciones de este usuario
	 * @param activity
	 * @return el contacto creado en caso de ir bien, null en otro caso
	 */
	public ContactoAgenda anadirContacto(String alias, int idSala, int idNivel, String nombre, String apellidos, String notas, boolean avisarAlUsusuario, Activity activity)
	{
		// Every request in this class uses message number 1, and the reply is read with the same
		// number that was sent. The server code is 0 on success, -98 if the contact is already in
		// the agenda, and any other value is a failure. The result is null unless the code is 0
		// and the contact could be read.
		int numMensaje = 1;
		ContactoAgenda c = null;
		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// The device identifier is sent with each request. The device id is tried first, then
		// ANDROID_ID, then Build.SERIAL, stopping at the first non-null value.
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = android.provider.Settings.System.getString(activity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		if(imei == null)
			imei = android.os.Build.SERIAL;
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeAnadirContactoEnAgenda(	numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, alias, nombre, apellidos, 
															idSala, idNivel, notas, avisarAlUsusuario, imei);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				
				//Todo fue bien, recibimos el contacto con sus respectivas expectativas
				if (codServidor == 0)
				{
					// The expectation names are loaded only on success. They are passed in so the
					// received contact can be built with them.
					String[] expectativas = activity.getResources().getStringArray(R.array.espectativas);
					c = con.recibirMensajeContactoDeAgenda(numMensaje, expectativas);
				}
				
				// The contact has to be read before disconnecting, because its data arrives on
				// this same connection after the code.
				con.desconectarConServidor();
				
				//resultado
				if(codServidor == 0)
				{
					//entonces todo fue bien
					activity.runOnUiThread(	new Runnable() {
					    // The toast is posted through runOnUiThread so it can be shown even when
					    // this method runs on a worker thread.
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.nuevoContacto), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
				else if (codServidor == -98) 
				{
					//Lo sentimos, este contacto ya está en la agenda
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorUsuarioEnAgenda), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
				else
				{
					//Lo sentimos, no se ha podido añadir este contacto
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorNuevoContacto), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
				
				
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
				    }
				});
			}
		
      }
	catch(Exception e)
    {
    	// Any exception is logged and swallowed. The caller then gets whatever c held, which is
    	// null unless the contact had already been read.
    	e.printStackTrace();
    	Crashlytics.logException(e);
    	desconectarTrasError(con);
    }
		
		
		return c;
	}
	
	
	
	/**
	 * Envía los datos del usuario que se desea modificar de la agenda y espera respuesta del servidor <br>
	 * OJO: alias, nombre y apellidos <b>SON NOMBRES ACTUALIZADOS</b>, no son modificaciones, son datos modificados
	 * 
	 * @param alias es el alias de este contacto
	 * @param nombre es el nombre actualizado del contacto
	 * @param apellidos son los apellidos actualizados del contacto
	 * @param notas son las notas que quedan reflejadas para este contacto
	 * @param idNivel es el id del nivel actual del usuario
	 * @param avisar confirmación de si se quiere recibir notificaciones de este usuario
	 * @param activity
	 * @return el código devuelto por el servidor
	 */
	public Integer modificarContacto(String alias, String nombre, String apellidos, String notas, int idNivel, boolean avisar, Activity activity)
	{
		int numMensaje = 1;
		// -1 is returned when there is no connection, or when an exception happens before the
		// server code is read.
		int codServidor = -1;
		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = Settings.System.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
		if(imei == null)
			imei = android.os.Build.SERIAL;
		
		
		// The same device id fallback order applies: device id, then ANDROID_ID, then
		// Build.SERIAL.
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeModificarContactoDeAgenda(	numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, alias, 
															nombre, apellidos, idNivel, notas, avisar, imei);
				
				//recibimos el resultado de la petición
				codServidor = con.recibirMensajeConNumero(numMensaje);
				
				// Only the code is read in reply, so the connection is closed before the toast is
				// chosen.
				con.desconectarConServidor();
				
				//resultado
				if (codServidor == 0)
				{
					//si nos ha ido bien
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.contactoModificado), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
				else
				{
					//Lo sentimos, no se ha podido modificar este contacto
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorModificarContacto), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
				
				
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
				    }
				});
			}
		
      }
	catch(Exception e)
    {
    	e.printStackTrace();
    	Crashlytics.logException(e);
    	desconectarTrasError(con);
    }
		
		
		// This is the raw server code, where 0 means success. It can also be the initial -1.
		return codServidor;
	}
	
	
	/**
	 * Borra un contacto de la agenda. Si el servidor lo confirma, se borra también de la BD local
	 * 
	 * @param alias
	 * @param activity la actividad que llama al metodo
	 * @param bd
	 * @return true si se pudo borrar este contacto, y devolvemos false si ha habido algun fallo
	 */
	public boolean borrarContacto(String alias, Activity activity, Bbdd bd)
	{
		int numMensaje = 1;
		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// The same device id fallback order applies: device id, then ANDROID_ID, then
		// Build.SERIAL.
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = Settings.System.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
		if(imei == null)
			imei = Build.SERIAL ;
		
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeBorrarContactoDeAgenda(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, alias, imei);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				
				// The connection is closed before the local database is touched. Only the code was
				// needed from the server.
				con.desconectarConServidor();
				
				//resultado
				if (codServidor == 0)
				{
					//entonces el borrado contacto fue bien. Borramos el contacto en la BD
					bd.delContacto(alias);
					//si nos ha ido bien
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.borradoContactoOk), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
					// This is the only path that returns true.
					return true;
				}
				else
				{
					//Lo sentimos, no se ha podido borrar de este contacto
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorBorrarContacto), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
				    }
				});
			}
		
      }
	catch(Exception e)
    {
    	e.printStackTrace();
    	Crashlytics.logException(e);
    	desconectarTrasError(con);
    }
		
		
		// false is returned when there is no connection, when the server code is not 0, or when an
		// exception occurs.
		return false;
	}
	
	
	/**
	 * Obtenemos la lista de susuarios que constan en la agenda de este usuario. Además cargamos también las espectativas y demás información de cada uno de ellos <br>
	 * Si no hay conexión se avisa al usuario
	 * @param activity
	 * @param idUltimoContactoRecibido es el contador que indica el id de la consulta de la agenda a recibir
	 * @return la lista con los datos de cada contacto
	 */
	public ArrayList<ContactoAgenda> cargarContactosDeAgenda(Activity activity, int idUltimoContactoRecibido)
	{
		// The result stays null when there is no connection or an exception escapes. A successful
		// request with no contacts gives an empty list instead.
		ArrayList<ContactoAgenda> l= null;
		int numMensaje = 1;
		
		ConexionServidor con = null;
		try {
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeDameAgendaDeUsuario(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idUltimoContactoRecibido);
				
				String[] expectativas = activity.getResources().getStringArray(R.array.espectativas);
				// All contacts are read before disconnecting, because they arrive on the same
				// connection after the request.
				l = recibirContactosDeAgenda(con, numMensaje, expectativas);
				
				con.desconectarConServidor();
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
				    }
				});
			}
		
      }
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return l;
		
	}
	
	
	/**
	 * Obtenemos la lista de susuarios que constan en la agenda de este usuario. Además cargamos también las espectativas y demás información de cada uno de ellos <br>
	 * Sin conexión no se muestra ningún aviso
	 * @param context es el contexto
	 * @param idUltimoContactoRecibido es el contador que indica el id de la consulta de la agenda a recibir
	 * @return la lista con los datos de cada contacto
	 */
	public ArrayList<ContactoAgenda> cargarContactosDeAgenda(Context context, int idUltimoContactoRecibido)
	{
		// This variant shows no message when offline, since a plain Context has no runOnUiThread.
		// The return rules are the same as the Activity variant.
		ArrayList<ContactoAgenda> l= null;
		int numMensaje = 1;
		
		ConexionServidor con = null;
		try {
			
			con = new ConexionServidor(context);
			
			if(con.estaConectado())
			{
				con.enviarMensajeDameAgendaDeUsuario(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idUltimoContactoRecibido);
				
				String[] expectativas = context.getResources().getStringArray(R.array.espectativas);
				l = recibirContactosDeAgenda(con, numMensaje, expectativas);
				
				con.desconectarConServidor();
			}
		
      }
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return l;
		
	}
	
	
	/**
	 * Lee la respuesta recibida por el servidor al cargar la lista de contactos <br>
	 * 
	 * @param pCon
	 * @param pNumMensaje
	 * @param expectativas
	 * @return una lista con los datos recibidos
	 */
	private ArrayList<ContactoAgenda> recibirContactosDeAgenda(ConexionServidor pCon, int pNumMensaje, String[] expectativas)
	{
		int numContactos;
		ContactoAgenda m;
		ArrayList<ContactoAgenda> r;
		
		// The list is created before the try, so a failure partway through returns the contacts
		// read so far rather than null.
		r = new ArrayList<ContactoAgenda>();
		
		try{
			
			// The first number in the reply is the contact count. A count of zero or less gives an
			// empty list.
			numContactos = pCon.recibirMensajeConNumero(pNumMensaje);
			
			//recibimos cada contacto
			for (int i = 0; i < numContactos; i++){
				// Each contact is read with its loop index as the message number, 0 to count-1,
				// not with pNumMensaje.
				m = pCon.recibirMensajeContactoDeAgenda(i, expectativas);
				
				// Contacts that cannot be read are skipped, so the list can be shorter than the
				// announced count.
				if (m != null)
					r.add(m);
			}
			
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    }
		
		return r;
	}
	
	
	/**
	 * Metodo que envía los cambios en el estado de las expectativas de un usuario por medio de enviar un mensaje al server <br>
	 * 
	 * @param idsEspectativas es la lista de espectativas que este usuario comparte con el otro. Si va vacía se envía "0"
	 * @param aliasContacto
	 * @param bAvisarAlOtroUsu se desea o no notificar tras el cambio en las expectativas
	 * @param activity
	 * @return true si todo fue bien, false en otro caso
	 */
	public boolean actualizarExpectativas(String idsEspectativas, String aliasContacto, boolean bAvisarAlOtroUsu, Activity activity)
	{
		int numMensaje = 1;
		boolean r = false;
		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// The same device id fallback order applies: device id, then ANDROID_ID, then
		// Build.SERIAL.
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = Settings.System.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID);
		if(imei == null)
			imei = Build.SERIAL ;
		
		// An empty selection is sent as "0" so the server always gets a value. A null string is
		// sent unchanged.
		if("".equals(idsEspectativas))
			idsEspectativas = "0";
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeActualizarEspectativasParaUsuario(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, aliasContacto, idsEspectativas, imei, bAvisarAlOtroUsu);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				
				con.desconectarConServidor();
				
				//resultado
				if (codServidor == 0)
				{
					//entonces todo fue bien.
					r = true;
					
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.cambioExpectativasOk), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
				else
				{
					//no ha ido bien. Avisamos al usuario
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorAddExpectativas), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					}); 
				}
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
				    }
				});
			}
			
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return r;
	}
	
	
	/**
	 * Comprueba si hay que actualizar la agenda del usuario. Esto lo sabemos por el id del último cambio.
	 * Si no hay conexión se avisa al usuario
	 * @param activity
	 * @param numUltModificacion el id del último cambio conocido
	 * @return el estado de esta sincronización (id del último cambio, número del último contacto y código del servidor)
	 */
	public SincronizacionContacto sincronizacionAgenda(Activity activity, long numUltModificacion)
	{
		int numMensaje = 1;
		TelephonyManager telephonyManager = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// The same device id fallback order applies: device id, then ANDROID_ID, then
		// Build.SERIAL.
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = android.provider.Settings.System.getString(activity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		if(imei == null)
			imei = Build.SERIAL;
		// The result is created before the try, so the caller always gets a non-null object. Its
		// fields keep their defaults when there is no connection or an exception occurs.
		SincronizacionContacto resultado = new SincronizacionContacto();
		
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeComprobarSincronizacionDeAgenda(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, imei, numUltModificacion);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				// codError is stored before branching, so the caller can tell "no sync needed" (0
				// or positive) from "sync needed" (-133) and from other errors.
				resultado.codError = codServidor;
				
				
				//resultado
				if (codServidor == 0)
				{
					//equivale al caso en el que no se requiere sincronizar
				}
				else
				{
					if(codServidor > 0)
					{
						//equivale al caso en el que no se requiere sincronizar
					}
					else
					{
						// With -133 the server sends two more numbers in this order: the id of the
						// last change, then the id of the last contact.
						if(codServidor == -133)
						{
							resultado.idUltimoCambio = con.recibirMensajeConNumero(numMensaje);
							resultado.idUltimoContacto = con.recibirMensajeConNumero(numMensaje);
							//se debe sincronizar agenda
						}
						else
						{
							//algún error
						}
					}
				}
				con.desconectarConServidor();
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
			    		toast.setGravity(Gravity.CENTER, 0, 0);
			    		toast.show();
				    }
				});
				
			}
			
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return resultado;
	}
	
	
	/**
	 * Comprueba si hay que actualizar la agenda del usuario. Esto lo sabemos por el id del último cambio
	 * Sin conexión no se muestra ningún aviso
	 * @param context
	 * @param numUltModificacion el id del último cambio conocido
	 * @return el estado de esta sincronización (id del último cambio, número del último contacto y código del servidor)
	 */
	public SincronizacionContacto sincronizacionAgenda(Context context, long numUltModificacion)
	{
		int numMensaje = 1;
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// The same device id fallback order applies: device id, then ANDROID_ID, then
		// Build.SERIAL.
		String imei = telephonyManager.getDeviceId();
		if(imei == null)
			imei = android.provider.Settings.System.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		if(imei == null)
			imei = android.os.Build.SERIAL;
		
		// Same rules as the Activity variant, but this one shows no message when offline.
		SincronizacionContacto resultado = new SincronizacionContacto();
		
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(context);
			
			if(con.estaConectado())
			{
				con.enviarMensajeComprobarSincronizacionDeAgenda(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, imei, numUltModificacion);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				resultado.codError = codServidor;
				
				
				//resultado
				if (codServidor == 0)
				{
					//equivale al caso en el que no se requiere sincronizar
				}
				else
				{
					if(codServidor > 0)
					{
						//equivale al caso en el que no se requiere sincronizar
					}
					else
					{
						if(codServidor == -133)
						{
							resultado.idUltimoCambio = con.recibirMensajeConNumero(numMensaje);
							resultado.idUltimoContacto = con.recibirMensajeConNumero(numMensaje);
							//se debe sincronizar agenda
						}
						else
						{
							//algún error
						}
					}
				}
				con.desconectarConServidor();
			}
			
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return resultado;
	}
	
	
	/**
	 * Crea una invitación para poder buscar a través del tel
	 * 
	 * @param telefono
	 * @param nombre el nombre para este usuario de teléfono
	 * @param activity
	 * @param bd
	 * @return la información con esta invitación
	 */
	public Invitacion invitarAUsuarioPorTelefono(String telefono, String nombre, Activity activity, Bbdd bd)
	{
		int numMensaje = 1;
		Invitacion resultado = null;
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeInvitarAUsuarioPorTelefono(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, telefono, nombre);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				// An Invitacion exists only once a server code has been read. It stays null when
				// there is no connection or an exception happens first.
				resultado = new Invitacion();
				resultado.codError = codServidor;
				
				if(codServidor == 0)
				{
					//trajimos el link del usuario a invitar
					String enlaceConCodigo = con.recibirMensajeConString(numMensaje);
					// A missing link turns the result into -2. listaUsuarios still gets one
					// Contacto holding the phone number and a null link.
					if(enlaceConCodigo == null)
						codServidor = -2;
					
					resultado.codError = codServidor;
					Contacto cc = new Contacto(telefono, enlaceConCodigo);
					ArrayList<Contacto> lista = new ArrayList<Contacto>();
					lista.add(cc);
					resultado.listaUsuarios = lista;
				}
				else
				{
					// -132 means the phone number belongs to an existing user, who was added to
					// the agenda instead. Their contact data follows on the connection.
					if(codServidor == -132)
					{
						//se intentó invitar a un user. ya existente, y se recibe su "audoañadida" a agenda. Reflejamos ambos hechos
						String[] expectativas = activity.getResources().getStringArray(R.array.espectativas);
						ContactoAgenda c = con.recibirMensajeContactoDeAgenda(numMensaje, expectativas);
						
						if(c != null)
						{
							//guardamos en la BD ese user añadido automáticamente
							int b = 0;
							// verMasDatos is stored in the cache as an int: 1 for true, 0 for
							// false.
							if(c.verMasDatos == true)
								b = 1;
							bd.addContactoCache(c.idSala, c.alias, c.foto, c.nombre, c.apellidos, c.fecha, b, c.idNivel, c.idsEspectativas, c.idContacto, c.notas, c.numTarjetasRec, c.numTarjetasEnv, c.idGrupo);
							
							//avisar al usuario que ese user. a invitar ya consta en el sistema (ya se invitó a usuario ya existente)
							activity.runOnUiThread(	new Runnable() {
							    public void run(){		    										    	 
							    	Toast toast = Toast.makeText(activity, activity.getString(R.string.usuarioInvitadoYaEnSistema), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
							    }
							});	
							
						}
						else
						{
							//Puede que se haya intentado invitar a un user. ya existente, pero no se ha podido recibir los datos
							//de ese user.
							activity.runOnUiThread(	new Runnable() {
							    public void run(){		    										    	 
							    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorInvitarUsuario), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
							    }
							});	
						}
					}
					else
					{
						// -131 means the number of invitations to the same phone number has been
						// exceeded.
						if(codServidor == -131)
						{
							//se ha superado el número de invitaciones al mismo tel
							activity.runOnUiThread(	new Runnable() {
							    public void run(){		    										    	 
							    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorInvitarUsuarioVeces), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
							    }
							});
						}
						else
						{
							//el resto de errores
							activity.runOnUiThread(	new Runnable() {
							    public void run(){		    										    	 
							    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorInvitarUsuario), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
							    }
							});
						}
					}
				}
				
				// Every branch reads all of its data before this single disconnect.
				con.desconectarConServidor();
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
				    }
				});
			}
		
      }
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return resultado;
	}
	
	
	/**
	 * Invita a una serie de usuarios a Spotlinker
	 * 
	 * @param correos
	 * @param nombres
	 * @param activity
	 * @return la información con esta invitación 
	 */
	public Invitacion invitarAUsuariosPorCorreo(String correos, String nombres, Activity activity)
	{
		int numMensaje = 1;
		Invitacion resultado = null;
		
		ConexionServidor con = null;
		try{
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				// The result is null when there is no connection or an exception happens before
				// the first code is read.
				con.enviarMensajeInvitarAUsuariosPorCorreo(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, correos, nombres);
				
				//recibimos el resultado de la petición
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				resultado = new Invitacion();
				resultado.codError = codServidor;
				
				//puede que se encontraran en el sistema algún usuario ya registrado
				int numUsuariosEnSpotlinker = con.recibirMensajeConNumero(numMensaje);
				if(numUsuariosEnSpotlinker > 0)
				{
					String emails = con.recibirMensajeConString(numMensaje);
					String alias = con.recibirMensajeConString(numMensaje);
					
					if(emails != null && alias != null)
					{
						String[] listaEmails = emails.split(",");
						String[] listaAlias = alias.split(",");
						ArrayList<Contacto> listaUsuarios = new ArrayList<Contacto>();
						
						//guardamos cada usuario ya registrado con su alias y su email
						for (int i = 0; i < listaEmails.length; i++)
						{
							Contacto c = new Contacto(listaAlias[i], listaEmails[i]);
							listaUsuarios.add(c);
						}
						resultado.listaUsuarios = listaUsuarios;
						// The count is stored only when both lists arrived. If either was null,
						// numUsuariosEnSpotlinker and listaUsuarios keep their defaults.
						resultado.numUsuariosEnSpotlinker = numUsuariosEnSpotlinker;
						
					}
					
				}
				
				// Both lists have already been read, so the connection can be closed before the
				// outcome is shown.
				con.desconectarConServidor();
				
				if(codServidor == 0)
				{
					if(numUsuariosEnSpotlinker == 0)
					{
						//todo fue bien y ningún invitado estaba ya registrado
						activity.runOnUiThread(	new Runnable() {
						    public void run(){		    										    	 
						    	Toast toast = Toast.makeText(activity, activity.getString(R.string.usuariosInvitadosOk), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
						    }
						});	
						
					}
					else
					{
						// The count is copied into a final local so the anonymous Runnable can
						// capture it.
						final int num = numUsuariosEnSpotlinker;
						
						//mensaje al usuario
						activity.runOnUiThread(	new Runnable() {
						    public void run(){		    										    	 
						    	Toast toast = Toast.makeText(activity, activity.getString(R.string.usuariosInvitadosOk2, num), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								toast.show();
						    }
						});	
						
						//y guardamos el flag de esto
						SharedPreferences settings = activity.getSharedPreferences(ApplicationState.estadoPref, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("invitacionPendiente", true);
						// commit writes synchronously, so the flag is persisted before the method
						// returns.
						editor.commit();
						
						
					}
					
				}
				else
				{
					//el resto de errores
					activity.runOnUiThread(	new Runnable() {
					    public void run(){		    										    	 
					    	Toast toast = Toast.makeText(activity, activity.getString(R.string.errorInvitarUsuario), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
					    }
					});
				}
			}
			else
			{
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
				    }
				});
			}
		
      }
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return resultado;
	}
	
	
	
	/**
	 * Confirma al servidor la descarga de los contactos modificados automáticamente <br>
	 * @param pNumUltimaModif es el número de la última modificación (no se envía al servidor)
	 * @param pIdContactoModifAutomatica el id del contacto de esta modificación
	 * @param activity
	 * @return si se pudo confirmar o no la descarga de los contactos
	 */
	public boolean confirmarDescargaDeContactosPorModifAuto(long pNumUltimaModif, long pIdContactoModifAutomatica, Activity activity)
	{
		int numMensaje = 1;
		
		ConexionServidor con = null;
		try {
			
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				// Only the contact id is sent. pNumUltimaModif takes no part in the request.
				con.enviarMensajeConfirmarDescargaDeContactosPorModifAuto(numMensaje, ApplicationState.usuario.idUsuario,ApplicationState.usuario.pass, pIdContactoModifAutomatica);
				
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				
				con.desconectarConServidor();
				
				// true only for server code 0. No message is shown in any case, including when
				// there is no connection.
				if(codServidor == 0)
					return true;
				
			}
		
      }
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return false;
		
	}
	
	
	/**
	 * Confirma al servidor la descarga de los contactos modificados automáticamente <br>
	 * @param pNumUltimaModif es el número de la última modificación (no se envía al servidor)
	 * @param pIdContactoModifAutomatica el id del contacto de esta modificación
	 * @param context
	 * @return si se pudo confirmar o no la descarga de los contactos
	 */
	public boolean confirmarDescargaDeContactosPorModifAuto(long pNumUltimaModif, long pIdContactoModifAutomatica, Context context)
	{
		int numMensaje = 1;
		
		ConexionServidor con = null;
		try {
			
			con = new ConexionServidor(context);
			
			if(con.estaConectado())
			{
				// Only the contact id is sent. pNumUltimaModif takes no part in the request.
				con.enviarMensajeConfirmarDescargaDeContactosPorModifAuto(numMensaje, ApplicationState.usuario.idUsuario,ApplicationState.usuario.pass, pIdContactoModifAutomatica);
				
				int codServidor = con.recibirMensajeConNumero(numMensaje);
				
				con.desconectarConServidor();
				
				// true only for server code 0. No message is shown in any case.
				if(codServidor == 0)
					return true;
				
			}
		
      }
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return false;
		
	}
	
	
	/**
	 * Carga los usuarios que me tienen en sus respectivas agendas, con sus expectativas.
	 * @param pMinIdAgenda
	 * @param pMaxIdAgenda
	 * @param pTipoConsulta
	 * @param activity
	 * @return la lista con los usuarios y sus expectativas
	 */
	public ArrayList<DatosUsuarioConExpectAgenda> cargarUsuariosQueMeTienenEnAgenda(long pMinIdAgenda, long pMaxIdAgenda, int pTipoConsulta, Activity activity)
	{
		int numMensaje = 1;
		// The result stays null when there is no connection or an exception escapes before
		// reading.
		ArrayList<DatosUsuarioConExpectAgenda> resultado = null;
		ConexionServidor con = null;
		
		try{	
			con = new ConexionServidor(activity);
			
			if(con.estaConectado())
			{
				con.enviarMensajeDameUsuariosConExpectativasSobreMi(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, pMinIdAgenda, pMaxIdAgenda, pTipoConsulta);
				
				resultado = recibirUsuariosQueMeTienenEnAgenda(con, numMensaje, pTipoConsulta);
				
				con.desconectarConServidor();
			}
			else
			{
				//mostramos un error al usuario
				activity.runOnUiThread(	new Runnable() {
				    public void run(){		    										    	 
			    		Toast toast = Toast.makeText(activity, activity.getString(R.string.errorConexion), Toast.LENGTH_LONG);
					    toast.setGravity(Gravity.CENTER, 0, 0);
					    toast.show();
				    }
				});
			}
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    	desconectarTrasError(con);
	    }
		
		return resultado;
	}
	
	
	
	/**
	 * Lee la respuesta recibida por el servidor al cargar la lista de usuarios que me tienen en sus agendas <br>
	 * Con la consulta de los más recientes, cada usuario recibido se pone al principio de la lista
	 * @param pCon
	 * @param pNumMensaje
	 * @param pTipoConsulta
	 * @return una lista con los datos recibidos
	 */
	private ArrayList<DatosUsuarioConExpectAgenda> recibirUsuariosQueMeTienenEnAgenda(ConexionServidor pCon, int pNumMensaje, int pTipoConsulta)
	{
		int numContactos;
		DatosUsuarioConExpectAgenda m;
		ArrayList<DatosUsuarioConExpectAgenda> lista = null;
		
		try{
			
			numContactos = pCon.recibirMensajeConNumero(pNumMensaje);
			// The list is created only after the count is read. If reading the count fails, null
			// is returned. A later failure returns a partial list.
			lista = new ArrayList<DatosUsuarioConExpectAgenda>();
			
			//recibimos cada contacto
			for (int i = 0; i < numContactos; i++){
				
				// Each user is read with its loop index as the message number, and users that
				// cannot be read are skipped.
				m = pCon.recibirMensajeListaUsuariosConExpectativas(i);
				
				if(m != null)
				{
					// For MAS_RECIENTES each user is inserted at the front, which reverses the
					// received order: A, B, C becomes C, B, A. Other query types keep the received
					// order.
					if(pTipoConsulta == Enumerados.TipoConsultaUsuarios.MAS_RECIENTES.valor)
						lista.add(0, m);
					else
						lista.add(m);
				}
			}
			
		}
		catch(Exception e)
	    {
	    	e.printStackTrace();
	    	Crashlytics.logException(e);
	    }
		
		return lista;
	}
	
	
	/**
	 * Cierra la conexión con el servidor tras un error, si llegó a crearse
	 * @param con
	 */
	private void desconectarTrasError(ConexionServidor con)
	{
		if (con == null)
			return;
		try{
			con.desconectarConServidor();
		}
		catch(Exception e)
		{
			Crashlytics.logException(e);
		}
	}

}
