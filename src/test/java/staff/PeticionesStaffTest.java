/*
 * Checks the staff list in PeticionesAbiertasFragment: it shows only the saved staff user's sala,
 * filters by the state group passed in, keeps that filter when the activity is recreated, and
 * shows no duplicates when a pause and resume start a second load before the first ends. Opening a
 * row must start PeticionStaffActivity with the petition's id and the guest's alias.
 */
package staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import activities.peticiones.PeticionStaffActivity;
import android.content.Intent;
import android.widget.ListView;
import elbeTia.Enumerados.FiltroEstadosPeticion;
import evneLio.com.es.R;
import fragments.peticiones.PeticionesAbiertasFragment;
import servidor.Estado;

public class PeticionesStaffTest extends PruebaStaff {

	@Test
	public void elStaffVeLaPeticionAbiertaYLaAbre() throws Exception {
		Estado.Usuario huesped = usuario("luis", "secreto");
		peticion(huesped, 1, "Toallas limpias, por favor");
		// Sala 2's petition must not show for staff of sala 1.
		peticion(huesped, 2, "De otra sala");
		sesionGuardada(staff("recepcion", 1));
		final SherlockFragmentActivity a = conFragmento(new PeticionesAbiertasFragment(FiltroEstadosPeticion.NO_TERMINADAS));
		esperar(() -> textos(lista(a), R.id.peticion).size() == 1);
		// Each row joins the text and the replies with a blank line; with no reply it shows "S/D".
		assertEquals(Arrays.asList("Toallas limpias, por favor\n\nS/D"), textos(lista(a), R.id.peticion));
		fila(lista(a), 0).findViewById(R.id.layoutPeticionesAbiertas).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PeticionStaffActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(1L, i.getLongExtra("idPeticion", 0));
		assertEquals("luis", i.getStringExtra("alias"));
	}

	@Test
	public void lasCerradasSiguenTrasRecrearLaPantalla() throws Exception {
		Estado.Usuario huesped = usuario("luis", "secreto");
		peticion(huesped, 1, "Toallas limpias, por favor");
		// Only this petition, in state 2, belongs to the TERMINADAS filter.
		peticion(huesped, 1, "Ya atendida").estado = 2;
		sesionGuardada(staff("recepcion", 1));
		ActivityController<SherlockFragmentActivity> c = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new PeticionesAbiertasFragment(FiltroEstadosPeticion.TERMINADAS)).commit();
		esperar(() -> textos(lista(c.get()), R.id.peticion).size() == 1);
		// recreate builds a new activity, so the restored fragment must still filter by
		// TERMINADAS.
		c.recreate();
		esperar(() -> textos(lista(c.get()), R.id.peticion).size() == 1);
		assertEquals(Arrays.asList("Ya atendida\n\nS/D"), textos(lista(c.get()), R.id.peticion));
	}

	@Test
	public void volverEnseguidaALaListaNoRepitePeticiones() throws Exception {
		peticion(usuario("luis", "secreto"), 1, "Toallas limpias, por favor");
		sesionGuardada(staff("recepcion", 1));
		ActivityController<SherlockFragmentActivity> c = Robolectric.buildActivity(SherlockFragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new PeticionesAbiertasFragment(FiltroEstadosPeticion.NO_TERMINADAS)).commit();
		// Running the transaction now attaches the fragment and starts its first load before the
		// pause.
		c.get().getSupportFragmentManager().executePendingTransactions();
		// se va y vuelve mientras la primera carga aún no ha llegado
		c.pause().resume();
		esperar(() -> c.get().findViewById(R.id.progressbar).getVisibility() != 0);
		// Half a second for a late second response to land; the list must still hold one row.
		Thread.sleep(500);
		esperar(() -> c.get().findViewById(R.id.progressbar).getVisibility() != 0);
		assertEquals(Arrays.asList("Toallas limpias, por favor\n\nS/D"), textos(lista(c.get()), R.id.peticion));
	}

	static ListView lista(SherlockFragmentActivity a) {
		// R.id.lista is a pull-to-refresh wrapper; the rows live in the ListView from
		// getRefreshableView.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lista)).getRefreshableView();
	}
}
