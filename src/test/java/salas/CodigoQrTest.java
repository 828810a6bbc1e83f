package salas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import activities.menuLateral.BaseAppActivity;
import activities.salas.LectorQRActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import evneLio.com.es.R;

/** Añadir una sala leyendo su código QR desde la lista de salas. */
public class CodigoQrTest extends PruebaSalas {

	@Test
	public void elCodigoDeUnaSalaLaAnadeALaListaYUnoDesconocidoNo() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// lejos de todas las salas
		enElSitio(41.38879, 2.15899);
		final BaseAppActivity a = pantallaPrincipal();
		esperarConReloj(() -> a.findViewById(R.id.layoutcarrusel).getVisibility() == android.view.View.VISIBLE);

		leer(a, "QR-NINGUNA");
		esperar(() -> ShadowToast.showedToast(a.getString(R.string.errorCodigoInvalido)));
		assertTrue(nombres(listaSalas(a)).isEmpty());

		leer(a, "QR-AUDITORIO");
		esperar(() -> nombres(listaSalas(a)).contains("Auditorio"));
		assertEquals("Auditorio", a.bd.isSalaenCache(4).getNombre());
	}

	/** El menú itemQr abre el lector, que devuelve el texto leído en "resultado". */
	private static void leer(BaseAppActivity a, String codigo) {
		// el menú de opciones de la barra, creado como lo crea la ventana
		Menu menu = new RoboMenu(a);
		a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.itemQr));
		ShadowActivity.IntentForResult lector = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LectorQRActivity.class.getName(), lector.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(lector.intent, Activity.RESULT_OK, new Intent().putExtra("resultado", codigo));
	}
}
