/*
 * Tests the screens a staff member reaches from BaseAppActivity: their list of salas, the check-in
 * list of one sala, and silencing petitions. staffDeDosSalas prepares a staff user in salas 1 and
 * 4 and waits until the app's local bd holds both salas; two tests build on it. The recreate tests
 * check that each list comes back after the activity is rebuilt.
 */
package staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.menuLateral.BaseAppActivity;
import activities.peticiones.ListaCheckinActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import elbeTia.Enumerados;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.peticiones.ListaCheckinFragment;
import fragments.peticiones.ListaSalasStaffFragment;
import fragments.tabs.TabsFragment;
import servidor.Estado;

public class SalasStaffTest extends PruebaStaff {

	@Test
	public void elStaffDeDosSalasEligeUnaParaVerSusHuespedes() throws Exception {
		final BaseAppActivity a = staffDeDosSalas().get();
		final ListaSalasStaffFragment f = new ListaSalasStaffFragment(a.bd.getSalasStaff(ApplicationState.usuario));
		a.switchContent(f);
		esperar(() -> f.getView() != null && textos((ListView) f.getView().findViewById(R.id.lista), R.id.nombre).size() == 2);
		ListView lista = (ListView) f.getView().findViewById(R.id.lista);
		assertEquals(Arrays.asList("Cafeteria Central", "Auditorio"), textos(lista, R.id.nombre));
		// The second row must open ListaCheckinActivity for sala 4, the second sala in the shown
		// order.
		fila(lista, 1).findViewById(R.id.layoutListaSalasStaff).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ListaCheckinActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(4, i.getIntExtra("idSala", 0));
	}

	/**
	 * Adds u to the staff of one more sala; unlike staff, it makes no new user.
	 */
	private void staff2(Estado.Usuario u, int idSala) {
		synchronized (servidor.estado) {
			servidor.estado.salas.get(idSala).staff.add(u.alias);
		}
	}

	/** recepcion, del staff de las salas 1 y 4, en la pantalla principal con sus salas de staff ya descargadas. */
	private ActivityController<BaseAppActivity> staffDeDosSalas() throws Exception {
		Estado.Usuario u = staff("recepcion", 1);
		staff2(u, 4);
		sesionGuardada(u);
		// Also set on ApplicationState.usuario, the user object the app reads.
		ApplicationState.usuario.esStaff = true;
		ActivityController<BaseAppActivity> c = Robolectric.buildActivity(BaseAppActivity.class).setup();
		// al abrir la app se descargan sus salas de staff (GeofenceUtils)
		esperar(() -> c.get().bd.getSalasStaff(ApplicationState.usuario).size() == 2);
		return c;
	}

	@Test
	public void silenciaLasPeticionesOchoHoras() throws Exception {
		final Estado.Usuario u = staff("recepcion", 1);
		sesionGuardada(u);
		final BaseAppActivity a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// The petitions tabs are shown before the eight-hours menu item is clicked.
		a.switchContent(new TabsFragment(new String[] { "Abiertas", "Cerradas" }, Enumerados.ConfiguracionPestanas.PETICIONES));
		esperar(() -> true);
		shadowOf(a).clickMenuItem(R.id.item8Horas);
		esperar(() -> ApplicationState.usuario.tienePeticionesSilenciadas);
		assertNotNull(u.peticionesSilenciadasHasta);
		// Adding a minute before the integer division absorbs the time spent since silencing: 8 h
		// minus 2 s is 28,798,000 ms, which alone gives 7, but plus 60,000 is 28,858,000 and gives
		// 8.
		long horas = (u.peticionesSilenciadasHasta.getTime() - System.currentTimeMillis() + 60000) / 3600000;
		assertEquals(8, horas);
	}

	@Test
	public void laListaDeHuespedesDeSuSalaSigueTrasRecrearLaPantalla() throws Exception {
		Estado.Usuario u = staff("recepcion", 1);
		Estado.Usuario ana = usuario("ana", "secreto");
		checkin(ana, 1, 12);
		sesionGuardada(u);
		ActivityController<BaseAppActivity> c = Robolectric.buildActivity(BaseAppActivity.class).setup();
		c.get().switchContent(new ListaCheckinFragment(1, Enumerados.TipoOrigen.FRAGMENTO));
		// The check-in fragment opens with a dialog; after recreate the test waits for a new
		// dialog instance, confirms it and expects ana's room 12.
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog primero = ShadowAlertDialog.getLatestAlertDialog();
		c.recreate();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != primero);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final ListView lista = (ListView) c.get().findViewById(R.id.lista);
		esperar(() -> textos(lista, R.id.numHabitacion).size() == 1);
		assertEquals(Arrays.asList("12"), textos(lista, R.id.numHabitacion));
	}

	@Test
	public void susSalasSiguenTrasRecrearLaPantalla() throws Exception {
		ActivityController<BaseAppActivity> c = staffDeDosSalas();
		final BaseAppActivity a = c.get();
		a.switchContent(new ListaSalasStaffFragment(a.bd.getSalasStaff(ApplicationState.usuario)));
		esperar(() -> textos((ListView) a.findViewById(R.id.lista), R.id.nombre).size() == 2);
		// The rebuilt activity's list must show both salas again, in the same order.
		c.recreate();
		final ListView lista = (ListView) c.get().findViewById(R.id.lista);
		esperar(() -> textos(lista, R.id.nombre).size() == 2);
		assertEquals(Arrays.asList("Cafeteria Central", "Auditorio"), textos(lista, R.id.nombre));
	}
}
