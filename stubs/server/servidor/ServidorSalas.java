// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elbeTia.Enumerados;
import quaroLin.ASNPrimitivesTypesDecoder;
import quaroLin.MsgConst;
import quaroLin.VariableEntero;
import ralleNo.CliSrvEntrarASala;
import ralleNo.CliSrvSalirDeSala;
import ralleNo.SrvCliDatosUsuario;
import selriVik.PdaSrvAceptarCondicionesDeSala;
import selriVik.PdaSrvAltaDeSalaV2;
import selriVik.PdaSrvBuscarSalasPorClave;
import selriVik.PdaSrvComprobarPassSala;
import selriVik.PdaSrvDameCondicionesDeSala;
import selriVik.PdaSrvDameConfiguracionDeSala;
import selriVik.PdaSrvDameDatosSala;
import selriVik.PdaSrvDameDatosSalaConId;
import selriVik.PdaSrvDameNotificacionesNuevas;
import selriVik.PdaSrvDameSalasDeWifisYGPS;
import selriVik.PdaSrvDameUltimasSalasCreadas;
import selriVik.PdaSrvPeticionSalasFavoritas;
import selriVik.PdaSrvValidarCodigoQRSala;
import selriVik.SrvPdaCondicionesDeSala;
import selriVik.SrvPdaConfiguracionDeSala;
import selriVik.SrvPdaDatosSala;
import selriVik.SrvPdaSalaEnRadio;
import selriVik.SrvPdaTipoConfigSala;
import servidor.Estado.Notificacion;
import servidor.Estado.Sala;
import servidor.Estado.Usuario;
import util.HashUtil;

/** Las peticiones de las salas: las de alrededor (Wi-Fi y GPS), entrar en una, QR, búsqueda, favoritas y novedades. */
class ServidorSalas implements ServidorPrincipal.Area {

	/** Metros hasta los que una sala está al alcance de quien la busca por su posición. */
	static final int RADIO = 1000;
	/** Minutos que la app guarda en su caché una sala que le llega (SrvPdaSalaEnRadio.tiempoVisible). */
	static final int TIEMPO_VISIBLE = 60;
	/** Avisos que se mandan como mucho en cada petición de novedades. */
	static final int MAX_NOTIFICACIONES = 20;

	private final Estado estado;

	/** idUsuario → sus salas favoritas, por orden de alta. */
	private final Map<Integer, Set<Integer>> favoritas = new HashMap<Integer, Set<Integer>>();
	/** "idUsuario-idSala" → si aceptó (true) o rechazó (false) las condiciones de la sala. */
	private final Map<String, Boolean> condiciones = new HashMap<String, Boolean>();

	ServidorSalas(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SVR_DAME_SALAS_DE_WIFIS_Y_GPS_TAG: dameSalasDeWifisYGPS(p, r); break;
		case MsgConst.PDA_SRV_DAME_CONFIGURACION_SALA: dameConfiguracion(p, r); break;
		case MsgConst.PDA_SRV_DAME_CONDICIONES_SALA: dameCondiciones(p, r); break;
		case MsgConst.PDA_SRV_ACEPTAR_CONDICIONES_SALA: aceptarCondiciones(p, r); break;
		case MsgConst.PDA_SRV_COMPROBAR_PASS_SALA: comprobarPassSala(p, r); break;
		case MsgConst.PDA_SVR_ENTRAR_A_SALA: entrarASala(p, r); break;
		case MsgConst.PDA_SVR_DAME_DATOS_SALA: dameDatosSala(p, r); break;
		case MsgConst.PDA_SVR_DAME_DATOS_SALA_CON_ID: dameDatosSalaConId(p, r); break;
		case MsgConst.PDA_SRV_VALIDAR_CODIGO_QR_SALA_TAG: validarCodigoQR(p, r); break;
		case MsgConst.PDA_SRV_BUSCAR_SALAS_POR_CLAVE_TAG: buscarPorClave(p, r); break;
		case MsgConst.PDA_SRV_PETICION_SALAS_FAVORITAS: favoritas(p, r); break;
		case MsgConst.PDA_SRV_DAME_ULTIMAS_SALAS_CREADAS: ultimasSalasCreadas(p, r); break;
		case MsgConst.PDA_SRV_ALTA_SALA_V2_TAG: altaDeSala(p, r); break;
		case MsgConst.PDA_SRV_DAME_NOTIFICACIONES_NUEVAS: dameNotificaciones(p, r); break;
		case MsgConst.PDA_SVR_SALIR_DE_SALA: salirDeSala(p, r); break;
		default:
			return false;
		}
		return true;
	}

	// ---------------------------------------------------------------------------------------------------------
	// Listas de salas

	/**
	 * Salas.dameSalasWifisOGps: las salas que tienen alguno de los puntos Wi-Fi vistos (BSSID separados por
	 * comas, "0" si ninguno) o que están a menos de RADIO metros de la posición (0,0 si no la hay); las más
	 * cercanas primero.
	 */
	private void dameSalasDeWifisYGPS(byte[] p, Respuesta r) {
		PdaSrvDameSalasDeWifisYGPS m = new PdaSrvDameSalasDeWifisYGPS();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		List<String> macs = Arrays.asList(m.getMacs().toLowerCase().split(","));
		List<Sala> lista = new ArrayList<Sala>();
		for (Sala s : estado.salas.values()) {
			boolean wifi = false;
			for (String w : s.wifis)
				wifi |= macs.contains(w);
			if (wifi || alAlcance(s, m.getLatitud(), m.getLongitud()))
				lista.add(s);
		}
		listaDeSalas(lista, u, m.getLatitud(), m.getLongitud(), true, r);
	}

	/** Salas.buscarSalasConClave: las salas con la clave en su nombre o descripción, entre las dos cotas de id. */
	private void buscarPorClave(byte[] p, Respuesta r) {
		PdaSrvBuscarSalasPorClave m = new PdaSrvBuscarSalasPorClave();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		String clave = m.getClaveBusq().trim().toLowerCase();
		List<Sala> lista = new ArrayList<Sala>();
		for (Sala s : estado.salas.values())
			if (s.id >= m.getIdSalaCotaMin() && s.id <= m.getIdSalaCotaMax() && clave.length() > 0
					&& (s.nombre.toLowerCase().contains(clave) || s.descripcion.toLowerCase().contains(clave)))
				lista.add(s);
		// se puede entrar en las que están al alcance de la posición que manda; las demás se ven de lejos
		List<Sala> cerca = new ArrayList<Sala>();
		for (Sala s : lista)
			if (alAlcance(s, m.getLatitud(), m.getLongitud()))
				cerca.add(s);
		r.entero(lista.size());
		for (Sala s : lista)
			r.mensaje(salaEnRadio(s, u, distancia(s, m.getLatitud(), m.getLongitud()), cerca.contains(s), 0, r.numMensaje));
	}

	/**
	 * Favoritos: PdaSrvPeticionSalasFavoritas con su tipo de petición (CONSULTAR: la lista; ANADIR y BORRAR: un
	 * código).
	 */
	private void favoritas(byte[] p, Respuesta r) {
		PdaSrvPeticionSalasFavoritas m = new PdaSrvPeticionSalasFavoritas();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		Set<Integer> suyas = favoritas.get(u.id);
		if (suyas == null) {
			suyas = new LinkedHashSet<Integer>();
			favoritas.put(u.id, suyas);
		}
		int tipo = tipoPeticion(p);
		if (tipo == PdaSrvPeticionSalasFavoritas.CONSULTAR) {
			List<Sala> lista = new ArrayList<Sala>();
			for (Integer id : suyas)
				if (estado.salas.containsKey(id))
					lista.add(estado.salas.get(id));
			r.entero(lista.size());
			for (Sala s : lista)
				r.mensaje(salaEnRadio(s, u, -1, false, 0, r.numMensaje));
		} else if (!estado.salas.containsKey(m.getIdSala()))
			r.entero(GE_ERROR_DESCONOCIDO);
		else if (tipo == PdaSrvPeticionSalasFavoritas.ANADIR) {
			suyas.add(m.getIdSala());
			r.entero(GE_SIN_ERRORES);
		} else if (tipo == PdaSrvPeticionSalasFavoritas.BORRAR) {
			suyas.remove(m.getIdSala());
			r.entero(GE_SIN_ERRORES);
		} else
			r.entero(GE_ERROR_DESCONOCIDO);
	}

	/** Salas.consultarUltimasSalasCreadas: las que creó el usuario o se crearon desde ese dispositivo, las últimas primero. */
	private void ultimasSalasCreadas(byte[] p, Respuesta r) {
		PdaSrvDameUltimasSalasCreadas m = new PdaSrvDameUltimasSalasCreadas();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		String imei = m.getImei().getValorString();
		List<Sala> lista = new ArrayList<Sala>();
		for (Sala s : estado.salas.values())
			if (s.idCreador == u.id || s.imeiCreador != null && s.imeiCreador.equals(imei))
				lista.add(0, s);
		r.entero(lista.size());
		for (Sala s : lista)
			r.mensaje(salaEnRadio(s, u, -1, true, 0, r.numMensaje));
	}

	/** La cuenta y las salas (SrvPdaSalaEnRadio) como las lee Salas.recibirSalasOpt, las más cercanas primero. */
	private void listaDeSalas(List<Sala> lista, Usuario u, final int latitud, final int longitud, boolean disponibles, Respuesta r) {
		Collections.sort(lista, new Comparator<Sala>() {
			public int compare(Sala a, Sala b) {
				return distancia(a, latitud, longitud) - distancia(b, latitud, longitud);
			}
		});
		r.entero(lista.size());
		for (Sala s : lista)
			r.mensaje(salaEnRadio(s, u, distancia(s, latitud, longitud), disponibles, 0, r.numMensaje));
	}

	/** Una sala como la lee recibirMensajeSalaRadio; tiempoVisible va en minutos. */
	private byte[] salaEnRadio(Sala s, Usuario u, int distancia, boolean disponible, int tipoCodigoQR, int numMensaje) {
		Set<Integer> suyas = favoritas.get(u.id);
		boolean favorita = suyas != null && suyas.contains(s.id);
		SrvPdaSalaEnRadio m = new SrvPdaSalaEnRadio(0, s.id, s.nombre, hora(0, 0), hora(23, 59), esDePago(s), s.longitud,
				s.latitud, s.descripcion, creador(s), s.foto, 0, TIEMPO_VISIBLE, disponible, distancia, favorita,
				s.versionConfig, tipoCodigoQR, s.fotoFondo, Enumerados.TipoCategoriaDeSala.NINGUNA.valor);
		// el constructor completo deja numUsuarios en -1: inicializar pone los que hay en la sala
		m.inicializar(0, s.id, s.nombre, hora(0, 0), hora(23, 59), esDePago(s), s.longitud, s.latitud, s.descripcion,
				creador(s), s.foto, 0, usuariosEn(s).size(), TIEMPO_VISIBLE, disponible, distancia, favorita);
		return m.encodeConNumeroDeMensaje(numMensaje);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Entrar en una sala: configuración, condiciones, contraseña

	/**
	 * Salas.DameDatosConfiguracionSala: código, la configuración y, si la sala tiene condiciones, el código de
	 * las condiciones (0 aceptadas, CS_USUARIO_HA_RECHAZADO..., CS_MOSTRAR_CONDICIONES...) y las condiciones.
	 */
	private void dameConfiguracion(byte[] p, Respuesta r) {
		PdaSrvDameConfiguracionDeSala m = new PdaSrvDameConfiguracionDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		Sala s = sala(u, m.getIdSala(), r);
		if (s == null)
			return;
		if (!esDePago(s)) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		r.entero(GE_SIN_ERRORES);
		configuracion(s, r);
		if (s.condiciones != null)
			condiciones(u, s, r);
	}

	private void configuracion(Sala s, Respuesta r) {
		r.mensaje(new SrvPdaConfiguracionDeSala(s.id, s.tipo, s.urlPublica, false, s.urlPrivada, false, s.pass != null,
				s.permitirFotosGaleria, s.permitirComentarios, "S/D", "S/D", "S/D", s.condiciones != null, 0, s.fichero,
				s.versionConfig, s.tipoFormularioStaff, true, s.permitirAnonimo)
				.encodeConNumeroDeMensaje(r.numMensaje));
	}

	/** Salas.DameCondicionesSala: el código de las condiciones y las condiciones. */
	private void dameCondiciones(byte[] p, Respuesta r) {
		PdaSrvDameCondicionesDeSala m = new PdaSrvDameCondicionesDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		Sala s = sala(u, m.getIdSala(), r);
		if (s != null && s.condiciones == null)
			r.entero(GE_ERROR_DESCONOCIDO);
		else if (s != null)
			condiciones(u, s, r);
	}

	/** Las condiciones de cada sala tienen el id de la sala. */
	private void condiciones(Usuario u, Sala s, Respuesta r) {
		Boolean aceptadas = condiciones.get(u.id + "-" + s.id);
		r.entero(aceptadas == null ? CS_MOSTRAR_CONDICIONES_DE_SALA
				: aceptadas ? GE_SIN_ERRORES : CS_USUARIO_HA_RECHAZADO_LAS_CONDICIONES_DE_SALA);
		r.mensaje(new SrvPdaCondicionesDeSala(s.id, s.id, s.condiciones, s.condicionesCorto, s.urlCondiciones, s.dejarEntrar)
				.encodeConNumeroDeMensaje(r.numMensaje));
	}

	/** Salas.aceptarORechazarCondicionesdeSala: guarda lo que el usuario eligió. */
	private void aceptarCondiciones(byte[] p, Respuesta r) {
		PdaSrvAceptarCondicionesDeSala m = new PdaSrvAceptarCondicionesDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Sala s = estado.salas.get(m.getIdSala());
		if (!estado.usuarios.containsKey(m.getIdUsuario()))
			r.entero(US_USUARIO_NO_REGISTRADO);
		else if (s == null || s.condiciones == null || m.getIdCondiciones() != s.id)
			r.entero(GE_ERROR_DESCONOCIDO);
		else {
			condiciones.put(m.getIdUsuario() + "-" + s.id, m.getCondicionesAceptadas());
			r.entero(GE_SIN_ERRORES);
		}
	}

	/** Salas.comprobarPassSala: la contraseña de la sala llega con HashUtil.GetHashSala. */
	private void comprobarPassSala(byte[] p, Respuesta r) {
		PdaSrvComprobarPassSala m = new PdaSrvComprobarPassSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		if (estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r) == null)
			return;
		Sala s = estado.salas.get(m.getIdSala());
		if (s == null)
			r.entero(GE_ERROR_DESCONOCIDO);
		else
			r.entero(passCorrecta(s, m.getPassSala()) ? GE_SIN_ERRORES : SA_PASS_DE_ENTRADA_A_SALA_INCORRECTO);
	}

	/**
	 * Salas.entrandoEnSala y entrarEnSalaYRecibirDatos: el usuario pasa a estar en la sala (y deja la anterior) si
	 * la contraseña vale, no está bloqueado y, si la sala tiene condiciones que no dejan entrar sin aceptarlas, las
	 * aceptó. Si pide los datos, detrás van los de la sala (datosSala).
	 */
	private void entrarASala(byte[] p, Respuesta r) {
		CliSrvEntrarASala m = new CliSrvEntrarASala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Sala s = estado.salas.get(m.getIdSala());
		Date hasta = s == null ? null : s.bloqueados.get(u.alias.toLowerCase());
		if (s == null)
			r.entero(GE_ERROR_DESCONOCIDO);
		else if (!passCorrecta(s, m.getPassSala()))
			r.entero(SA_PASS_DE_ENTRADA_A_SALA_INCORRECTO);
		else if (hasta != null && hasta.after(new Date()))
			r.entero(US_USUARIO_BLOQUEADO_EN_SALA);
		else if (s.condiciones != null && !s.dejarEntrar && !Boolean.TRUE.equals(condiciones.get(u.id + "-" + s.id)))
			r.entero(CS_MOSTRAR_CONDICIONES_DE_SALA);
		else {
			estado.salaDeUsuario.put(u.id, s.id);
			u.invisible = m.getEntrarComoInvisible();
			r.entero(GE_SIN_ERRORES);
			if (m.getRecibirDatosSala())
				datosSala(s, u, r);
		}
	}

	/** Salas.dameDatosSala: los datos de una sala sin entrar en ella (la que no está al alcance). */
	private void dameDatosSala(byte[] p, Respuesta r) {
		PdaSrvDameDatosSala m = new PdaSrvDameDatosSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		Sala s = sala(u, m.getIdSala(), r);
		if (s != null)
			datosSala(s, u, r);
	}

	/**
	 * Salas.entrarEnSalaConId (la sala de un contacto o de un enlace, de lejos): código, tipo de la sala, su
	 * configuración si es de pago, y sus datos si es gratuita, HTML o simple (los que lee; de las demás, nada más).
	 */
	private void dameDatosSalaConId(byte[] p, Respuesta r) {
		PdaSrvDameDatosSalaConId m = new PdaSrvDameDatosSalaConId();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		Sala s = sala(u, m.getIdSala(), r);
		if (s == null)
			return;
		r.entero(GE_SIN_ERRORES);
		r.mensaje(new SrvPdaTipoConfigSala(esDePago(s), s.tipo).encodeConNumeroDeMensaje(r.numMensaje));
		if (esDePago(s))
			configuracion(s, r);
		if (!esDePago(s) || s.tipo == Enumerados.TipoConfigSala.CONHTML.valor || s.tipo == Enumerados.TipoConfigSala.SIMPLE.valor)
			datosSala(s, u, r);
	}

	/** La sala que pide un usuario registrado; null, con el error ya contestado, si falta el usuario o la sala. */
	private Sala sala(Usuario u, int idSala, Respuesta r) {
		Sala s = estado.salas.get(idSala);
		if (u == null)
			r.entero(US_USUARIO_NO_REGISTRADO);
		else if (s == null)
			r.entero(GE_ERROR_DESCONOCIDO);
		return u == null ? null : s;
	}

	/**
	 * Lo que lee Salas.recibirDatosSalaSimpleV2: código, SrvPdaDatosSala, la cuenta y los usuarios que están en la
	 * sala, y la cuenta y los últimos comentarios que ve el usuario (ServidorInterior.enviarComentarios).
	 */
	private void datosSala(Sala s, Usuario u, Respuesta r) {
		Set<Integer> suyas = favoritas.get(u.id);
		Usuario creador = estado.usuarios.get(s.idCreador);
		r.entero(GE_SIN_ERRORES);
		r.mensaje(new SrvPdaDatosSala(creador(s), s.foto, s.descripcion, creador != null ? creador.foto : "S/F", new Date(s.creada.getTime()),
				new Date(s.creada.getTime() + 2L * 365 * 24 * 3600 * 1000), 0, suyas != null && suyas.contains(s.id), s.id,
				s.nombre, esDePago(s), s.longitud, s.latitud, TIEMPO_VISIBLE, s.versionConfig, s.descripcion)
				.encodeConNumeroDeMensaje(r.numMensaje));
		List<Usuario> dentro = usuariosEn(s);
		r.entero(dentro.size());
		for (Usuario d : dentro)
			r.mensaje(new SrvCliDatosUsuario(d.alias, d.foto, d.nombre, "S/D", "S/D", d.tipoPerfilVisible, d.id, new Date(), 0,
					(d.invisible ? Enumerados.TipoEntradaASala.INVISIBLE : Enumerados.TipoEntradaASala.NORMAL).valor, 0)
					.encodeConNumeroDeMensaje(r.numMensaje));
		ServidorInterior.enviarComentarios(estado, s.id, u.id, 0, Integer.MAX_VALUE, r);
	}

	/** Salas.salirDeSala: el usuario deja la sala en la que estaba. */
	private void salirDeSala(byte[] p, Respuesta r) {
		CliSrvSalirDeSala m = new CliSrvSalirDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		if (Integer.valueOf(m.getIdSala()).equals(estado.salaDeUsuario.get(u.id)))
			estado.salaDeUsuario.remove(u.id);
		r.entero(GE_SIN_ERRORES);
	}

	// ---------------------------------------------------------------------------------------------------------
	// QR y alta de salas

	/** Salas.validarCodigoQR: el tipo de código (TipoCodigoQR) y la sala, o QR_CODIGO_NO_VALIDO. */
	private void validarCodigoQR(byte[] p, Respuesta r) {
		PdaSrvValidarCodigoQRSala m = new PdaSrvValidarCodigoQRSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		for (Sala s : estado.salas.values())
			if (s.codigoQR != null && s.codigoQR.equals(m.getCodigoQRSala().trim())) {
				int tipo = Enumerados.TipoCodigoQR.URL_PUBLICA.valor;
				r.entero(tipo);
				// el código se lee en la sala: se puede entrar en ella
				r.mensaje(salaEnRadio(s, u, distancia(s, m.getLatitud(), m.getLongitud()), true, tipo, r.numMensaje));
				return;
			}
		r.entero(QR_CODIGO_NO_VALIDO);
	}

	/**
	 * Salas.altaDeSalaV2: una sala gratuita (sin configuración) en la posición y los puntos Wi-Fi del creador; el
	 * id nuevo o el error. No puede haber dos salas con el mismo nombre en un mismo punto Wi-Fi, ni el mismo
	 * usuario crear dos en el mismo sitio.
	 */
	private void altaDeSala(byte[] p, Respuesta r) {
		PdaSrvAltaDeSalaV2 m = new PdaSrvAltaDeSalaV2();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		if (m.getLatitud() == 0 && m.getLongitud() == 0) {
			r.entero(-120);
			return;
		}
		List<String> wifis = new ArrayList<String>();
		for (String w : m.getLisWifis().toLowerCase().split(","))
			if (w.trim().length() > 0 && !w.trim().equals("0"))
				wifis.add(w.trim());
		int id = 0;
		for (Sala s : estado.salas.values()) {
			id = Math.max(id, s.id);
			boolean mismaWifi = !Collections.disjoint(s.wifis, wifis);
			if (s.nombre.equalsIgnoreCase(m.getNombre().trim()) && mismaWifi) {
				r.entero(SA_NOMBRE_SALA_YA_EXISTE_EN_WIFI);
				return;
			}
			if (s.idCreador == u.id && (mismaWifi || distancia(s, m.getLatitud(), m.getLongitud()) < 50)) {
				r.entero(SA_USUARIO_YA_HA_CREADO_SALA_EN_WIFI);
				return;
			}
		}
		Sala s = new Sala();
		s.id = id + 1;
		s.nombre = m.getNombre().trim();
		s.descripcion = m.getDescripcion();
		s.latitud = m.getLatitud();
		s.longitud = m.getLongitud();
		s.wifis.addAll(wifis);
		s.tipo = m.getEsDePago() ? Enumerados.TipoConfigSala.SIMPLE.valor : Enumerados.TipoConfigSala.DESCONOCIDA.valor;
		s.foto = m.getFoto();
		s.idCreador = u.id;
		s.imeiCreador = u.imei;
		s.admins.add(u.alias);
		estado.salas.put(s.id, s);
		r.entero(s.id);
	}

	// ---------------------------------------------------------------------------------------------------------
	// Novedades

	/**
	 * Push.descargarNotificaciones: la cuenta y los avisos del usuario con id entre las cotas (una cota 0 no
	 * limita), los más nuevos primero y MAX_NOTIFICACIONES como mucho.
	 */
	private void dameNotificaciones(byte[] p, Respuesta r) {
		PdaSrvDameNotificacionesNuevas m = new PdaSrvDameNotificacionesNuevas();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		List<Notificacion> lista = new ArrayList<Notificacion>();
		for (int i = estado.notificaciones.size() - 1; i >= 0 && lista.size() < MAX_NOTIFICACIONES; i--) {
			Notificacion n = estado.notificaciones.get(i);
			if (n.idUsuario == u.id && n.id > m.getIdNotifCotaMin() && (m.getIdNotifCotaMax() <= 0 || n.id < m.getIdNotifCotaMax()))
				lista.add(n);
		}
		r.entero(lista.size());
		for (Notificacion n : lista)
			r.mensaje(ServidorPush.trama(n, r.numMensaje));
	}

	// ---------------------------------------------------------------------------------------------------------
	// Comunes

	/** Una sala sin contraseña deja entrar con cualquiera (la app manda "S/D"). */
	private static boolean passCorrecta(Sala s, String hash) {
		return s.pass == null || HashUtil.GetHashSala(s.pass).equals(hash);
	}

	/** Las salas con configuración son las de pago; las que crean los usuarios desde la app no la tienen. */
	static boolean esDePago(Sala s) {
		return s.tipo != Enumerados.TipoConfigSala.DESCONOCIDA.valor;
	}

	private String creador(Sala s) {
		Usuario u = estado.usuarios.get(s.idCreador);
		return u != null ? u.alias : "S/D";
	}

	/** Los que están en la sala, también los invisibles: la app los muestra según su tipo de entrada. */
	private List<Usuario> usuariosEn(Sala s) {
		List<Usuario> dentro = new ArrayList<Usuario>();
		for (Map.Entry<Integer, Integer> e : estado.salaDeUsuario.entrySet())
			if (e.getValue() == s.id && estado.usuarios.containsKey(e.getKey()))
				dentro.add(estado.usuarios.get(e.getKey()));
		return dentro;
	}

	private static boolean alAlcance(Sala s, int latitud, int longitud) {
		return (latitud != 0 || longitud != 0) && distancia(s, latitud, longitud) <= RADIO;
	}

	/** Metros entre la sala y una posición en grados por 100000 (haversine). */
	static int distancia(Sala s, int latitud, int longitud) {
		double la1 = Math.toRadians(s.latitud / 100000.0), la2 = Math.toRadians(latitud / 100000.0);
		double dla = la2 - la1, dlo = Math.toRadians((longitud - s.longitud) / 100000.0);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return (int) Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}

	@SuppressWarnings("deprecation")
	static Date hora(int horas, int minutos) {
		return new Date(0, 0, 1, horas, minutos);
	}

	/**
	 * PdaSrvPeticionSalasFavoritas no tiene getter del tipo de petición: se lee su campo (tag 0x88) recorriendo el
	 * mensaje como su decodeASN.
	 */
	private static int tipoPeticion(byte[] p) {
		ArrayList<Integer> offset = new ArrayList<Integer>();
		offset.add(6);
		int longitud = ASNPrimitivesTypesDecoder.decodeBERLenght(p, offset);
		int fin = offset.get(0) + longitud;
		Byte[] p2 = new Byte[p.length];
		for (int i = 0; i < p.length; i++)
			p2[i] = p[i];
		while (offset.get(0) < fin) {
			byte tag = p[offset.get(0)];
			offset.set(0, offset.get(0) + 1);
			if (tag == (byte) 0x88) {
				VariableEntero v = new VariableEntero();
				v.decode(p2, offset);
				return v.getValorEntero();
			}
			ASNPrimitivesTypesDecoder.bypassTag(p, offset);
		}
		return PdaSrvPeticionSalasFavoritas.DESCONOCIDA;
	}
}
