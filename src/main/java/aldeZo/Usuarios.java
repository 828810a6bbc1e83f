/*
 * Wraps one request-and-reply exchange with a server for each user-data, profile, room, visit and
 * external-account operation, and reports the outcome to the person using the app through Toasts.
 * Most public methods follow one pattern: build a new ConexionServidor from the given Activity,
 * check estaConectado, send one request tagged with message number 1, read an integer status with
 * that same number, read a payload only for the status values that carry one, disconnect, then
 * pick a message from the status. The only state shared between calls is the static singleton and
 * ApplicationState; its usuario fields supply the id and pass for requests made on behalf of the
 * signed-in user, and entrar is the method here that fills them. Most methods catch their own
 * exceptions, print them and send them to Crashlytics, so callers see failure only through a
 * returned code or a null or empty result.
 */
package aldeZo;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import elbeTia.CredencialesUsuario;
import elbeTia.DatosUsuarioEnSala;
import elbeTia.DatosUsuarioVisita;
import elbeTia.Enumerados;
import elbeTia.Perfil;
import elbeTia.PerfilProfesional;
import elbeTia.SalaRadio;
import elbeTia.UsuarioBloqueadoEnSala;
import elbeTia.UsuarioInfoLista;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.ConexionChat;
import conexion.ConexionServidor;

import geoFence.GeofenceUtils;

import java.util.ArrayList;
import java.util.Date;

import ralleNo.SrvCliAliasConFoto;

import selriVik.SrvPdaDatosUsuario;
import selriVik.SrvPdaPerfilPrivado;
import selriVik.SrvPdaPerfilProfesional;
import selriVik.SrvPdaPerfilPublico;

import util.ComplexPreferences;
import util.HashUtil;

/**
 * Declares no instance fields, so the shared instance carries no state of its own; every method
 * works only from its arguments, from ApplicationState and from the connection it builds for that
 * one call.
 */
public class Usuarios {

	/**
	 * Stays null until getUsuarios is first called; it is never reset afterwards.
	 */
	private static Usuarios usuario = null;

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 * Because the class keeps no fields, which instance a caller holds makes no difference to any
	 * result.
	 */
	public static Usuarios getUsuarios() {
		if (usuario == null)
			usuario = new Usuarios();

		return usuario;
	}

	/**
	 * Sends the alias with the hashed password and returns the server status unchanged. It returns
	 * -1 when there is no connection or when any step throws, so that -1 cannot be told apart from
	 * a server status of -1. It shows no Toast and does not touch ApplicationState, unlike entrar,
	 * which also reads credentials after a successful check.
	 */
	public long inicioSesion(String alias, String pass, Activity a) {
		long mensaje = -1;
		int numMensaje = 1;

		try {
			// The argument is replaced by the HashUtil.GetHash result before it leaves the device;
			// entrar sends its pass argument as given, so the two methods expect different inputs
			// for the same request.
			pass = HashUtil.GetHash(pass);

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeComprobarPassUsuario(numMensaje, alias, pass);
				// The reply is read with the same numMensaje that tagged the request; every method
				// here that uses ConexionServidor passes 1, except consultarDatosBasicos, which
				// takes it from its caller.
				mensaje = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				// Only negative statuses are logged; zero and positive values are returned
				// silently.
				if (mensaje < 0)
					Log.d("CHATLOG", "inicioSesion. error codigo:"
							+ mensaje);
			}
		} catch (Exception e) {
			Log.e("CHATLOG", "Error, inicio  sesion en usuarios:", e);
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
		return mensaje;
	}

	/**
	 * Requests the SrvPdaDatosUsuario for idUsuario and strAlias. Status 0 reads the payload; a
	 * missing payload, any other status or no connection produces a SrvPdaDatosUsuario built from
	 * the status (-1 when offline). Null comes back only when an exception is thrown before any of
	 * those assignments, for example while building the connection or reading the status.
	 */
	public SrvPdaDatosUsuario dameDatosUsuario(int idUsuario, String strAlias, Activity a) {
		int numMensaje = 1;
		SrvPdaDatosUsuario mDatosUsuario = null;
		long mensaje = -1;
		int codigoffMessageError = 0;

		try {
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosDeUsuario(numMensaje, strAlias, idUsuario);
				mensaje = con.recibirMensajeConNumero(numMensaje);
				if (mensaje == 0){
					// A null payload after status 0 is swapped for an object built from status 0,
					// so the caller still gets something it can inspect.
					mDatosUsuario = con.recibirDatosUsuario(numMensaje);
					if(mDatosUsuario == null)
						mDatosUsuario = new SrvPdaDatosUsuario(mensaje);
				}
				else{
					Log.d("CHATLOG", "dameDatosUsuario. error codigo:" + mensaje);
					// The chosen resource id is not shown by this method; only the wrapper built
					// from the status reaches the caller.
					if(mensaje==-56)
						codigoffMessageError = R.string.usuarioNoRegistrado;
					else if (mensaje < 0)
						codigoffMessageError = R.string.errorRecibirDatosUsu;
					
					mDatosUsuario = new SrvPdaDatosUsuario(mensaje);
				}
				// Reached on both the success and the error path; an exception above skips it.
				con.desconectarConServidor();
			}
			else
				mDatosUsuario = new SrvPdaDatosUsuario(mensaje);

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return mDatosUsuario;
	}

	/**
	 * Same exchange as dameDatosUsuario, but the result starts as a SrvPdaDatosUsuario(-1) and
	 * every later assignment is non-null, so this variant never returns null, not even after an
	 * exception.
	 */
	public SrvPdaDatosUsuario dameDatosUsuario2(int idUsuario, String strAlias,
			Activity a) {
		int numMensaje = 1;
		long mensaje = -1;
		// Pre-built fallback: if the try block throws, the caller receives this object or whatever
		// non-null object was assigned last.
		SrvPdaDatosUsuario mDatosUsuario = new SrvPdaDatosUsuario(mensaje);
		int codigoffMessageError = 0;

		try {
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosDeUsuario(numMensaje, strAlias,idUsuario);
				mensaje = con.recibirMensajeConNumero(numMensaje);
				if (mensaje == 0){
					// A null payload is replaced just below, which keeps the never-null rule of
					// this variant.
					mDatosUsuario = con.recibirDatosUsuario(numMensaje);
					if (mDatosUsuario == null)
						mDatosUsuario = new SrvPdaDatosUsuario(mensaje);
				}
				else {
					Log.d("CHATLOG",
							"dameDatosUsuario. error codigo:" + mensaje);
					if (mensaje == -56)
						codigoffMessageError = R.string.usuarioNoRegistrado;
					else if (mensaje < 0)
						codigoffMessageError = R.string.errorRecibirDatosUsu;

					mDatosUsuario = new SrvPdaDatosUsuario(mensaje);
				}
				con.desconectarConServidor();
			} else
				mDatosUsuario = new SrvPdaDatosUsuario(mensaje);

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return mDatosUsuario;
	}

	/**
	 * Variant with a long id that returns the payload only for status 0 and null in every other
	 * case: no connection, error status, missing payload or exception. It neither logs nor shows
	 * any message, so the caller has to report failures itself.
	 */
	public SrvPdaDatosUsuario dameDatosUsuario3(long idUsuario, String strAlias,
			Activity a) {
		int numMensaje = 1;
		long mensaje = -1;
		SrvPdaDatosUsuario mDatosUsuario = null;

		try {
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosDeUsuario(numMensaje, strAlias,idUsuario);
				mensaje = con.recibirMensajeConNumero(numMensaje);
				// The disconnect below runs whether or not the payload was read.
				if (mensaje == 0)
					mDatosUsuario = con.recibirDatosUsuario(numMensaje);
				con.desconectarConServidor();
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return mDatosUsuario;
	}	
	

	/**
	 * Sends enviarMensajeRegistrarUsuario with the personal data and the hashed password, and
	 * returns the id read back: a positive value counts as success, -11 selects usuarioRegistrado,
	 * other values errorRegistro, and -1 is returned when offline or on exception. The Toasts are
	 * made directly instead of through runOnUiThread, so this must run on a thread where
	 * Toast.makeText works, such as the UI thread.
	 */
	public Long altaUsuario(final String nombre, final String apellidos,
			final String alias, final String email, final String foto,
			final String password,final Activity a) {
		int numMensaje = 1;
		// Boxed Long starting at -1; it is still -1 when offline or when hashing or the connection
		// throws before the reply is read.
		Long idUsuarioEnBD = (long) -1;

		try {

			// The clear password never goes into the request; only the HashUtil.GetHash result
			// does.
			String pass = HashUtil.GetHash(password);

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeRegistrarUsuario(numMensaje, nombre,
						apellidos, alias, email, foto, pass);
				// Unlike the other requests in this class, the answer is read with
				// recibirMensajeIdDispositivoEnBD, which takes no message number, instead of
				// recibirMensajeConNumero.
				idUsuarioEnBD = con.recibirMensajeIdDispositivoEnBD();

				// The connection is closed before any Toast is built, so the messages below do not
				// depend on it.
				con.desconectarConServidor();

				// Any positive id counts as success; zero and every negative value fall into the
				// error branches below.
				if (idUsuarioEnBD > 0)
				{
					Toast toast = Toast.makeText(a,
							a.getString(R.string.registroUsuarioOK),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				else {
					if (idUsuarioEnBD == -11)
					{
						Toast toast = Toast.makeText(a,
								a.getString(R.string.usuarioRegistrado),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} 
					else {
						Log.d("CHATLOG",
								"altaUSuario. error codigo:" + idUsuarioEnBD);
						Toast toast = Toast.makeText(a,
								a.getString(R.string.errorRegistro),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}					
				}
			}
			else
			{
				// Offline case: no request is sent and -1 is returned.
				Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 
		
		return idUsuarioEnBD;
	}	
	

	
	/**
	 * Sends enviarMensajeRegistrarUsuarioYDispositivo with personal data, the hashed password,
	 * device data (imei, marca, modelo), sexo, fNacimiento and coordinates, and returns the server
	 * value: a positive id or a negative status. Every message is posted through runOnUiThread, so
	 * this may run on a background thread. Returns -1 without contacting the server when imei or
	 * marca is empty, and also when offline or on exception.
	 */
	public Long AltaUsuarioV2(final String nombre, final String apellidos, final String alias, final String email, 
			 String foto, final String password, final Activity a,
			 final String imei, final String marca, final String modelo, 
			 final int sexo, final Date fNacimiento, final int longitud, final int latitud
			 )
	{
		int numMensaje = 1;
		// Primitive long here, unlike the boxed Long of altaUsuario; it stays -1 for the
		// early-return, offline and exception paths.
		long idUsuarioEnBD = -1;
		
		try{
			// Hashed before the device check, so a null password throws here and ends the method
			// with -1 before the device fields are looked at.
			String pass = HashUtil.GetHash(password);
			
			// Checked before any connection is built. A null imei throws inside the try and -1 is
			// returned; marca is only examined when imei is non-empty, because of the
			// short-circuit.
			if (imei.equals("") || marca.equals("")){
				// Toast.makeText needs a thread with a Looper; runOnUiThread posts the work to the
				// Activity's UI thread, which is what lets the network part of this method run
				// elsewhere.
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a,
								a.getString(R.string.errorDispositivo),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();                    	
                    }
                });
				// Returns from inside the try, so no connection is created for invalid device
				// data.
				return idUsuarioEnBD;
			}


			
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				// The signature lists longitud before latitud, but this message takes latitud
				// first and longitud second; keep that swap if either side changes.
				// altaDeUsuarioConDatosDeOtraAplicacion sends them the other way round.
				con.enviarMensajeRegistrarUsuarioYDispositivo(numMensaje, nombre, apellidos, alias, email, foto, 
						pass, imei, marca, modelo, sexo, fNacimiento, latitud, longitud);
				// Here the id is read with recibirMensajeConNumero, not with the dedicated reader
				// altaUsuario uses.
				idUsuarioEnBD = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();
				// Status table: positive selects registroUsuarioOK, -11 usuarioRegistrado, -12
				// errorRegistro, -75 errorDemasiadosUsuariosDisp, -78 usuarioRegistradoMail, and
				// any other value falls back to errorRegistro. Each path posts exactly one Toast
				// and the value is returned unchanged.
				if (idUsuarioEnBD > 0)					
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a,
	    							a.getString(R.string.registroUsuarioOK),
	    							Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();  
	                    }
	                });				
				else if (idUsuarioEnBD == -11)
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	                    	Toast toast = Toast.makeText(a,
	    							a.getString(R.string.usuarioRegistrado),
	    							Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();
	                    }
	                });
				else if (idUsuarioEnBD == -12) {
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a,
	    							a.getString(R.string.errorRegistro),
	    							Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();  
	                    }
	                });					
				}
				else if (idUsuarioEnBD == -75) {					
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a,
	    							a.getString(R.string.errorDemasiadosUsuariosDisp),
	    							Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();  
	                    }
	                });					
				}
				else if (idUsuarioEnBD == -78) {					
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a,
	    							a.getString(R.string.usuarioRegistradoMail),
	    							Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();
	                    }
	                });					
				}				
				else {
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a,
	    							a.getString(R.string.errorRegistro),
	    							Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();  
	                    }
	                });	
				}
			}
			else
			{
				// Offline here shows errorConexion, while altaUsuario shows falloInternet for the
				// same situation.
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a,a.getString(R.string.errorConexion),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });					
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 
		
		return idUsuarioEnBD;
	}


	/**
	 * Sends codigo for the user whose id is held in ApplicationState.usuario and returns the
	 * server status, 0 on success, or -1 when offline or on exception. Success shows nothing; each
	 * non-zero status shows exactly one message, and being offline shows none.
	 */
	public long validarUsuario(String codigo, Activity a) {

		int numMensaje = 1;
		long mensaje = -1;
		// Read before the try block, so a null ApplicationState.usuario or a null idUsuario throws
		// to the caller instead of being caught here.
		long idUsuario = ApplicationState.usuario.idUsuario;
		int codigoffMessageError = 0;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeValidarUsuario(numMensaje, idUsuario, codigo);
				mensaje = con.recibirMensajeConNumero(numMensaje);
				// Mapping: -62 and -66 both select codigoIncorrecto, -63 noTieneCodigo, -65
				// numIntentosSuperados, and any other non-zero status errorValidacion. For example
				// a status of -64 is not listed and ends at errorValidacion.
				if (mensaje != 0) {
					Log.d("CHATLOG",
							"validarUsuario. error codigo:" + mensaje);
					if (mensaje == -62)
						codigoffMessageError = R.string.codigoIncorrecto;
					else if (mensaje == -63)
						codigoffMessageError = R.string.noTieneCodigo;
					else if (mensaje == -65)
						codigoffMessageError = R.string.numIntentosSuperados;
					else if (mensaje == -66)
						codigoffMessageError = R.string.codigoIncorrecto;
					else
						codigoffMessageError = R.string.errorValidacion;
				}
				
				// The chosen id is still 0 only when the status was 0, so this test is the success
				// check.
				if (codigoffMessageError != 0) {
					// Copied into a final local so the anonymous Runnable can capture it.
					final int m = codigoffMessageError;
					a.runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(a, a.getString(m),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});

				}

				// Disconnect does not wait for the queued Toast; the message may appear after this
				// method has returned.
				con.desconectarConServidor();
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return mensaje;
	}

	/**
	 * Sends enviarMensajeRecuperacionPass for correo and returns the status: 0 on success, the
	 * server code otherwise, and -1 when offline (with no message) or on exception.
	 */
	public Long recuperarPass(final String correo, final Activity a) {
		int numMensaje = 1;
		long mensaje = -1;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeRecuperacionPass(numMensaje, correo);
				// The mail address goes to the server as given; nothing in this method checks its
				// format.
				mensaje = con.recibirMensajeConNumero(numMensaje);

				if (mensaje == 0)
				{
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
							Toast toast = Toast.makeText(a,
									a.getString(R.string.cambioPassOK),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
	                    }
	                });
				}
				else {
					// Captured as a final copy for the Runnable; the log line below runs inside
					// that Runnable, so it is written on the UI thread, possibly after this method
					// has returned.
					final long cod = mensaje;
					a.runOnUiThread(new Runnable() {
						public void run() {
							Log.d("CHATLOG",
									"recuperarPass. error codigo:" + cod);

							// Mapping: -60 selects errorEnvioMailPass, -56 usuNoRegistrado, and
							// any other non-zero status errorEnvioPass.
							if (cod == -60) {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorEnvioMailPass),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else if (cod == -56) {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.usuNoRegistrado),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							} else {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.errorEnvioPass),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					});
				}
				
				// Runs after the Toast has only been queued, on both the success and the error
				// path.
				con.desconectarConServidor();
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return mensaje;

	}	
	
	

	/**
	 * Sends enviarMensajeModificarPass with alias, the hashed new password and codRecuperacion,
	 * and returns the status: 0 on success, the server code otherwise, -1 when offline (silently)
	 * or on exception.
	 */
	public Long cambiarPass(String alias, String nuevoPass, String codRecuperacion,
			final Activity a) {
		
		int numMensaje = 1;
		long mensaje = -1;

		try {

			// Only the new password is hashed; codRecuperacion is sent exactly as the caller
			// supplies it.
			nuevoPass = HashUtil.GetHash(nuevoPass);

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeModificarPass(numMensaje, alias, nuevoPass,
						codRecuperacion);
				mensaje = con.recibirMensajeConNumero(numMensaje);

				if (mensaje == 0)
				{
					a.runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(a, a
									.getString(R.string.passModificada),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
				else {
					Log.d("CHATLOG",
							"cambiarPass. error codigo:" + mensaje);

					// -71 gets errorCodigoPass; every other failure gets the generic errorModPass.
					if(mensaje == -71)
					{
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorCodigoPass),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
					else
					{
						a.runOnUiThread(new Runnable()
		                {
		                    public void run()
		                    {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.errorModPass),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
		                    }
		                });
					}
				}
				
				con.desconectarConServidor();
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return mensaje;

	}

	/**
	 * Sends enviarMensajeModificarDatosUsuario for idUsuario with name, surnames, photo,
	 * mostrarNombre and perfilVisible, passing pass as given with no hashing here. Returns 0 on
	 * success, the server code on failure, and -1 when offline or on exception.
	 */
	public int modificarDatosUsuario(int idUsuario, String pass, String nombre, String apellidos, 
			String foto, final Activity a, boolean mostrarNombre, int perfilVisible)
	{
		int numMensaje = 1;
		int mensaje =-1;
		
		try
		{
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeModificarDatosUsuario(numMensaje, idUsuario,
						nombre, apellidos, foto, pass, mostrarNombre, perfilVisible);
				// The int status is both the switch value below and the return value.
				mensaje = con.recibirMensajeConNumero(numMensaje);				
				if (mensaje == 0)
				{
					a.runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(a, a.getString(R.string.datosModificadosOk), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
				else {
					Log.d("CHATLOG","modificarDatosUsuario. error codigo:" + mensaje);

					// Mapping: -69 selects errorPass, -68 usuBloqueado, and any other non-zero
					// status errorModificacion.
					if (mensaje == -69)
					{
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorPass),												
									Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
					else if (mensaje == -68) {
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.usuBloqueado),
									Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
					}
					else {
						a.runOnUiThread(new Runnable()
			            {
			                public void run()
			                {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.errorModificacion),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
			                }
			            });
					}
				}
				con.desconectarConServidor();
				
			}
			else
			{
				// Offline shows falloInternet and the method returns -1.
				a.runOnUiThread(new Runnable()
	            {
	                public void run()
	                {
	                	Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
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
		}
		
		return mensaje;
	}

	
	
	/**
	 * Sends the whole public profile for idUsuario in one message. codError starts at -2, so -2 is
	 * returned when offline or when an exception happens before the reply is read; otherwise the
	 * server status is returned. Messages: perfilModificadoOk for 0, usuarioNoRegistrado for -56,
	 * modificarPerfilError for anything else.
	 */
	public int modificarPerfilPublico(long idUsuario, String pas, String textoLibre,
		int rangoEdad, String aficiones, int sexo, int pais, int estadoCivil,
		int nivEstudios, int nivIngresos, int profesion, String idiomas,
		int numHijos, int religion, int horoscopo, int fumador, String tipoMusica,
		String tipoCine, final String usuTw, Date fNacimiento, final Activity a)
	{
		// -2 marks "no reply read", distinct from the -1 default used by the methods above.
		int codError = -2;
		int numMensaje = 1;	

		try
		{			
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				// Every field is sent on each call in the same order as the parameter list,
				// including religion, which crearPerfilPublico does not send.
				con.enviarMensajeModificarPerfilPublico(numMensaje, idUsuario, pas, textoLibre, rangoEdad, aficiones, sexo, pais, 
						estadoCivil, nivEstudios, nivIngresos, profesion,idiomas, numHijos, religion, horoscopo, fumador, tipoMusica, 
						tipoCine, usuTw, fNacimiento);
				
				codError = con.recibirMensajeConNumero(numMensaje);
				// Disconnects before choosing a message, so the connection is closed whatever the
				// status.
				con.desconectarConServidor();

				if (codError == 0) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.perfilModificadoOk),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });		
				}
				else if (codError==-56) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.usuarioNoRegistrado),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();                      	                        	
                        } });
				}
				else {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {                        	
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.modificarPerfilError),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });
					
					// Only the fallback branch is logged; 0 and -56 are not.
					Log.d("CHATLOG","modificarPerfilPublico. error codigo:" + codError);
				}

			}
			else
			{
				a.runOnUiThread(new Runnable()
            {
                public void run()
                {
    				Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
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
		}
		
		return codError;
		
	}
	
	
	
	/**
	 * Requests another user's public profile by idUsuario and alias and returns it wrapped in a
	 * Perfil, or null on any failure. A null payload shows errorConsultarDatosPerfil, -119 shows
	 * errorPerfilNoVisible, other negative statuses errorConsultaPerfil, and being offline
	 * falloInternet.
	 */
	public Perfil consultarPerfilPublico(final Long idUsuario, final String alias, final Activity a) {
		int numMensaje = 1;
		long codError;
		
		Perfil perfil = null;
		SrvPdaPerfilPublico p = null;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeConsultarPerfilPublico(numMensaje, idUsuario, alias);
				codError = con.recibirMensajeConNumero(numMensaje);

				// Tested with >= 0 rather than == 0, so a positive status also leads to a payload
				// read.
				if (codError >= 0) {
					p = con.recibirDatosPerfilPublico(numMensaje);

					if (p == null) {
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a,
										a.getString( R.string.errorConsultarDatosPerfil), Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});	
					}
					else {
						// Perfil is filled through setPerfil from the SrvPdaPerfilPublico rather
						// than through a constructor.
						perfil = new Perfil();
                		perfil.setPerfil(p);
					}
				}
				else { 					
					Log.d("CHATLOG","consultarPerfilPublico. error codigo:"+ codError);

					// Final copy so the status can be compared; the Runnables themselves do not
					// use it.
					final long cod = codError;	
					if (cod == -119) {
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.errorPerfilNoVisible),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});	
					}
					else {
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.errorConsultaPerfil),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				}

				con.desconectarConServidor();

			} else {
				a.runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(a,
								a.getString(R.string.falloInternet),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return perfil;
	}	
	
	
	/**
	 * Same flow as consultarPerfilPublico for the professional profile, but the raw
	 * SrvPdaPerfilProfesional is returned without wrapping. Null means a missing payload, an error
	 * status, no connection or an exception; the messages match consultarPerfilPublico.
	 */
	public SrvPdaPerfilProfesional consultarPerfilProfesional(final Long idUsuario, final String alias, final Activity a) {
		int numMensaje = 1;
		long codError;
		SrvPdaPerfilProfesional p = null;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeConsultarPerfilProfesional(numMensaje, idUsuario,
						alias);
				codError = con.recibirMensajeConNumero(numMensaje);

				// As in consultarPerfilPublico, any non-negative status leads to a payload read.
				if (codError >= 0) {
					p = con.recibirDatosPerfilProfesional(numMensaje);
					if (p == null)
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
            					Toast toast = Toast.makeText(a,
            							a.getString(R.string.errorConsultarDatosPerfil),
            							Toast.LENGTH_LONG);
            					toast.setGravity(Gravity.CENTER, 0, 0);
            					toast.show();  
                            }
                        });	
				}
				else { 					
					Log.d("CHATLOG","consultarPerfilProfesional. error codigo:"+ codError);

					final long cod = codError;
					if (cod == -119) {
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a,
										a.getString(R.string.errorPerfilNoVisible),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
					else {
						a.runOnUiThread(new Runnable() {
							public void run() {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorConsultaPerfil),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				}

				con.desconectarConServidor();

			} else {
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return p;
	}

	
	
	/**
	 * Sends enviarMensajeDameDatosPropiosDePerfil for idUsuario with pass and tipoPerfil, then
	 * reads the reply as a professional profile and wraps it in PerfilProfesional. Only status 0
	 * reads a payload; every other status returns null with no message, and only the offline case
	 * shows falloInternet.
	 */
	public PerfilProfesional consultarPerfilProfesionalInicial(final long idUsuario, final String pass, final int tipoPerfil, final Activity a) {
		int numMensaje = 1;
		long codError;		
		PerfilProfesional perfil = null;
		

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosPropiosDePerfil(numMensaje, idUsuario,
						pass, tipoPerfil);				
				codError = con.recibirMensajeConNumero(numMensaje);

				if (codError == 0) {
					// consultarPerfilPublicoPropio sends the same request; the two differ only in
					// which reader is called here and in how the result is wrapped.
					SrvPdaPerfilProfesional m = con.recibirDatosPerfilProfesional(numMensaje);
					perfil = new PerfilProfesional(m);
				}

				con.desconectarConServidor();

			} else {
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return perfil;
	}	
	
	
	/**
	 * Same request as consultarPerfilProfesionalInicial, but the reply is parsed as a public
	 * profile and wrapped in a Perfil. Any non-zero status shows errorPerfilVisible; a null
	 * payload after status 0 returns null silently.
	 */
	public Perfil consultarPerfilPublicoPropio(final long idUsuario, final String pass, final int tipoPerfil,	final Activity a) {
		int numMensaje = 1;
		long codError;
		Perfil perfil = null;
		
		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosPropiosDePerfil(numMensaje, idUsuario,pass, tipoPerfil);
				codError = con.recibirMensajeConNumero(numMensaje);
				if (codError == 0) {
					SrvPdaPerfilPublico m = con.recibirDatosPerfilPublico(numMensaje);
					// A null payload leaves perfil null, which is the only failure here that shows
					// no message.
					if (m != null) {
						perfil = new Perfil();
						perfil.setPerfil(m);
					}
				}
				else {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.errorPerfilVisible),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });
				}
				con.desconectarConServidor();
			} else {
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return perfil;
	}	
	
	

	/**
	 * Creates the public profile in one message. Returns -2 when offline or on an exception before
	 * the reply, else the server status. Messages: creacionPerfilPublico for 0,
	 * usuarioNoRegistrado for -56, errorCrearPerfilPublico for anything else.
	 */
	public int crearPerfilPublico(Long idUsuario, String pass, int rangoEdad,
			String aficiones, int sexo, int pais, int estadoCivil,
			int nivelEstudios, int nivelIngresos, int profesion,
			String idiomas, int hijos, int horoscopo, int fumador,
			String tipoMusica, String tipoCine, String textoLibre, String usuTw, 
			Date fNacimiento, final Activity a) {

		int codError = -2;
		int numMensaje = 1;
		
		try {
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				// textoLibre sits near the end of the parameter list but is sent third, right
				// after pass, matching the order modificarPerfilPublico uses; this message has no
				// religion value.
				con.enviarMensajeCrearPerfilPublico(numMensaje, idUsuario, pass,
						textoLibre, rangoEdad, aficiones, sexo, pais,
						estadoCivil, nivelEstudios, nivelIngresos, profesion,
						idiomas, hijos, horoscopo, fumador, tipoMusica,
						tipoCine, usuTw, fNacimiento);

				codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				if (codError == 0) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.creacionPerfilPublico),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });
				}
				else if (codError==-56) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.usuarioNoRegistrado),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });
				}
				else {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.errorCrearPerfilPublico),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });	
					// Only the fallback branch is logged.
					Log.d("CHATLOG","crearPerfilPublico. error codigo:" + codError);					
				}
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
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
	 * Updates the professional profile fields for idUsuario. Returns -2 when offline or on an
	 * exception before the reply, else the server status. Messages: 0 perfilProfesionalModificado,
	 * -56 usuarioNoRegistrado, -69 errorPass, -68 cuentaBloqueada, anything else
	 * errorPerfilProfesional.
	 */
	public int modificarPerfilProfesional(Long idUsuario, String pass,
			String empresa, String sector, String puestoActual,
			String estudios, String puestosAnteriores, String webs,
			String zona, String enlaceLinkedin, String textoLibre,
			final String usuTw, final Activity a) {

		int codError = -2;
		int numMensaje = 1;
		
		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				// enlaceLinkedin comes before textoLibre in the parameters, but textoLibre is sent
				// first; crearPerfilProfesional applies the same swap.
				con.enviarMensajeModificarPerfilProfesional(numMensaje,
						idUsuario, pass, empresa, sector, puestoActual,
						estudios, puestosAnteriores, webs, zona, textoLibre,
						enlaceLinkedin, usuTw);
				codError = con.recibirMensajeConNumero(numMensaje);
				// Closed before the result is reported, so all the branches below work only on
				// codError.
				con.desconectarConServidor();

				if (codError == 0) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.perfilProfesionalModificado),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });	
				}
				else if (codError==-56) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.usuarioNoRegistrado),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });	
				}
				else if (codError==-69)
				{
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.errorPass),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });	
				}
				else if (codError==-68){
					a.runOnUiThread(new Runnable() {
						public void run() {
							Toast toast = Toast.makeText(a, a
									.getString(R.string.cuentaBloqueada),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});
				}
				else {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.errorPerfilProfesional),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });	
				}
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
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
	 * Creates the professional profile with the same fields and message order as
	 * modificarPerfilProfesional. Returns -2 when offline or on an early exception, else the
	 * server status. Messages: 0 creadoPerfilProfesional, -56 usuarioNoRegistrado, anything else
	 * errorCrearPerfilProfesional, which is also logged.
	 */
	public int crearPerfilProfesional(Long idUsuario, String pass,
			String empresa, String sector, String puestoActual,
			String estudios, String puestosAnteriores, String webs,
			String zona, String enlaceLinkedin, String textoLibre,
			final String usuTw, final Activity a) {

		int codError = -2;
		int numMensaje = 1;
		
		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				// Same textoLibre-before-enlaceLinkedin swap as the modify request.
				con.enviarMensajeCrearPerfilProfesional(numMensaje, idUsuario,
						pass, empresa, sector, puestoActual, estudios,
						puestosAnteriores, webs, zona, textoLibre,
						enlaceLinkedin, usuTw);
				codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				if (codError == 0) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.creadoPerfilProfesional),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();  
                        }
                    });	
				}
				else if (codError==-56) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a, a
        							.getString(R.string.usuarioNoRegistrado),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();
                        }
                    });					
				}
				else {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast
        							.makeText(
        									a,
        									a.getString(R.string.errorCrearPerfilProfesional),
        									Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();
                        }
                    });					
					Log.d("CHATLOG","crearPerfilProfesional. error codigo:" + codError);
				}

			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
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
	 * Sends enviarMensajeModificarPerfilPrivado with only telefono and textoLibre besides the
	 * credentials; nothing is returned, so the outcome is visible only through the Toast. The
	 * result Toasts after the exchange are made directly, so this needs a thread where
	 * Toast.makeText works, such as the UI thread.
	 */
	public void modificarPerfilPrivado(Long idUsuario, String pass,
			final String telefono, final String textoLibre,
			final String nombre, final String apellidos,
			final String foto, final Activity a) {
		int numMensaje = 1;
		// Starts at -2; when offline it keeps that value, and the status chain below then takes
		// its final else.
		long codError = -2;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeModificarPerfilPrivado(numMensaje, idUsuario,
						pass, telefono, textoLibre);
				codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
        				toast.setGravity(Gravity.CENTER, 0, 0);
        				toast.show();
                    }
                });
			}

			if (codError == 0) {
				ConexionServidor con1 = new ConexionServidor(a);
				if (con1.estaConectado()) {
					con1.desconectarConServidor();
				} else {
					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    				toast.setGravity(Gravity.CENTER, 0, 0);
    				toast.show();
				}
			}

			// Mapping: 0 perfilPrivadoModificado, -56 usuarioNoRegistrado, -69 errorPass, -68
			// cuentaBloqueada, anything else errorPerfilPrivado.
			if (codError == 0) {
				Toast toast = Toast.makeText(a,
						a.getString(R.string.perfilPrivadoModificado),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else if (codError==-56) {
				Toast toast = Toast.makeText(a,
						a.getString(R.string.usuarioNoRegistrado),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (codError==-69){
				Toast toast = Toast.makeText(a,
						a.getString(R.string.errorPass),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else if (codError==-68){
				Toast toast = Toast.makeText(a,
						a.getString(R.string.cuentaBloqueada),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			else {
				Toast toast = Toast.makeText(a,
						a.getString(R.string.errorPerfilPrivado),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 
	}

	/**
	 * Sends enviarMensajeCrearPerfilPrivado with telefono and textoLibre and reports the result
	 * only through a Toast. All Toasts here are direct, so the caller must be on a thread where
	 * Toast.makeText works. Status 0 selects perfilPrivadoCreado, -56 usuarioNoRegistrado, any
	 * other value errorYaTienePerfilPriv.
	 */
	public void crearPerfilPrivado(Long idUsuario, String pass,
			String telefono, String textoLibre, final Activity a) {
		int numMensaje = 1;

		try {
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeCrearPerfilPrivado(numMensaje, idUsuario,
						pass, telefono, textoLibre);

				// Local to the connected branch; no code escapes the method.
				long codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				if (codError == 0) {
					Toast toast = Toast.makeText(a,
							a.getString(R.string.perfilPrivadoCreado),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else if (codError==-56) {
					Toast toast = Toast.makeText(a,
							a.getString(R.string.usuarioNoRegistrado),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					Log.d("CHATLOG",
							"crearPerfilPrivado. error codigo:" + codError);
					Toast toast = Toast.makeText(a,
							a.getString(R.string.errorYaTienePerfilPriv),
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			else
			{
				Toast toast = Toast.makeText(a,
						a.getString(R.string.falloInternet), 
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 
	}

	/**
	 * Runs the same exchange as dameDatosUsuario but with a caller-chosen message number, then
	 * converts the SrvPdaDatosUsuario into a SrvPdaPerfilPrivado. Returns null unless the status
	 * is 0 and a payload arrives; error statuses show no message, only the offline case does.
	 */
	private SrvPdaPerfilPrivado consultarDatosBasicos(final long idUsuario,
			final String pAlias, final int pNumMensaje, final Activity a) {
		// The request and both reads use this number, so the caller decides how the reply is
		// matched.
		int numMensaje = pNumMensaje;
		SrvPdaPerfilPrivado mm = null;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosDeUsuario(numMensaje, pAlias,	idUsuario);

				long r = con.recibirMensajeConNumero(numMensaje);
				if (r == 0) {
					SrvPdaDatosUsuario m = con.recibirDatosUsuario(numMensaje);

					if (m != null) 
						mm = new SrvPdaPerfilPrivado(m);
				}

				con.desconectarConServidor();
			} else {
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 

		return mm;
	}

	/**
	 * Sends enviarCambiarPerfilVisible with idUsuario, pass and tipoPerfil and returns the status,
	 * or -1 when offline (with no message) or on exception. Exceptions here are only printed, not
	 * sent to Crashlytics.
	 */
	public int cambiarPerfilVisible(Long idUsuario, String pass,
			final int tipoPerfil, final Activity a) {
		int codError = -1;
		int numMensaje = 1;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarCambiarPerfilVisible(numMensaje, idUsuario, pass, tipoPerfil);
				codError = con.recibirMensajeConNumero(numMensaje);

				// 0 shows cambioPerfil; the error branch below splits on -74.
				if (codError == 0) 
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
							Toast toast = Toast.makeText(a, a.getString(R.string.cambioPerfil), Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                        }
                    });
				else {
					Log.d("CHATLOG","cambiarPerfilVisible. error codigo:" + codError);
					if (codError == -74)
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
							Toast toast = Toast.makeText(a,a.getString(R.string.noExistePerfil),Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });					
					
					
					// -74 shows noExistePerfil. Codes other than -74 show ErrorCambioPerfil, so
					// every error produces one message.
					if (codError != -74) 
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
								Toast toast = Toast.makeText(a,a.getString(R.string.ErrorCambioPerfil),Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        });						
					
				}

				con.desconectarConServidor();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return codError;
	}

	/**
	 * Sends enviarMensajeRegistrarUsuarioConAplicacion with personal data, the hashed password,
	 * device data, tipoAplicacion with idOtraAplicacion, sexo, fecha and coordinates, and returns
	 * the value read back: a positive id or a negative status, -1 when offline or on exception.
	 * Every message goes through runOnUiThread.
	 */
	public long altaDeUsuarioConDatosDeOtraAplicacion(String nombre, 
			String apellidos, String alias, String email, String foto, String pass,
			String imei, String marca, String modelo, int tipoAplicacion, 
			String idOtraAplicacion, final Activity a, final int sexo, final Date fecha,
			final int longitud, final int latitud)
	{

		int numMensaje = 1;
		// Built outside the try, so an exception from the constructor reaches the caller rather
		// than the catch below.
		ConexionServidor con = new ConexionServidor(a);
		long idUsuarioEnBD = -1;

		try {

			// Hashing happens inside the try, so a null pass ends in the catch with -1.
			String password = HashUtil.GetHash(pass);

			if (con.estaConectado()) {

				// Here longitud is sent before latitud, in the same order as the parameters,
				// unlike AltaUsuarioV2.
				con.enviarMensajeRegistrarUsuarioConAplicacion(numMensaje, nombre,
						apellidos, alias, email, foto, password, imei, marca, modelo,tipoAplicacion, idOtraAplicacion, sexo, fecha, longitud, latitud);
				idUsuarioEnBD = con.recibirMensajeConNumero(numMensaje);

				con.desconectarConServidor();

				// Status table: positive registroUsuarioOK, -11 usuarioRegistrado, -78
				// errorRegistroCorreo, -12 errorRegistro, -75 errorDemasiadosUsuariosDisp, -77
				// errorRegistroApp, -76 errorRegistroApp2, -8 errorActualizacionRegistro, -105
				// errorBloqueoRegistro, anything else errorRegistro.
				if (idUsuarioEnBD > 0)
				{
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast.makeText(a,
        							a.getString(R.string.registroUsuarioOK),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show(); 
                        }
                    });					
				}
				else if (idUsuarioEnBD == -11)
				{
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	Toast toast = Toast.makeText(a,
        							a.getString(R.string.usuarioRegistrado),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();
                        }
                    });					
				}
				else if (idUsuarioEnBD == -78) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	Toast toast = Toast.makeText(a, a
        							.getString(R.string.errorRegistroCorreo),
        							Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show();
                        }
                    });					
				}
				else if (idUsuarioEnBD == -12) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
        					Toast toast = Toast
        							.makeText(
        									a,
        									a.getString(R.string.errorRegistro),
        									Toast.LENGTH_LONG);
        					toast.setGravity(Gravity.CENTER, 0, 0);
        					toast.show(); 
                        }
                    });					
				}
				else if (idUsuarioEnBD == -75) {					
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast
    								.makeText(
    										a,
    										a.getString(R.string.errorDemasiadosUsuariosDisp),
    										Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show(); 
                        }
                    });					
				}
				else if (idUsuarioEnBD == -77) {
					traducirTipoAplicacion(tipoAplicacion);
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast.makeText(a,
    								a.getString(R.string.errorRegistroApp),
    								Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();  
                        }
                    });
				}
				else if (idUsuarioEnBD == -76) {					
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast.makeText(a,
    								a.getString(R.string.errorRegistroApp2),
    								Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();  
                        }
                    });
				}				
				else if (idUsuarioEnBD == -8) {					
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast.makeText(
									a,
									a.getString(R.string.errorActualizacionRegistro),
									Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();  
                        }
                    });					
				}
				else if (idUsuarioEnBD == -105) {					
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast.makeText(a,
    								a.getString(R.string.errorBloqueoRegistro),
    								Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();
                        }
                    });					
				}				
				else {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast
    								.makeText(
    										a,
    										a.getString(R.string.errorRegistro),
    										Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();
                        }
                    });					
				}
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.errorConexion),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 

		return idUsuarioEnBD;
	}


	/**
	 * Compares the int against the valor field of each Enumerados.TipoRegistro constant and
	 * returns the literal FACEBOOK, TWITTER or LINKEDIN; any other value gives null.
	 */
	private String traducirTipoAplicacion(int tAplicacion) {
		String strAplicacion = null;

		try {

			if (tAplicacion == Enumerados.TipoRegistro.FACEBOOK.valor)
				strAplicacion = "FACEBOOK";

			else if (tAplicacion == Enumerados.TipoRegistro.TWITTER.valor)
				strAplicacion = "TWITTER";

			else if (tAplicacion == Enumerados.TipoRegistro.LINKEDIN.valor)
				strAplicacion = "LINKEDIN";

			else
				strAplicacion = null;

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 

		return strAplicacion;
	}

	/**
	 * Sends enviarMensajeComprobarPassUsuario with aliasOMail and pass as given. For statuses 0,
	 * -72 and -110 it reads CredencialesUsuario, copies them into ApplicationState.usuario, sets
	 * usuarioLogueado and usuarioValidado, and saves the user with ComplexPreferences; -72 and
	 * -110 then clear usuarioValidado and show UsuarioNoValidado. A non-zero return can therefore
	 * come with a session that is set up, so callers need to treat those three values as a
	 * completed sign-in.
	 */
	public long entrar(String aliasOMail, String pass, final Activity a, final boolean conMensajes) {

		int numMensaje = 1;
		long mensaje = -1;		

		CredencialesUsuario credUsu;

		try {
			
			final String strVersionMinimaSO = "";
			
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				
				con.enviarMensajeComprobarPassUsuario(numMensaje,aliasOMail,pass);
				mensaje = con.recibirMensajeConNumero(numMensaje);
				
				// Only these three statuses are followed by a credentials payload, which is why
				// disconnect waits until after it is read.
				if (mensaje == 0 || mensaje==-72 || mensaje==-110) {
					credUsu = (CredencialesUsuario) con
							.recibirMensajeCredencialesUsuario(numMensaje);
					con.desconectarConServidor();
					
					// A missing payload is returned as -1 even though the status was accepted, and
					// ApplicationState is left unchanged.
					if (credUsu == null) {
						mensaje = -1;
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
        						Toast toast = Toast.makeText(a,
        								a.getString(R.string.errorRespuestaServidor),
        								Toast.LENGTH_LONG);
        						toast.setGravity(Gravity.CENTER, 0, 0);
        						toast.show();
                            }
                        });						
					}
					else{
						//LOGUEADO
						ApplicationState.usuario.idUsuario = credUsu.idUsuario;
						// These fields overwrite whatever the previous session held; nothing here
						// clears fields the credentials do not carry.
						ApplicationState.usuario.alias = credUsu.alias;
						// Stores the passCifrado value from the credentials, which later requests
						// in this class send as pass.
						ApplicationState.usuario.pass = credUsu.passCifrado;
						ApplicationState.usuario.foto = credUsu.foto;
						ApplicationState.usuario.correo = credUsu.correo;
						// cerrarSesion reads this flag to decide whether to turn off geofencing.
						ApplicationState.usuario.esStaff = credUsu.esStaff;

						ApplicationState.usuarioLogueado = true;
						ApplicationState.usuarioValidado = true;

						// Only ApplicationState.usuario is saved, under the key usuario in the
						// estadoPref store with MODE_PRIVATE; the logged-in and validated flags
						// are not part of what is written.
						ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(a,ApplicationState.estadoPref, Context.MODE_PRIVATE);
						complexPreferences.putObject("usuario",ApplicationState.usuario);
						complexPreferences.commit();
						
						// -110 and -72 are handled the same way: same message, same cleared flag,
						// and the status is still returned unchanged.
						if (mensaje==-110)
						{
							a.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
        							Toast toast = Toast.makeText(a,a.getString(R.string.UsuarioNoValidado),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                                }
                            });								
							
							ApplicationState.usuarioValidado = false;
						}
						else if(mensaje==-72)
						{	
							a.runOnUiThread(new Runnable()
                            {
                                public void run()
                                {
        							Toast toast = Toast.makeText(a,a.getString(R.string.UsuarioNoValidado),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                                }
                            });						
							
							ApplicationState.usuarioValidado = false;
						}							
					}
				}
				else if (mensaje == -9){
					// -9 is followed by a string, kept as versionMinimaSO, which is read before
					// disconnecting and passed as the format argument of ErrorSistemaOperativo.
					final String versionMinimaSO = con.recibirMensajeConString(numMensaje);
					con.desconectarConServidor();
					a.runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast toast = Toast.makeText(a, a.getString(R.string.ErrorSistemaOperativo,versionMinimaSO), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							// For -9 the message appears only when conMensajes is true.
							if (conMensajes)
								toast.show();
						}
					});
				}
				else {
					// Statuses with no payload: disconnect first, then choose a message. -68, -8,
					// -10 and -104 show only when conMensajes is true; -69, -56 and the fallback
					// always show.
					con.desconectarConServidor();

					if (mensaje == -68) {
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                            	Toast toast = Toast.makeText(a,a.getString(R.string.usuBloqueado),Toast.LENGTH_LONG);
                            	toast.setGravity(Gravity.CENTER, 0, 0);
                            	if (conMensajes)
									toast.show();
                            }
                        });
					} else if (mensaje == -69) {
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {							
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorPass),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
                            }
                        });
					} else if (mensaje == -56) {
						a.runOnUiThread(new Runnable()
                        {
							public void run()
							{
								Toast toast = Toast.makeText(a, a
										.getString(R.string.usuNoRegistrado),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
                        });
					}
					else if (mensaje==-9)
						a.runOnUiThread(new Runnable()
						{
							public void run()
							{
								Toast toast = Toast.makeText(a, 
										a.getString(R.string.ErrorSistemaOperativo,strVersionMinimaSO), 
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								if (conMensajes)									
									toast.show();
							}
						});						
					else if (mensaje==-8) 
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.debeActualizarApp),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								if (conMensajes)								
									toast.show();
                            }
                        });						
					else if (mensaje==-10) 
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorServidor),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								if (conMensajes)								
									toast.show();
                            }
                        });						
					else if (mensaje==-104) 
						a.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
								Toast toast = Toast.makeText(a, a
										.getString(R.string.errorBloqueoDispositivo),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								if (conMensajes)								
									toast.show();
                            }
                        });						
					else {
						a.runOnUiThread(new Runnable()
						{
							public void run() {
								Toast toast = Toast.makeText(a, 
										a.getString(R.string.errorDesconocido),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show(); 
							}
						});						
						// Any unlisted status becomes -1, so callers see a single generic failure
						// value; listed statuses are returned as received.
						mensaje = -1;
					}
				}
			}
			else
			{
				// Offline: mensaje is still -1 and errorConexion is shown whatever conMensajes
				// says.
				a.runOnUiThread(new Runnable()
				{
					public void run() 
					{
						Toast toast = Toast.makeText(a, 
								a.getString(R.string.errorConexion),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show(); 
					}
				});				
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
		
		return mensaje;
	}

	/**
	 * Sends enviarMensajeSalirDeAplicacion for idUsuario and returns the int status, or -1 when
	 * offline or on exception. Neither success nor an error status shows a message; only being
	 * offline does.
	 */
	public int salirDeLaAplicacion(long idUsuario, final Activity a) {

		int numMensaje = 1;
		int r = -1;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeSalirDeAplicacion(numMensaje, idUsuario);
				r = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

			} else{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });						
				
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return r;
	}
	
	/**
	 * Sends enviarMensajeDameUsuariosQueHanSalidoDeSalaRecientemente for room idSala with the
	 * stored user id and returns the users read back. The list is empty, never null, when offline,
	 * on a negative count or on exception.
	 */
	public ArrayList<UsuarioInfoLista> usuariosRecientes(int idSala, final Activity a) {
		int numMensaje = 1;
		ArrayList<UsuarioInfoLista> usuarios = new ArrayList<UsuarioInfoLista>();

		try {
			
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {				
				con.enviarMensajeDameUsuariosQueHanSalidoDeSalaRecientemente(numMensaje,ApplicationState.usuario.idUsuario, idSala);
				// The count and the records are read over the same connection before it is closed
				// below.
				usuarios = recibirUsuarios(con, numMensaje, a);
				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });						
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return usuarios;
	}

	/**
	 * Reads a count tagged with pNumMensaje, then that many UsuarioInfoLista records indexed from
	 * 0, skipping nulls; for example a count of 3 with one null record gives a list of 2. A
	 * negative count shows errorUsuarios and yields an empty list; 0 yields an empty list
	 * silently. The count is read before the try, so a failure there goes to the caller's catch.
	 */
	private ArrayList<UsuarioInfoLista> recibirUsuarios(ConexionServidor pCon, int pNumMensaje, final Activity a) {
		int numUsuarios = pCon.recibirMensajeConNumero(pNumMensaje);
		UsuarioInfoLista u;
		ArrayList<UsuarioInfoLista> usuarios = new ArrayList<UsuarioInfoLista>();

		try {

			if (numUsuarios >= 0) {
				for (int i = 0; i < numUsuarios; i++) {
					// Each record is requested by its loop index, not by the message number.
					u = pCon.recibirMensajeUsuarioInfoLista(i);

					if (u != null)
						usuarios.add(u);
				}
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.errorUsuarios),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });						
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
		return usuarios;
	}

	/**
	 * Sends enviarMensajeComprobarSiEsAdminDeAlgunaSala with the stored user id narrowed to int
	 * and returns the status: 0 for the case described below, the server's negative code
	 * otherwise, and -1 when offline or on exception.
	 */
	public int comprobarSiEsAdminDeSalas(final Activity a) {
		int numMensaje = 1;
		int codRecibido = -1;

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeComprobarSiEsAdminDeAlgunaSala(numMensaje,
						ApplicationState.usuario.idUsuario.intValue());

				codRecibido = con.recibirMensajeConNumero(numMensaje);

				if (codRecibido == 0) // El usuario administra como mínimo una
										// sala
				{
				} else {
					if (codRecibido == -95) // -95: No es administrador de salas
						a.runOnUiThread(new Runnable()
	                    {
	                        public void run()
	                        {
	    						Toast.makeText(a, a.getString(R.string.noEsAdminDeSala),Toast.LENGTH_LONG).setGravity(Gravity.CENTER, 0, 0);
	                        }
	                    });						
					else
						a.runOnUiThread(new Runnable()
	                    {
	                        public void run()
	                        {
	    						Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG).setGravity(Gravity.CENTER, 0, 0);
	                        }
	                    });						
				}

				con.desconectarConServidor();
				
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG).setGravity(Gravity.CENTER, 0, 0);
                    }
                });							
				
			}
		} catch (Exception e) {

			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return codRecibido;

	}

	/**
	 * Sends enviarMensajeDameSalasAdministradasPorElUsuario with the stored id narrowed to int and
	 * the stored pass, and returns the rooms read back; the list is empty when offline, on a
	 * negative count or on exception.
	 */
	public ArrayList<SalaRadio> salasAdministradasPorElUsuario(final Activity a) {
		int numMensaje = 1;
		ArrayList<SalaRadio> l = new ArrayList<SalaRadio>();

		try {

			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				
				con.enviarMensajeDameSalasAdministradasPorElUsuario(numMensaje,
						ApplicationState.usuario.idUsuario.intValue(),
						ApplicationState.usuario.pass);

				// The reading helper shows its own message for a negative count, so this method
				// adds none.
				l = recibirSalasEnRadio(con, numMensaje, a);
				con.desconectarConServidor();
				
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });
				
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return l;
	}

	/**
	 * Reads a count, then that many SalaRadio records by index, appending each one as returned. A
	 * negative count shows falloInternet and returns an empty list; an exception mid-way returns
	 * the rooms read so far.
	 */
	private ArrayList<SalaRadio> recibirSalasEnRadio(ConexionServidor pCon, int pNumMensaje, final Activity a) {
		int numSalas = pCon.recibirMensajeConNumero(pNumMensaje);
		SalaRadio s;
		ArrayList<SalaRadio> l = new ArrayList<SalaRadio>();

		try {

			if (numSalas >= 0) {
				for (int i = 0; i < numSalas; i++) {
					s = pCon.recibirMensajeSalaRadio(i);
					l.add(s);
				}
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });					
				
			}

		} catch (Exception e) {

			e.printStackTrace();			
			Crashlytics.logException(e);
		}
		return l;
	}

	
	/**
	 * Uses a ConexionChat of type SOCK_PETICION_CHAT instead of ConexionServidor and skips the
	 * estaConectado check; it sends message 1 with the stored id, pass and idSala, then reads
	 * users with photos. The list is empty on any failure, and exceptions are only logged.
	 */
	public ArrayList<SrvCliAliasConFoto> usuariosSalaNoConectado(int idSala, final Activity a) {

		ArrayList<SrvCliAliasConFoto> lUsuarios = new ArrayList<SrvCliAliasConFoto>();
		
		try {
			
			ConexionChat conPet = new ConexionChat(ConexionChat.TipoConexion.SOCK_PETICION_CHAT, a);			
			conPet.enviarMensajeConsultarUsuariosDeSalaEnZona(1, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala);
		
			lUsuarios = recibirUsuariosConFoto(conPet, a);

			conPet.desconectarConServidor();
		
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		} 		
		
		return lUsuarios;
	}
	
	/**
	 * Reads a count with no message number, then one raw byte array per user, decoded into a
	 * SrvCliAliasConFoto. Entries with null bytes or a decode returning false are skipped: a count
	 * of 4 with one undecodable array gives 3 entries. An exception mid-way returns what was
	 * decoded so far.
	 */
	private ArrayList<SrvCliAliasConFoto> recibirUsuariosConFoto(ConexionChat conPet, final Activity a) {
		ArrayList<SrvCliAliasConFoto> lUsuarios = new ArrayList<SrvCliAliasConFoto>();
		try {
		
			int numUsuarios = conPet.recibirMensajeConNumero();
			
			// Zero users returns an empty list silently. Only a negative count produces a message.
			if (numUsuarios > 0) {			
				for (int i = 0; i < numUsuarios; i++) {					
					SrvCliAliasConFoto m = new SrvCliAliasConFoto();
					byte[] mensajeBytes = conPet.recibirMensaje(); 
										
					if (mensajeBytes != null && m.decode(mensajeBytes))
						lUsuarios.add(m);					
				}
			}
			else if (numUsuarios != 0) {
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });
			}			
			
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
        return lUsuarios;
	}	
	
	/**
	 * Calls bloquear once for each alias in list order, so n aliases mean n requests and n Toasts.
	 * bloquear catches its own errors, so a failure on one alias does not stop the rest; a null
	 * lAlias throws to the caller.
	 */
	public void bloquearUsuarios(int idSala, ArrayList<String> lAlias, int horas, final Activity a)
	{			
		for(int i=0; i<lAlias.size(); i++){			
			bloquear(horas, idSala, a, lAlias.get(i));			
		}
	}
	
	/**
	 * Runs one request through bloquearODesbloquearUsuarioEnSala with numHoras and maps the
	 * result: 0 usuarioBloqueadoOk, -95 noEsAdminDeSala, -102 usuarioNoExiste, anything else
	 * errorBloquearUsuario. The helper returns -2 when offline, which also lands in that last
	 * branch after its own falloInternet message.
	 */
	private void bloquear(int numHoras, final int idSala, final Activity a, String alias) {

		try {

			int codSrv = bloquearODesbloquearUsuarioEnSala(numHoras, idSala,
					alias, a);

			if (codSrv == 0) // Usuario bloqueado correctamente
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a, a.getString(R.string.usuarioBloqueadoOk), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });				
			else if (codSrv == -95)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a, a.getString(R.string.noEsAdminDeSala), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });				
			else if (codSrv == -102)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a, a.getString(R.string.usuarioNoExiste, ""), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });				
			
			else
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        Toast toast = Toast.makeText(a, a.getString(R.string.errorBloquearUsuario), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });				
				

		} catch (Exception e) {
			
			// An exception shows the same errorBloquearUsuario message as an unknown status.
			a.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    Toast toast = Toast.makeText(a, a.getString(R.string.errorBloquearUsuario), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });			
			
			
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
	}
	
	
	/**
	 * Sends the request used for blocking with 0 hours and returns true only when the status is 0.
	 * The helper catches its own errors, so codSrv is -2 rather than -1 when offline, and the
	 * method returns false.
	 */
	public boolean desbloquear(int idSala, final Activity a, String alias) {
		int codSrv = -1;
		boolean resultado = false;

		try {

			// Zero hours is the only thing that separates this call from the one bloquear makes.
			codSrv = bloquearODesbloquearUsuarioEnSala(0, idSala, alias, a);

			if (codSrv == 0) // Usuario desbloqueado correctamente
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a,a.getString(R.string.usuarioDesbloqueadoOk),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });				
			}
			else if (codSrv == -95)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a, a.getString(R.string.noEsAdminDeSala), Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });				
			else
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a, a.getString(R.string.errorDesbloquearUsuario), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });				

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		if (codSrv == 0)
			resultado = true;

		return resultado;

	}

	/**
	 * Sends enviarMensajeBloquearODesbloquearUsuarioEnSala with the stored id and pass, idSala,
	 * the target alias and pNumHoras. The status is read only when that send reports true;
	 * otherwise, and when offline (after a falloInternet message), -2 is returned.
	 */
	private int bloquearODesbloquearUsuarioEnSala(int pNumHoras, int idSala, String aliasABloquear, final Activity a) {

		int numMensaje = 1;
		int codServ = -2;
		// Taken from ApplicationState, so this requires a signed-in user; the caller's identity is
		// never passed in.
		Long idUsuario = ApplicationState.usuario.idUsuario;
		String pass = ApplicationState.usuario.pass;

		try {
			
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				if (con.enviarMensajeBloquearODesbloquearUsuarioEnSala(
						numMensaje, idUsuario, pass, idSala, aliasABloquear,
						pNumHoras)) {
					codServ = con.recibirMensajeConNumero(numMensaje);
				}
				con.desconectarConServidor();
				
			}			
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });				
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 

		return codServ;
	}

	/**
	 * Sends enviarMensajeDameUsuariosBloqueadosDeSala for idSala with the stored credentials and
	 * returns the entries read back. The reply is read only if the send reports true; the list is
	 * empty when offline, when the send fails or on exception.
	 */
	public ArrayList<UsuarioBloqueadoEnSala> listarBloqueados(int idSala, final Activity a) {

		int numMensaje = 1;
		Long idUsuario = ApplicationState.usuario.idUsuario;
		String pass = ApplicationState.usuario.pass;
		ArrayList<UsuarioBloqueadoEnSala> r = new ArrayList<UsuarioBloqueadoEnSala>();

		try {			
			
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				
				if (con.enviarMensajeDameUsuariosBloqueadosDeSala(numMensaje, idUsuario, pass, idSala))
					r = recibirUsuariosBloqueados(con, numMensaje, a);				
				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });				
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}	
		
		return r;
	}

	/**
	 * Reads a count, then that many UsuarioBloqueadoEnSala entries, each by index and with the
	 * Activity, skipping nulls. A negative count skips the loop and returns an empty list with no
	 * message; an exception mid-way returns what was read so far.
	 */
	private ArrayList<UsuarioBloqueadoEnSala> recibirUsuariosBloqueados(ConexionServidor pCon, int pNumMensaje, final Activity a) {

		UsuarioBloqueadoEnSala u;
		int numComentarios;
		ArrayList<UsuarioBloqueadoEnSala> r = new ArrayList<UsuarioBloqueadoEnSala>();

		try {
			
			numComentarios = pCon.recibirMensajeConNumero(pNumMensaje);

			for (int i = 0; i < numComentarios; i++) {

				u = pCon.recibirMensajeUsuarioBloqueadoEnSala(i, a);
				if (u != null) {					
					r.add(u);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}

		return r;
	}	
	
	/**
	 * Sends enviarMensajeEntrarMedianteOtraApp for the FACEBOOK type with idFacebook and token,
	 * plus ApplicationState.CLON, the app version and an OS tag. Returns the CredencialesUsuario
	 * with activado set for statuses 0, -72 and -110, and null for every failure. Unlike entrar it
	 * neither writes ApplicationState nor saves preferences, leaving that to whatever uses the
	 * result.
	 */
	public CredencialesUsuario entrarConOtraApp(final Activity a, String idFacebook, String token)
	{
		long mensaje = -1;		
		int numMensaje = 1;
		int tipoOtraApp = Enumerados.TipoRegistro.FACEBOOK.valor;
		String idOtraApp = idFacebook;
		String tokenOtraApp = token;				
		CredencialesUsuario credUsu = null;
		
		String versionRelease = Build.VERSION.RELEASE;
	    int apilevel = Build.VERSION.SDK_INT;
	    String codename = Build.VERSION.CODENAME;		
		
		try 
		{
			// A VERSION_APP of 0 stops the method below before any request is sent.
			int versAppSpot = ApplicationState.VERSION_APP;
			// Built from the API level; for example SDK_INT 21 gives android-21.
			String tipoSO = "android-" + String.valueOf(apilevel);						
				
			// Built before the version test, but used only when the version is non-zero.
			ConexionServidor con = new ConexionServidor(a);
			if(versAppSpot != 0)
			{
				if(con.estaConectado()){				
					con.enviarMensajeEntrarMedianteOtraApp(numMensaje, tipoOtraApp, idOtraApp, tokenOtraApp, ApplicationState.CLON, versAppSpot, tipoSO);
					mensaje = con.recibirMensajeConNumero(numMensaje);
					// Same three statuses that entrar accepts; each is followed by a credentials
					// payload.
					if (mensaje == 0 || mensaje==-72 || mensaje==-110) {
						credUsu = (CredencialesUsuario) con.recibirMensajeCredencialesUsuario(numMensaje);
						con.desconectarConServidor();
						if (credUsu == null) {							
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	    							Toast toast = Toast.makeText(a, a.getString(R.string.errorRespuestaServidor),Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	                            }
	                        });	
						}
						else
							credUsu.activado = true;
					} 
					else {
						String strVersionMinimaSO;
						// Only -9 is followed by a string, read before disconnecting; the other
						// statuses take a placeholder that no branch below displays.
						if (mensaje == -9)
							strVersionMinimaSO = con.recibirMensajeConString(numMensaje);
						else
							strVersionMinimaSO = "";
						con.desconectarConServidor();
						final String versionMinimaSO = strVersionMinimaSO;

						// Mapping: -68 usuBloqueado, -56 usuNoRegistrado, -9 ErrorSistemaOperativo
						// with the string read above, -8 debeActualizarApp, -104
						// errorBloqueoDispositivo, -106 errorConexionFb, anything else
						// errorDesconocido. credUsu stays null on all of these.
						if (mensaje == -68) {
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	                            	Toast toast = Toast.makeText(a,a.getString(R.string.usuBloqueado),Toast.LENGTH_LONG);
	                            	toast.setGravity(Gravity.CENTER, 0, 0);
	                            	toast.show();
	                            }
	                        });
						} 
						else if (mensaje==-56) {
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	                            	Toast toast = Toast.makeText(a,a.getString(R.string.usuNoRegistrado),Toast.LENGTH_LONG);
	                            	toast.setGravity(Gravity.CENTER, 0, 0);
	                            	toast.show();
	                            }
	                        });							
						}						
						else if (mensaje==-9)
							a.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Toast toast = Toast.makeText(a, 
											a.getString(R.string.ErrorSistemaOperativo,versionMinimaSO), 
											Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});						
						else if (mensaje==-8) 
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
									Toast toast = Toast.makeText(a, a.getString(R.string.debeActualizarApp),Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
	                            }
	                        });							
						}
						else if (mensaje==-104) 
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	    							Toast toast = Toast.makeText(a, a.getString(R.string.errorBloqueoDispositivo),Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	                            }
	                        });								
						}
						else if (mensaje==-106)
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {	                            	
	    							Toast toast = Toast.makeText(a,a.getString(R.string.errorConexionFb),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                            }
	                        });
						}
						else 
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	                            	Toast toast = Toast.makeText(a,a.getString(R.string.errorDesconocido),Toast.LENGTH_LONG);
	                            	toast.setGravity(Gravity.CENTER, 0, 0);
	                            	toast.show();
	                            }
	                        });							
						}							
					}
				}
				else
				{
					a.runOnUiThread(new Runnable()
                    {
	                    public void run()
	                    {
	                    	Toast toast = Toast.makeText(a,a.getString(R.string.errorConexion),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                    }
                    });			
				}
			} else {
				// Reached when VERSION_APP is 0; the method returns null without contacting the
				// server.
				a.runOnUiThread(new Runnable() {
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a,a.getString(R.string.errorDesconocido),Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();
	                    }
	                });
			}
							
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
		
		return credUsu;
	 }
	
	/**
	 * Same exchange as entrarConOtraApp, differing in two statuses: -68 selects
	 * usuBloqueadoRegistroFb, and -56 returns a new CredencialesUsuario(true) instead of null.
	 * That is the only failure that yields a non-null result.
	 */
	public CredencialesUsuario entrarConOtraAppDesdeRegistro(final Activity a, String idFacebook, String token)
	{
		long mensaje = -1;		
		int numMensaje = 1;
		int tipoOtraApp = Enumerados.TipoRegistro.FACEBOOK.valor;
		String idOtraApp = idFacebook;
		String tokenOtraApp = token;
		CredencialesUsuario credUsu = null;
		
		String versionRelease = Build.VERSION.RELEASE;
	    int apilevel = Build.VERSION.SDK_INT;
	    String codename = Build.VERSION.CODENAME;		
						
		try 
		{
			int versAppSpot = ApplicationState.VERSION_APP;
			String tipoSO = "android-" + String.valueOf(apilevel);						
			
			ConexionServidor con = new ConexionServidor(a);
			if(versAppSpot != 0)
			{
				if(con.estaConectado()){
					con.enviarMensajeEntrarMedianteOtraApp(numMensaje, tipoOtraApp, idOtraApp, tokenOtraApp, ApplicationState.CLON, versAppSpot, tipoSO);
					mensaje = con.recibirMensajeConNumero(numMensaje);
					
					if (mensaje == 0 || mensaje==-72 || mensaje==-110) {
						credUsu = (CredencialesUsuario) con.recibirMensajeCredencialesUsuario(numMensaje);
						con.desconectarConServidor();
						if (credUsu == null) {							
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	    							Toast toast = Toast.makeText(a, a.getString(R.string.errorRespuestaServidor),Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	                            }
	                        });					
						}
						else
							credUsu.activado = true;
					} 
					else {
						String strVersionMinimaSO;
						if (mensaje == -9)
							strVersionMinimaSO = con.recibirMensajeConString(numMensaje);
						else
							strVersionMinimaSO = "";
						con.desconectarConServidor();
						final String versionMinimaSO = strVersionMinimaSO;

						if (mensaje == -68) {
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	                            	Toast toast = Toast.makeText(a,a.getString(R.string.usuBloqueadoRegistroFb),Toast.LENGTH_LONG);
	                            	toast.setGravity(Gravity.CENTER, 0, 0);
	                            	toast.show();
	                            }
	                        });
						} 
						else if (mensaje==-56) {
							// Returned for -56 in place of null; the activado assignment used for
							// accepted statuses is not reached on this path.
							credUsu = new CredencialesUsuario(true);
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	                            	Toast.makeText(a,a.getString(R.string.usuNoRegistrado),Toast.LENGTH_LONG).setGravity(Gravity.CENTER, 0, 0);
	                            }
	                        });							
						}
						else if (mensaje==-9)
							a.runOnUiThread(new Runnable()
							{
								public void run()
								{
									Toast toast = Toast.makeText(a, a.getString(R.string.ErrorSistemaOperativo,versionMinimaSO), Toast.LENGTH_LONG);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});						
						else if (mensaje==-8) 
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	    							Toast toast = Toast.makeText(a, a.getString(R.string.debeActualizarApp),Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	                            }
	                        });							
						}
						else if (mensaje==-104) 
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	    							Toast toast = Toast.makeText(a, a.getString(R.string.errorBloqueoDispositivo),Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	                            }
	                        });							
						}
						else if (mensaje==-106)
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
	                            	Toast toast = Toast.makeText(a,a.getString(R.string.errorConexionFb),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                            }
	                        });
						}
						else 
						{
							a.runOnUiThread(new Runnable()
	                        {
	                            public void run()
	                            {
									Toast toast = Toast.makeText(a,a.getString(R.string.errorDesconocido),Toast.LENGTH_LONG);
	    							toast.setGravity(Gravity.CENTER, 0, 0);
	    							toast.show();
	                            }
	                        });							
						}							
					}
				}
				else
				{
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
	                    	Toast toast = Toast.makeText(a,a.getString(R.string.errorConexion),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                        }
                    });
				}					
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
						Toast toast = Toast.makeText(a,a.getString(R.string.errorDesconocido),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });					
			}				
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
		
		return credUsu;
	 }	
	
	/**
	 * Sends enviarMensajeConsultarPerfilVisible for alias and idUsuario and returns the int
	 * status; a positive value is the profile type. 0 is returned when offline (after
	 * falloInternet) or when an exception comes before the status is read; exceptions are only
	 * printed.
	 */
	public int consultarPerfilVisible(String alias, Long idUsuario, final Activity a)
	{		
		int numMensaje = 1;	
		int tipoPerfil = 0;									

		try
		{
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeConsultarPerfilVisible(numMensaje, idUsuario, alias);
				tipoPerfil = con.recibirMensajeConNumero(numMensaje);

				// A status of exactly 0 is not positive, so it reaches the error branch and shows
				// errorPerfilVisible.
				if (tipoPerfil > 0) 
					//tipoPerfil = tipo de perfil. <1..n>
				{}
				else {					
					Log.d("CHATLOG","consultarPerfilVisible. error codigo:" + tipoPerfil);					
					// Mapping: -74 noHayPerfilVisible, -119 errorPerfilNoVisible, and any other
					// non-positive status errorPerfilVisible.
					if (tipoPerfil == -74) 
						a.runOnUiThread(new Runnable()
	                    {
	                        public void run()
	                        {
	    						Toast toast = Toast.makeText(a,a.getString(R.string.noHayPerfilVisible),Toast.LENGTH_LONG);
	    						toast.setGravity(Gravity.CENTER, 0, 0);
	    						toast.show();
	                        }
	                    });	    				
					else if (tipoPerfil == -119) 
						a.runOnUiThread(new Runnable()
	                    {
	                        public void run()
	                        {		
	                        	Toast toast = Toast.makeText(a, a.getString(R.string.errorPerfilNoVisible),Toast.LENGTH_LONG);
	    						toast.setGravity(Gravity.CENTER, 0, 0);
	    						toast.show();
	                        }
	                    });	
					else 
						a.runOnUiThread(new Runnable()
	                    {
	                        public void run()
	                        {
	    						Toast toast = Toast.makeText(a,a.getString(R.string.errorPerfilVisible),Toast.LENGTH_LONG);
	    						toast.setGravity(Gravity.CENTER, 0, 0);
	    						toast.show();
	                        }
	                    });	    				
				}
				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
			    });
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return tipoPerfil;
	}
	
	/**
	 * Sends enviarMensajeCambiarCorreoUsuario with the stored id and pass and nuevoEmail; nothing
	 * is returned. There is no try block, so exceptions from the connection reach the caller, and
	 * being offline does nothing and shows nothing.
	 */
	public void cambiarEmail(String nuevoEmail, final Activity a)
	{
		int numMensaje = 1;
		ConexionServidor con = new ConexionServidor(a);
		long codError;

		if (con.estaConectado()) {

			con.enviarMensajeCambiarCorreoUsuario(
					numMensaje,
					ApplicationState.usuario.idUsuario,
					ApplicationState.usuario.pass,
					nuevoEmail);
			codError = con.recibirMensajeConNumero(numMensaje);

			// Mapping: 0 cambioMailOk, -78 errorCambioMail1, -68 cuentaBloqueada, -69 errorPass,
			// -56 usuarioNoRegistrado, -111 errorUsuarioYaActivado, and -67 and any unlisted
			// status both errorcambioMail2.
			if (codError == 0)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.cambioMailOk),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });				
			else if (codError == -78)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.errorCambioMail1),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });				
			else if (codError == -68) 
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.cuentaBloqueada),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });				                    	               
			else if (codError == -69)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.errorPass),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });				                    	               
			else if (codError == -56)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.usuarioNoRegistrado),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });				
			else if (codError == -67)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.errorcambioMail2),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });				                    	               
			else if (codError == -111)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.errorUsuarioYaActivado),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });					
			else
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.errorcambioMail2),Toast.LENGTH_LONG);
            			toast.setGravity(Gravity.CENTER, 0, 0);
            			toast.show();
                    }
                });	
			
			con.desconectarConServidor();
		}		
	}
	
	/**
	 * Sends enviarMensajeRecuperarCodValidacion with only the message number and no user fields.
	 * There is no try block, so exceptions reach the caller; offline does nothing. Status 0 shows
	 * enviaMailActivacion, -56 usuarioNoRegistrado, anything else errorValidacion.
	 */
	public void recuperarCodActivacion(final Activity a)
	{
		int numMensaje = 1;
		ConexionServidor con = new ConexionServidor(a);
		long codError;

		if (con.estaConectado()) {

			con.enviarMensajeRecuperarCodValidacion(numMensaje);
			codError = con.recibirMensajeConNumero(numMensaje);

			if (codError == 0) 
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a,  a.getString(R.string.enviaMailActivacion),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }                    		
                });					
			else if (codError == -56)
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.usuarioNoRegistrado),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });					                    	               
			else 
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.errorValidacion),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });					                    	                    	
			
			con.desconectarConServidor();
		}		
	}	
	
	/**
	 * Sends enviarMensajeDameUsuariosDeSala with the stored id narrowed to int, the stored pass,
	 * idSala, the entry-id bounds, pTipoConsulta and esStaffSala, without checking estaConectado.
	 * Only when the send reports true is a status read, and only a positive status is passed to
	 * recibirMensajeListaDatosUsuario as the count. Zero, negative, a failed send or an exception
	 * all return null, so callers must handle null.
	 */
	private ArrayList<DatosUsuarioEnSala> dameUsuariosDeSala(int pMinIdEntrada, int pMaxIdEntrada, int pTipoConsulta, int idSala, Activity a, boolean esStaffSala)
	{
		ArrayList<DatosUsuarioEnSala> lisUsuarios = null;
		int numMensaje = 1;
		
		try
		{
			ConexionServidor conPet = new ConexionServidor(a);
			
			if (conPet.enviarMensajeDameUsuariosDeSala(numMensaje, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass, idSala, 
					pMinIdEntrada, pMaxIdEntrada, pTipoConsulta, esStaffSala))
			{				
				int codServidor = conPet.recibirMensajeConNumero(numMensaje);
				if (codServidor > 0)
					lisUsuarios = conPet.recibirMensajeListaDatosUsuario(codServidor);
			}			
			
			// Runs whether or not the send succeeded, but is skipped by an exception.
			conPet.desconectarConServidor();
		}
		catch (Exception e)
		{			
			// Exceptions here go only to Crashlytics, without printStackTrace.
			Crashlytics.logException(e);
		}
		
		return lisUsuarios;
	}
	
	//Dame los 'x' usuarios más antiguos. 
	public ArrayList<DatosUsuarioEnSala> usuariosAnteriores(int minIdEntrada, int maxIdEntrada, int idSala, Activity a, boolean esStaffSala)
	{	
		// Passes MAS_ANTIGUOS as the query type and returns the helper's result unchanged, null
		// included.
		return dameUsuariosDeSala(minIdEntrada, maxIdEntrada, Enumerados.TipoConsultaUsuarios.MAS_ANTIGUOS.valor, idSala, a, esStaffSala);
	}
	
	
	//Dame los 'x' usuarios más recientes.
	public ArrayList<DatosUsuarioEnSala> usuariosNuevos(int minIdEntrada, int maxIdEntrada, int idSala, Activity a, boolean esStaffSala)
	{
		// Identical to usuariosAnteriores except for MAS_RECIENTES as the query type.
		return dameUsuariosDeSala(minIdEntrada, maxIdEntrada, Enumerados.TipoConsultaUsuarios.MAS_RECIENTES.valor, idSala, a, esStaffSala);
	}	
	
	/**
	 * Sends enviarMensajeCerrarSesion with the stored id and pass, without checking estaConectado,
	 * and returns the status; -2 is returned when the send reports failure or an exception occurs.
	 * Status 0 turns off geofencing for staff users and then shows cerrarSesionOk; any other value
	 * shows cerrarSesionError.
	 */
	public int cerrarSesion(final Activity a)
	{
		int Error = -2;
		int numMensaje = 1;
		
		try
		{
			ConexionServidor conPet = new ConexionServidor(a);
			
			boolean correcto = conPet.enviarMensajeCerrarSesion(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass);
			
			// The reply is read only if the send reports true; otherwise Error keeps -2 and the
			// error message is shown.
			if (correcto)
				Error = conPet.recibirMensajeConNumero(numMensaje);				
			
			conPet.desconectarConServidor();
			
			if (Error == 0) {
				// esStaff is the value copied from the credentials in entrar.
				if(ApplicationState.usuario.esStaff)
				{					
					// A fresh GeofenceUtils is created here only to call desactivarGeofence with
					// the Activity.
					GeofenceUtils geofence = new GeofenceUtils();
					geofence.desactivarGeofence(a);
				}
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.cerrarSesionOk), Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });					
				
            }
			else
				a.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	Toast toast = Toast.makeText(a, a.getString(R.string.cerrarSesionError), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();                		
                }
            });
				
			
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}		
		
		
		return Error;
	}
	
	/**
	 * Sends enviarMensajeDameDatosPerfilPublico with the stored user id narrowed to int and the
	 * target alias, and returns the profile wrapped in a Perfil, or null on any failure. A
	 * non-negative status reads the payload; a null payload shows falloInternet, -74
	 * noHayPerfilVisible, -119 errorPerfilNoVisible, other negatives errorPerfilVisible.
	 */
	public Perfil damePerfilPublico(String alias, final Activity a)
	{
		int numMensaje = 1;		
		long codError;		
		Perfil perfil = null;
		SrvPdaPerfilPublico p = null;
	
		try {
	
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {
				con.enviarMensajeDameDatosPerfilPublico(numMensaje, 
						ApplicationState.usuario.idUsuario.intValue(),alias);
				codError = con.recibirMensajeConNumero(numMensaje);
		
				// As in consultarPerfilPublico, positive statuses also lead to a payload read.
				if (codError >= 0) {
					p = con.recibirDatosPerfilPublico(numMensaje);
					if (p != null) { 
						perfil = new Perfil();
						perfil.setPerfil(p);
					}
					else
					{
						a.runOnUiThread(new Runnable()
		                {
		                    public void run()
		                    {
								Toast toast = Toast.makeText(a, a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
		                    }
		                });						
					}
				}
				else if (codError == -74)
	            	a.runOnUiThread(new Runnable() { 
	                    public void run()
	                    {
	    					Toast toast = Toast.makeText(a, a.getString(R.string.noHayPerfilVisible),Toast.LENGTH_LONG);
	    					toast.setGravity(Gravity.CENTER, 0, 0);
	    					toast.show();
	                    }
	                });
				else if (codError == -119) {
					a.runOnUiThread(new Runnable()
	                {
	                    public void run()
	                    {
							Toast toast = Toast.makeText(a, a.getString(R.string.errorPerfilNoVisible),Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
	                    }
	                });					
				}
				else
				{
					a.runOnUiThread(new Runnable() { 
	                    public void run()
	                    {							
							Toast toast = Toast.makeText(a, a.getString(R.string.errorPerfilVisible),Toast.LENGTH_LONG);
        			        toast.setGravity(Gravity.CENTER, 0, 0);
        			        toast.show();
	                    }
	                });
				}		
				con.desconectarConServidor();
			} 
			else { 
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                    	Toast toast = Toast.makeText(a, a.getString(R.string.falloInternet), Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		}
	
		return perfil;
	}
	
	/**
	 * Sends enviarMensajeDameVisitasAMiUsuario with the stored id narrowed to int, the stored pass
	 * and pTipoConsulta, and returns the reader's list. Null comes back when offline or when an
	 * exception escapes outside the reader.
	 */
	public ArrayList<DatosUsuarioVisita> dameVisitasDeUsuario(int pTipoConsulta, final Activity a)
	{
		int numMensaje = 1;
		ArrayList<DatosUsuarioVisita> resultado = null;
		
		try
		{
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado())
			{
				con.enviarMensajeDameVisitasAMiUsuario(numMensaje, ApplicationState.usuario.idUsuario.intValue(), ApplicationState.usuario.pass, pTipoConsulta);

				// The reader catches its own exceptions, so a failure there still reaches the
				// disconnect below.
				resultado = recibirVisitaAUsuario(con, numMensaje);

				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
    					Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
    					toast.setGravity(Gravity.CENTER, 0, 0);
    					toast.show();
                    }
                });				
			}
		}
		catch (Exception ex)
		{			
			ex.printStackTrace();
			Crashlytics.logException(ex);
		}
		
		return resultado;
	}
	
	/**
	 * Reads a count, then that many visits with no index or message number, skipping nulls. A
	 * negative count gives an empty list; an exception while reading the count gives null, because
	 * the list is created only after it; a later exception returns the visits read so far.
	 */
	private ArrayList<DatosUsuarioVisita> recibirVisitaAUsuario(ConexionServidor pCon, int pNumMensaje) {

		DatosUsuarioVisita s;
		int numVisitas;
		ArrayList<DatosUsuarioVisita> visitas = null;

		try {			
			
			numVisitas = pCon.recibirMensajeConNumero(pNumMensaje);

			visitas = new ArrayList<DatosUsuarioVisita>();

			if (numVisitas >= 0) {
				for (int i = 0; i < numVisitas; i++) {
					s = pCon.recibirMensajeVisita();
					if (s != null)
						visitas.add(s);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}		

		return visitas;
	}
	
	
	/**
	 * Sends enviarMensajeVincularCuentaOtraApp with the stored id and pass, ApplicationState.CLON,
	 * tipoAppExterna, idOtraApp and tokenOtraApp; nothing is returned. Statuses 0 and -107 show
	 * nothing; -108 shows cuentaYaVinculada, while -109, -141, any other status and being offline
	 * all show falloInternet.
	 */
	public void vincularFacebook(final Activity a, int tipoAppExterna, String idOtraApp, String tokenOtraApp)
	{
		try 
		{
			int numMensaje = 1;				
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeVincularCuentaOtraApp(numMensaje, 
						ApplicationState.usuario.idUsuario, 
						ApplicationState.usuario.pass, ApplicationState.CLON,
						tipoAppExterna, idOtraApp, tokenOtraApp);

				// The int status is used only to choose a message; the caller cannot see it.
				int codRecibido = con.recibirMensajeConNumero(numMensaje);

				if (codRecibido == 0)
				{
				}
				else
				{
					if (codRecibido == -108){ //Ese id ya está asociado a otra cuenta
						a.runOnUiThread(new Runnable()
                        {
	                        public void run()
	                        {	                        	
        						Toast toast = Toast.makeText(a,a.getString(R.string.cuentaYaVinculada),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                        }
	                    });						
					}
					else if (codRecibido == -107)
					{					
					}
					else if (codRecibido == -109) { //El usuario no está validado
						a.runOnUiThread(new Runnable()
	                    {	
	                        public void run()
	                        {
							Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                        }
	                    });						
					}
					else if (codRecibido == -141) {
						a.runOnUiThread(new Runnable()
	                    {	
	                        public void run()
	                        {
							Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                        }
	                    });						
					}					
					else {
						a.runOnUiThread(new Runnable()
	                    {	
	                        public void run()
	                        {
							Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
	                        }
	                    });						
					}
				}
				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {	
                    public void run()
                    {
						Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG); toast.setGravity(Gravity.CENTER, 0, 0); toast.show();
                    }
                });					
			}
		} catch (Exception e) {
			e.printStackTrace();			
			Crashlytics.logException(e);
		} 
	}
	
	/**
	 * Sends enviarMensajeBuscarUsuariosRedSocial for the FACEBOOK type with the stored id, pass,
	 * CLON, idUsuarioFb and the stored tokenFb. Returns true only for statuses 0 and -107, false
	 * for all else; exceptions are only printed.
	 */
	public boolean buscarUsuariosFB(final Activity a, String idUsuarioFb)
	{
		boolean resultado = false;
		
		try 
		{
			int numMensaje = 1;
			int tipoAppExterna = Enumerados.TipoRegistro.FACEBOOK.valor;
			ConexionServidor con = new ConexionServidor(a);
			if (con.estaConectado()) {

				con.enviarMensajeBuscarUsuariosRedSocial(numMensaje, 
						ApplicationState.usuario.idUsuario, 
						ApplicationState.usuario.pass, ApplicationState.CLON,
						tipoAppExterna, idUsuarioFb, ApplicationState.usuario.tokenFb);

				int codRecibido = con.recibirMensajeConNumero(numMensaje);

				// -107 is treated exactly like 0: same message and a true result.
				if (codRecibido == 0 || codRecibido == -107)
				{
					resultado = true;
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	// buscarUsusFbOk is formatted with the title_activity_main text as its
                        	// argument.
                        	Toast toast = Toast.makeText(a,a.getString(R.string.buscarUsusFbOk,a.getString(R.string.title_activity_main)),Toast.LENGTH_LONG);
                        	toast.setGravity(Gravity.CENTER, 0, 0);
                        	toast.show(); 
                        }
                    });
				}
				else if (codRecibido == -108) //Está vinculada a otra cuenta.
				{
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
							Toast toast = Toast.makeText(a, a.getString(R.string.errorCuentaVinculada), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
                        }
                    });						
				}
				else if (codRecibido == -109) { //El usuario no está validado
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
							Toast toast = Toast.makeText(a, a.getString(R.string.errorCuentaNoValidada), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
                        }
                    });						
				}
				else if (codRecibido == -141) {
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
							Toast toast = Toast.makeText(a, a.getString(R.string.errorTienesOtraCuenta), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
                        }
                    });
				}				
				else if (codRecibido == -142) { //demasiadas peticiones en un periodo de tiempo
					a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
    						Toast toast = Toast.makeText(a, a.getString(R.string.errorPeticionRepetitiva), Toast.LENGTH_LONG);
    						toast.setGravity(Gravity.CENTER, 0, 0);
    						toast.show();
                        }
                    });
				}
				else {
					a.runOnUiThread(new Runnable()
                    {	
                        public void run()
                        {
							Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
                        }
                    });
				}

				// Closed on every status path; only an exception skips it.
				con.desconectarConServidor();
			}
			else
			{
				a.runOnUiThread(new Runnable()
                {	
                    public void run()
                    {
						Toast toast = Toast.makeText(a,a.getString(R.string.falloInternet),Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
                    }
                });
			}
			
		} catch (Exception ex) {			
			ex.printStackTrace();			
		}
		
		return resultado;
	}
}
