/*
 * Checks the public and professional profile screens against the in-process server. First the
 * owner edits and saves; then another user reads the profile through the Pub activities. Two tests
 * hold the server state's lock with synchronized (servidor.estado) to hold back its answers while
 * the screen is still waiting. In that window a row click must open no editor, and the check-in
 * menu must already exist when the reply comes. Results are read straight from the server's Estado
 * objects: perfilPublico, perfilProfesional and visitas.
 */
package perfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.perfiles.PerfilProfesionalActivity;
import activities.perfiles.PerfilProfesionalPubActivity;
import activities.perfiles.PerfilPublicoActivity;
import activities.perfiles.PerfilPublicoPubActivity;
import activities.peticiones.HacerCheckinActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import bbdd.Bbdd;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;

/** Los perfiles público y profesional: uno los rellena y otro usuario los ve; el menú de check-in del staff. */
public class PerfilesTest extends PruebaConServidor {

	@Test
	public void elPerfilPublicoQueRellenaUnoLoVeOtroYQuedaLaVisita() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		Estado.Usuario bea = usuario("bea", "secreto");
		sesionGuardada(ana);
		final PerfilPublicoActivity a = Robolectric.buildActivity(PerfilPublicoActivity.class).setup().get();
		final ListView lista = (ListView) a.findViewById(R.id.listaPerfil);
		// The screen is ready for editing only once it has an adapter and the progress bar is
		// gone.
		esperar(() -> lista.getAdapter() != null && a.findViewById(R.id.progressbar).getVisibility() == View.GONE);

		// Row 1 opens a free-text dialog; row 4 opens a list dialog whose item 2 is saved as sexo
		// 2 and shown to others as "Mujer".
		lista.performItemClick(null, 1, 1);
		AlertDialog texto = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) texto.findViewById(R.id.texto)).setText("Me gusta el mar");
		texto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only idles the main looper, so the dialog's result reaches the list before the next
		// click.
		esperar(() -> true);
		lista.performItemClick(null, 4, 4);
		AlertDialog sexo = ShadowAlertDialog.getLatestAlertDialog();
		sexo.getListView().performItemClick(null, 2, 2);
		esperar(() -> true);
		((Button) a.findViewById(R.id.btnGuardar)).performClick();
		// Saving finishes the screen; only then are the server's values for ana checked.
		esperar(() -> a.isFinishing());
		assertEquals("Me gusta el mar", ana.perfilPublico.getTextoLibre());
		assertEquals(2, ana.perfilPublico.getSexo());

		sesionGuardada(bea);
		// Extras as for a profile opened outside any room: idSala 0, not mandatory, not in the
		// agenda.
		Intent i = new Intent().putExtra("alias", "ana").putExtra("foto", "S/F").putExtra("idSala", 0)
				.putExtra("nombre", "").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilPublicoPubActivity pub = Robolectric.buildActivity(PerfilPublicoPubActivity.class, i).setup().get();
		final TextView sobreMi = (TextView) pub.findViewById(R.id.textTextoLibre);
		esperar(() -> sobreMi.getText().length() > 0);
		assertEquals("Me gusta el mar", sobreMi.getText().toString());
		assertEquals("Mujer", ((TextView) pub.findViewById(R.id.textSexoEdad)).getText().toString());
		// Viewing the profile records a visit on ana's server record, with bea's id as its first
		// entry.
		assertEquals(bea.id, (int) ana.visitas.get(0));
	}

	@Test
	public void laCopiaDelTelefonoNoSeEditaHastaQueContestaElServidorYSinElSeEdita() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		sesionGuardada(ana);
		// una primera visita deja en el teléfono la copia del perfil
		final PerfilPublicoActivity primera = Robolectric.buildActivity(PerfilPublicoActivity.class).setup().get();
		// The first screen must finish loading before the second one opens.
		esperar(() -> primera.findViewById(R.id.progressbar).getVisibility() == View.GONE);

		final PerfilPublicoActivity a;
		final ListView lista;
		// el servidor tarda: la copia se ve, pero lo que se tocara lo taparía su respuesta
		synchronized (servidor.estado) {
			a = Robolectric.buildActivity(PerfilPublicoActivity.class).setup().get();
			lista = (ListView) a.findViewById(R.id.listaPerfil);
			esperar(() -> lista.getAdapter() != null);
			lista.performItemClick(null, 1, 1);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		}
		// Once the lock is released the answer arrives, the progress bar hides and the same row
		// opens the editor.
		esperar(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		lista.performItemClick(null, 1, 1);
		AlertDialog texto = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) texto.findViewById(R.id.texto)).setText("Me gusta el mar");
		texto.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> true);
		((Button) a.findViewById(R.id.btnGuardar)).performClick();
		esperar(() -> a.isFinishing());
		assertEquals("Me gusta el mar", ana.perfilPublico.getTextoLibre());

		// sin servidor queda la copia del teléfono, y se puede editar
		servidor.stop();
		// The reset keeps the dialog left from the earlier edit from satisfying the check below.
		ShadowAlertDialog.reset();
		final PerfilPublicoActivity sinRed = Robolectric.buildActivity(PerfilPublicoActivity.class).setup().get();
		final ListView listaSinRed = (ListView) sinRed.findViewById(R.id.listaPerfil);
		esperar(() -> listaSinRed.getAdapter() != null && sinRed.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		listaSinRed.performItemClick(null, 1, 1);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Me gusta el mar", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.texto)).getText().toString());
	}

	@Test
	public void elPerfilProfesionalSeCreaAlGuardarYLoVeOtro() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		usuario("bea", "secreto");
		sesionGuardada(ana);
		final PerfilProfesionalActivity a = Robolectric.buildActivity(PerfilProfesionalActivity.class,
				new Intent().putExtra("tipo", PerfilProfesionalActivity.PERFIL)).setup().get();
		esperar(() -> a.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		final Button guardar = (Button) a.findViewById(R.id.btnGuardar);
		// A save with every field empty comes first; ana.perfilProfesional is only waited for
		// after the second save, with the fields filled.
		guardar.performClick();
		// Rows 2 and 4 are found by a view id equal to the row number, as escribir does.
		escribir(a, 2, "Astilleros del Norte");
		escribir(a, 4, "Ingeniera naval");
		guardar.performClick();
		esperar(() -> ana.perfilProfesional != null);
		assertEquals("Astilleros del Norte", ana.perfilProfesional.getEmpresa());
		assertEquals("Ingeniera naval", ana.perfilProfesional.getPuestoActual());

		// Setting type 2 makes the professional profile the visible one, which the Pub screen
		// needs to show it.
		ana.tipoPerfilVisible = 2;
		// porAlias returns the bea account created above, since its return value was not kept.
		sesionGuardada(servidor.estado.porAlias("bea"));
		Intent i = new Intent().putExtra("alias", "ana").putExtra("foto", "S/F").putExtra("idSala", 0)
				.putExtra("nombre", "").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilProfesionalPubActivity pub = Robolectric.buildActivity(PerfilProfesionalPubActivity.class, i).setup().get();
		final TextView empresa = (TextView) pub.findViewById(R.id.textEmpresa);
		esperar(() -> empresa.getText().length() > 0);
		assertEquals("Astilleros del Norte", empresa.getText().toString());
		assertEquals("Ingeniera naval", ((TextView) pub.findViewById(R.id.textPuesto)).getText().toString());
	}

	@Test
	public void elPerfilQueNoEsElVisibleNoSeEnsena() throws Exception {
		usuario("ana", "secreto");
		sesionGuardada(usuario("bea", "secreto"));
		Intent i = new Intent().putExtra("alias", "ana").putExtra("foto", "S/F").putExtra("idSala", 0)
				.putExtra("nombre", "").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilProfesionalPubActivity pub = Robolectric.buildActivity(PerfilProfesionalPubActivity.class, i).setup().get();
		// ana's visible type is left as usuario sets it, so the professional screen refuses with
		// errorPerfilNoVisible and no visit is recorded.
		esperar(() -> pub.getString(R.string.errorPerfilNoVisible).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(servidor.estado.porAlias("ana").visitas.isEmpty());
	}

	@Test
	public void elStaffDeLaSalaVeElCheckinDelHuespedYLlevaAHacerlo() throws Exception {
		Estado.Usuario luis = usuario("luis", "secreto");
		Estado.Usuario recepcion = usuario("recepcion", "secreto");
		// The staff flag and the room's staff list are changed under the state lock, as every
		// shown helper does when touching server state.
		synchronized (servidor.estado) {
			recepcion.esStaff = true;
			servidor.estado.salas.get(1).staff.add("recepcion");
		}
		// luis is checked into room 1, room number 12, with checkout a day later.
		checkin(luis, 1, 12);
		sesionGuardada(recepcion);
		// sus salas de staff, como las guarda GeofenceUtils al entrar
		Bbdd bd = new Bbdd(contexto);
		bd.abrir();
		// Room 1 is written into the phone database as one of recepcion's staff rooms; the
		// database is opened and closed around that single write.
		bd.addSalaStaff(1, 0, 0, 200, "Cafetería Central", "S/F", "S/F", "", ApplicationState.usuario);
		bd.cerrar();
		Intent i = new Intent().putExtra("alias", "luis").putExtra("foto", "S/F").putExtra("idSala", 1)
				.putExtra("nombre", "luis Prueba").putExtra("obligatorio", false).putExtra("estaEnAgenda", false);
		final PerfilPublicoPubActivity pub;
		// The menu is built by hand with RoboMenu and passed through the panel callbacks, so it
		// exists before the server answers.
		final Menu menu = new RoboMenu(contexto);
		// el servidor contesta cuando la barra ya tiene su menú, como en el teléfono
		synchronized (servidor.estado) {
			pub = Robolectric.buildActivity(PerfilPublicoPubActivity.class, i).setup().get();
			pub.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			pub.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		}
		// Waits for the check-in item's icon to become the "on" drawable once luis's check-in is
		// known.
		esperar(() -> menu.findItem(R.id.itemCheckin).getIcon() != null
				&& shadowOf(menu.findItem(R.id.itemCheckin).getIcon()).getCreatedFromResId() == R.drawable.ic_action_checkin_on);

		// Selecting the item starts HacerCheckinActivity for result, carrying luis, room 1 and
		// tieneCheckin true.
		pub.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.itemCheckin));
		Intent checkin = shadowOf(pub).getNextStartedActivityForResult().intent;
		assertEquals(HacerCheckinActivity.class.getName(), checkin.getComponent().getClassName());
		assertEquals("luis", checkin.getStringExtra("alias"));
		assertEquals(1, checkin.getIntExtra("idSala", 0));
		assertTrue(checkin.getBooleanExtra("tieneCheckin", false));
	}

	/** Escribe en el campo de la fila (el adaptador pasa el texto a la pantalla al perder el foco). */
	private static void escribir(PerfilProfesionalActivity a, int fila, String texto) {
		ListView lista = (ListView) a.findViewById(R.id.listaPerfil);
		// The field is looked up by an id equal to fila, so the row views must carry those ids.
		EditText campo = (EditText) lista.findViewById(fila);
		campo.setText(texto);
		// Calling the listener directly with hasFocus false triggers the copy without a real focus
		// change.
		campo.getOnFocusChangeListener().onFocusChange(campo, false);
	}
}
