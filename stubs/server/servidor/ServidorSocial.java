// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quaroLin.MsgConst;
import selriVik.PdaSrvInvitarAUsuariosPorCorreo;
import selriVik.PdaSrvInvitarAUsuariosPorTelefono;
import selriVik.PdaSrvVincularCuentaOtraApp;
import servidor.Estado.Usuario;

/** Las peticiones de las invitaciones y las redes sociales. */
class ServidorSocial implements ServidorPrincipal.Area {

	/** Invitaciones de un mismo usuario a un mismo teléfono antes de INV_YA_LE_HA_INVITADO_DEMASIADAS_VECES. */
	private static final int MAX_INVITACIONES_TELEFONO = 3;

	/** La ficha de la app en la tienda, a la que lleva el enlace de la invitación (con su código). */
	private static final String ENLACE_INVITACION = "https://play.google.com/store/apps/details?id=evneLio.com.es&referrer=";

	private final Estado estado;

	/** "idUsuario teléfono" → invitaciones hechas. */
	private final Map<String, Integer> invitacionesTelefono = new HashMap<String, Integer>();

	/** Código de invitación → id de quien invitó. */
	private final Map<String, Integer> invitaciones = new HashMap<String, Integer>();

	ServidorSocial(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SRV_VINCULAR_CUENTA_OTRA_APP_TAG: vincularCuentaOtraApp(p, r); break;
		case MsgConst.PDA_SRV_INVITAR_A_USUARIO_POR_TELEFONO: invitarPorTelefono(p, r); break;
		case MsgConst.PDA_SRV_INVITAR_A_USUARIOS_POR_CORREO: invitarPorCorreo(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Usuarios.vincularFacebook: la cuenta de la otra aplicación queda unida al usuario, que luego puede entrar
	 * con ella (entrarMedianteOtraApp). Ya suya: VI_CUENTA_YA_VINCULADA; de otro: VI_CUENTA_VINCULADA_A_OTRO_USUARIO;
	 * otra cuenta de esa aplicación ya unida: VI_EL_USUARIO_YA_TIENE_VINCULADA_UNA_CUENTA.
	 */
	private void vincularCuentaOtraApp(byte[] p, Respuesta r) {
		PdaSrvVincularCuentaOtraApp m = new PdaSrvVincularCuentaOtraApp();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		Usuario otro = estado.porOtraApp(m.getTipoOtraApp(), m.getIdOtraApp());
		if (otro == u)
			r.entero(VI_CUENTA_YA_VINCULADA);
		else if (otro != null)
			r.entero(VI_CUENTA_VINCULADA_A_OTRO_USUARIO);
		else if (u.tipoOtraApp == m.getTipoOtraApp() && u.idOtraApp != null)
			r.entero(VI_EL_USUARIO_YA_TIENE_VINCULADA_UNA_CUENTA);
		else {
			u.tipoOtraApp = m.getTipoOtraApp();
			u.idOtraApp = m.getIdOtraApp();
			u.tokenOtraApp = m.getTokenOtraApp();
			r.entero(GE_SIN_ERRORES);
		}
	}

	/**
	 * Agenda.invitarAUsuarioPorTelefono: código y el enlace con el código de la invitación, que la app manda por
	 * SMS. Pasado el máximo de invitaciones al mismo teléfono: INV_YA_LE_HA_INVITADO_DEMASIADAS_VECES.
	 */
	private void invitarPorTelefono(byte[] p, Respuesta r) {
		PdaSrvInvitarAUsuariosPorTelefono m = new PdaSrvInvitarAUsuariosPorTelefono();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		String clave = u.id + " " + m.getTelefono();
		Integer veces = invitacionesTelefono.get(clave);
		if (veces != null && veces >= MAX_INVITACIONES_TELEFONO) {
			r.entero(INV_YA_LE_HA_INVITADO_DEMASIADAS_VECES);
			return;
		}
		invitacionesTelefono.put(clave, veces == null ? 1 : veces + 1);
		r.entero(GE_SIN_ERRORES);
		r.cadena(ENLACE_INVITACION + nuevaInvitacion(u));
	}

	/**
	 * Agenda.invitarAUsuariosPorCorreo: manda la invitación a cada correo que no es de un usuario y contesta
	 * código, cuántos ya son usuarios y, si alguno, sus correos y sus alias separados por comas.
	 */
	private void invitarPorCorreo(byte[] p, Respuesta r) {
		PdaSrvInvitarAUsuariosPorCorreo m = new PdaSrvInvitarAUsuariosPorCorreo();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			r.entero(0);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null) {
			r.entero(0);
			return;
		}
		String[] correos = m.getCorreos().split(",");
		String[] nombres = m.getNombres().split(",");
		List<String> correosUsuarios = new ArrayList<String>(), alias = new ArrayList<String>();
		for (int i = 0; i < correos.length; i++) {
			Usuario ya = estado.porCorreo(correos[i].trim());
			if (ya != null) {
				correosUsuarios.add(ya.correo);
				alias.add(ya.alias);
			} else
				System.out.println("Correo a " + correos[i].trim() + ": " + (i < nombres.length ? nombres[i] : "") + ", " + u.alias
						+ " te invita: " + ENLACE_INVITACION + nuevaInvitacion(u));
		}
		r.entero(GE_SIN_ERRORES);
		r.entero(alias.size());
		if (alias.size() > 0) {
			r.cadena(String.join(",", correosUsuarios));
			r.cadena(String.join(",", alias));
		}
	}

	private String nuevaInvitacion(Usuario u) {
		String codigo;
		do
			codigo = estado.nuevoCodigo();
		while (invitaciones.containsKey(codigo));
		invitaciones.put(codigo, u.id);
		return codigo;
	}
}
