// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeErrorChat.*;

import java.util.Map;

import quaroLin.MsgConstChat;
import ralleNo.CliSrvConsultarUsuariosEnSalaDeZona;
import ralleNo.SrvCliAliasConFoto;
import servidor.Estado.Usuario;

/**
 * El servidor de chat (ConexionChat). La app solo le pide los usuarios que están en una sala
 * (Usuarios.usuariosSalaNoConectado): la cuenta y un SrvCliAliasConFoto por usuario. Los códigos son los de
 * CodigosDeErrorChat.
 */
class ServidorChat implements ServidorStandIn.Despachador {

	private final Estado estado;

	ServidorChat(Estado estado) {
		this.estado = estado;
	}

	public void atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConstChat.PDA_SVR_CONSULTAR_USUARIOS_EN_SALA_DE_ZONA: usuariosEnSalaDeZona(p, r); break;
		default:
			System.out.println(String.format("Servidor de chat: peticion sin manejar, tag 0x%02x", tag & 0xFF));
			r.entero(GE_ERROR_DESCONOCIDO);
		}
	}

	/**
	 * Un texto vacío no se codifica (VariableString) y el cliente descarta el mensaje al que le falta un campo,
	 * así que lo que no se sabe va como "S/D", lo que usa la app para "sin datos".
	 */
	static final String SIN_DATOS = "S/D";

	static String sinDatos(String s) {
		return s == null || s.length() == 0 ? SIN_DATOS : s;
	}

	private void usuariosEnSalaDeZona(byte[] p, Respuesta r) {
		CliSrvConsultarUsuariosEnSalaDeZona m = new CliSrvConsultarUsuariosEnSalaDeZona();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario pide = estado.usuarios.get(m.getIdUsuario());
		if (pide == null || !pide.pass.equals(m.getPass())) {
			r.entero(US_USUARIO_NO_REGISTRADO);
			return;
		}
		if (!estado.salas.containsKey(m.getIdSala())) {
			r.entero(SA_SALA_NO_EXISTE);
			return;
		}
		Respuesta lista = new Respuesta(r.numMensaje);
		for (Map.Entry<Integer, Integer> e : estado.salaDeUsuario.entrySet()) {
			Usuario u = estado.usuarios.get(e.getKey());
			if (e.getValue() != m.getIdSala() || u.invisible && u != pide)
				continue;
			String nombre = u.mostrarNombre ? (u.nombre + " " + u.apellidos).trim() : "";
			// empresa y cargo saldrán del perfil profesional
			lista.mensaje(new SrvCliAliasConFoto(u.alias, u.foto, sinDatos(nombre), SIN_DATOS, SIN_DATOS)
					.encodeConNumeroDeMensaje(r.numMensaje));
		}
		r.lista(lista.tramas);
	}
}
