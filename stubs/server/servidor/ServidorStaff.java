// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import elbeTia.Enumerados.EstadoPeticion;
import elbeTia.Enumerados.FiltroEstadosPeticion;
import quaroLin.MsgConst;
import selriVik.PdaSrvAnadirCheckinUsuario;
import selriVik.PdaSrvDameDatosCheckinDesdeStaff;
import selriVik.PdaSrvDameDatosCheckinUsuario;
import selriVik.PdaSrvDameDatosPeticionADep;
import selriVik.PdaSrvDamePeticionesDeStaff;
import selriVik.PdaSrvDamePeticionesDeUsuario;
import selriVik.PdaSrvDameRegionesDeStaff;
import selriVik.PdaSrvDameUsuariosConCheckin;
import selriVik.PdaSrvEntrarOSalirDeSalasStaff;
import selriVik.PdaSrvGestionarPeticionStaff;
import selriVik.PdaSrvSilenciarPeticionesStaff;
import selriVik.SrvPdaDatosCheckin;
import selriVik.SrvPdaPeticionesStaff;
import selriVik.SrvPdaPeticionesStaffDetallada;
import selriVik.SrvPdaRegionStaff;
import selriVik.SrvPdaUsuarioCheckin;
import servidor.Estado.Checkin;
import servidor.Estado.Peticion;
import servidor.Estado.Sala;
import servidor.Estado.Usuario;

/** Las peticiones de el staff de una sala: peticiones de los huéspedes y sus estados, check-in, silenciar peticiones. */
class ServidorStaff implements ServidorPrincipal.Area {

	/** Peticiones por página en las listas (las más nuevas primero). */
	static final int POR_PAGINA = 20;
	/** Radio en metros del aviso de proximidad de una sala de staff. */
	static final int RADIO_SALA = 200;

	private final Estado estado;

	ServidorStaff(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SRV_DAME_REGIONES_STAFF: dameRegiones(p, r); break;
		case MsgConst.PDA_SVR_ENTRAR_O_SALIR_DE_SALAS_STAFF: entrarOSalir(p, r); break;
		case MsgConst.PDA_SRV_DAME_PETICIONES_DE_STAFF: damePeticionesDeStaff(p, r); break;
		case MsgConst.PDA_SRV_DAME_PETICIONES_DE_USUARIO: damePeticionesDeUsuario(p, r); break;
		case MsgConst.PDA_SRV_DAME_DATOS_PETICION_A_DEP_STAFF: dameDatosPeticion(p, r); break;
		case MsgConst.PDA_SRV_GESTIONAR_PETICION_STAFF: gestionarPeticion(p, r); break;
		case MsgConst.PDA_SRV_ANADIR_CHECKIN_USUARIO: anadirCheckin(p, r); break;
		case MsgConst.PDA_SRV_DAME_DATOS_CHECKIN_USUARIO: dameMiCheckin(p, r); break;
		case MsgConst.PDA_SRV_DAME_DATOS_CHECKIN_USUARIO_DESDE_STAFF: dameCheckinDesdeStaff(p, r); break;
		case MsgConst.PDA_SRV_DAME_USUARIOS_CON_CHECKIN: dameUsuariosConCheckin(p, r); break;
		case MsgConst.PDA_SRV_SILENCIAR_PETICIONES_STAFF: silenciar(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/** GeofenceUtils: las salas de las que es staff, con su centro y el radio del aviso. */
	private void dameRegiones(byte[] p, Respuesta r) {
		PdaSrvDameRegionesDeStaff m = new PdaSrvDameRegionesDeStaff();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		List<Sala> salas = salasDeStaff(u);
		r.entero(salas.size());
		for (Sala s : salas)
			r.mensaje(new SrvPdaRegionStaff(s.id, s.nombre, "S/F", "S/F", s.descripcion, s.longitud, s.latitud, RADIO_SALA)
					.encodeConNumeroDeMensaje(r.numMensaje));
	}

	/**
	 * Staff.entrarOSalirStaff: entra o sale, como staff, de las salas de la lista (ids separados por comas); basta
	 * con que sea staff de todas (nada pregunta quién está dentro).
	 */
	private void entrarOSalir(byte[] p, Respuesta r) {
		PdaSrvEntrarOSalirDeSalasStaff m = new PdaSrvEntrarOSalirDeSalasStaff();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		for (String id : m.getIdsSalas().split(",")) {
			Sala s = estado.salas.get(Integer.valueOf(id.trim()));
			if (s == null || !esStaff(u, s)) {
				r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
				return;
			}
		}
		// el modo invisible de su perfil (PerfilFragment): vale también en la sala en la que está
		u.invisible = m.getTipoEntradaASala() == elbeTia.Enumerados.TipoEntradaASala.INVISIBLE.valor;
		r.entero(GE_SIN_ERRORES);
	}

	/**
	 * Staff.damePeticionesDeStaff: las peticiones de las salas de las que es staff, con id entre las cotas (sin
	 * incluirlas), filtradas por estado; la cuenta y cada una con los datos del huésped.
	 */
	private void damePeticionesDeStaff(byte[] p, Respuesta r) {
		PdaSrvDamePeticionesDeStaff m = new PdaSrvDamePeticionesDeStaff();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		FiltroEstadosPeticion filtro = FiltroEstadosPeticion.get(m.getFiltroEstados());
		List<Peticion> lista = new ArrayList<Peticion>();
		for (Peticion pet : pagina(m.getIdPeticionCotaMin(), m.getIdPeticionCotaMax()))
			if (esStaff(u, estado.salas.get(pet.idSala)) && pasaFiltro(pet, filtro))
				lista.add(pet);
		lista = lista.subList(0, Math.min(POR_PAGINA, lista.size()));
		r.entero(lista.size());
		for (Peticion pet : lista) {
			Usuario h = estado.usuarios.get(pet.idUsuario);
			r.mensaje(new SrvPdaPeticionesStaff(pet.id, h.alias, h.foto, pet.fecha, pet.numHabitacion, pet.nombre,
					pet.apellidos, pet.texto, pet.tipo, pet.estado, respuestas(pet), pet.idDepartamento, pet.departamento,
					pet.idStaff == u.id, checkinVigente(pet.idSala, pet.idUsuario) != null, pet.idSala)
					.encodeConNumeroDeMensaje(r.numMensaje));
		}
	}

	/**
	 * Staff.damePeticionesDeUsuario: las peticiones que ha hecho el usuario, con los datos del staff que las
	 * gestiona ("S/D" si aún nadie).
	 */
	private void damePeticionesDeUsuario(byte[] p, Respuesta r) {
		PdaSrvDamePeticionesDeUsuario m = new PdaSrvDamePeticionesDeUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		List<Peticion> lista = new ArrayList<Peticion>();
		for (Peticion pet : pagina(m.getIdPeticionCotaMin(), m.getIdPeticionCotaMax()))
			if (pet.idUsuario == u.id && lista.size() < POR_PAGINA)
				lista.add(pet);
		r.entero(lista.size());
		for (Peticion pet : lista) {
			Usuario s = estado.usuarios.get(pet.idStaff);
			r.mensaje(new SrvPdaPeticionesStaff(pet.id, s != null ? s.alias : "S/D", s != null ? s.foto : "S/F", pet.fecha,
					pet.numHabitacion, s != null ? s.nombre : "S/D", s != null ? s.apellidos : "S/D", pet.texto, pet.tipo,
					pet.estado, respuestas(pet), pet.idDepartamento, pet.departamento, false,
					checkinVigente(pet.idSala, pet.idUsuario) != null, pet.idSala).encodeConNumeroDeMensaje(r.numMensaje));
		}
	}

	/** Staff.dameDatosPetDepDetallada: el código y la petición como está ahora; la ve su staff o quien la hizo. */
	private void dameDatosPeticion(byte[] p, Respuesta r) {
		PdaSrvDameDatosPeticionADep m = new PdaSrvDameDatosPeticionADep();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Peticion pet = estado.peticiones.get(m.getIdPeticion());
		if (pet == null)
			r.entero(GE_ERROR_DESCONOCIDO);
		else if (m.getDesdeGestionStaff() ? !esStaff(u, estado.salas.get(pet.idSala)) : pet.idUsuario != u.id)
			r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
		else {
			r.entero(GE_SIN_ERRORES);
			detallada(pet, u, r);
		}
	}

	/**
	 * Staff.cambiarEstadoPeticion: pone el estado y añade la respuesta. Una petición que ya no está abierta y que
	 * gestiona otro miembro del staff solo se cambia forzándolo; si no, STAFF_PETICION_GESTIONADA_POR_OTRO_USUARIO
	 * y la petición como está.
	 */
	private void gestionarPeticion(byte[] p, Respuesta r) {
		PdaSrvGestionarPeticionStaff m = new PdaSrvGestionarPeticionStaff();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Peticion pet = estado.peticiones.get(m.getIdPeticion());
		if (pet == null || EstadoPeticion.get(m.getEstadoPeticion()) == null)
			r.entero(GE_ERROR_DESCONOCIDO);
		else if (!esStaff(u, estado.salas.get(pet.idSala)))
			r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
		else if (pet.idStaff != 0 && pet.idStaff != u.id && pet.estado != EstadoPeticion.ABIERTO.valor && !m.getForzarActualizacion()) {
			r.entero(STAFF_PETICION_GESTIONADA_POR_OTRO_USUARIO);
			detallada(pet, u, r);
		} else {
			pet.estado = m.getEstadoPeticion();
			pet.idStaff = u.id;
			String respuesta = m.getRespuestaRapida();
			if (!respuesta.equals("S/D"))
				pet.respuestas = pet.respuestas.length() == 0 ? respuesta : pet.respuestas + "\n" + respuesta;
			r.entero(GE_SIN_ERRORES);
		}
	}

	/**
	 * Staff.anadirCheckinUsuario: hace (o cambia) el check-in del huésped en la sala; si viene de una petición,
	 * le pone el número de habitación. Una habitación con el check-in vigente de otro huésped no se da.
	 */
	private void anadirCheckin(byte[] p, Respuesta r) {
		PdaSrvAnadirCheckinUsuario m = new PdaSrvAnadirCheckinUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Usuario h = estado.porAlias(m.getAliasParaCheckin());
		if (!esStaff(u, estado.salas.get(m.getIdSala()))) {
			r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
			return;
		}
		if (h == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		Date ahora = new Date();
		for (Checkin c : estado.checkins)
			if (c.idSala == m.getIdSala() && c.numHabitacion == m.getNumHabitacion() && c.idUsuario != h.id && c.salida.after(ahora)) {
				r.entero(CH_HABITACION_ASIGNADA_A_OTRO_USUARIO);
				return;
			}
		Checkin c = checkin(m.getIdSala(), h.id);
		if (c == null) {
			c = new Checkin();
			c.idSala = m.getIdSala();
			c.idUsuario = h.id;
			estado.checkins.add(c);
		}
		c.numHabitacion = m.getNumHabitacion();
		c.nombre = m.getNombre();
		c.apellidos = m.getApellidos();
		c.salida = m.getFechaSalida();
		Peticion pet = estado.peticiones.get(m.getIdPetAModificar());
		if (pet != null && pet.idSala == c.idSala && pet.idUsuario == h.id)
			pet.numHabitacion = c.numHabitacion;
		r.entero(GE_SIN_ERRORES);
	}

	/** Staff.consultarMisDatosCheckin: el check-in del propio usuario en la sala. */
	private void dameMiCheckin(byte[] p, Respuesta r) {
		PdaSrvDameDatosCheckinUsuario m = new PdaSrvDameDatosCheckinUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u != null)
			datosCheckin(checkin(m.getIdSala(), u.id), r);
	}

	/** Staff.consultarCheckin: el check-in de un huésped de la sala, para su staff. */
	private void dameCheckinDesdeStaff(byte[] p, Respuesta r) {
		PdaSrvDameDatosCheckinDesdeStaff m = new PdaSrvDameDatosCheckinDesdeStaff();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Usuario h = estado.porAlias(m.getAliasAConsultar());
		if (!esStaff(u, estado.salas.get(m.getIdSala())))
			r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
		else if (h == null)
			r.entero(US_USUARIO_NO_REGISTRADO);
		else
			datosCheckin(checkin(m.getIdSala(), h.id), r);
	}

	/** Staff.consultarUsuariosConCheckin: los huéspedes con check-in vigente en las habitaciones del rango. */
	private void dameUsuariosConCheckin(byte[] p, Respuesta r) {
		PdaSrvDameUsuariosConCheckin m = new PdaSrvDameUsuariosConCheckin();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		if (!esStaff(u, estado.salas.get(m.getIdSala()))) {
			r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
			return;
		}
		List<Checkin> lista = new ArrayList<Checkin>();
		for (Checkin c : estado.checkins)
			if (c.idSala == m.getIdSala() && c.salida.after(new Date()) && c.numHabitacion >= m.getNumHabitacionMin()
					&& c.numHabitacion <= m.getNumHabitacionMax())
				lista.add(c);
		r.entero(lista.size());
		for (Checkin c : lista) {
			Usuario h = estado.usuarios.get(c.idUsuario);
			r.mensaje(new SrvPdaUsuarioCheckin(h.alias, h.foto, c.numHabitacion, c.nombre, c.apellidos, c.entrada, c.salida)
					.encodeConNumeroDeMensaje(r.numMensaje));
		}
	}

	/** Staff.silenciarPeticionesStaff: no se le avisa de las peticiones nuevas durante esas horas (0: se le vuelve a avisar). */
	private void silenciar(byte[] p, Respuesta r) {
		PdaSrvSilenciarPeticionesStaff m = new PdaSrvSilenciarPeticionesStaff();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		if (salasDeStaff(u).isEmpty()) {
			r.entero(SA_EL_USUARIO_NO_PUEDE_MODIFICAR_LA_SALA);
			return;
		}
		u.peticionesSilenciadasHasta = m.getNumMinASilenciar() > 0 ? new Date(System.currentTimeMillis() + m.getNumMinASilenciar() * 3600000L) : null;
		r.entero(GE_SIN_ERRORES);
	}

	// ---------------------------------------------------------------------------------------------------------

	static boolean esStaff(Usuario u, Sala s) {
		if (s != null)
			for (String alias : s.staff)
				if (alias.equalsIgnoreCase(u.alias))
					return true;
		return false;
	}

	private List<Sala> salasDeStaff(Usuario u) {
		List<Sala> salas = new ArrayList<Sala>();
		for (Sala s : estado.salas.values())
			if (esStaff(u, s))
				salas.add(s);
		return salas;
	}

	/** Las peticiones con id entre las cotas (sin incluirlas), las más nuevas primero. */
	private List<Peticion> pagina(int cotaMin, int cotaMax) {
		List<Peticion> lista = new ArrayList<Peticion>();
		for (Peticion pet : estado.peticiones.values())
			if (pet.id > cotaMin && pet.id < cotaMax)
				lista.add(pet);
		Collections.reverse(lista);
		return lista;
	}

	/** "S/D" mientras el staff no ha contestado (los mensajes no llevan textos vacíos). */
	private static String respuestas(Peticion pet) {
		return pet.respuestas.length() == 0 ? "S/D" : pet.respuestas;
	}

	private static boolean pasaFiltro(Peticion pet, FiltroEstadosPeticion filtro) {
		boolean terminada = pet.estado == EstadoPeticion.CERRADO.valor || pet.estado == EstadoPeticion.ELIMINADA.valor;
		return filtro == FiltroEstadosPeticion.TODAS || (filtro == FiltroEstadosPeticion.TERMINADAS) == terminada;
	}

	private Checkin checkin(int idSala, int idUsuario) {
		for (Checkin c : estado.checkins)
			if (c.idSala == idSala && c.idUsuario == idUsuario)
				return c;
		return null;
	}

	private Checkin checkinVigente(int idSala, int idUsuario) {
		Checkin c = checkin(idSala, idUsuario);
		return c != null && c.salida.after(new Date()) ? c : null;
	}

	/** El código (sin check-in, caducado o 0) y, si es 0, SrvPdaDatosCheckin. */
	private static void datosCheckin(Checkin c, Respuesta r) {
		if (c == null)
			r.entero(CH_NO_TIENE_CHECKIN);
		else if (!c.salida.after(new Date()))
			r.entero(CH_CHECKIN_CADUCADO);
		else {
			r.entero(GE_SIN_ERRORES);
			r.mensaje(new SrvPdaDatosCheckin(c.numHabitacion, c.nombre, c.apellidos, c.salida).encodeConNumeroDeMensaje(r.numMensaje));
		}
	}

	/** SrvPdaPeticionesStaffDetallada: la petición con los datos del huésped y los del staff que la gestiona. */
	private void detallada(Peticion pet, Usuario u, Respuesta r) {
		Usuario h = estado.usuarios.get(pet.idUsuario);
		Usuario s = estado.usuarios.get(pet.idStaff);
		r.mensaje(new SrvPdaPeticionesStaffDetallada(pet.id, h.alias, h.foto, pet.fecha, pet.numHabitacion, pet.nombre,
				pet.apellidos, pet.texto, pet.tipo, pet.estado, respuestas(pet), pet.idDepartamento, pet.departamento,
				pet.idStaff == u.id, checkinVigente(pet.idSala, pet.idUsuario) != null, pet.idSala,
				s != null ? s.alias : "S/D", s != null ? s.nombre : "S/D", s != null ? s.apellidos : "S/D",
				s != null ? s.foto : "S/F").encodeConNumeroDeMensaje(r.numMensaje));
	}
}
