/*
 * Drives the staff check-in flow through the real activities against the test server.
 * HacerCheckinActivity is opened with the extras a petition screen would send, a room and the
 * proposed departure are entered, and the outcome is checked in the activity result and in
 * servidor.estado. ListaCheckinActivity then reads the check-ins back. Other tests cover a room
 * held by another guest and a range bound too large for an int.
 */
package staff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.peticiones.HacerCheckinActivity;
import activities.peticiones.ListaCheckinActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import evneLio.com.es.R;
import servidor.Estado;

public class CheckinTest extends PruebaStaff {

	/** El check-in de un huésped, desde su petición (los extras de PeticionStaffActivity). */
	private HacerCheckinActivity hacerCheckin(Estado.Usuario huesped, int idPeticion) {
		// Always sala 1, the sala of the staff user each test saves; numHabitacion starts empty
		// and tieneCheckin false, as for a guest with no check-in.
		Intent i = new Intent(contexto, HacerCheckinActivity.class);
		i.putExtra("alias", huesped.alias);
		i.putExtra("idSala", 1);
		i.putExtra("nombre", huesped.nombre);
		i.putExtra("apellidos", huesped.apellidos);
		i.putExtra("numHabitacion", "");
		i.putExtra("tieneCheckin", false);
		i.putExtra("idPeticion", idPeticion);
		return Robolectric.buildActivity(HacerCheckinActivity.class, i).setup().get();
	}

	/** Elige la fecha de salida en el calendario (la que propone: mañana). */
	private static void fechaDeSalida(HacerCheckinActivity a) throws Exception {
		a.findViewById(R.id.fechaSalida).performClick();
		// The date picker is a fragment tagged "datepicker" whose view exists only once attached,
		// so the test waits for the tag before pressing done, which accepts the proposed date.
		esperar(() -> a.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
		a.getSupportFragmentManager().findFragmentByTag("datepicker").getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
	}

	@Test
	public void elCheckinQueHaceElStaffSaleEnLaListaDeHuespedes() throws Exception {
		Estado.Usuario huesped = usuario("luis", "secreto");
		Estado.Peticion p = peticion(huesped, 1, "Toallas limpias, por favor");
		sesionGuardada(staff("recepcion", 1));
		final HacerCheckinActivity a = hacerCheckin(huesped, p.id);
		((EditText) a.findViewById(R.id.habitacion)).setText("12");
		fechaDeSalida(a);
		a.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> a.isFinishing());
		// The activity ends with result code 1 and returns the room as an int extra; the petition
		// in the server state takes the same room.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(12, shadowOf(a).getResultIntent().getIntExtra("habitacion", 0));
		assertEquals(12, p.numHabitacion);

		final ListaCheckinActivity lista = Robolectric.buildActivity(ListaCheckinActivity.class,
				new Intent(contexto, ListaCheckinActivity.class).putExtra("idSala", 1)).setup().get();
		// ListaCheckinActivity opens with a room-range dialog that must be confirmed before rows
		// appear.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ListView lv = (ListView) lista.findViewById(R.id.lista);
		esperar(() -> textos(lv, R.id.numHabitacion).size() == 1);
		assertEquals(Arrays.asList("luis Prueba"), textos(lv, R.id.nombre));
		assertEquals(Arrays.asList("12"), textos(lv, R.id.numHabitacion));
		// la salida propuesta (mañana a las 12:00) llega y vuelve sin cambiar
		Calendar manana = Calendar.getInstance();
		// Tomorrow at 12:00:00.000: add 24 hours in milliseconds, keep that day, set the time;
		// milliseconds are zeroed apart because the six-field Calendar.set leaves them untouched.
		manana.setTimeInMillis(manana.getTimeInMillis() + 86400000L);
		manana.set(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH), 12, 0, 0);
		manana.set(Calendar.MILLISECOND, 0);
		assertEquals(manana.getTime(), servidor.estado.checkins.get(0).salida);
		assertEquals(Arrays.asList(contexto.getString(R.string.checkout) + ": "
				+ new SimpleDateFormat("dd MMM HH:mm", Locale.getDefault()).format(manana.getTime())), textos(lv, R.id.fechaSalida));
	}

	@Test
	public void unaHabitacionOcupadaNoSeDaAOtroHuesped() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto");
		Estado.Usuario luis = usuario("luis", "secreto");
		// ana already holds room 12 in sala 1, so the server refuses luis the same room, the app
		// shows the server-error toast and the count stays at one.
		checkin(ana, 1, 12);
		sesionGuardada(staff("recepcion", 1));
		final HacerCheckinActivity a = hacerCheckin(luis, 0);
		((EditText) a.findViewById(R.id.habitacion)).setText("12");
		fechaDeSalida(a);
		a.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(contexto.getString(R.string.errorRespuestaServidor), ShadowToast.getTextOfLatestToast());
		assertEquals(1, servidor.estado.checkins.size());
	}

	@Test
	public void unNumeroDeHabitacionDemasiadoGrandeNoCierraLaApp() throws Exception {
		sesionGuardada(staff("recepcion", 1));
		Robolectric.buildActivity(ListaCheckinActivity.class,
				new Intent(contexto, ListaCheckinActivity.class).putExtra("idSala", 1)).setup();
		AlertDialog rango = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rango.findViewById(R.id.habFinal)).setText("99999999999");
		// 99999999999 is above Integer.MAX_VALUE (2147483647), so it cannot be read as an int; the
		// screen must answer with the fill-in-fields toast and stay open.
		rango.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(contexto.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());
	}
}
