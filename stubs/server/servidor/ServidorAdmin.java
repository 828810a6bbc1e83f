// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import elbeTia.Enumerados;
import quaroLin.MsgConst;
import ralleNo.CliSrvEnviarAvisoAUsuariosDeSala;
import selriVik.PdaSrvAnadirPuntoConWifisASala;
import selriVik.PdaSrvBloquearODesbloquearUsuarioEnSala;
import selriVik.PdaSrvBorrarComentarioSala;
import selriVik.PdaSrvBorrarPuntoConWifis;
import selriVik.PdaSrvDamePuntosConWifisDeSala;
import selriVik.PdaSrvDameSalasAdministradasPorElUsuario;
import selriVik.PdaSrvDameUsuariosBloqueadosEnSala;
import selriVik.SrvPdaPuntoConWifisDeSalas;
import selriVik.SrvPdaSalaEnRadio;
import selriVik.SrvPdaUsuarioBloqueadoEnSala;
import servidor.Estado.Comentario;
import servidor.Estado.Punto;
import servidor.Estado.Sala;
import servidor.Estado.Usuario;

/** Las peticiones de la administración de salas: las salas de un administrador, push a la sala, moderar comentarios, bloqueos, ubicaciones y puntos Wi-Fi. */
class ServidorAdmin implements ServidorPrincipal.Area {

	/** Puntos (el centro y los extra) que puede tener una sala. */
	static final int MAX_PUNTOS = 5;

	private final Estado estado;

	ServidorAdmin(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SVR_DAME_SALAS_ADMINISTRADAS_POR_EL_USUARIO: dameSalasAdministradas(p, r); break;
		case MsgConst.PDA_SVR_AVISO_A_USUARIOS_DE_SALA: avisoAUsuariosDeSala(p, r); break;
		case MsgConst.PDA_SRV_BORRAR_COMENTARIO: borrarComentarios(p, r); break;
		case MsgConst.PDA_SRV_BLOQUEAR_USUARIO_EN_SALA: bloquearODesbloquear(p, r); break;
		case MsgConst.PDA_SRV_DAME_LISTA_USUARIOS_BLOQUEADOS_EN_SALA: dameBloqueados(p, r); break;
		case MsgConst.PDA_SRV_DAME_PUNTOS_CON_WIFIS_DE_SALA: damePuntos(p, r); break;
		case MsgConst.PDA_SRV_ANADIR_PUNTO_CON_WIFIS_A_SALA: anadirPunto(p, r); break;
		case MsgConst.PDA_SRV_BORRAR_PUNTO_CON_WIFIS_DE_SALA: borrarPunto(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/** Salas.salasAdministradasPorElUsuario: la cuenta y las salas (SrvPdaSalaEnRadio) que administra. */
	private void dameSalasAdministradas(byte[] p, Respuesta r) {
		PdaSrvDameSalasAdministradasPorElUsuario m = new PdaSrvDameSalasAdministradasPorElUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		List<Sala> lista = new ArrayList<Sala>();
		for (Sala s : estado.salas.values())
			if (esAdmin(u, s))
				lista.add(s);
		r.entero(lista.size());
		for (Sala s : lista)
			r.mensaje(new SrvPdaSalaEnRadio(0, s.id, s.nombre, ServidorSalas.hora(0, 0), ServidorSalas.hora(23, 59),
					ServidorSalas.esDePago(s), s.longitud, s.latitud, s.descripcion, u.alias, s.foto, 0, 0, true, -1, false,
					s.versionConfig, 0, s.fotoFondo, Enumerados.TipoCategoriaDeSala.NINGUNA.valor)
					.encodeConNumeroDeMensaje(r.numMensaje));
	}

	/**
	 * Push.enviarMensajeASala: un aviso (TipoPush.SALA, con el nombre de la sala) a quienes están en ella, en sus
	 * novedades ("sala:mensaje", como lo lee AdapterNovedades) y a su dispositivo.
	 */
	private void avisoAUsuariosDeSala(byte[] p, Respuesta r) {
		CliSrvEnviarAvisoAUsuariosDeSala m = new CliSrvEnviarAvisoAUsuariosDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Sala s = deAdmin(u, m.getIdSala(), r);
		if (s == null)
			return;
		for (Map.Entry<Integer, Integer> e : estado.salaDeUsuario.entrySet()) {
			Usuario d = estado.usuarios.get(e.getKey());
			if (e.getValue() == s.id && d != null) {
				Estado.Notificacion n = estado.nuevaNotificacion(d.id, Enumerados.TipoPush.SALA.valor,
						s.nombre + ":" + m.getMensaje());
				n.idSalaDesde = s.id;
				n.nombre = s.nombre;
				n.masDatos = s.foto;
				ServidorPush.enviarPush(estado, d, Enumerados.TipoPush.SALA.valor, s.nombre, m.getMensaje(), String.valueOf(n.id));
			}
		}
		r.entero(GE_SIN_ERRORES);
	}

	/** Salas.borrarComentario: el administrador borra comentarios de su sala (ids separados por comas). */
	private void borrarComentarios(byte[] p, Respuesta r) {
		PdaSrvBorrarComentarioSala m = new PdaSrvBorrarComentarioSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Sala s = deAdmin(u, m.getIdSala(), r);
		if (s == null)
			return;
		List<Comentario> borrar = new ArrayList<Comentario>();
		for (String id : m.getIdsComentariosABorrar().split(",")) {
			int i = Integer.parseInt(id.trim());
			Comentario c = i >= 1 && i <= estado.comentarios.size() ? estado.comentarios.get(i - 1) : null;
			if (c == null || c.idSala != s.id) {
				r.entero(GE_ERROR_DESCONOCIDO);
				return;
			}
			borrar.add(c);
		}
		for (Comentario c : borrar)
			c.borrado = true;
		r.entero(GE_SIN_ERRORES);
	}

	/**
	 * Usuarios.bloquearUsuarios / desbloquear: bloquea al alias en la sala esas horas; 0 horas lo desbloquea (sigue
	 * en la lista de bloqueados, como desbloqueado).
	 */
	private void bloquearODesbloquear(byte[] p, Respuesta r) {
		PdaSrvBloquearODesbloquearUsuarioEnSala m = new PdaSrvBloquearODesbloquearUsuarioEnSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Sala s = estado.salas.get(m.getIdSala());
		Usuario b = estado.porAlias(m.getAliasABloquear());
		if (s == null || !esAdmin(u, s))
			r.entero(US_NO_ES_AMIN_DE_SALAS);
		else if (b == null)
			r.entero(BS_ALIAS_A_BLOQUEAR_NO_EXISTE);
		else {
			s.bloqueados.put(b.alias.toLowerCase(), new Date(System.currentTimeMillis() + m.getNumHoras() * 3600000L));
			if (m.getNumHoras() > 0 && estado.salaDeUsuario.get(b.id) != null && estado.salaDeUsuario.get(b.id) == s.id)
				estado.salaDeUsuario.remove(b.id);
			r.entero(GE_SIN_ERRORES);
		}
	}

	/** Usuarios.listarBloqueados: la cuenta y cada bloqueado con lo que le falta ("días,horas,minutos,segundos"). */
	private void dameBloqueados(byte[] p, Respuesta r) {
		PdaSrvDameUsuariosBloqueadosEnSala m = new PdaSrvDameUsuariosBloqueadosEnSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Sala s = deAdmin(u, m.getIdSala(), r);
		if (s == null)
			return;
		r.entero(s.bloqueados.size());
		for (Map.Entry<String, Date> e : s.bloqueados.entrySet()) {
			Usuario b = estado.porAlias(e.getKey());
			long seg = Math.max(0, (e.getValue().getTime() - System.currentTimeMillis()) / 1000);
			String falta = (seg / 86400) + "," + (seg % 86400 / 3600) + "," + (seg % 3600 / 60) + "," + (seg % 60);
			r.mensaje(new SrvPdaUsuarioBloqueadoEnSala(b.alias, b.foto, falta).encodeConNumeroDeMensaje(r.numMensaje));
		}
	}

	/**
	 * Salas.cargarPuntosDeSala: la cuenta y los puntos de la sala. Si el administrador aún no ha puesto ninguno,
	 * el centro es la posición y los Wi-Fi con que se creó la sala.
	 */
	private void damePuntos(byte[] p, Respuesta r) {
		PdaSrvDamePuntosConWifisDeSala m = new PdaSrvDamePuntosConWifisDeSala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Sala s = deAdmin(u, m.getIdSala(), r);
		if (s == null)
			return;
		List<Punto> puntos = puntos(s);
		r.entero(puntos.size());
		for (Punto pt : puntos)
			r.mensaje(new SrvPdaPuntoConWifisDeSalas(s.id, pt.wifis.isEmpty() ? "0" : String.join(",", pt.wifis), pt.longitud, pt.latitud, pt.nombre)
					.encodeConNumeroDeMensaje(r.numMensaje));
	}

	/**
	 * Salas.anadirPuntoASala: un punto con los Wi-Fi que se ven desde él ("0" si ninguno). Con resetear es el
	 * nuevo centro: la sala empieza de nuevo en esa posición con solo esos Wi-Fi. Los Wi-Fi de los puntos son los
	 * de la sala, con los que la encuentra la búsqueda de salas de alrededor.
	 */
	private void anadirPunto(byte[] p, Respuesta r) {
		PdaSrvAnadirPuntoConWifisASala m = new PdaSrvAnadirPuntoConWifisASala();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Sala s = deAdmin(u, m.getIdSala(), r);
		if (s == null)
			return;
		List<Punto> puntos = puntos(s);
		if (m.getResetearWifis()) {
			puntos.clear();
			s.wifis.clear();
			s.latitud = m.getLatitud();
			s.longitud = m.getLongitud();
		} else if (puntos.size() >= MAX_PUNTOS) {
			r.entero(SA_NO_SE_PUEDE_ANADIR_MAS_PUNTOS_DE_ACCESO_A_SALA);
			return;
		} else
			for (Punto pt : puntos)
				if (pt.nombre.equalsIgnoreCase(m.getNombreDelPunto())) {
					r.entero(PU_NOMBRE_DE_PUNTO_YA_EXISTE);
					return;
				}
		Punto pt = new Punto();
		pt.nombre = m.getNombreDelPunto();
		pt.latitud = m.getLatitud();
		pt.longitud = m.getLongitud();
		if (!m.getLisWifis().equals("0"))
			pt.wifis.addAll(Arrays.asList(m.getLisWifis().toLowerCase().split(",")));
		puntos.add(pt);
		for (String w : pt.wifis)
			if (!s.wifis.contains(w))
				s.wifis.add(w);
		r.entero(GE_SIN_ERRORES);
	}

	/** Salas.borrarPuntoDeSala: quita un punto extra (el centro no) y sus Wi-Fi de la sala. */
	private void borrarPunto(byte[] p, Respuesta r) {
		PdaSrvBorrarPuntoConWifis m = new PdaSrvBorrarPuntoConWifis();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPassUsuario(), r);
		if (u == null)
			return;
		Sala s = deAdmin(u, m.getIdSala(), r);
		if (s == null)
			return;
		Punto borrar = null;
		for (Punto pt : puntos(s))
			if (pt.nombre.equals(m.getNombreDelPunto()) && !pt.nombre.equals("centro"))
				borrar = pt;
		if (borrar == null) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		s.puntos.remove(borrar);
		s.wifis.removeAll(borrar.wifis);
		for (Punto pt : s.puntos)
			for (String w : pt.wifis)
				if (!s.wifis.contains(w))
					s.wifis.add(w);
		r.entero(GE_SIN_ERRORES);
	}

	// ---------------------------------------------------------------------------------------------------------

	static boolean esAdmin(Usuario u, Sala s) {
		for (String alias : s.admins)
			if (alias.equalsIgnoreCase(u.alias))
				return true;
		return false;
	}

	/** La sala si u la administra; si no, deja AS_USUARIO_NO_ES_ADMINISTRADOR_DE_SALA en r y da null. */
	private Sala deAdmin(Usuario u, int idSala, Respuesta r) {
		Sala s = estado.salas.get(idSala);
		if (s != null && esAdmin(u, s))
			return s;
		r.entero(AS_USUARIO_NO_ES_ADMINISTRADOR_DE_SALA);
		return null;
	}

	/** Los puntos de la sala; la primera vez, el centro con la posición y los Wi-Fi que ya tenía. */
	private static List<Punto> puntos(Sala s) {
		if (s.puntos.isEmpty()) {
			Punto centro = new Punto();
			centro.nombre = "centro";
			centro.latitud = s.latitud;
			centro.longitud = s.longitud;
			centro.wifis.addAll(s.wifis);
			s.puntos.add(centro);
		}
		return s.puntos;
	}
}
