// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import elbeTia.Enumerados;
import quaroLin.MsgConst;
import ralleNo.CliSrvActualizarTokenPushDeUsuario;
import ralleNo.CliSrvCerrarSesion;
import selriVik.PdaSrvActivarUsuario;
import selriVik.PdaSrvAltaUsuarioConAplicacion;
import selriVik.PdaSrvAltaUsuarioYDispositivo;
import selriVik.PdaSrvCambiarCorreoUsuario;
import selriVik.PdaSrvComprobarPassUsuario;
import selriVik.PdaSrvEntrarMedianteOtraApp;
import selriVik.PdaSrvModificarDatosUsuario;
import selriVik.PdaSrvModificarPass;
import selriVik.PdaSrvRecuperarCodActivacion;
import selriVik.PdaSrvRecuperarPass;
import selriVik.PdaSrvSalirDeAplicacion;
import selriVik.SrvPdaCredencialesUsuario;
import servidor.Estado.Usuario;

/**
 * El servidor principal (ConexionServidor): cada petición, por el tag de su mensaje, va a un manejador que la
 * decodifica con su clase PdaSrv*, hace el trabajo sobre el estado y deja en la respuesta las tramas que lee el
 * recibir* correspondiente del cliente. Si la petición no se puede decodificar se contesta GE_ERROR_DECODIFICAR.
 */
class ServidorPrincipal implements ServidorStandIn.Despachador {

	private final Estado estado;

	private final Area[] areas;

	/** Los correos de activación (al fichero de correos, con el enlace que activa la cuenta). */
	private final ServidorCorreo correo;

	ServidorPrincipal(Estado estado, ServidorCorreo correo) {
		this.estado = estado;
		this.correo = correo;
		areas = new Area[] { new ServidorSalas(estado), new ServidorInterior(estado), new ServidorStaff(estado),
				new ServidorAdmin(estado), new ServidorMensajes(estado), new ServidorAgenda(estado),
				new ServidorPerfiles(estado), new ServidorSocial(estado), new ServidorPush(estado) };
	}

	public void atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SVR_COMPROBAR_PASS_USUARIO_TAG: comprobarPassUsuario(p, r); break;
		case MsgConst.PDA_SVR_ALTA_USUARIO_Y_DISPOSITIVO_TAG: altaUsuarioYDispositivo(p, r); break;
		case MsgConst.PDA_SVR_ALTA_USUARIO_CON_APLICACION_TAG: altaUsuarioConAplicacion(p, r); break;
		case MsgConst.PDA_SVR_ACTIVAR_USUARIO: activarUsuario(p, r); break;
		case MsgConst.PDA_SRV_RECUPERAR_COD_ACTIVACION_TAG: recuperarCodActivacion(p, r); break;
		case MsgConst.PDA_SVR_CAMBIAR_CORREO_USUARIO: cambiarCorreoUsuario(p, r); break;
		case MsgConst.PDA_SVR_RECUPERAR_PASS_TAG: recuperarPass(p, r); break;
		case MsgConst.PDA_SVR_MODIFICAR_PASS_TAG: modificarPass(p, r); break;
		case MsgConst.PDA_SVR_MODIFICAR_DATOS_USUARIO_TAG: modificarDatosUsuario(p, r); break;
		case MsgConst.PDA_SVR_ACTUALIZAR_TOKEN_PUSH_DE_USUARIO: actualizarTokenPush(p, r); break;
		case MsgConst.PDA_SRV_ENTRAR_MEDIANTE_OTRA_APP_TAG: entrarMedianteOtraApp(p, r); break;
		case MsgConst.PDA_SRV_SALIR_DE_APLICACION: salirDeAplicacion(p, r); break;
		case MsgConst.PDA_SVR_CERRAR_SESION: cerrarSesion(p, r); break;
		default:
			for (Area a : areas)
				if (a.atender(tag, p, r))
					return;
			System.out.println(String.format("Servidor principal: peticion sin manejar, tag 0x%02x", tag & 0xFF));
			r.entero(GE_ERROR_DESCONOCIDO);
		}
	}

	/** Las peticiones de cada parte de la app (salas, interior, staff...), cada una en su clase. */
	interface Area {
		/** false si el tag no es de esta parte. */
		boolean atender(byte tag, byte[] p, Respuesta r);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Usuarios: registro, activación, entrada y sesión

	/**
	 * Usuarios.entrar: código y, si es 0 (activado) o US_USUARIO_NO_ACTIVADO_NO_ENTRA (la app le lleva a
	 * validar la cuenta), las credenciales. Una app más vieja que estado.versionMinimaApp debe actualizarse.
	 */
	private void comprobarPassUsuario(byte[] p, Respuesta r) {
		PdaSrvComprobarPassUsuario m = new PdaSrvComprobarPassUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porAliasOCorreo(m.getAlias());
		if (Integer.parseInt(m.getVersionAplicacion()) < estado.versionMinimaApp)
			r.entero(GE_ERROR_DEBE_ACTUALIZAR_OBLIGATORIAMENTE);
		else if (u == null)
			r.entero(US_USUARIO_NO_REGISTRADO);
		else if (!u.pass.equals(m.getPass()))
			r.entero(US_PASS_INCORRECTO);
		else if (u.bloqueado)
			r.entero(US_USUARIO_BLOQUEADO_POR_ADMIN);
		else {
			r.entero(u.activado ? GE_SIN_ERRORES : US_USUARIO_NO_ACTIVADO_NO_ENTRA);
			credenciales(u, r);
		}
	}

	/** Usuarios.AltaUsuarioV2: el id nuevo o el error. La cuenta queda sin activar hasta que llegue el código. */
	private void altaUsuarioYDispositivo(byte[] p, Respuesta r) {
		PdaSrvAltaUsuarioYDispositivo m = new PdaSrvAltaUsuarioYDispositivo();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		if (estado.porAlias(m.getAlias()) != null) {
			r.entero(US_USUARIO_YA_REGISTRADO);
			return;
		}
		if (estado.porCorreo(m.getEmail()) != null) {
			r.entero(US_CORREO_YA_EXISTE);
			return;
		}
		Usuario u = estado.nuevoUsuario();
		u.nombre = m.getNombre();
		u.apellidos = m.getApellidos();
		u.alias = m.getAlias();
		u.correo = m.getEmail();
		u.foto = m.getFoto();
		u.pass = m.getPass();
		u.imei = m.getImei();
		u.marca = m.getMarca();
		u.modelo = m.getModelo();
		u.fechaNacimiento = m.getFechaNacimiento();
		u.longitud = m.getLongitud();
		u.latitud = m.getLatitud();
		u.idioma = m.getIdioma();
		enviarCodigoActivacion(u);
		r.entero(u.id);
	}

	/**
	 * Usuarios.altaDeUsuarioConDatosDeOtraAplicacion: como el alta por correo, con la cuenta de la otra
	 * aplicación (Enumerados.TipoRegistro) con la que luego entra. El correo viene de esa aplicación, así que la
	 * cuenta queda activada.
	 */
	private void altaUsuarioConAplicacion(byte[] p, Respuesta r) {
		PdaSrvAltaUsuarioConAplicacion m = new PdaSrvAltaUsuarioConAplicacion();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Enumerados.TipoRegistro tipo = Enumerados.TipoRegistro.get(m.getTipoAplicacion());
		if (tipo == null || tipo == Enumerados.TipoRegistro.NORMAL) {
			r.entero(US_TIPO_APLICACION_INCORRECTA);
			return;
		}
		if (estado.porOtraApp(m.getTipoAplicacion(), m.getIdEnAplicacion()) != null) {
			r.entero(US_USUARIO_YA_REGISTRADO_CON_APLICACION);
			return;
		}
		if (estado.porAlias(m.getAlias()) != null) {
			r.entero(US_USUARIO_YA_REGISTRADO);
			return;
		}
		if (estado.porCorreo(m.getEmail()) != null) {
			r.entero(US_CORREO_YA_EXISTE);
			return;
		}
		Usuario u = estado.nuevoUsuario();
		u.nombre = m.getNombre();
		u.apellidos = m.getApellidos();
		u.alias = m.getAlias();
		u.correo = m.getEmail();
		u.foto = m.getFoto();
		u.pass = m.getPass();
		u.imei = m.getImei();
		u.marca = m.getMarca();
		u.modelo = m.getModelo();
		u.tipoOtraApp = m.getTipoAplicacion();
		u.idOtraApp = m.getIdEnAplicacion();
		u.tokenOtraApp = m.getTokenOAuthOtraApp();
		u.fechaNacimiento = m.getFechaNacimiento();
		u.longitud = m.getLongitud();
		u.latitud = m.getLatitud();
		u.idioma = m.getIdioma();
		u.activado = true;
		r.entero(u.id);
	}

	/** Usuarios.validarUsuario: el código que se mandó por correo. */
	private void activarUsuario(byte[] p, Respuesta r) {
		PdaSrvActivarUsuario m = new PdaSrvActivarUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null)
			r.entero(US_USUARIO_NO_REGISTRADO);
		else if (u.codigoActivacion == null)
			r.entero(AC_NO_TIENE_COD_VALIDACION);
		else if (!u.codigoActivacion.equals(m.getCodigo().trim()))
			r.entero(AC_CODIGO_INCORRECTO);
		else {
			u.activado = true;
			u.codigoActivacion = null;
			r.entero(GE_SIN_ERRORES);
		}
	}

	/** Usuarios.recuperarCodActivacion: vuelve a mandar el código de activación. */
	private void recuperarCodActivacion(byte[] p, Respuesta r) {
		PdaSrvRecuperarCodActivacion m = new PdaSrvRecuperarCodActivacion();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porAliasOCorreo(m.getAliasOCorreo());
		if (u == null)
			r.entero(US_USUARIO_NO_REGISTRADO);
		else if (u.activado)
			r.entero(US_USUARIO_YA_ACTIVADO);
		else {
			enviarCodigoActivacion(u);
			r.entero(GE_SIN_ERRORES);
		}
	}

	/**
	 * Usuarios.cambiarEmail (desde la pantalla de validación): cambia el correo de una cuenta aún sin activar y
	 * manda allí un código nuevo.
	 */
	private void cambiarCorreoUsuario(byte[] p, Respuesta r) {
		PdaSrvCambiarCorreoUsuario m = new PdaSrvCambiarCorreoUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Usuario otro = estado.porCorreo(m.getNuevoCorreo());
		if (u.activado)
			r.entero(US_USUARIO_YA_ACTIVADO);
		else if (otro != null && otro != u)
			r.entero(US_CORREO_YA_EXISTE);
		else {
			u.correo = m.getNuevoCorreo();
			u.codigoActivacion = null;
			enviarCodigoActivacion(u);
			r.entero(GE_SIN_ERRORES);
		}
	}

	/** Usuarios.recuperarPass: manda al correo una contraseña nueva (ServidorCorreo.recuperarPass). */
	private void recuperarPass(byte[] p, Respuesta r) {
		PdaSrvRecuperarPass m = new PdaSrvRecuperarPass();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		r.entero(correo.recuperarPass(m.getCorreo().trim()) == null ? US_USUARIO_NO_REGISTRADO : GE_SIN_ERRORES);
	}

	/** Usuarios.cambiarPass: la contraseña nueva con el código de recuperación. */
	private void modificarPass(byte[] p, Respuesta r) {
		PdaSrvModificarPass m = new PdaSrvModificarPass();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porAliasOCorreo(m.getAlias());
		if (u == null)
			r.entero(US_USUARIO_NO_REGISTRADO);
		else if (u.codigoRecuperacion == null || !u.codigoRecuperacion.equals(m.getCodigoRecuperacion().trim()))
			r.entero(RE_ERROR_CODIGO_PASS_INCORRECTO);
		else {
			u.pass = m.getNuevoPass();
			u.codigoRecuperacion = null;
			r.entero(GE_SIN_ERRORES);
		}
	}

	/** Usuarios.modificarDatosUsuario. */
	private void modificarDatosUsuario(byte[] p, Respuesta r) {
		PdaSrvModificarDatosUsuario m = new PdaSrvModificarDatosUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		u.nombre = m.getNombre();
		u.apellidos = m.getApellidos();
		u.foto = m.getFoto();
		u.mostrarNombre = m.getMostrarNombre();
		u.tipoPerfilVisible = m.getTipoPerfilVisible();
		r.entero(GE_SIN_ERRORES);
	}

	/** Push.actualizarTokenPush: el token al que mandar los avisos del usuario. */
	private void actualizarTokenPush(byte[] p, Respuesta r) {
		CliSrvActualizarTokenPushDeUsuario m = new CliSrvActualizarTokenPushDeUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		u.tokenPush = m.getTokenPush();
		u.tipoSO = m.getTipoSO();
		u.idioma = m.getIdIdioma();
		r.entero(GE_SIN_ERRORES);
	}

	/**
	 * Usuarios.entrarConOtraApp: entra con la cuenta de otra aplicación con la que se registró. Como en
	 * comprobarPassUsuario, código y credenciales. El token de la otra aplicación se guarda tal cual llega.
	 */
	private void entrarMedianteOtraApp(byte[] p, Respuesta r) {
		PdaSrvEntrarMedianteOtraApp m = new PdaSrvEntrarMedianteOtraApp();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porOtraApp(m.getTipoOtraApp(), m.getIdOtraApp());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		u.tokenOtraApp = m.getTokenOtraApp();
		r.entero(u.activado ? GE_SIN_ERRORES : US_USUARIO_NO_ACTIVADO_NO_ENTRA);
		credenciales(u, r);
	}

	/** Usuarios.salirDeLaAplicacion: el usuario deja la sala en la que estaba. */
	private void salirDeAplicacion(byte[] p, Respuesta r) {
		PdaSrvSalirDeAplicacion m = new PdaSrvSalirDeAplicacion();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		if (!estado.usuarios.containsKey(m.getIdUsuario())) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		estado.salaDeUsuario.remove(m.getIdUsuario());
		r.entero(GE_SIN_ERRORES);
	}

	/** Usuarios.cerrarSesion: deja la sala y no se le mandan más avisos a este dispositivo. */
	private void cerrarSesion(byte[] p, Respuesta r) {
		CliSrvCerrarSesion m = new CliSrvCerrarSesion();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		estado.salaDeUsuario.remove(u.id);
		u.tokenPush = null;
		r.entero(GE_SIN_ERRORES);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Comunes

	/** SrvPdaCredencialesUsuario, la trama que lee recibirMensajeCredencialesUsuario; es staff si lo es de alguna sala. */
	void credenciales(Usuario u, Respuesta r) {
		boolean esStaff = u.esStaff;
		for (Estado.Sala s : estado.salas.values())
			esStaff |= s.staff.contains(u.alias);
		r.mensaje(new SrvPdaCredencialesUsuario(u.id, u.alias, u.correo, u.pass, u.foto, esStaff)
				.encodeConNumeroDeMensaje(r.numMensaje));
	}

	/** Manda el correo de activación con el código (el que ya tenía o uno nuevo) y el enlace que activa la cuenta. */
	private void enviarCodigoActivacion(Usuario u) {
		if (u.codigoActivacion == null)
			u.codigoActivacion = estado.nuevoCodigo();
		correo.enviarActivacion(u);
		System.out.println("Correo a " + u.correo + ": activacion de " + u.alias + " (id " + u.id + "): " + correo.enlaceActivacion(u));
	}
}
