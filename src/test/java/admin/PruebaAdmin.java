package admin;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import pruebas.PruebaConServidor;
import servidor.Estado;

/** El administrador de la Cafetería Central (sala 1 de salas.csv, administrada por "admin"). */
public abstract class PruebaAdmin extends PruebaConServidor {

	protected Estado.Usuario admin() {
		Estado.Usuario u = usuario("admin", "secreto");
		sesionGuardada(u);
		return u;
	}

	protected Estado.Sala sala() {
		return servidor.estado.salas.get(1);
	}

	/** Un comentario público del usuario en la sala, como lo deja ServidorInterior. */
	protected Estado.Comentario comentario(Estado.Usuario u, String texto) {
		synchronized (servidor.estado) {
			Estado.Comentario c = new Estado.Comentario();
			c.id = servidor.estado.comentarios.size() + 1;
			c.idSala = 1;
			c.idUsuario = u.id;
			c.texto = texto;
			c.foto = "S/F";
			c.esPublico = true;
			c.desdeSala = true;
			servidor.estado.comentarios.add(c);
			return c;
		}
	}

	/** Los textos de la vista id de cada fila de la lista (sin cabeceras). */
	protected static List<String> textos(ListView lista, int id) {
		List<String> r = new ArrayList<String>();
		if (lista == null || lista.getAdapter() == null)
			return r;
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			if (fila != null && fila.findViewById(id) != null)
				r.add(((TextView) fila.findViewById(id)).getText().toString());
		}
		return r;
	}

	protected static View fila(ListView lista, int i) {
		return lista.getAdapter().getView(i + lista.getHeaderViewsCount(), null, (ViewGroup) lista);
	}
}
