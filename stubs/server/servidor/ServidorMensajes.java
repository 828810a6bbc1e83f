// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import elbeTia.Enumerados;
import quaroLin.MsgConst;
import selriVik.Conversiones;
import selriVik.PdaSrvCrearNuevoGrupoDe2;
import selriVik.PdaSrvDameGruposBloqueados;
import selriVik.PdaSrvDameGruposDeUsuario;
import selriVik.PdaSrvDameMensajesDeGrupo;
import selriVik.PdaSrvEnviarMensajeAGrupo;
import selriVik.PdaSrvModificarEstadoDeGrupo;
import selriVik.SrvPdaGrupoBloqueado;
import selriVik.SrvPdaGrupoDeUsuario;
import selriVik.SrvPdaMensajeDeGrupo;
import servidor.Estado.Sala;
import servidor.Estado.Usuario;

/** Las peticiones de los mensajes privados: grupos, mensajes, su estado de lectura y los usuarios bloqueados. */
class ServidorMensajes implements ServidorPrincipal.Area {

	/** No hay código propio para escribir en un grupo bloqueado: Mensajes.enviarMensaje solo mira si es > 0. */
	static final int GRUPO_BLOQUEADO = GE_ERROR_DESCONOCIDO;

	/** Un grupo de dos usuarios con sus mensajes; lo que cada uno ha leído, silenciado y borrado va por usuario. */
	static class Grupo {
		int id;
		int[] miembros;
		final List<Mensaje> mensajes = new ArrayList<Mensaje>();
		final Map<Integer, Integer> ultimoLeido = new HashMap<Integer, Integer>();
		final Map<Integer, Integer> borradoHasta = new HashMap<Integer, Integer>();
		final Set<Integer> silenciado = new HashSet<Integer>();
		/** Quién lo bloqueó; 0 si nadie. Bloqueado no se puede escribir en él. */
		int bloqueadoPor;

		boolean esMiembro(int idUsuario) {
			return miembros[0] == idUsuario || miembros[1] == idUsuario;
		}

		int otro(int idUsuario) {
			return miembros[0] == idUsuario ? miembros[1] : miembros[0];
		}

		/** Los mensajes que el usuario no ha borrado. */
		List<Mensaje> visibles(int idUsuario) {
			int desde = valor(borradoHasta, idUsuario);
			List<Mensaje> l = new ArrayList<Mensaje>();
			for (Mensaje m : mensajes)
				if (m.id > desde)
					l.add(m);
			return l;
		}
	}

	static class Mensaje {
		int id, idEmisor, idSala;
		String texto;
		Date fecha = new Date();
	}

	private final Estado estado;
	private final Map<Integer, Grupo> grupos = new LinkedHashMap<Integer, Grupo>();
	private int ultimoIdMensaje = 0;

	ServidorMensajes(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SRV_DAME_GRUPOS_DE_USUARIO: dameGrupos(p, r); break;
		case MsgConst.PDA_SRV_DAME_MENSAJES_DE_GRUPO: dameMensajes(p, r); break;
		case MsgConst.PDA_SRV_ENVIAR_MENSAJE_A_GRUPO: enviarMensaje(p, r); break;
		case MsgConst.PDA_SRV_CREAR_NUEVO_GRUPO: crearGrupo(p, r); break;
		case MsgConst.PDA_SRV_MODIFICAR_GRUPO: modificarGrupo(p, r); break;
		case MsgConst.PDA_SRV_DAME_GRUPOS_BLOQUEADOS: dameBloqueados(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Mensajes.cargarGruposDeUsuario: cuántos y cada grupo cuyo último mensaje (sin borrar) es posterior a
	 * idUltimoMensaje; los que él ha bloqueado no salen.
	 */
	private void dameGrupos(byte[] p, Respuesta r) {
		PdaSrvDameGruposDeUsuario m = new PdaSrvDameGruposDeUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		List<byte[]> tramas = new ArrayList<byte[]>();
		for (Grupo g : grupos.values()) {
			if (!g.esMiembro(u.id) || g.bloqueadoPor == u.id)
				continue;
			List<Mensaje> l = g.visibles(u.id);
			if (l.isEmpty() || l.get(l.size() - 1).id <= m.getIdUltimoMensajeRecibido())
				continue;
			Mensaje ultimo = l.get(l.size() - 1);
			Usuario otro = estado.usuarios.get(g.otro(u.id));
			tramas.add(new SrvPdaGrupoDeUsuario(g.id, otro.alias, otro.foto, ultimo.id, Conversiones.convertirFechaAStringConHora(ultimo.fecha),
					ultimo.texto, g.silenciado.contains(u.id), valor(g.ultimoLeido, u.id)).encodeConNumeroDeMensaje(r.numMensaje));
		}
		r.lista(tramas);
	}

	/**
	 * Mensajes.cargarMensajesDeGrupo: cuántos y los mensajes de ids entre las cotas (0 arriba: sin cota). Los
	 * que se le mandan quedan leídos.
	 */
	private void dameMensajes(byte[] p, Respuesta r) {
		PdaSrvDameMensajesDeGrupo m = new PdaSrvDameMensajesDeGrupo();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Grupo g = grupos.get(m.getIdGrupo());
		if (g == null || !g.esMiembro(u.id)) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		List<Mensaje> l = new ArrayList<Mensaje>();
		for (Mensaje x : g.visibles(u.id))
			if (x.id > m.getIdMensajeCotaMinima() && (m.getIdMensajeCotaMaxima() == 0 || x.id < m.getIdMensajeCotaMaxima()))
				l.add(x);
		int leidoPorElOtro = valor(g.ultimoLeido, g.otro(u.id));
		r.entero(l.size());
		for (Mensaje x : l) {
			Sala s = estado.salas.get(x.idSala);
			r.mensaje(new SrvPdaMensajeDeGrupo(x.id, x.idEmisor == u.id, x.id <= leidoPorElOtro ? 1 : 0,
					Conversiones.convertirFechaAStringConHora(x.fecha), x.texto, x.idSala, s != null ? s.nombre : "S/D")
					.encodeConNumeroDeMensaje(r.numMensaje));
			leido(g, u.id, x.id);
		}
	}

	/** Mensajes.enviarMensaje: el id del mensaje nuevo (> 0) o el error. Al otro le llega un push MENSAJE si no lo ha silenciado. */
	private void enviarMensaje(byte[] p, Respuesta r) {
		PdaSrvEnviarMensajeAGrupo m = new PdaSrvEnviarMensajeAGrupo();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Grupo g = grupos.get(m.getIdGrupo());
		if (g == null || !g.esMiembro(u.id)) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		if (g.bloqueadoPor != 0) {
			r.entero(GRUPO_BLOQUEADO);
			return;
		}
		Mensaje x = new Mensaje();
		x.id = ++ultimoIdMensaje;
		x.idEmisor = u.id;
		x.idSala = m.getIdSala();
		x.texto = m.getTexto();
		g.mensajes.add(x);
		leido(g, u.id, x.id);
		Usuario otro = estado.usuarios.get(g.otro(u.id));
		if (!g.silenciado.contains(otro.id))
			ServidorPush.enviarPush(estado, otro, Enumerados.TipoPush.MENSAJE.valor, u.alias, x.texto, null);
		r.entero(x.id);
	}

	/** Mensajes.nuevoGrupo: el id del grupo de los dos (el que ya tenían o uno nuevo) o GR_ERROR_ALIAS_NO_REGISTRADO. */
	private void crearGrupo(byte[] p, Respuesta r) {
		PdaSrvCrearNuevoGrupoDe2 m = new PdaSrvCrearNuevoGrupoDe2();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Usuario otro = estado.porAlias(m.getAliasDelOtroUsuario());
		if (otro == null || otro == u) {
			r.entero(GR_ERROR_ALIAS_NO_REGISTRADO);
			return;
		}
		for (Grupo g : grupos.values())
			if (g.esMiembro(u.id) && g.esMiembro(otro.id)) {
				r.entero(g.id);
				return;
			}
		Grupo g = new Grupo();
		g.id = grupos.size() + 1;
		g.miembros = new int[] { u.id, otro.id };
		grupos.put(g.id, g);
		r.entero(g.id);
	}

	/**
	 * PdaSrvModificarEstadoDeGrupo: silenciar (1/0), bloquear (1/0; desbloquea solo quien bloqueó) o borrar (los
	 * mensajes hasta el id que llega) para este usuario.
	 */
	private void modificarGrupo(byte[] p, Respuesta r) {
		PdaSrvModificarEstadoDeGrupo m = new PdaSrvModificarEstadoDeGrupo();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Grupo g = grupos.get(m.getIdGrupo());
		if (g == null || !g.esMiembro(u.id)) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		int valor = m.getValorTipoModificacion();
		switch (m.getTipoModificacion()) {
		case PdaSrvModificarEstadoDeGrupo.SILENCIAR:
			if (valor == 1)
				g.silenciado.add(u.id);
			else
				g.silenciado.remove(u.id);
			break;
		case PdaSrvModificarEstadoDeGrupo.BLOQUEAR:
			if (valor == 1 && g.bloqueadoPor == 0)
				g.bloqueadoPor = u.id;
			else if (valor == 0 && g.bloqueadoPor == u.id)
				g.bloqueadoPor = 0;
			else {
				r.entero(GE_ERROR_DESCONOCIDO);
				return;
			}
			break;
		case PdaSrvModificarEstadoDeGrupo.BORRAR:
			g.borradoHasta.put(u.id, Math.max(valor, valor(g.borradoHasta, u.id)));
			break;
		default:
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		r.entero(GE_SIN_ERRORES);
	}

	/** Mensajes.cargarGruposBloqueados: cuántos y los grupos que este usuario ha bloqueado. */
	private void dameBloqueados(byte[] p, Respuesta r) {
		PdaSrvDameGruposBloqueados m = new PdaSrvDameGruposBloqueados();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		List<byte[]> tramas = new ArrayList<byte[]>();
		for (Grupo g : grupos.values())
			if (g.bloqueadoPor == u.id) {
				Usuario otro = estado.usuarios.get(g.otro(u.id));
				SrvPdaGrupoBloqueado b = new SrvPdaGrupoBloqueado();
				b.modificarDatos(g.id, otro.alias, otro.foto);
				tramas.add(b.encodeConNumeroDeMensaje(r.numMensaje));
			}
		r.lista(tramas);
	}

	private static void leido(Grupo g, int idUsuario, int idMensaje) {
		g.ultimoLeido.put(idUsuario, Math.max(idMensaje, valor(g.ultimoLeido, idUsuario)));
	}

	private static int valor(Map<Integer, Integer> m, int clave) {
		Integer v = m.get(clave);
		return v != null ? v : 0;
	}
}
