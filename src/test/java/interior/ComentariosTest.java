/*
 * Drives the comment tab (page 2) of room 1 after ana enters it and luis has posted comments,
 * reading rows straight from the pull-to-refresh list. One test checks the first page of the
 * newest comments and the older ones that a pull up adds. The other stops the server and checks
 * that a failed pull only shows a toast and keeps the rows already shown.
 */
package interior;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import activities.menuLateral.BaseAppActivity;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import evneLio.com.es.R;
import servidor.Estado;

/** La lista de comentarios de una sala (ListadoComentariosFragment, pestaña 2): la última página y las anteriores. */
public class ComentariosTest extends SalaDePrueba {

	@Test
	public void muestraLaUltimaPaginaYLaAnteriorAlTirarHaciaArriba() throws Exception {
		Estado.Usuario luis = usuario("luis", "clave");
		for (int i = 1; i <= 25; i++)
			comentario(luis, 1, "Comentario " + i, true);
		// Index 24 holds the 25th and newest comment. Its time is set to 10:15 so that the row's
		// time label has a known value to compare.
		Estado.Comentario ultimo = servidor.estado.comentarios.get(24);
		ultimo.fecha.setHours(10);
		ultimo.fecha.setMinutes(15);
		comentario(luis, 1, "Solo para luis", false);
		entrarEnSala("ana", 1, BaseAppActivity.INTERIORSALASIMPLE);

		Fragment f = pagina(2);
		final PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.lista);
		final ListView lista = ptr.getRefreshableView();
		// The first page holds 20 rows, newest first: row 0 is Comentario 25 and row 19 is
		// Comentario 6 (25 - 19). The comment posted with false is never counted among them.
		esperar(() -> filas(lista) == 20);
		assertEquals("Comentario 25", texto(lista, 0, R.id.mensaje));
		assertEquals("10:15", texto(lista, 0, R.id.fecha));
		assertEquals(15, ultimo.fecha.getMinutes());
		assertEquals("Comentario 6", texto(lista, 19, R.id.mensaje));

		tirar(ptr, false);
		// Pulling up adds the five older comments, so the count reaches 25 and the last row is
		// Comentario 1.
		esperar(() -> filas(lista) == 25);
		assertEquals("Comentario 1", texto(lista, 24, R.id.mensaje));
	}

	@Test
	public void sinConexionAvisaYDejaLosQueTenia() throws Exception {
		Estado.Usuario luis = usuario("luis", "clave");
		comentario(luis, 1, "Comentario 1", true);
		entrarEnSala("ana", 1, BaseAppActivity.INTERIORSALASIMPLE);
		Fragment f = pagina(2);
		final PullToRefreshListView ptr = (PullToRefreshListView) f.getView().findViewById(R.id.lista);
		final ListView lista = ptr.getRefreshableView();
		esperar(() -> filas(lista) == 1);

		servidor.stop();
		// The toast shadow is reset so that the wait below can only match a toast raised by this
		// failed pull.
		ShadowToast.reset();
		tirar(ptr, false);
		esperar(() -> contexto.getString(R.string.falloInternet).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Comentario 1", texto(lista, 0, R.id.mensaje));
	}
}
