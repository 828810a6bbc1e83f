/*
 * Builds TutorialActivity in either mode and checks its pages and buttons. With inicio set to
 * true, the pager holds four pages under a circle indicator; the login button opens
 * InicioSesionActivity and closes the tutorial, and the register button opens RegistroActivity.
 * With inicio set to false, the login button is hidden and the register button becomes an exit
 * that closes without starting anything. A carousel page built on its own shows the text for its
 * index.
 */
package inicial;

import static inicial.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import activities.inicial.InicioSesionActivity;
import activities.inicial.RegistroActivity;
import activities.inicial.TutorialActivity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.viewpagerindicator.CirclePageIndicator;
import evneLio.com.es.R;
import fragments.salas.CarruselFragmentViewPage;
import pruebas.PruebaConServidor;

/** El tutorial: sus páginas con el indicador y los botones que llevan a iniciar sesión o a registrarse. */
public class TutorialTest extends PruebaConServidor {

	/**
	 * inicio selects start-up mode (true) or the mode used when the tutorial is opened from inside
	 * the app (false).
	 */
	private TutorialActivity abrir(boolean inicio) {
		return Robolectric.buildActivity(TutorialActivity.class,
				new Intent(contexto, TutorialActivity.class).putExtra("inicio", inicio)).setup().get();
	}

	@Test
	public void paginasConIndicadorYBotonesDeSesionYRegistro() throws Exception {
		TutorialActivity t = abrir(true);
		ViewPager pager = (ViewPager) t.findViewById(R.id.pager);
		assertEquals(4, pager.getAdapter().getCount());
		assertTrue(t.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		String[] titulos = t.getResources().getStringArray(R.array.titulosTutorial);
		assertTrue(Pantallas.textos(pager).contains(titulos[0]));
		// The fourth page's view is not checked at once but waited for, and its title is
		// titulos[3].
		pager.setCurrentItem(3);
		esperar(() -> Pantallas.textos(pager).contains(titulos[3]));

		t.findViewById(R.id.inicioSesion).performClick();
		assertEquals(InicioSesionActivity.class.getName(), siguiente(t).getComponent().getClassName());
		assertTrue(t.isFinishing());

		t = abrir(true);
		t.findViewById(R.id.registro).performClick();
		assertEquals(RegistroActivity.class.getName(), siguiente(t).getComponent().getClassName());
	}

	@Test
	public void abiertoDesdeDentroSoloOfreceSalir() {
		TutorialActivity t = abrir(false);
		assertEquals(View.GONE, t.findViewById(R.id.inicioSesion).getVisibility());
		Button salir = (Button) t.findViewById(R.id.registro);
		assertEquals(t.getString(R.string.salir), salir.getText().toString());
		salir.performClick();
		assertNull(siguiente(t));
		assertTrue(t.isFinishing());
	}

	@Test
	public void laPaginaDelCarruselMuestraSuTexto() {
		// A page built with newInstance(2) is expected to show "texto2", the text for index 2.
		Fragment pagina = CarruselFragmentViewPage.newInstance(2);
		conFragmento(pagina);
		assertEquals("texto2", ((TextView) pagina.getView().findViewById(R.id.texto)).getText().toString());
	}
}
