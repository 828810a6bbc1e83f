/*
 * Adds favorites on the server with the same message the app sends, before the main screen loads.
 * The test then opens the favorites entry of the side menu, found by its label in elementosMenu,
 * and checks the list, removal by a long press and entry by a short tap. Touches are sent as raw
 * down and up MotionEvents, so only the time between them separates a long press from a tap.
 */
package salas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.menuLateral.BaseAppActivity;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import conexion.ConexionServidor;
import evneLio.com.es.R;
import fragments.salas.FavoritosFragment;
import fragments.tabs.TabsIconsFragment;
import servidor.Estado;

/** Las salas favoritas del menú lateral: la lista, quitar una (pulsación larga) y entrar en otra. */
public class FavoritosTest extends PruebaSalas {

	@Test
	public void listaQuitaYAbreSusFavoritas() throws Exception {
		final Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		anadirFavorita(u, 1);
		anadirFavorita(u, 3);
		final BaseAppActivity a = conLasSalasDeAlrededor();

		ListView menu = ((ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// The menu entry is located by its label, so reordering the menu array does not break the
		// test.
		int pos = Arrays.asList(a.getResources().getStringArray(R.array.elementosMenu)).indexOf("Salas favoritas");
		menu.performItemClick(menu.getAdapter().getView(pos, null, menu), pos, 0);
		esperar(() -> contenido(a) instanceof FavoritosFragment);
		final ListView lista = (ListView) contenido(a).getView().findViewById(R.id.lista);
		// Favorites for rooms 1 and 3 appear as these two names, in this order.
		esperar(() -> nombres(lista).equals(Arrays.asList("Cafeteria Central", "Club de Ajedrez")));

		// pulsación larga sobre el Club: se ofrece quitarla
		View fila = lista.getChildAt(1).findViewById(R.id.layoutItem);
		long t = SystemClock.uptimeMillis();
		fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A 1000 ms gap counts as a long press, which opens a dialog whose texto view is the
		// remove option.
		fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.texto).performClick();
		esperar(() -> nombres(lista).equals(Arrays.asList("Cafeteria Central")));
		// Removing also updates the local favorites cache.
		assertTrue(a.bd.getFavoritosCache().size() == 1);

		// un toque en la Cafetería entra en ella
		fila = lista.getChildAt(0).findViewById(R.id.layoutItem);
		t = SystemClock.uptimeMillis();
		fila.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// A 50 ms gap is a plain tap, which enters room 1.
		fila.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		esperar(() -> contenido(a) instanceof TabsIconsFragment);
		assertEquals(Integer.valueOf(1), servidor.estado.salaDeUsuario.get(u.id));
	}

	/** Como la añade la app desde dentro de la sala (Favoritos.anadirAFavoritos). */
	private void anadirFavorita(Estado.Usuario u, int idSala) {
		ConexionServidor con = new ConexionServidor(contexto);
		con.enviarMensajeAnadirSalaAFavoritos(1, u.id, idSala);
		// The server answers 0 on request number 1 when the favorite is added.
		assertEquals(0, con.recibirMensajeConNumero(1));
		con.desconectarConServidor();
	}
}
