// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import quaroLin.MsgConst;
import selriVik.PdaSrvAnadirPerfilProfesional;
import selriVik.PdaSrvComprobarSiEsAdminDeSalas;
import selriVik.PdaSrvAnadirPerfilPublico;
import selriVik.PdaSrvDameDatosPerfil;
import selriVik.PdaSrvDameDatosPerfilPublico;
import selriVik.PdaSrvDameDatosPropiosDePerfil;
import selriVik.PdaSrvDameDatosUsuario;
import selriVik.PdaSrvModificarPerfilProfesional;
import selriVik.PdaSrvModificarPerfilPublico;
import selriVik.SrvPdaDatosUsuario;
import selriVik.SrvPdaPerfilProfesional;
import selriVik.SrvPdaPerfilPublico;
import servidor.Estado.Usuario;

/** Las peticiones de los perfiles público y profesional, el perfil de otros usuarios y las visitas. */
class ServidorPerfiles implements ServidorPrincipal.Area {

	private static final int PUBLICO = 1, PROFESIONAL = 2;

	private final Estado estado;

	ServidorPerfiles(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SVR_DAME_DATOS_USUARIO: dameDatosUsuario(p, r); break;
		case MsgConst.PDA_SVR_DAME_DATOS_PROPIOS_DE_PERFIL_TAG: dameDatosPropiosDePerfil(p, r); break;
		case MsgConst.PDA_SVR_ANADIR_PERFIL_PUBLICO_TAG: anadirPerfilPublico(p, r); break;
		case MsgConst.PDA_SVR_MODIFICAR_PERFIL_PUBLICO_TAG: modificarPerfilPublico(p, r); break;
		case MsgConst.PDA_SVR_ANADIR_PERFIL_PROFESIONAL_TAG: anadirPerfilProfesional(p, r); break;
		case MsgConst.PDA_SVR_MODIFICAR_PERFIL_PROFESIONAL_TAG: modificarPerfilProfesional(p, r); break;
		case MsgConst.PDA_SVR_DAME_DATOS_PERFIL_TAG: dameDatosPerfil(p, r); break;
		case MsgConst.PDA_SRV_DAME_DATOS_PERFIL_PUBLICO: dameDatosPerfilPublico(p, r); break;
		case MsgConst.PDA_SVR_COMPROBAR_SI_ES_ADMIN_DE_SALAS: comprobarSiEsAdminDeSalas(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Usuarios.dameDatosUsuario3 (Mi perfil): código y SrvPdaDatosUsuario del alias pedido. A otro usuario no se
	 * le dan el correo ni, si el dueño lo oculta, el nombre ("S/D").
	 */
	private void dameDatosUsuario(byte[] p, Respuesta r) {
		PdaSrvDameDatosUsuario m = new PdaSrvDameDatosUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porAlias(m.getAlias());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		boolean propio = u.id == m.getIdUsuario();
		boolean verNombre = propio || u.mostrarNombre;
		r.entero(GE_SIN_ERRORES);
		r.mensaje(new SrvPdaDatosUsuario(u.alias, u.foto, verNombre ? u.nombre : "S/D", verNombre ? u.apellidos : "S/D",
				u.mostrarNombre, perfilVisible(u), u.activado, 0, propio ? u.correo : "S/D").encodeConNumeroDeMensaje(r.numMensaje));
	}

	/**
	 * Usuarios.consultarPerfilPublicoPropio / consultarPerfilProfesionalInicial: el perfil propio para editarlo.
	 * El público se contesta siempre (vacío mientras no se rellene: la pantalla solo deja editar un perfil
	 * recibido); el profesional que aún no existe da PF_NO_TIENE_PERFIL y la app lo crea al guardar.
	 */
	private void dameDatosPropiosDePerfil(byte[] p, Respuesta r) {
		PdaSrvDameDatosPropiosDePerfil m = new PdaSrvDameDatosPropiosDePerfil();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		if (m.getTipoPerfil() == PROFESIONAL) {
			if (u.perfilProfesional == null) {
				r.entero(PF_NO_TIENE_PERFIL);
				return;
			}
			r.entero(GE_SIN_ERRORES);
			r.mensaje(u.perfilProfesional.encodeConNumeroDeMensaje(r.numMensaje));
		} else {
			r.entero(GE_SIN_ERRORES);
			r.mensaje(perfilPublico(u).encodeConNumeroDeMensaje(r.numMensaje));
		}
	}

	/** Usuarios.crearPerfilPublico. */
	private void anadirPerfilPublico(byte[] p, Respuesta r) {
		PdaSrvAnadirPerfilPublico m = new PdaSrvAnadirPerfilPublico();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		u.perfilPublico = new SrvPdaPerfilPublico(m.getTextoLibre(), rangoEdad(m.getFechaNacimiento(), m.getRangoEdad()),
				m.getAficiones(), m.getSexo(), m.getPais(), m.getEstadoCivil(), m.getNivelEstudios(), m.getNivelIngresos(),
				m.getProfesion(), m.getIdiomas(), m.getHijos(), m.getHoroscopo(), m.getFumador(), m.getTipoMusica(),
				m.getTipoCine(), m.getUsuarioTwitter(), m.getFechaNacimiento());
		r.entero(GE_SIN_ERRORES);
	}

	/** Usuarios.modificarPerfilPublico: la pantalla lo usa también para el perfil vacío que se le dio. */
	private void modificarPerfilPublico(byte[] p, Respuesta r) {
		PdaSrvModificarPerfilPublico m = new PdaSrvModificarPerfilPublico();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		u.perfilPublico = new SrvPdaPerfilPublico(m.getTextoLibre(), rangoEdad(m.getFechaNacimiento(), m.getRangoEdad()),
				m.getAficiones(), m.getSexo(), m.getPais(), m.getEstadoCivil(), m.getNivelEstudios(), m.getNivelIngresos(),
				m.getProfesion(), m.getIdiomas(), m.getHijos(), m.getHoroscopo(), m.getFumador(), m.getTipoMusica(),
				m.getTipoCine(), m.getUsuarioTwitter(), m.getFechaNacimiento());
		r.entero(GE_SIN_ERRORES);
	}

	/** Usuarios.crearPerfilProfesional. */
	private void anadirPerfilProfesional(byte[] p, Respuesta r) {
		PdaSrvAnadirPerfilProfesional m = new PdaSrvAnadirPerfilProfesional();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		u.perfilProfesional = new SrvPdaPerfilProfesional(m.getEmpresa(), m.getSector(), m.getPuestoActual(), m.getEstudios(),
				m.getPuestosAnteriores(), m.getWebs(), m.getZona(), m.getTextoLibre(), m.getEnlaceLinkedin(), m.getUsuarioTwitter());
		r.entero(GE_SIN_ERRORES);
	}

	/** Usuarios.modificarPerfilProfesional. */
	private void modificarPerfilProfesional(byte[] p, Respuesta r) {
		PdaSrvModificarPerfilProfesional m = new PdaSrvModificarPerfilProfesional();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		u.perfilProfesional = new SrvPdaPerfilProfesional(m.getEmpresa(), m.getSector(), m.getPuestoActual(), m.getEstudios(),
				m.getPuestosAnteriores(), m.getWebs(), m.getZona(), m.getTextoLibre(), m.getEnlaceLinkedin(), m.getUsuarioTwitter());
		r.entero(GE_SIN_ERRORES);
	}

	/**
	 * El perfil de otro usuario (PdaSrvDameDatosPerfil). Tipo 0 (consultarPerfilVisible): el tipo de su perfil
	 * visible como código. Tipo 1 o 2 (consultarPerfilPublico/Profesional): código y ese perfil, o
	 * PF_PERFIL_NO_VISIBLE si muestra el otro; la consulta queda como visita.
	 */
	private void dameDatosPerfil(byte[] p, Respuesta r) {
		PdaSrvDameDatosPerfil m = new PdaSrvDameDatosPerfil();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porAlias(m.getAlias());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		int visible = perfilVisible(u);
		if (m.getTipoPerfil() == 0)
			r.entero(visible == PROFESIONAL && u.perfilProfesional == null ? PF_NO_TIENE_PERFIL : visible);
		else if (m.getTipoPerfil() != visible)
			r.entero(PF_PERFIL_NO_VISIBLE);
		else if (visible == PROFESIONAL && u.perfilProfesional == null)
			r.entero(PF_NO_TIENE_PERFIL);
		else {
			r.entero(GE_SIN_ERRORES);
			r.mensaje((visible == PROFESIONAL ? u.perfilProfesional.encodeConNumeroDeMensaje(r.numMensaje)
					: perfilPublico(u).encodeConNumeroDeMensaje(r.numMensaje)));
			visita(u, m.getIdUsuario());
		}
	}

	/** Usuarios.damePerfilPublico: el perfil público de un contacto de la agenda, sea cual sea el visible. */
	private void dameDatosPerfilPublico(byte[] p, Respuesta r) {
		PdaSrvDameDatosPerfilPublico m = new PdaSrvDameDatosPerfilPublico();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.porAlias(m.getAliasAConsultar());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		r.entero(GE_SIN_ERRORES);
		r.mensaje(perfilPublico(u).encodeConNumeroDeMensaje(r.numMensaje));
		visita(u, m.getIdUsuario());
	}

	/** Usuarios.comprobarSiEsAdminDeSalas (Mi perfil enseña el botón de administrar): 0 si administra alguna sala. */
	private void comprobarSiEsAdminDeSalas(byte[] p, Respuesta r) {
		PdaSrvComprobarSiEsAdminDeSalas m = new PdaSrvComprobarSiEsAdminDeSalas();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.usuarios.get(m.getIdUsuario());
		if (u == null) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		for (Estado.Sala s : estado.salas.values())
			if (ServidorAdmin.esAdmin(u, s)) {
				r.entero(GE_SIN_ERRORES);
				return;
			}
		r.entero(US_NO_ES_AMIN_DE_SALAS);
	}

	/** El perfil visible: 2 si eligió el profesional; si no (también antes de elegir), el público. */
	private static int perfilVisible(Usuario u) {
		return u.tipoPerfilVisible == PROFESIONAL ? PROFESIONAL : PUBLICO;
	}

	/** Su perfil público; el vacío ("S/D", códigos 0, la fecha de nacimiento del alta o 01/01/1900) si no lo ha rellenado. */
	private static SrvPdaPerfilPublico perfilPublico(Usuario u) {
		if (u.perfilPublico != null)
			return u.perfilPublico;
		Date fecha = u.fechaNacimiento != null ? u.fechaNacimiento : new GregorianCalendar(1900, Calendar.JANUARY, 1).getTime();
		return new SrvPdaPerfilPublico("S/D", rangoEdad(fecha, 0), "0", 0, 0, 0, 0, 0, 0, "0", 0, 0, 0, "0", "0", "S/D", fecha);
	}

	/**
	 * La posición en rangoEdadLista (1: 14-17 ... 7: 65 o más) de la edad que da la fecha de nacimiento; la
	 * app manda 1 al elegir fecha. Sin fecha (1900) se queda la que llega.
	 */
	private static int rangoEdad(Date nacimiento, int pedido) {
		if (nacimiento == null)
			return pedido;
		Calendar n = Calendar.getInstance(), hoy = Calendar.getInstance();
		n.setTime(nacimiento);
		if (n.get(Calendar.YEAR) <= 1900)
			return pedido;
		int edad = hoy.get(Calendar.YEAR) - n.get(Calendar.YEAR);
		if (hoy.get(Calendar.DAY_OF_YEAR) < n.get(Calendar.DAY_OF_YEAR))
			edad--;
		int[] desde = { 14, 18, 25, 35, 45, 55, 65 };
		int rango = 0;
		for (int i = 0; i < desde.length; i++)
			if (edad >= desde[i])
				rango = i + 1;
		return rango;
	}

	/** Apunta que idVisitante ha visto el perfil de u (no cuenta el propio). */
	private void visita(Usuario u, int idVisitante) {
		if (idVisitante != u.id && estado.usuarios.containsKey(idVisitante))
			u.visitas.add(idVisitante);
	}
}
