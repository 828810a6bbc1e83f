// Part of the stand-in for the app's back-end servers (stubs/server; see ServidorStandIn and the README).
package servidor;

import static conexion.CodigosDeError.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quaroLin.MsgConst;
import selriVik.PdaSrvDameNotificacionConId;
import selriVik.SrvPdaNotificacion;
import servidor.Estado.Notificacion;
import servidor.Estado.Usuario;

/**
 * Las peticiones de las notificaciones (push) y lo que las lleva. El token push de cada usuario lo guarda
 * ServidorPrincipal (actualizarTokenPush). La nube de GCM no existe aquí: un aviso que el servidor manda a un
 * usuario se queda en Estado.pushes, en la cola de su token, con los datos que GCM entregaría al dispositivo
 * (los extras que lee GCMIntentService); una prueba, o quien arranque el servidor a mano, los recoge con
 * recogerPushes y los entrega al dispositivo como el intent com.google.android.c2dm.intent.RECEIVE.
 */
public class ServidorPush implements ServidorPrincipal.Area {

	private final Estado estado;

	ServidorPush(Estado estado) {
		this.estado = estado;
	}

	public boolean atender(byte tag, byte[] p, Respuesta r) {
		switch (tag) {
		case MsgConst.PDA_SRV_DAME_NOTIFICACION_CON_ID_TAG: dameNotificacion(p, r); break;
		default:
			return false;
		}
		return true;
	}

	/** Push.consultarNotificacion (al abrir el aviso de un push): código y, si es 0, el aviso, que debe ser suyo. */
	private void dameNotificacion(byte[] p, Respuesta r) {
		PdaSrvDameNotificacionConId m = new PdaSrvDameNotificacionConId();
		if (!m.decode(p)) {
			r.entero(GE_ERROR_DECODIFICAR);
			return;
		}
		Usuario u = estado.identificar(m.getIdUsuario(), m.getPass(), r);
		if (u == null)
			return;
		int id = m.getIdNotificacion();
		Notificacion n = id > 0 && id <= estado.notificaciones.size() ? estado.notificaciones.get(id - 1) : null;
		if (n == null || n.idUsuario != u.id) {
			r.entero(GE_ERROR_DESCONOCIDO);
			return;
		}
		r.entero(GE_SIN_ERRORES);
		r.mensaje(trama(n, r.numMensaje));
	}

	/** SrvPdaNotificacion, como la leen consultarNotificacion y descargarNotificaciones. */
	static byte[] trama(Notificacion n, int numMensaje) {
		return new SrvPdaNotificacion(n.id, n.tipo, n.mensaje, n.fecha, n.masDatos, n.alias, n.foto, n.nombre, n.apellidos,
				n.perfilVisible, n.idSalaDesde).encodeConNumeroDeMensaje(numMensaje);
	}

	/**
	 * Manda un aviso al dispositivo del usuario, si tiene token push: "msg" es "tipo-nombre:mensaje" (tipo de
	 * Enumerados.TipoPush; nombre, el remitente o el título según el tipo) y "DatosOcultos" (si no es null) el id
	 * que lleva el aviso. Da false si el usuario no tiene token. Se llama con el cerrojo del estado tomado.
	 */
	public static boolean enviarPush(Estado estado, Usuario u, int tipo, String nombre, String mensaje, String datosOcultos) {
		if (u.tokenPush == null || u.tokenPush.length() == 0)
			return false;
		Map<String, String> datos = new HashMap<String, String>();
		datos.put("msg", tipo + "-" + nombre + ":" + mensaje);
		if (datosOcultos != null)
			datos.put("DatosOcultos", datosOcultos);
		List<Map<String, String>> cola = estado.pushes.get(u.tokenPush);
		if (cola == null)
			estado.pushes.put(u.tokenPush, cola = new ArrayList<Map<String, String>>());
		cola.add(datos);
		System.out.println("Push a " + u.alias + " (token " + u.tokenPush + "): " + datos);
		return true;
	}

	/** Los avisos que esperan al dispositivo con ese token, en orden de envío; salen de la cola. */
	public static List<Map<String, String>> recogerPushes(Estado estado, String token) {
		synchronized (estado) {
			List<Map<String, String>> cola = estado.pushes.remove(token);
			return cola != null ? cola : new ArrayList<Map<String, String>>();
		}
	}
}
