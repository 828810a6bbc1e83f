package aldeZo;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.DatosCheckin;
import elbeTia.Enumerados;
import elbeTia.Enumerados.EstadoPeticion;
import elbeTia.Enumerados.FiltroEstadosPeticion;
import elbeTia.PeticionStaff;
import elbeTia.PeticionStaffDetallada;
import elbeTia.UsuarioCheckin;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.crashlytics.android.Crashlytics;

import conexion.CodigosDeError;
import conexion.ConexionServidor;

import java.util.ArrayList;
import java.util.Date;

/**
 * Requests of a room's staff and of its guests: entering the staff rooms, requests to the
 * departments, check-ins and silencing. Each call opens its own ConexionServidor, sends one
 * request with message number 1, reads the reply in the order the server writes it and closes
 * the connection. Every reply starts with a number: the error code (0 = no error), or for the
 * lists the number of entries that follow (negative = error code).
 */
public class Staff {

	private static Staff staff = null;


	/**
	 * Created lazily on the first call; the check is not synchronized.
	 */
	public static Staff getStaff() {
		if (staff == null) {
			staff = new Staff();
		}
		return staff;
	}


	/**
	 * Enters or leaves, as staff, the rooms of idSalas (ids joined by commas). Returns true only
	 * when the server answers 0.
	 */
	public boolean entrarOSalirStaff(String idSalas, boolean entrar, final Activity actividad, Long idUsuario, String pass, Enumerados.TipoEntradaASala tipoEntrada) {
		int numMensaje = 1;
		boolean correcto = false;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeEntrarOSalirComoStaff(numMensaje, idUsuario, pass, idSalas, entrar, tipoEntrada.valor);
				int codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				correcto = codError == CodigosDeError.GE_SIN_ERRORES;
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return correcto;
	}


	/**
	 * Requests handled by the staff of the user's rooms, with ids between idPetCotaMin and
	 * idPetCotaMax, filtered by state. The reply is the count, then that many requests. Never
	 * returns null.
	 */
	public ArrayList<PeticionStaff> damePeticionesDeStaff(boolean antiguas, int idPetCotaMin, int idPetCotaMax, final Activity actividad, FiltroEstadosPeticion filtro) {
		int numMensaje = 1;
		ArrayList<PeticionStaff> lista = new ArrayList<PeticionStaff>();

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeDamePeticionesDeStaff(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idPetCotaMin, idPetCotaMax, filtro.valor);
				lista = recibirPeticiones(con, numMensaje);
				con.desconectarConServidor();
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return lista;
	}


	/**
	 * The session user's own requests with ids between idPetCotaMin and idPetCotaMax. Same reply
	 * as damePeticionesDeStaff; never returns null.
	 */
	public ArrayList<PeticionStaff> damePeticionesDeUsuario(boolean antiguas, final Activity actividad, int idPetCotaMin, int idPetCotaMax) {
		int numMensaje = 1;
		ArrayList<PeticionStaff> lista = new ArrayList<PeticionStaff>();

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeDamePeticionesDeUsuario(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idPetCotaMin, idPetCotaMax);
				lista = recibirPeticiones(con, numMensaje);
				con.desconectarConServidor();
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return lista;
	}


	/**
	 * A count, then that many requests. A negative count (an error code) or a failed read gives an
	 * empty list.
	 */
	private ArrayList<PeticionStaff> recibirPeticiones(ConexionServidor pCon, int pNumMensaje) {
		ArrayList<PeticionStaff> lista = new ArrayList<PeticionStaff>();

		int numPeticiones = pCon.recibirMensajeConNumero(pNumMensaje);
		if (numPeticiones > 0) {
			ArrayList<PeticionStaff> recibidas = pCon.recibirMensajeListaPeticionesStaff(numPeticiones);
			if (recibidas != null) {
				lista = recibidas;
			}
		}

		return lista;
	}


	/**
	 * The current data of one request: the code, then (on 0) the detailed request. Returns null
	 * otherwise.
	 */
	public PeticionStaffDetallada dameDatosPetDepDetallada(final Activity actividad, boolean desdeGestionStaff, int idPeticion) {
		int numMensaje = 1;
		PeticionStaffDetallada pet = null;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeDameDatosPeticionStaff(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idPeticion, desdeGestionStaff);
				int codError = con.recibirMensajeConNumero(numMensaje);
				if (codError == CodigosDeError.GE_SIN_ERRORES) {
					pet = con.recibirDatosPeticionADepDetallada(numMensaje);
				}
				con.desconectarConServidor();
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return pet;
	}


	/**
	 * Sets the state and the reply of a request; forzar takes it over from the staff member who
	 * handles it. Returns the server code (-1 with no connection). On -143 (handled by someone
	 * else) the server also sends the request as it stands, which replaces lista's first entry.
	 */
	public int cambiarEstadoPeticion(Long idPeticion, final Activity actividad, String respuesta, EstadoPeticion estado, boolean forzar, ArrayList<PeticionStaffDetallada> lista) {
		int numMensaje = 1;
		int codError = CodigosDeError.GE_ERROR_CONEXION;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeGestionarPeticionDeStaff(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idPeticion, respuesta, estado.valor, forzar);
				codError = con.recibirMensajeConNumero(numMensaje);

				if (codError == CodigosDeError.STAFF_PETICION_GESTIONADA_POR_OTRO_USUARIO) {
					PeticionStaffDetallada pet = con.recibirDatosPeticionADepDetallada(numMensaje);
					if (pet != null) {
						lista.clear();
						lista.add(pet);
					}
				}
				con.desconectarConServidor();

				if (codError != CodigosDeError.GE_SIN_ERRORES && codError != CodigosDeError.STAFF_PETICION_GESTIONADA_POR_OTRO_USUARIO) {
					mostrarMensaje(actividad, R.string.errorCambiaEstado);
				}
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return codError;
	}


	/**
	 * Checks a guest in (or updates the check-in) in room idSala. Returns true only when the
	 * server answers 0.
	 */
	public boolean anadirCheckinUsuario(String alias, int numHabitacion, String nombre, String apellidos, Date fechaSalida, int idSala, int idPeticion, final Activity actividad) {
		int numMensaje = 1;
		boolean correcto = false;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeAnadirCheckinUsuario(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala, alias, numHabitacion, nombre, apellidos, fechaSalida, idPeticion);
				int codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				correcto = codError == CodigosDeError.GE_SIN_ERRORES;
				if (!correcto) {
					mostrarMensaje(actividad, R.string.errorRespuestaServidor);
				}
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return correcto;
	}


	/**
	 * A guest's check-in in room idSala, asked by its staff. The server code is added to error;
	 * the data come only after a 0, otherwise null is returned. mostrarError shows the
	 * connection failure to the user.
	 */
	public DatosCheckin consultarCheckin(int idSala, String alias, final Activity actividad, ArrayList<Integer> error, boolean mostrarError) {
		int numMensaje = 1;
		DatosCheckin datos = null;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeDameDatosCheckinDesdeStaff(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala, alias);
				int codError = con.recibirMensajeConNumero(numMensaje);
				error.add(codError);
				if (codError == CodigosDeError.GE_SIN_ERRORES) {
					datos = con.recibirDatosCheckin(numMensaje);
				}
				con.desconectarConServidor();
			}
			else if (mostrarError) {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return datos;
	}


	/**
	 * The session user's own check-in in room idSala, kept in the local database: stored on 0,
	 * deleted when the server says there is none (-145). Returns true when a check-in was stored.
	 */
	public boolean consultarMisDatosCheckin(int idSala, final Activity actividad, Bbdd bd) {
		int numMensaje = 1;
		boolean correcto = false;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeDameDatosCheckin(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala);
				int codError = con.recibirMensajeConNumero(numMensaje);
				if (codError == CodigosDeError.GE_SIN_ERRORES) {
					DatosCheckin datos = con.recibirDatosCheckin(numMensaje);
					if (datos != null) {
						correcto = bd.addCheckinUsuario(datos, idSala);
					}
				}
				else if (codError == CodigosDeError.CH_NO_TIENE_CHECKIN) {
					bd.delCheckinUsuario(idSala);
				}
				con.desconectarConServidor();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return correcto;
	}


	/**
	 * Guests checked in to room idSala in rooms numHabIni to numHabFin: a count, then that many
	 * guests. Returns null with no connection, on an error code or on an exception.
	 */
	public ArrayList<UsuarioCheckin> consultarUsuariosConCheckin(int idSala, int numHabIni, int numHabFin, final Activity actividad) {
		int numMensaje = 1;
		ArrayList<UsuarioCheckin> lista = null;

		try {
			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeDameUsuariosConCheckin(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, idSala, numHabIni, numHabFin);
				int numUsuarios = con.recibirMensajeConNumero(numMensaje);
				if (numUsuarios >= 0) {
					lista = con.recibirMensajeListaUsuariosCheckin(numUsuarios);
				}
				con.desconectarConServidor();
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return lista;
	}


	/**
	 * Silences the staff requests until fechaFin, sent as whole hours from now (0 turns them on
	 * again). Returns true only when the server answers 0.
	 */
	public boolean silenciarPeticionesStaff(Date fechaFin, final Activity actividad) {
		int numMensaje = 1;
		boolean correcto = false;

		try {
			long numHoras = Math.max(0, Math.round((fechaFin.getTime() - new Date().getTime()) / 3600000.0));

			ConexionServidor con = new ConexionServidor(actividad);

			if (con.estaConectado()) {
				con.enviarMensajeSilenciarPeticionesStaff(numMensaje, ApplicationState.usuario.idUsuario, ApplicationState.usuario.pass, numHoras);
				int codError = con.recibirMensajeConNumero(numMensaje);
				con.desconectarConServidor();

				correcto = codError == CodigosDeError.GE_SIN_ERRORES;
			}
			else {
				mostrarMensaje(actividad, R.string.falloInternet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}

		return correcto;
	}


	private void mostrarMensaje(final Activity actividad, final int idMensaje) {
		actividad.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(actividad, actividad.getString(idMensaje), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
	}
}
