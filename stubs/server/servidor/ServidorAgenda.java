// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.List;

import elbeTia.Enumerados;
import quaroLin.MsgConst;
import selriVik.PdaSrvActualizarEspectativasDeUsuario;
import selriVik.PdaSrvAnadirOModifUsuarioEnAgenda;
import selriVik.PdaSrvBorrarUsuarioDeAgenda;
import selriVik.PdaSrvBuscarUsuariosRedSocial;
import selriVik.PdaSrvComprobarSincronizacionDeAgenda;
import selriVik.PdaSrvConfirmarDescargaDeContactosPorModifAuto;
import selriVik.PdaSrvDameAgendaDeUsuario;
import selriVik.SrvPdaContactoDeAgenda;
import servidor.Estado.Contacto;
import servidor.Estado.Notificacion;
import servidor.Estado.Usuario;

/** Las peticiones de la agenda de contactos, su sincronización y las expectativas. */
class ServidorAgenda implements ServidorPrincipal.Area {

	private final Estado estado;
	private int ultimoIdContacto = 0;

	ServidorAgenda(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SRV_ANADIR_O_MODIF_USUARIO_EN_AGENDA: anadirOModificar(p, r); break;
		case MsgConst.PDA_SRV_BORRAR_USUARIO_DE_AGENDA: borrar(p, r); break;
		case MsgConst.PDA_SRV_ANADIR_O_BORRAR_ESPECTATIVA_USUARIO: expectativas(p, r); break;
		case MsgConst.PDA_SRV_DAME_AGENDA_DE_USUARIO: dameAgenda(p, r); break;
		case MsgConst.PDA_SRV_COMPROBAR_SINCRONIZACION_DE_AGENDA: comprobarSincronizacion(p, r); break;
		case MsgConst.PDA_SRV_CONFIRMAR_DESCARGA_DE_CONTACTOS_MODIF_AUTO: confirmarDescarga(p, r); break;
		case MsgConst.PDA_SRV_BUSCAR_USUARIOS_RED_SOCIAL_TAG: buscarUsuariosRedSocial(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Agenda.anadirContacto (código y, si es 0, el contacto) y Agenda.modificarContacto (solo el código; la
	 * sala del contacto se queda, la app manda 0).
	 */
	private void anadirOModificar(byte[] p, Respuesta r) {
		PdaSrvAnadirOModifUsuarioEnAgenda m = new PdaSrvAnadirOModifUsuarioEnAgenda();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Usuario otro = estado.porAlias(m.getAliasContacto());
		if (otro == null || otro == u) {
			r.entero(GR_ERROR_ALIAS_NO_REGISTRADO);
			return;
		}
		Contacto c = contacto(u, otro);
		if (m.getTipoOp() == PdaSrvAnadirOModifUsuarioEnAgenda.TipoOperacion.ANADIR.valor) {
			if (c != null) {
				r.entero(AG_CONTACTO_YA_ESTABA_EN_AGENDA);
				return;
			}
			c = new Contacto();
			c.id = ++ultimoIdContacto;
			c.idUsuario = otro.id;
			c.idSala = m.getIdSala();
			agenda(u).add(c);
		} else if (m.getTipoOp() != PdaSrvAnadirOModifUsuarioEnAgenda.TipoOperacion.MODIFICAR.valor || c == null) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		c.nombre = m.getNombreDelContacto();
		c.apellidos = m.getApellidosDelContacto();
		c.idNivel = m.getIdNivel();
		c.notas = m.getNotas();
		u.modificacionAgenda++;
		if (m.getAvisarAlOtroUsu())
			avisar(u, otro, Enumerados.TipoPush.ANADIDO_AGENDA, u.alias + " te ha añadido a su agenda", c);
		r.entero(GE_SIN_ERRORES);
		if (m.getTipoOp() == PdaSrvAnadirOModifUsuarioEnAgenda.TipoOperacion.ANADIR.valor)
			r.mensaje(trama(c, r.numMensaje));
	}

	/** Agenda.borrarContacto. */
	private void borrar(byte[] p, Respuesta r) {
		PdaSrvBorrarUsuarioDeAgenda m = new PdaSrvBorrarUsuarioDeAgenda();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Contacto c = contacto(u, estado.porAlias(m.getAliasDelOtroUsuario()));
		if (c == null) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		agenda(u).remove(c);
		u.modificacionAgenda++;
		r.entero(GE_SIN_ERRORES);
	}

	/** Agenda.actualizarExpectativas: los ids separados por comas ("0": ninguna). */
	private void expectativas(byte[] p, Respuesta r) {
		PdaSrvActualizarEspectativasDeUsuario m = new PdaSrvActualizarEspectativasDeUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Usuario otro = estado.porAlias(m.getAliasDelContacto());
		Contacto c = contacto(u, otro);
		if (c == null) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		c.expectativas = m.getIdsEspectativas();
		u.modificacionAgenda++;
		if (m.getAvisar())
			avisar(u, otro, Enumerados.TipoPush.CAMBIO_EXPECTATIVAS, u.alias + " tiene expectativas sobre ti", c);
		r.entero(GE_SIN_ERRORES);
	}

	/** Agenda.cargarContactosDeAgenda: cuántos y los contactos de id mayor que el que llega. */
	private void dameAgenda(byte[] p, Respuesta r) {
		PdaSrvDameAgendaDeUsuario m = new PdaSrvDameAgendaDeUsuario();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		List<Contacto> l = new ArrayList<Contacto>();
		for (Contacto c : agenda(u))
			if (c.id > m.getIdUltimoContactoRecibido())
				l.add(c);
		r.entero(l.size());
		for (Contacto c : l)
			r.mensaje(trama(c, r.numMensaje));
	}

	/**
	 * Agenda.sincronizacionAgenda: 0 si el teléfono tiene el último cambio de la agenda; si no,
	 * AG_SINCRONIZAR_POR_MOD_AUTOMATICA, el número del último cambio y el id desde el que descargar (0: el
	 * teléfono no sabe qué cambió, se manda entera).
	 */
	private void comprobarSincronizacion(byte[] p, Respuesta r) {
		PdaSrvComprobarSincronizacionDeAgenda m = new PdaSrvComprobarSincronizacionDeAgenda();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		if (m.getNumUltimaModificacion() == u.modificacionAgenda) {
			r.entero(GE_SIN_ERRORES);
			return;
		}
		r.entero(AG_SINCRONIZAR_POR_MOD_AUTOMATICA);
		r.entero(u.modificacionAgenda);
		r.entero(0);
	}

	/** Agenda.confirmarDescargaDeContactosPorModifAuto: el contacto desde el que se descargó debe existir (o 0). */
	private void confirmarDescarga(byte[] p, Respuesta r) {
		PdaSrvConfirmarDescargaDeContactosPorModifAuto m = new PdaSrvConfirmarDescargaDeContactosPorModifAuto();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		r.entero(m.getIdContactoModifAuto() >= 0 && m.getIdContactoModifAuto() <= ultimoIdContacto ? GE_SIN_ERRORES : GE_ERROR_DESCONOCIDO);
	}

	/**
	 * Usuarios.buscarUsuariosFB: los amigos los daría el servicio de Facebook, que no está; aquí la cuenta queda
	 * unida al usuario, como en Usuarios.vincularFacebook (de otro: VI_CUENTA_VINCULADA_A_OTRO_USUARIO; otra
	 * cuenta de Facebook ya unida: VI_EL_USUARIO_YA_TIENE_VINCULADA_UNA_CUENTA).
	 */
	private void buscarUsuariosRedSocial(byte[] p, Respuesta r) {
		PdaSrvBuscarUsuariosRedSocial m = new PdaSrvBuscarUsuariosRedSocial();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Usuario duenio = estado.porOtraApp(m.getTipoOtraApp(), m.getIdOtraApp());
		if (duenio != null && duenio != u)
			r.entero(VI_CUENTA_VINCULADA_A_OTRO_USUARIO);
		else if (duenio == null && u.tipoOtraApp == m.getTipoOtraApp() && u.idOtraApp != null)
			r.entero(VI_EL_USUARIO_YA_TIENE_VINCULADA_UNA_CUENTA);
		else {
			u.tipoOtraApp = m.getTipoOtraApp();
			u.idOtraApp = m.getIdOtraApp();
			u.tokenOtraApp = m.getTokenOtraApp();
			r.entero(GE_SIN_ERRORES);
		}
	}

	/**
	 * Aviso al otro usuario (lo lee Push.consultarNotificacion): quién, y en masDatos sus expectativas. Le llega
	 * también como push, con el id del aviso (lo abre ExpectativasEnComunPushActivity).
	 */
	private void avisar(Usuario u, Usuario otro, Enumerados.TipoPush tipo, String mensaje, Contacto c) {
		Notificacion n = estado.nuevaNotificacion(otro.id, tipo.valor, mensaje);
		ServidorPush.enviarPush(estado, otro, tipo.valor, u.alias, mensaje, String.valueOf(n.id));
		n.alias = u.alias;
		n.foto = u.foto;
		n.nombre = u.nombre;
		n.apellidos = u.apellidos;
		n.perfilVisible = u.tipoPerfilVisible;
		n.idSalaDesde = c.idSala;
		n.masDatos = c.expectativas;
	}

	/** SrvPdaContactoDeAgenda, la trama que lee recibirMensajeContactoDeAgenda. */
	private byte[] trama(Contacto c, int numMensaje) {
		Usuario otro = estado.usuarios.get(c.idUsuario);
		return new SrvPdaContactoDeAgenda(otro.alias, otro.foto, c.nombre, c.apellidos, c.idSala, c.fecha, false, c.idNivel,
				c.expectativas, c.id, c.notas, 0, 0).encodeConNumeroDeMensaje(numMensaje);
	}

	private List<Contacto> agenda(Usuario u) {
		List<Contacto> l = estado.agendas.get(u.id);
		if (l == null) {
			l = new ArrayList<Contacto>();
			estado.agendas.put(u.id, l);
		}
		return l;
	}

	private Contacto contacto(Usuario u, Usuario otro) {
		if (otro != null)
			for (Contacto c : agenda(u))
				if (c.idUsuario == otro.id)
					return c;
		return null;
	}
}
