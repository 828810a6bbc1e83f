/*
 * From the guest side, checks that PeticionesUsuarioFragment lists only the saved guest's
 * petitions with who handles each and its state, and that opening one passes the staff alias to
 * PeticionUsuarioActivity, which shows the state and the text followed by the replies.
 */
package staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import activities.peticiones.PeticionUsuarioActivity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import evneLio.com.es.R;
import fragments.peticiones.PeticionesUsuarioFragment;
import servidor.Estado;

public class PeticionesUsuarioTest extends PruebaStaff {

	@Test
	public void elHuespedVeQuienAtiendeSuPeticionYSuEstado() throws Exception {
		Estado.Usuario huesped = usuario("luis", "secreto");
		Estado.Usuario recepcion = staff("recepcion", 1);
		Estado.Peticion p = peticion(huesped, 1, "Toallas limpias, por favor");
		peticion(usuario("ana", "secreto"), 1, "De otro huésped");
		// Marks the petition as taken by recepcion with one reply, under the lock the server
		// thread also uses.
		synchronized (servidor.estado) {
			p.estado = 1;
			p.idStaff = recepcion.id;
			p.respuestas = "(10:00 01/01/2024) - Estamos atendiendo tu petición.";
		}
		sesionGuardada(huesped);
		final SherlockFragmentActivity a = conFragmento(new PeticionesUsuarioFragment());
		final ListView lista = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lista)).getRefreshableView();
		esperar(() -> textos(lista, R.id.peticion).size() == 1);
		assertEquals(Arrays.asList("recepcion Prueba"), textos(lista, R.id.nombre));
		// In the guest's row the name field shows the handling staff member and the numHabitacion
		// field shows the state label.
		assertEquals(Arrays.asList("En proceso"), textos(lista, R.id.numHabitacion));
		fila(lista, 0).findViewById(R.id.layoutPeticionesAbiertas).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("recepcion", i.getStringExtra("alias"));
		// The detail screen is built from the very intent the row click started.
		PeticionUsuarioActivity detalle = Robolectric.buildActivity(PeticionUsuarioActivity.class, i).setup().get();
		assertEquals("En proceso", ((TextView) detalle.findViewById(R.id.estado)).getText().toString());
		assertEquals("Toallas limpias, por favor\n\n(10:00 01/01/2024) - Estamos atendiendo tu petición.",
				((TextView) detalle.findViewById(R.id.peticion)).getText().toString());
	}
}
