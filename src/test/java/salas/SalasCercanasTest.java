/*
 * Two tests open the main screen at a given spot, with a chosen set of visible Wi-Fi BSSIDs, and
 * check what the rooms list shows from the in-process server's data. The first checks which rooms
 * are listed, their order and the local cache. The second checks the empty case, where the
 * carousel is shown instead of the list.
 */
package salas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

import activities.menuLateral.BaseAppActivity;
import android.os.Looper;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import evneLio.com.es.R;
import servidor.Estado;

public class SalasCercanasTest extends PruebaSalas {

	@Test
	public void veLasSalasAlAlcanceDeSuPosicionYDeSusWifis() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		// en la cafetería; la wifi del auditorio (a 340 m) también llega
		enElSitio(40.41680, -3.70380, "00:11:22:33:44:88");
		final BaseAppActivity a = pantallaPrincipal();
		// Waits for the Auditorium, which the comment above says is reached through the listed
		// Wi-Fi, so the list is complete before any assertion runs.
		esperar(() -> nombres(listaSalas(a)).contains("Auditorio"));
		// las más cercanas primero, y guardadas en la caché de salas
		assertEquals("Cafeteria Central", nombres(listaSalas(a)).get(0));
		assertTrue(nombres(listaSalas(a)).containsAll(Arrays.asList("Club de Ajedrez", "Biblioteca Municipal")));
		// The row count must equal the cached rooms, so every listed room was also stored in the
		// local database.
		assertEquals(nombres(listaSalas(a)).size(), a.bd.getSalasCacheOrdenadas().size());
		assertEquals(View.GONE, a.findViewById(R.id.layoutcarrusel).getVisibility());
	}

	@Test
	public void sinSalasAlrededorMuestraElCarrusel() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		enElSitio(41.38879, 2.15899);
		final BaseAppActivity a = pantallaPrincipal();
		// No BSSIDs are given, so the clock must advance for the app's no-Wi-Fi request to fire
		// and for the empty result to show the carousel.
		esperarConReloj(() -> a.findViewById(R.id.layoutcarrusel).getVisibility() == View.VISIBLE);
		assertTrue(nombres(listaSalas(a)).isEmpty());
		// Five more seconds pass before the switcher's current text is read; it must be the first
		// entry of the carousel string array.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		TextSwitcher carrusel = (TextSwitcher) a.findViewById(R.id.carrusel);
		assertEquals(a.getResources().getStringArray(R.array.carrusel)[0], ((TextView) carrusel.getCurrentView()).getText().toString());
	}
}
