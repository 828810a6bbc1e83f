package conexion;

import android.app.Activity;
import elbeTia.ContactoAgenda;
import elbeTia.DatosUsuarioConExpectAgenda;
import elbeTia.DatosUsuarioVisita;
import elbeTia.Enumerados;
import elbeTia.Notificacion;
import elbeTia.UbicacionSala;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Locale;
import selriVik.PdaSrvActualizarEspectativasDeUsuario;
import selriVik.PdaSrvAnadirPuntoConWifisASala;
import selriVik.PdaSrvBorrarPuntoConWifis;
import selriVik.PdaSrvComprobarSincronizacionDeAgenda;
import selriVik.PdaSrvConfirmarDescargaDeContactosPorModifAuto;
import selriVik.PdaSrvCrearTarjeta;
import selriVik.PdaSrvDameAgendaDeUsuario;
import selriVik.PdaSrvDameDatosPerfilPublico;
import selriVik.PdaSrvDameExpectAgendaSobreMi;
import selriVik.PdaSrvDameNotificacionConId;
import selriVik.PdaSrvDameNotificacionesNuevas;
import selriVik.PdaSrvDameNumNotificacionesNuevas;
import selriVik.PdaSrvDamePuntosConWifisDeSala;
import selriVik.PdaSrvDameVisitasAUsuario;
import selriVik.PdaSrvInvitarAUsuariosPorCorreo;
import selriVik.PdaSrvInvitarAUsuariosPorTelefono;
import selriVik.PdaSrvModificarTarjeta;
import selriVik.PdaSrvValidarCodigoQRSala;
import selriVik.SrvPdaContactoDeAgenda;
import selriVik.SrvPdaDatosUsuarioConExpectAgenda;
import selriVik.SrvPdaNotificacion;
import selriVik.SrvPdaPuntoConWifisDeSalas;
import selriVik.SrvPdaVisitaAUsuario;

/**
 * Client side of the exchange with the server over one socket. Each send method encodes its
 * message with the caller's message number and writes it only while the socket reports connected.
 * It returns true only when SendData succeeds, and any exception turns into false. Receive methods
 * block on ReceiveData and give null, or a partial list, on failure.
 */
public class ConexionServidor {

	/**
	 * Starts null. While it is null, every isConnected call throws and the send methods return
	 * false.
	 */
	Socket server = null;

	public boolean enviarMensajeDameAgendaDeUsuario(int numMensaje, long pIdUsuario, String pPass, long pIdUltimoContactoRecibido) {
		boolean correcto = false;
		try {

			// The long ids are narrowed to int for the message. Values beyond the int range wrap,
			// so 2147483648L is sent as -2147483648.
			PdaSrvDameAgendaDeUsuario mensajeSR = new PdaSrvDameAgendaDeUsuario((int) pIdUsuario, pPass, (int) pIdUltimoContactoRecibido);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Reads exactly one message. Returns null when disconnected, when no data arrives or when the
	 * bytes do not decode.
	 */
	public ContactoAgenda recibirMensajeContactoDeAgenda(int numMensaje, String[] expectativas) {
		ContactoAgenda tarjeta = null;
		try {
			// Se lee un único mensaje con un contacto de la agenda.
			if (this.estaConectado()) {
				byte[] dato = this.ReceiveData(server);
				if (dato != null) {

					SrvPdaContactoDeAgenda m = new SrvPdaContactoDeAgenda();
					boolean correcto = m.decode(dato);
					if (correcto) {
						// The level index and the group index are both derived from getIdNivel().
						// expectativas goes to the contact unchanged.
						tarjeta = new ContactoAgenda(
								m.getAlias(),
								m.getFoto(),
								m.getNombre(),
								m.getApellidos(),
								m.getIdSala(),
								m.getFecha(),
								m.getVerMasDatos(),
								ContactoAgenda.getIndiceNivel(m.getIdNivel()),
								m.getIdsEspectativas(),
								m.getIdContacto(),
								m.getNotas(),
								m.getNumTarjetasEnv(),
								m.getNumTarjetasRec(),
								ContactoAgenda.getIndiceGrupo(m.getIdNivel()),
								expectativas);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tarjeta;
	}

	public boolean enviarMensajeActualizarEspectativasParaUsuario(int numMensaje, long pIdUsuario, String pPass, String pAliasContacto,
			String pIdsEspectativas, String pImei, boolean pAvisarAOtroUsu) {
		boolean correcto = false;
		try {
			// The language code defaults to English. It switches to Spanish only when the default
			// locale's language name, shown in that same locale, is exactly "español". Every other
			// language gets English, and so does a differently cased match.
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;
			// The CLON value and the language code travel with the credentials in this request.
			PdaSrvActualizarEspectativasDeUsuario mensajeSR = new PdaSrvActualizarEspectativasDeUsuario((int) pIdUsuario, pPass, pAliasContacto,
					pIdsEspectativas, pImei, pAvisarAOtroUsu, ApplicationState.CLON, idioma);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public boolean enviarMensajeDameDatosPerfilPublico(int numMensaje, long idUsuarioPet, String aliasAConsultar) {
		boolean correcto = false;
		try {
			PdaSrvDameDatosPerfilPublico mDamePerfil = new PdaSrvDameDatosPerfilPublico(aliasAConsultar, (int) idUsuarioPet);
			byte[] mensajeASN = mDamePerfil.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public boolean enviarMensajeComprobarSincronizacionDeAgenda(int numMensaje, long pIdUsuario, String pPass, String pImei,
			long pNumUltimaModificacion) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;
			// The modification number is narrowed to int along with the user id.
			PdaSrvComprobarSincronizacionDeAgenda mensajeSR = new PdaSrvComprobarSincronizacionDeAgenda((int) pIdUsuario, pPass, pImei,
					(int) pNumUltimaModificacion, ApplicationState.CLON, idioma);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (this.server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public boolean enviarMensajeDameNumNotificacionesNuevas(int pNumMensaje, long pIdUsuario, String pPass, long pIdUltimaNotif) {
		boolean correcto = false;
		try {
			PdaSrvDameNumNotificacionesNuevas mensajeSR = new PdaSrvDameNumNotificacionesNuevas((int) pIdUsuario, pPass, (int) pIdUltimaNotif);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	// Para pedir notificaciones que tengan un id entre dos cotas.
	public boolean enviarMensajeDameNotificacionesNuevas(int pNumMensaje, int pIdUsuario, String pPass, int pIdNotifCotaMax, int pIdNotifCotaMin) {
		boolean correcto = false;
		try {
			// The constructor takes the upper bound before the lower one, matching the parameter
			// order of this method.
			PdaSrvDameNotificacionesNuevas mensajeSR = new PdaSrvDameNotificacionesNuevas(pIdUsuario, pPass, pIdNotifCotaMax, pIdNotifCotaMin);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Reads pNumNotificaciones messages in a row, capped at 1000. Returns null when the count is
	 * zero or less or the socket is down. Null or undecodable frames are skipped, so the list can
	 * hold fewer items than asked for. An exception stops the loop and returns what was gathered
	 * up to that point.
	 */
	public ArrayList<Notificacion> recibirMensajesLisNotificaciones(int pNumNotificaciones) {

		ArrayList<Notificacion> lisNotificaciones = null;

		if (pNumNotificaciones > 0) {
			// Establezco un máximo de recepción de notificaciones.
			if (pNumNotificaciones > 1000)
				pNumNotificaciones = 1000;

			try {

				if (this.estaConectado()) {

					// Meto en una lista todas las notificaciones que se vayan recibiendo.
					lisNotificaciones = new ArrayList<Notificacion>(pNumNotificaciones);
					byte[] dato = null;
					// One decoder serves every frame, so each Notificacion is built from it before
					// the next decode.
					SrvPdaNotificacion m = new SrvPdaNotificacion();
					// Se leen de forma bloqueante todas las notificaciones a recibir.
					for (int i = 0; i < pNumNotificaciones; i++) {
						dato = this.ReceiveData(server);
						if (dato != null) {
							if (m.decode(dato) == true) {
								Notificacion objNotif = new Notificacion(m.getIdNotif(), m.getTipoNotif2(), m.getMensaje(), m.getFecha(),
										m.getMasDatos(), m.getAlias(), m.getFoto(), m.getNombre(), m.getApellidos(), m.getPerfilVisible(),
										m.getIdSalaDesde());
								lisNotificaciones.add(objNotif);
							}
						}
					}
				}
			} catch (Exception e) {
			}
		}

		return lisNotificaciones;
	}

	public boolean enviarMensajeInvitarAUsuarioPorTelefono(int numMensaje, long pIdUsuario, String pPass, String pTelefono, String pNombre) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;

			// Creo mensaje de invitación con el número de teléfono.
			PdaSrvInvitarAUsuariosPorTelefono mensajeSR = new PdaSrvInvitarAUsuariosPorTelefono((int) pIdUsuario, pPass, pTelefono, pNombre, idioma,
					ApplicationState.CLON);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * The addresses and names each travel as one string, unchanged. Unlike most send methods, an
	 * exception here prints its stack trace before false is returned.
	 */
	public boolean enviarMensajeInvitarAUsuariosPorCorreo(int numMensaje, long pIdUsuario, String pPass, String pCorreosAInvitar, String pNombres) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;

			// Creo mensaje de invitación con los correos.
			PdaSrvInvitarAUsuariosPorCorreo mensajeSR = new PdaSrvInvitarAUsuariosPorCorreo((int) pIdUsuario, pPass, pCorreosAInvitar, idioma,
					pNombres, ApplicationState.CLON);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return correcto;
	}

	public boolean enviarMensajeConfirmarDescargaDeContactosPorModifAuto(int numMensaje, long pIdUsuario, String pPass,
			long pIdContactoModifAutomatica) {
		boolean correcto = false;
		try {
			int idioma = Enumerados.Idiomas.INGLES.valor;
			if (Locale.getDefault().getDisplayLanguage().equals("español"))
				idioma = Enumerados.Idiomas.ESPANOL.valor;

			// Creo mensaje de confirmación de la descarga de contactos.
			PdaSrvConfirmarDescargaDeContactosPorModifAuto mensajeSR = new PdaSrvConfirmarDescargaDeContactosPorModifAuto((int) pIdUsuario, pPass,
					(int) pIdContactoModifAutomatica, ApplicationState.CLON, idioma);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);
			if (this.server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Every field is a String forwarded in constructor order, so a parameter inserted out of place
	 * compiles and silently shifts every later field in the encoded card.
	 */
	public boolean enviarMensajeCrearTarjeta(int pNumMensaje, long pIdUsuario, String pPass, String pNombreTarjeta, int pTipoTarjeta,
			String pNombre, String pApellidos, String pEmpresa, String pDepartamento, String pPuesto, String pTelTrabajo, String pTelParticular,
			String pFaxTrabajo, String pTelMovil, String pDirTrabajo, String pDirParticular, String pProfesion, String pPaginaWeb, String pEmail,
			String pUsuarioTwitter, String pUrlLinkedin) {
		boolean correcto = false;
		try {

			PdaSrvCrearTarjeta mensajeSR = new PdaSrvCrearTarjeta((int) pIdUsuario, pPass, pNombreTarjeta, pTipoTarjeta, pNombre, pApellidos,
					pEmpresa, pDepartamento, pPuesto, pTelTrabajo, pTelParticular, pFaxTrabajo, pTelMovil, pDirTrabajo, pDirParticular, pProfesion,
					pPaginaWeb, pEmail, pUsuarioTwitter, pUrlLinkedin);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Same field order as enviarMensajeCrearTarjeta, plus the card id narrowed to int.
	 */
	public boolean enviarMensajeModificarTarjeta(int pNumMensaje, long pIdUsuario, String pPass, long pIdTarjetaAModificar,
			String pNombreTarjeta, int pTipoTarjeta, String pNombre, String pApellidos, String pEmpresa, String pDepartamento, String pPuesto,
			String pTelTrabajo, String pTelParticular, String pFaxTrabajo, String pTelMovil, String pDirTrabajo, String pDirParticular,
			String pProfesion, String pPaginaWeb, String pEmail, String pUsuarioTwitter, String pUrlLinkedin) {
		boolean correcto = false;
		try {

			PdaSrvModificarTarjeta mensajeSR = new PdaSrvModificarTarjeta((int) pIdUsuario, pPass, (int) pIdTarjetaAModificar, pNombreTarjeta,
					pTipoTarjeta, pNombre, pApellidos, pEmpresa, pDepartamento, pPuesto, pTelTrabajo, pTelParticular, pFaxTrabajo, pTelMovil,
					pDirTrabajo, pDirParticular, pProfesion, pPaginaWeb, pEmail, pUsuarioTwitter, pUrlLinkedin);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public boolean enviarMensajeDameVisitasAMiUsuario(int pNumMensaje, long pIdUsuario, String pPass, int pTipoConsulta) {
		boolean correcto = false;
		try {

			PdaSrvDameVisitasAUsuario mensajeSR = new PdaSrvDameVisitasAUsuario((int) pIdUsuario, pPass, pTipoConsulta);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * A single blocking read of one visit record. Returns null when disconnected, when no data
	 * arrives or when decoding fails.
	 */
	public DatosUsuarioVisita recibirMensajeVisita() {
		DatosUsuarioVisita usuario = null;
		try {
			if (this.estaConectado()) {
				byte[] dato = this.ReceiveData(server);
				if (dato != null) {
					SrvPdaVisitaAUsuario m = new SrvPdaVisitaAUsuario();
					boolean correcto = m.decode(dato);
					if (correcto) {
						usuario = new DatosUsuarioVisita(m.getAlias(), m.getFoto(), m.getNombre(), m.getPerfilVisible(), m.getNumVisitas(),
								m.getFechaUltimaVisita());
					}
				}
			}
		} catch (Exception e) {
		}
		return usuario;
	}

	/**
	 * Both entry ids are narrowed to int. The page size of 20 is fixed here and cannot be chosen
	 * by the caller.
	 */
	public boolean enviarMensajeDameUsuariosConExpectativasSobreMi(int numMensaje, long pIdUsuario, String pPassUsuario, long pMinIdEntrada,
			long pMaxIdEntrada, int pTipoConsulta) {
		boolean correcto = false;
		try {

			// Creo mensaje para pedir los usuarios con expectativas sobre mí (como mucho 20).
			PdaSrvDameExpectAgendaSobreMi mensajeEntrada = new PdaSrvDameExpectAgendaSobreMi((int) pIdUsuario, pPassUsuario, (int) pMinIdEntrada,
					(int) pMaxIdEntrada, pTipoConsulta, 20);
			byte[] mensajeASN = mensajeEntrada.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Reads and decodes one record per call. Returns null on any failure.
	 */
	public DatosUsuarioConExpectAgenda recibirMensajeListaUsuariosConExpectativas(int numMensaje) {
		DatosUsuarioConExpectAgenda tarjeta = null;
		try {
			if (this.estaConectado()) {
				byte[] dato = this.ReceiveData(server);
				if (dato != null) {
					SrvPdaDatosUsuarioConExpectAgenda m = new SrvPdaDatosUsuarioConExpectAgenda();
					boolean correcto = m.decode(dato);
					if (correcto) {
						tarjeta = new DatosUsuarioConExpectAgenda(m.getIdAgenda(), m.getFecha(), m.getIdSala(), m.getAlias(), m.getFoto(),
								m.getNombre(), m.getApellidos(), m.getMostrarNombre(), m.getPerfilVisible(), m.getIdsExpectativas());
					}
				}
			}
		} catch (Exception e) {
		}
		return tarjeta;
	}

	/**
	 * The room id comes first here, but the message constructor expects user, password, then room.
	 * Keep that order when editing, since both ids are ints and a swap still compiles.
	 */
	public boolean enviarMensajeAnadirPuntoWifiASala(int pNumMensaje, int pIdSala, int pIdUsuario, String pPass, String pLisWifis, int pLongitud,
			int pLatitud, String pNombreDelPunto, boolean pResetearWifis) {
		boolean correcto = false;
		try {
			PdaSrvAnadirPuntoConWifisASala mensajeSR = new PdaSrvAnadirPuntoConWifisASala(pIdUsuario, pPass, pIdSala, pLisWifis, pLongitud, pLatitud,
					pNombreDelPunto, pResetearWifis);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public boolean enviarMensajeBorrarPuntoWifiDeSala(int pNumMensaje, int pIdSala, int pIdUsuario, String pPass, String pLisWifis,
			String pNombreDelPunto) {
		boolean correcto = false;
		try {
			PdaSrvBorrarPuntoConWifis mensajeSR = new PdaSrvBorrarPuntoConWifis(pIdUsuario, pPass, pIdSala, pLisWifis, pNombreDelPunto);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	public boolean enviarMensajeDamePuntosWifisDeSala(int pNumMensaje, int pIdSala, int pIdUsuario, String pPass) {
		boolean correcto = false;
		try {
			PdaSrvDamePuntosConWifisDeSala mensajeSR = new PdaSrvDamePuntosConWifisDeSala(pIdUsuario, pPass, pIdSala);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Reads up to pNumPuntosWifis points, capped at 20, and uses a only to look up the translated
	 * name. A count of zero or less gives null. A dropped connection gives an empty list instead,
	 * because the list is created before the connection check. Null or undecodable frames are
	 * skipped, so the list can be shorter than requested.
	 */
	public ArrayList<UbicacionSala> recibirMensajeListaPuntosConWifis(int pNumPuntosWifis, Activity a) {

		ArrayList<UbicacionSala> lisPuntosWifis = null;

		if (pNumPuntosWifis > 0) {
			// Establezco un máximo de recepción de puntos wifis.
			if (pNumPuntosWifis > 20)
				pNumPuntosWifis = 20;

			try {
				lisPuntosWifis = new ArrayList<UbicacionSala>(pNumPuntosWifis);
				if (this.estaConectado()) {
					SrvPdaPuntoConWifisDeSalas m = new SrvPdaPuntoConWifisDeSalas();
					// Se leen de forma bloqueante todos los puntos wifis a recibir.
					for (int i = 0; i < pNumPuntosWifis; i++) {
						boolean correcto = false;
						byte[] dato = this.ReceiveData(server);
						if (dato != null) {
							correcto = m.decode(dato);
							if (correcto) {
								// A null name throws here, which stops the loop and returns the
								// points read so far.
								String nombre = m.getNombreDelPunto();
								// El punto "centro" se muestra con el texto traducido.
								if (nombre.equals("centro"))
									nombre = a.getString(R.string.centroSala);
								UbicacionSala puntoConWifis = new UbicacionSala(m.getIdSala(), nombre, m.getLongitudDouble(), m.getLatitudDouble(),
										m.getLisWifis());
								lisPuntosWifis.add(puntoConWifis);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return lisPuntosWifis;
	}

	/**
	 * The coordinates go as the given ints and the QR text unchanged.
	 */
	public boolean enviarMensajeValidarCodigoQR(int numMensaje, long idUsuario, String pass, String codigoQR, int longitud, int latitud) {
		boolean correcto = false;
		try {
			// Creo mensaje para validar el código QR de la sala.
			PdaSrvValidarCodigoQRSala mCerrarSesion = new PdaSrvValidarCodigoQRSala((int) idUsuario, pass, codigoQR, longitud, latitud);
			byte[] mensajeASN = mCerrarSesion.encodeConNumeroDeMensaje(numMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * The notification id is narrowed to int, like the user id.
	 */
	public boolean enviarMensajeDameNotificacionConId(int pNumMensaje, long pIdUsuario, String pPass, long pIdNotif) {
		boolean correcto = false;
		try {
			PdaSrvDameNotificacionConId mensajeSR = new PdaSrvDameNotificacionConId((int) pIdUsuario, pPass, (int) pIdNotif);
			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);
			if (server.isConnected()) {
				boolean sendOk = SendData(server, mensajeASN);
				if (sendOk)
					correcto = true;
			}
		} catch (Exception e) {
		}

		return correcto;
	}

}
