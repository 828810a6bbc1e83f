package conexion;
import android.util.Log;
import elbeTia.GrupoBloqueado;
import elbeTia.InfoModificacionDeGrupo;
import elbeTia.TarjetaEnLista;
import elbeTia.UsuarioEnListaQueRecibeTarjeta;

import evneLio.com.es.ApplicationState;
import java.net.Socket;
import java.util.Date;
import selriVik.PdaSrvAceptarCondicionesDeSala;
import selriVik.PdaSrvBorrarComentarioSala;
import selriVik.PdaSrvComprobarSiEsAdminDeSalas;
import selriVik.PdaSrvDameComentariosDeSala;
import selriVik.PdaSrvDameComentariosDeSalaPaginaAntOSig;
import selriVik.PdaSrvDameComentariosDeSalaUltimos;
import selriVik.PdaSrvDameCondicionesDeSala;
import selriVik.PdaSrvDameDatosSalaConId;
import selriVik.PdaSrvDameGruposBloqueados;
import selriVik.PdaSrvDameInfoModificaciones;
import selriVik.PdaSrvDameListaDeTarjetas;
import selriVik.PdaSrvDameSalasAdministradasPorElUsuario;
import selriVik.PdaSrvDameUsuariosQueRecibenLaTarjeta;
import selriVik.PdaSrvEnviarTarjeta;
import selriVik.PdaSrvModificarEstadoDeGrupo;
import selriVik.PdaSrvModificarEstadoDeTarjetaRecibidaOPropia;
import selriVik.PdaSrvModificarTarjeta;
import selriVik.PdaSrvPeticionSalasFavoritas;
import selriVik.SrvPdaGrupoBloqueado;
import selriVik.SrvPdaInfoModificacionDeGrupo;
import selriVik.SrvPdaTarjetaEnLista;
import selriVik.SrvPdaTipoConfigSala;
import selriVik.SrvPdaUsuarioQueRecibeLaTarjeta;

/**
 * Sends request messages to the server over one socket and reads back single replies. Each send
 * method encodes its message with the given message number and returns only whether it was
 * written. Every exception is swallowed, so false covers encoding errors, a null socket and write
 * failures alike.
 */
public class ConexionServidor {

	/**
	 * While this is null, server.isConnected() throws inside each try, so every send method
	 * returns false and every receive method returns null.
	 */
	Socket	server = null;

	/**
	 * Requests the received card list. It differs from enviarMensajeDameTarjetasDelUsuario only in
	 * the first constructor argument: 1 here and 2 there.
	 */
	public boolean enviarMensajeDameTarjetasRecibidas(int numMensaje, long pIdUsuario, String pPass, long pUltimoIdTarjeta) {

		boolean correcto = false;

		try {

			PdaSrvDameListaDeTarjetas mensajeSR;

			// The long ids are narrowed to int. A value above Integer.MAX_VALUE wraps, so
			// 2147483648L is sent as -2147483648.
			mensajeSR = new PdaSrvDameListaDeTarjetas(1, (int) pIdUsuario, pPass, (int) pUltimoIdTarjeta);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			// isConnected only says the socket was connected at some point. It stays true after
			// the socket is closed, so a dropped link shows up as a SendData failure or an
			// exception instead.
			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
				else {
					Log.v("APP_TRAZA", "ERROR, no se ha podido enviar el mensaje PdaSrvDameListaDeTarjetas recibidas");
				}
			}
		}
		catch (Exception ex) {
			Log.v("APP_TRAZA", "Excepcion, excepcion en PdaSrvDameListaDeTarjetas recibidas: ", ex);
		}
		return correcto;
	}

	/**
	 * Reads and decodes exactly one card message per call. It returns null when not connected,
	 * when no data arrives, when decoding fails or on any exception, so a null result cannot tell
	 * these cases apart.
	 */
	public TarjetaEnLista recibirMensajeTarjetaEnLista(int numMensaje) {

		TarjetaEnLista tarjeta = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaTarjetaEnLista m = new SrvPdaTarjetaEnLista();
					boolean correcto = m.decode(datos);
					if (correcto == true) {

						tarjeta = new TarjetaEnLista(m.getIdTarjeta(), 
								m.getNombreTarjeta(), m.getTipoTarjeta(), m.getFechaUltimaModificacion(), 
								m.getEstadoTarjeta(), m.getAlias(), m.getFoto()); 
					}
				}
			}
		}
		catch (Exception e) {
			Log.v("APP_TRAZA", "Excepcion en enviarMensajeTarjetaEnLista: ", e);
		}

		return tarjeta;
	}

	/**
	 * Same request as enviarMensajeDameTarjetasRecibidas, but with 2 as the first argument. Unlike
	 * that method, failures here are not logged.
	 */
	public boolean enviarMensajeDameTarjetasDelUsuario(int numMensaje, long pIdUsuario, String pPass, long pUltimoIdTarjeta) {

		boolean correcto = false;

		try {

			PdaSrvDameListaDeTarjetas mensajeSR;

			mensajeSR = new PdaSrvDameListaDeTarjetas(2, (int) pIdUsuario, pPass, (int) pUltimoIdTarjeta);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajeEnviarTarjeta(int numMensaje, long pIdUsuario, String pPass, 
			String pAliasUsuarioReceptor, long pIdTarjeta) {

		boolean correcto = false;

		try {

			PdaSrvEnviarTarjeta mensajeSR;

			mensajeSR = new PdaSrvEnviarTarjeta((int) pIdUsuario, pPass, pAliasUsuarioReceptor, 
					(int) pIdTarjeta, 0);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * The ids are boxed. A null pIdUsuario or pIdTarjeta makes intValue() throw, which is caught
	 * and gives false.
	 */
	public boolean enviarMensajeBorrarTarjeta(int numMensaje, Long pIdUsuario, String pPass, 
			Long pIdTarjeta, boolean pEsTarjetaRecibida) {

		boolean correcto = false;

		try {
			PdaSrvModificarEstadoDeTarjetaRecibidaOPropia mensajeSR;

			mensajeSR = new PdaSrvModificarEstadoDeTarjetaRecibidaOPropia(pIdUsuario.intValue(), 
					pPass, pIdTarjeta.intValue(), pEsTarjetaRecibida, 2);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajeModificarTarjeta(int pNumMensaje,
			long pIdUsuario, String pPass, long pIdTarjetaAModificar,
			String pNombreTarjeta, int pTipoTarjeta, String pNombre,
			String pApellidos, String pEmpresa, String pDepartamento,
			String pPuesto, String pTelTrabajo, String pTelParticular,
			String pFaxTrabajo, String pTelMovil, String pDirTrabajo,
			String pDirParticular, String pProfesion, String pWeb, String pCorreo) {

		boolean correcto = false;

		String fototrl = "";
		String tlf = "";

		try {
			PdaSrvModificarTarjeta mensajeSR;

			mensajeSR = new PdaSrvModificarTarjeta((int) pIdUsuario, pPass, (int) pIdTarjetaAModificar, pNombreTarjeta,
					pTipoTarjeta, pNombre, pApellidos, pEmpresa, pDepartamento, pPuesto, pTelTrabajo,
					pTelParticular, pFaxTrabajo, pTelMovil, pDirTrabajo, pDirParticular, pProfesion, pWeb,
					pCorreo, fototrl, tlf);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajeDameUsuariosQueHanRecibidoLaTarjeta( int numMensaje, long idUsuario, String pass, 
			long idTarjeta, long idxUlimoUsuarioRecibido ) {

		boolean correcto = false;

		try {
			PdaSrvDameUsuariosQueRecibenLaTarjeta m;

			m = new PdaSrvDameUsuariosQueRecibenLaTarjeta((int) idUsuario, pass, (int)idTarjeta, (int) idxUlimoUsuarioRecibido);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}
	/**
	 * Reads one recipient entry per call. It returns null when not connected, when no data
	 * arrives, when decoding fails or on any exception.
	 */
	public UsuarioEnListaQueRecibeTarjeta recibirMensajeUsuarioQueRecibeTarjeta(int numMensaje) {

		UsuarioEnListaQueRecibeTarjeta usuario = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaUsuarioQueRecibeLaTarjeta m = new SrvPdaUsuarioQueRecibeLaTarjeta();
					boolean correcto = m.decode(datos);

					if (correcto == true) {

						usuario = new UsuarioEnListaQueRecibeTarjeta ( m.getAlias(), m.getFoto(), m.getNombre(), 
								m.getFechaRecibida(), m.getEstado(), m.getNumVecesVisualizada(), m.getIdxUsuario());
					}
				}
			}
		}
		catch (Exception e) {
		}

		return usuario;
	}
	/**
	 * Adding, deleting and listing favourites all use PdaSrvPeticionSalasFavoritas, told apart by
	 * the first argument: 1 here, 2 in enviarMensajeBorrarSalaDeFavoritos and 3 in
	 * enviarMensajeDameSalasFavoritas.
	 */
	public boolean enviarMensajeAnadirSalaAFavoritos(int numMensaje, long idUsuario, long idSala) {

		boolean correcto = false;

		try {

			PdaSrvPeticionSalasFavoritas mensajeSR;

			// The constructor takes the room id before the user id, the reverse of this method's
			// parameter order.
			mensajeSR = new PdaSrvPeticionSalasFavoritas( 1, (int) idSala, (int) idUsuario);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {

				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajeBorrarSalaDeFavoritos(int numMensaje, long idUsuario, long idSala) {

		boolean correcto = false;

		try {
			PdaSrvPeticionSalasFavoritas mensajeSR;

			mensajeSR = new PdaSrvPeticionSalasFavoritas(2, (int) idSala, (int) idUsuario);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajeDameSalasFavoritas(int numMensaje, long idUsuario) {

		boolean correcto = false;

		try {
			PdaSrvPeticionSalasFavoritas mensajeSR;

			// Listing names no room, so 0 fills the room id slot.
			mensajeSR = new PdaSrvPeticionSalasFavoritas(3, 0, (int) idUsuario);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajePeticionDatosSalaConID(int numMensaje, long idSala, long idUsuario, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameDatosSalaConId m;

			/* estaDisponible indica si hay conexion o no */
			m = new PdaSrvDameDatosSalaConId((int) idSala, (int) idUsuario, ApplicationState.ESTILO_MAX_RECONOCIDO_EN_APP, estaDisponible);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Returns the decoded message itself rather than a domain object. The result is null when not
	 * connected, when no data arrives, when decoding fails or on any exception.
	 */
	public SrvPdaTipoConfigSala recibirMensajeTipoDeSala() {

		SrvPdaTipoConfigSala mensaje = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);
				if (datos != null) {

					mensaje = new SrvPdaTipoConfigSala();

					boolean correcto = mensaje.decode(datos);
					if (correcto == false) {
						mensaje = null; // No hemos recibido el mensaje
					}
				}
			}
		}
		catch (Exception e) {
		}

		return mensaje;
	}

	public boolean enviarMensajeComprobarSiEsAdminDeAlgunaSala(int numMensaje, long idUsuarioBD) {

		boolean correcto = false;

		try {

			PdaSrvComprobarSiEsAdminDeSalas mensajeSR;

			mensajeSR = new PdaSrvComprobarSiEsAdminDeSalas ((int)idUsuarioBD);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	public boolean enviarMensajeDameSalasAdministradasPorElUsuario (int numMensaje, long idUsuarioBD, String pass) {

		boolean correcto = false;

		try {

			PdaSrvDameSalasAdministradasPorElUsuario mensajeSR;

			mensajeSR = new PdaSrvDameSalasAdministradasPorElUsuario ((int)idUsuarioBD, pass );

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}
		return correcto;
	}

	/**
	 * Se envia el mensaje al Servidor para silenciar o quitar el silenciado en un grupo
	 * 
	 * @param numMensaje int del numerador de mensajes
	 * @param pIdUsuario long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo long con el id del grupo a silenciar
	 * @param pSilenciado boolean para indicar si se debe silenciar o quitar el silenciado
	 * @return true/false correcto en el envio por la conexion
	 */
	public boolean enviarMensajeSilenciarONoSilenciarGrupo (int numMensaje, long pIdUsuario, String pPass, 
			long pIdGrupo, boolean pSilenciado, String imei) {
		
		boolean correcto	= false;
		int valorModificacion = 0;
		
		// true is sent as 1 and false as 0, under modification type 1.
		if (pSilenciado == true) {
			valorModificacion = 1;
		}
		
		try {
			
			correcto = enviarMensajeModificarEstadoDeGrupo(numMensaje, pIdUsuario, 
					pPass, pIdGrupo, 1, valorModificacion, imei);
			
		} 
		catch (Exception e) { }
		
		return correcto;
	}

	/**
	 * Se envia el mensaje al Servidor para bloquear o desbloquear un grupo
	 * 
	 * @param numMensaje int del numerador de mensajes
	 * @param pIdUsuario long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo long con el id del grupo a bloquar o desbloquear
	 * @param pBloqueado boolean que indica si se debe bloquear o desbloquear el grupo
	 * @return true/false correcto al enviar el mensaje por la red
	 */
	public boolean enviarMensajeBloquearODesbloquearGrupo (int numMensaje, long pIdUsuario, String pPass, 
			long pIdGrupo, boolean pBloqueado, String imei) {

		boolean correcto	= false;
		int valorModificacion = 0;

		// Same 1/0 mapping as silencing, but sent under modification type 2.
		if (pBloqueado == true) {
			valorModificacion = 1;
		}

		try {

			correcto = enviarMensajeModificarEstadoDeGrupo(numMensaje, pIdUsuario, 
					pPass, pIdGrupo, 2, valorModificacion, imei);
		} 
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Se envia el mensaje al Servidor para borrar un grupo
	 * 
	 * @param numMensaje int del numerador de mensajes
	 * @param pIdUsuario long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo long con el id del grupo a borrar
	 * @param pIdUltimoMensajeDelGrupo long con el id del ultimo mensaje del grupo
	 * @return true/false false si hay error con la red
	 */
	public boolean enviarMensajeBorrarGrupo (int numMensaje, long pIdUsuario, String pPass, 
			long pIdGrupo, long pIdUltimoMensajeDelGrupo, String imei) {
		
		boolean correcto	= false;
		// The last message id travels in the same int field that silencing and blocking use for
		// their 1/0 flag. Ids above Integer.MAX_VALUE wrap to negative values.
		int valorModificacion = (int)pIdUltimoMensajeDelGrupo;
		
		try {
			correcto = enviarMensajeModificarEstadoDeGrupo(numMensaje, pIdUsuario, 
					pPass, pIdGrupo, 3, valorModificacion, imei);
		} 
		catch (Exception e) { }
		
		return correcto;
	}
	
	/**
	 * Envia el mensaje para bloquear, desbloquear, borrar o silenciar un grupo
	 * @param numMensaje int con el contador de mensajes
	 * @param pIdUsuario Long con el id del usuario
	 * @param pPass String con el password del usuario
	 * @param pIdGrupo Long con el id del grupo
	 * @param pTipoModificacion int con 1 si es silenciado, 2 si es bloqueado, 3 si es borrado
	 * @param pValorModificacion int con 1 para bloquear o silenciar, 0 para desbloquear o quitar el silenciado; al borrar, el id del ultimo mensaje del grupo
	 * @param imei String con el identificador del dispositivo
	 * @return true/false false si hay error con la red
	 */
	private boolean enviarMensajeModificarEstadoDeGrupo (int numMensaje, Long pIdUsuario, String pPass, 
			Long pIdGrupo, int pTipoModificacion, int pValorModificacion, String imei) {

		// Every caller passes a primitive long, which is autoboxed, so pIdUsuario and pIdGrupo are
		// never null here.
		boolean correcto = false;

		try {

			PdaSrvModificarEstadoDeGrupo mensajeSR;

			mensajeSR = new PdaSrvModificarEstadoDeGrupo(pIdUsuario.intValue(), pPass,
					pIdGrupo.intValue(), pTipoModificacion, pValorModificacion, imei);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }
		return correcto;
	}

	public boolean enviarMensajeDameGruposBloqueados(int numMensaje,
			long pIdUsuario, String pPass) {

		boolean correcto = false;

		try {
			PdaSrvDameGruposBloqueados mensajeSR;

			mensajeSR = new PdaSrvDameGruposBloqueados((int) pIdUsuario, pPass);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {}

		return correcto;
	}

	/**
	 * Reads one blocked group per call. It returns null when not connected, when no data arrives,
	 * when decoding fails or on any exception.
	 */
	public GrupoBloqueado recibirGrupoBloqueado(int numMensaje) {

		GrupoBloqueado grupo = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaGrupoBloqueado m = new SrvPdaGrupoBloqueado();
					boolean correcto = m.decode(datos);

					// Si se decodifican los datos del grupo, se crea el grupo bloqueado
					if (correcto == true) {

						grupo = new GrupoBloqueado(m.getIdGrupo(), m.getNombreGrupo(), m.getFotoDeGrupo());
					}
				}
			}
		}
		catch (Exception e) { }

		return grupo;
	}

	public boolean enviarMensajeDameInfoModificacionesDeGrupos(
			int numMensaje, long pIdUsuario, String pPass, int pNumUltimaModificacion, String imei) {

		boolean correcto = false;

		try {
			PdaSrvDameInfoModificaciones mensajeSR;

			mensajeSR = new PdaSrvDameInfoModificaciones((int) pIdUsuario, pPass, 1, pNumUltimaModificacion, imei);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {
		}

		return correcto;
	}

	/**
	 * Reads one modification entry per call. It returns null when not connected, when no data
	 * arrives, when decoding fails or on any exception.
	 */
	public InfoModificacionDeGrupo recibirInfoModificacionEnGrupo(int numMensaje) {

		InfoModificacionDeGrupo info = null;

		try {

			if (estaConectado()) {

				byte[] datos = ReceiveData(server);

				if (datos != null) {

					SrvPdaInfoModificacionDeGrupo m = new SrvPdaInfoModificacionDeGrupo();
					boolean correcto = m.decode(datos);

					if (correcto == true) {

						info = new InfoModificacionDeGrupo(m.getIdGrupo(), m.getTipoModificacion(),
								m.getNumModificacion(), m.getValor());
					}
				}
			}
		}
		catch (Exception e) {
		}

		return info;
	}

	/**
	 * @param pNumMensaje int con el numero de mensaje
	 * @param pIdUsuario int con el id del usuario 
	 * @param pPass String con el password del usuario en base de datos
	 * @param pIdSala int con el id de la sala
	 * @param pIdsComentariosABorrar String con los ids de los mensajes a borrar
	 * @return true/false si se envia correctamente
	 */
	public boolean enviarMensajeBorrarComentariosASala(int pNumMensaje,
			int pIdUsuario, String pPass, int pIdSala, String pIdsComentariosABorrar) {

		boolean correcto = false;

		try {
			PdaSrvBorrarComentarioSala mensajeSR;

			mensajeSR = new PdaSrvBorrarComentarioSala(pIdUsuario, pPass, pIdSala, pIdsComentariosABorrar);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {}

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor para que envie los nuevos comentarios de la sala
	 * 
	 * @param numMensaje int con el identificador de numero de mensajes enviados
	 * @param idSala int con el identificador de la sala a consultar
	 * @param idUsuario int con el identificador del usuario 
	 * @param idComentarioMaxRecibido long con el identificador maximo del comentario recibido
	 * @param estaDisponible si hay conexion o no
	 * @return true/false correcto al enviar el mensaje a traves de la red
	 */
	public boolean enviarMensajeDameComentariosDeSalaUltimos(int numMensaje, int idSala, int idUsuario,
			long idComentarioMaxRecibido, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSalaUltimos mensajeSR;

			// idComentarioMaxRecibido is narrowed to int. For example, 4294967297L is sent as 1.
			mensajeSR = new PdaSrvDameComentariosDeSalaUltimos (idSala, idUsuario,
					(int)idComentarioMaxRecibido, estaDisponible);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor para que envie los comentarios anteriores de la sala
	 * 
	 * @param numMensaje int con el identificador de numero de mensajes enviados
	 * @param idSala int con el identificador de la sala a consultar
	 * @param idUsuario int con el identificador del usuario 
	 * @param idUltimoComentarioRecibido long con el identificador del ultimo comentario recibido
	 * @param estaDisponible si hay conexion o no
	 * @return true/false correcto al enviar el mensaje a traves de la red
	 */
	public boolean enviarMensajeDameComentariosDeSalaAnteriores(int numMensaje, int idSala, int idUsuario,
			long idUltimoComentarioRecibido, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSalaPaginaAntOSig mensajeSR;

			// Equivalent to enviarMensajeDameComentariosPagAnteriorOSig with bConsultarPagAnterior
			// fixed to true.
			mensajeSR = new PdaSrvDameComentariosDeSalaPaginaAntOSig (idSala, idUsuario, 
					(int)idUltimoComentarioRecibido, true, estaDisponible);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }

		return correcto;
	}

	public boolean enviarMensajeDameComentariosDeSala(int numMensaje, int idSala, int idUsuario, Date fecha,
			Date hora, int idComentarioUltimaConsulta, int codUltimoComentarioBorrado) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSala mensajeSR;

			// Date and time go as separate Date values. Unlike the other comment requests, this
			// one carries no estaDisponible flag and no long id.
			mensajeSR = new PdaSrvDameComentariosDeSala(idSala, idUsuario, fecha, hora, idComentarioUltimaConsulta,
					codUltimoComentarioBorrado);

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		} 
		catch (Exception ex) { ex.printStackTrace(); }

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor para que envie los comentarios anteriores o siguientes
	 * 
	 * @param numMensaje int con el identificador de numero de mensajes enviados
	 * @param idSala int con el identificador de la sala a consultar
	 * @param idUsuario int con el identificador del usuario 
	 * @param idComentario long con el id del comentario a partir del cual se quieren recibir nuevos comentarios
	 * @param bConsultarPagAnterior si es true se quieren leer comentarios anteriores al 
	 * identificador indicado, si es false se quieren leer comentarios siguientes al identificador indicado
	 * @param estaDisponible si hay conexion o no
	 * @return true/false correcto al enviar el mensaje a traves de la red
	 */
	public boolean enviarMensajeDameComentariosPagAnteriorOSig(int numMensaje, int idSala, int idUsuario, 
			long idComentario, boolean bConsultarPagAnterior, boolean estaDisponible) {

		boolean correcto = false;

		try {
			PdaSrvDameComentariosDeSalaPaginaAntOSig mensajeSR;

			// The long id is narrowed to int like the other comment requests, so ids beyond the
			// int range wrap.
			mensajeSR = new PdaSrvDameComentariosDeSalaPaginaAntOSig (idSala, idUsuario,
					(int) idComentario, bConsultarPagAnterior, estaDisponible );

			byte[] mensajeASN = mensajeSR.encodeConNumeroDeMensaje(numMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) { }

		return correcto;
	}

	public boolean enviarMensajeDameCondicionesSala(int pNumMensaje,
			int pIdUsuario, int pIdSala) {

		boolean correcto = false;

		// El idioma es siempre espanol
		final int ESPANOL = 22;

		int idIdioma = ESPANOL;

		try {

			PdaSrvDameCondicionesDeSala m;

			m = new PdaSrvDameCondicionesDeSala (pIdUsuario, pIdSala, idIdioma);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		} 
		catch (Exception e) { }

		return correcto;
	}

	/**
	 * Se envia mensaje al servidor indicando si se aceptan las condiciones de una sala.
	 * 
	 * @param pNumMensaje int con el contador de mensajes
	 * @param pIdUsuario int con el id del usuario
	 * @param pIdSala int con el id de la sala
	 * @param pIdCondiciones int con el id de las condiciones
	 * @param pAceptarCondiciones boolean indicando las condiciones han sido aceptadas
	 * @return true/false si se envia correctamente el mensaje
	 */
	public boolean enviarMensajeAceptarORechazarCondicionesDeSala(int pNumMensaje,
			int pIdUsuario, int pIdSala, int pIdCondiciones,
			boolean pAceptarCondiciones) {

		boolean correcto = false;

		try {
			PdaSrvAceptarCondicionesDeSala m;

			m = new PdaSrvAceptarCondicionesDeSala(pIdUsuario, pIdSala, pIdCondiciones, pAceptarCondiciones);

			byte[] mensajeASN = m.encodeConNumeroDeMensaje(pNumMensaje);

			if (server.isConnected()) {
				if (SendData(server, mensajeASN)) {
					correcto = true;
				}
			}
		}
		catch (Exception e) {}

		return correcto;
	}

}
