/*
 * Checks two tabs of room 1 after ana enters it. The users tab lists only the users the server has
 * in that room. The requests tab refuses an empty form, then sends a filled one and clears the
 * request text afterwards.
 */
package interior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import activities.menuLateral.BaseAppActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import evneLio.com.es.R;
import servidor.Estado;

/** Quién está en la sala (ListadoUsuariosFragment, pestaña 1) y el formulario de peticiones (pestaña 3). */
public class UsuariosYFormularioTest extends SalaDePrueba {

	@Test
	public void muestraLosUsuariosQueEstanEnLaSala() throws Exception {
		Estado.Usuario luis = usuario("luis", "clave");
		Estado.Usuario eva = usuario("eva", "clave");
		// The server state is locked while it is changed. Eva is put in room 2, so she must not
		// appear in room 1's list.
		synchronized (servidor.estado) {
			servidor.estado.salaDeUsuario.put(luis.id, 1);
			servidor.estado.salaDeUsuario.put(eva.id, 2);
		}
		entrarEnSala("ana", 1, BaseAppActivity.INTERIORSALASIMPLE);

		Fragment f = pagina(1);
		final ListView lista = ((PullToRefreshListView) f.getView().findViewById(R.id.lista)).getRefreshableView();
		esperar(() -> filas(lista) == 2);
		// The test does not fix the row order, so both names are joined and searched. The joined
		// string is the assertion message, showing what was found.
		String nombres = texto(lista, 0, R.id.nombre) + "," + texto(lista, 1, R.id.nombre);
		assertTrue(nombres, nombres.contains("ana") && nombres.contains("luis"));
	}

	@Test
	public void enviaLaPeticionAlDepartamentoYNoSinRellenarlo() throws Exception {
		entrarEnSala("ana", 1, BaseAppActivity.INTERIORSALASIMPLE);
		final Fragment f = pagina(3);
		// The form is only used once the dropdown is visible, and this wait ensures that before
		// any click.
		esperar(() -> f.getView().findViewById(R.id.desplegable).getVisibility() == View.VISIBLE);

		f.getView().findViewById(R.id.bEnviarFormulario).performClick();
		// Waiting for the button to be enabled again lets the click's handling finish before the
		// toast and the empty request store are checked.
		esperar(() -> f.getView().findViewById(R.id.bEnviarFormulario).isEnabled());
		assertEquals(contexto.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());
		assertEquals(0, servidor.estado.peticiones.size());

		((EditText) f.getView().findViewById(R.id.tnombre)).setText("Ana");
		((EditText) f.getView().findViewById(R.id.tapellidos)).setText("Prueba");
		((EditText) f.getView().findViewById(R.id.tAnadirPeticion)).setText("Dos cafés en la mesa 4");
		f.getView().findViewById(R.id.bEnviarFormulario).performClick();
		esperar(() -> servidor.estado.peticiones.size() == 1 && f.getView().findViewById(R.id.bEnviarFormulario).isEnabled());
		// The request is read back by key 1 once the size shows exactly one was stored.
		Estado.Peticion p = servidor.estado.peticiones.get(1);
		// The dropdown is never touched, so the department sent is the one it shows at first.
		assertEquals("Barra", p.departamento);
		assertEquals("Dos cafés en la mesa 4", p.texto);
		assertEquals(contexto.getString(R.string.envioPeticionOk), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) f.getView().findViewById(R.id.tAnadirPeticion)).getText().toString());
	}
}
