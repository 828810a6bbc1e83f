/*
 * With a saved session and a location set by enElSitio, opens room search from the main screen. A
 * word with no match must show the empty layout, and an uppercase word must find exactly one room,
 * which is then added through AnadirSalaBuscada. Result code 2 is handed back by hand from the add
 * screen to search and then to the main screen, whose room list must end up showing the added
 * room.
 */
package salas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activities.menuLateral.BaseAppActivity;
import activities.salas.AnadirSalaBuscada;
import activities.salas.BuscarSalasActivity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import evneLio.com.es.R;

/** Buscar salas por una palabra y añadir una de las encontradas a la lista de salas. */
public class BuscarSalasTest extends PruebaSalas {

	@Test
	public void buscaPorPalabraYAnadeLaSalaEncontrada() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		enElSitio(41.38879, 2.15899);
		final BaseAppActivity a = pantallaPrincipal();
		// Search is only opened once the carousel is visible on the main screen.
		esperarConReloj(() -> a.findViewById(R.id.layoutcarrusel).getVisibility() == View.VISIBLE);

		a.findViewById(R.id.buscar).performClick();
		Intent abrirBusqueda = shadowOf(a).getNextStartedActivityForResult().intent;
		final BuscarSalasActivity b = Robolectric.buildActivity(BuscarSalasActivity.class, abrirBusqueda).setup().get();
		((EditText) b.findViewById(R.id.editBusqueda)).setText("nadaparecido");
		b.findViewById(R.id.logoBuscar).performClick();
		// No room matches this word, so the empty layout is shown.
		esperar(() -> b.findViewById(R.id.layoutEmpty).getVisibility() == View.VISIBLE);

		((EditText) b.findViewById(R.id.editBusqueda)).setText("AJEDREZ");
		b.findViewById(R.id.logoBuscar).performClick();
		final ListView lista = (ListView) b.findViewById(R.id.lista);
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		// The row is built from the adapter instead of being read from the list's children.
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("Club de Ajedrez", ((TextView) fila.findViewById(R.id.nombre)).getText().toString());

		fila.findViewById(R.id.layoutItemBuscarSala).performClick();
		Intent abrirSala = shadowOf(b).getNextStartedActivityForResult().intent;
		AnadirSalaBuscada s = Robolectric.buildActivity(AnadirSalaBuscada.class, abrirSala).setup().get();
		s.findViewById(R.id.btnAnadir).performClick();
		assertEquals(a.getString(R.string.salaAnadida), ShadowToast.getTextOfLatestToast());
		// Adding sets result code 2; passing it to the search screen makes it finish, and passing
		// it on to the main screen refreshes its list.
		assertEquals(2, shadowOf(s).getResultCode());
		shadowOf(b).receiveResult(abrirSala, 2, null);
		assertTrue(b.isFinishing());

		shadowOf(a).receiveResult(abrirBusqueda, 2, null);
		esperarConReloj(() -> nombres(listaSalas(a)).contains("Club de Ajedrez"));
	}
}
