/*
 * Opens PeticionStaffActivity with the extras a list row would send and changes the petition's
 * state as staff do: pick a state, press save, confirm. One test checks that a plain save writes
 * state, handling staff and an appended reply into servidor.estado; the other checks that a
 * petition taken meanwhile by someone else is refused until the screen unlocks it.
 */
package staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.peticiones.PeticionStaffActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import evneLio.com.es.R;
import servidor.Estado;

public class GestionarPeticionTest extends PruebaStaff {

	/** La pantalla de una petición, abierta desde su fila en la lista del staff (los extras de AdapterPeticionesAbiertas). */
	private PeticionStaffActivity abrir(Estado.Peticion p, Estado.Usuario huesped) {
		Intent i = new Intent(contexto, PeticionStaffActivity.class);
		i.putExtra("departamento", p.departamento);
		i.putExtra("estado", p.estado);
		i.putExtra("fecha", p.fecha.getTime());
		i.putExtra("fotoUsuario", huesped.foto);
		i.putExtra("alias", huesped.alias);
		i.putExtra("nombre", p.nombre);
		i.putExtra("apellidos", p.apellidos);
		i.putExtra("numHabitacion", p.numHabitacion);
		i.putExtra("peticion", p.texto);
		i.putExtra("respuestas", "S/D");
		i.putExtra("tipoPeticion", p.tipo);
		i.putExtra("gestionadaPorMi", false);
		// Sent as a long, since getLongExtra on the receiving side returns its default for an int
		// extra.
		i.putExtra("idPeticion", (long) p.id);
		i.putExtra("idSala", p.idSala);
		i.putExtra("tieneCheckin", false);
		return Robolectric.buildActivity(PeticionStaffActivity.class, i).setup().get();
	}

	/** Elige el estado, guarda y confirma. */
	private static void guardar(PeticionStaffActivity a, int estado) {
		((Spinner) a.findViewById(R.id.estado)).setSelection(estado);
		// The spinner position is the state value asserted later, e.g. position 1 leaves p.estado
		// at 1; saving asks for confirmation in a dialog.
		a.findViewById(R.id.btnGuardar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void elStaffPoneLaPeticionEnProcesoConSuRespuesta() throws Exception {
		Estado.Usuario huesped = usuario("luis", "secreto");
		final Estado.Peticion p = peticion(huesped, 1, "Toallas limpias, por favor");
		Estado.Usuario yo = staff("recepcion", 1);
		sesionGuardada(yo);
		final PeticionStaffActivity a = abrir(p, huesped);
		// 0 is View.VISIBLE, so this waits until the loading bar is hidden.
		esperar(() -> a.findViewById(R.id.progressbar).getVisibility() != 0);
		guardar(a, 1);
		esperar(() -> a.isFinishing());
		assertEquals(1, p.estado);
		assertEquals(yo.id, p.idStaff);
		// The reply gets a parenthesised timestamp prefix, so only its ending is compared.
		assertTrue(p.respuestas, p.respuestas.endsWith(") - Estamos atendiendo tu petición."));
	}

	@Test
	public void unaPeticionQueTomaOtroSoloSeCambiaDesbloqueandola() throws Exception {
		Estado.Usuario huesped = usuario("luis", "secreto");
		final Estado.Peticion p = peticion(huesped, 1, "Toallas limpias, por favor");
		Estado.Usuario otro = staff("conserje", 1);
		final Estado.Usuario yo = staff("recepcion", 1);
		sesionGuardada(yo);
		final PeticionStaffActivity a = abrir(p, huesped);
		esperar(() -> a.findViewById(R.id.progressbar).getVisibility() != 0);
		// mientras la tiene abierta, otro miembro del staff la toma
		synchronized (servidor.estado) {
			// The server thread shares servidor.estado, so the change is made under its lock.
			p.estado = 1;
			p.idStaff = otro.id;
		}
		guardar(a, 2);
		final Button boton = (Button) a.findViewById(R.id.btnGuardar);
		// Saving over another's claim leaves the petition unchanged and turns the button into
		// "Desbloquear", naming who holds it.
		esperar(() -> boton.getText().toString().equals("Desbloquear"));
		assertEquals(1, p.estado);
		assertEquals(otro.id, p.idStaff);
		assertEquals("Gestionada por conserje", ((TextView) a.findViewById(R.id.gestionadaPor)).getText().toString());
		// Unlocking, once confirmed, restores "Guardar"; the same save then succeeds and takes the
		// petition over.
		boton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> boton.getText().toString().equals("Guardar"));
		guardar(a, 2);
		esperar(() -> a.isFinishing());
		assertEquals(2, p.estado);
		assertEquals(yo.id, p.idStaff);
	}
}
