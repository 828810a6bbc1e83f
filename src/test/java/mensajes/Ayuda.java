package mensajes;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import conexion.ConexionServidor;
import elbeTia.GrupoBloqueado;
import elbeTia.GrupoUsuarios;
import servidor.Estado;

/** Lo que ven las pruebas de mensajes y agenda: los textos de las filas de una lista y peticiones hechas como otro usuario. */
public class Ayuda {

	/** Los textos de cada fila de la lista (sin las cabeceras), todos los de una fila juntos. */
	public static List<String> filas(ListView lista) {
		List<String> filas = new ArrayList<String>();
		ListAdapter a = lista.getAdapter();
		if (a == null)
			return filas;
		for (int i = lista.getHeaderViewsCount(); i < a.getCount() - lista.getFooterViewsCount(); i++)
			filas.add(textos(a.getView(i, null, lista)));
		return filas;
	}

	/** El EditText con ese id (las filas de la conversación tienen un TextView con el mismo id). */
	public static android.widget.EditText campo(View v, int id) {
		if (v instanceof android.widget.EditText && v.getId() == id)
			return (android.widget.EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText e = campo(((ViewGroup) v).getChildAt(i), id);
				if (e != null)
					return e;
			}
		return null;
	}

	static String textos(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s.append(textos(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	/** El grupo de u con el otro usuario (Mensajes.nuevoGrupo sin pantalla). */
	public static int grupo(android.content.Context c, Estado.Usuario u, String alias) {
		ConexionServidor con = new ConexionServidor(c);
		con.enviarMensajeCrearNuevoGrupoDe2(1, u.id, u.pass, alias);
		int id = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		return id;
	}

	/** El código de enviar texto al grupo como u. */
	public static int enviar(android.content.Context c, Estado.Usuario u, int grupo, String texto) {
		ConexionServidor con = new ConexionServidor(c);
		con.enviarMensajeEnviarMensajeAGrupo(1, u.id, u.pass, grupo, texto, 0);
		int cod = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		return cod;
	}

	/** Bloquea (o desbloquea) el grupo como u. */
	public static int bloquear(android.content.Context c, Estado.Usuario u, int grupo, boolean bloquear) {
		ConexionServidor con = new ConexionServidor(c);
		con.enviarMensajeBloquearODesbloquearGrupo(1, u.id, u.pass, grupo, bloquear, "imei");
		int cod = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		return cod;
	}

	/** Los grupos de u con mensajes posteriores a idUltimo, como los pide la lista de conversaciones. */
	public static List<GrupoUsuarios> grupos(android.content.Context c, Estado.Usuario u) {
		ConexionServidor con = new ConexionServidor(c);
		con.enviarMensajeDameGruposDelUsuario(1, u.id, u.pass, 0);
		List<GrupoUsuarios> l = new ArrayList<GrupoUsuarios>();
		for (int i = con.recibirMensajeConNumero(1); i > 0; i--)
			l.add(con.recibirGrupoUsuarios(1));
		con.desconectarConServidor();
		return l;
	}

	/** Los grupos que u tiene bloqueados. */
	public static List<GrupoBloqueado> bloqueados(android.content.Context c, Estado.Usuario u) {
		ConexionServidor con = new ConexionServidor(c);
		con.enviarMensajeDameGruposBloqueados(1, u.id, u.pass);
		List<GrupoBloqueado> l = new ArrayList<GrupoBloqueado>();
		for (int i = con.recibirMensajeConNumero(1); i > 0; i--)
			l.add(con.recibirGrupoBloqueado(1));
		con.desconectarConServidor();
		return l;
	}
}
