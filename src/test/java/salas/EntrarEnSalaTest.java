/*
 * Tests entering rooms from the list that conLasSalasDeAlrededor shows: a room with a password (id
 * 3), a room with conditions (id 2), and a tap with no server. Entry counts as done when the
 * content fragment becomes TabsIconsFragment and the server's salaDeUsuario holds the room for the
 * user. The local database bd keeps the room password and the acceptance of the conditions.
 * contrasena types into the latest dialog's text field and presses its positive button.
 */
package salas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.menuLateral.BaseAppActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.tabs.TabsIconsFragment;
import servidor.Estado;

/** Entrar en una sala de la lista: su configuración, sus condiciones y su contraseña, y se abre la sala. */
public class EntrarEnSalaTest extends PruebaSalas {

	@Test
	public void conLaContrasenaBuenaEntraYConOtraNo() throws Exception {
		final Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		final BaseAppActivity a = conLasSalasDeAlrededor();

		tocar(listaSalas(a), "Club de Ajedrez");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		contrasena("peon");
		// A wrong password gives errorPassSala, leaves the content unchanged and records no room
		// on the server.
		esperar(() -> ShadowToast.showedToast(a.getString(R.string.errorPassSala)));
		assertFalse(contenido(a) instanceof TabsIconsFragment);
		assertNull(servidor.estado.salaDeUsuario.get(u.id));

		// Resetting makes the wait see the new dialog, not the one already shown.
		ShadowAlertDialog.reset();
		tocar(listaSalas(a), "Club de Ajedrez");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		contrasena("jaque");
		esperar(() -> contenido(a) instanceof TabsIconsFragment);
		// The right password sets the current room to 3, records it on the server and stores the
		// password locally.
		assertEquals(3, ApplicationState.idSalaActual);
		assertEquals(Integer.valueOf(3), servidor.estado.salaDeUsuario.get(u.id));
		assertEquals("jaque", a.bd.getContrasenaSala(3));
	}

	@Test
	public void sinAceptarLasCondicionesNoEntraYAceptandolasSi() throws Exception {
		final Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		final BaseAppActivity a = conLasSalasDeAlrededor();

		tocar(listaSalas(a), "Biblioteca Municipal");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Accept starts disabled while the conditions box is unticked.
		assertFalse(d.findViewById(R.id.aceptar).isEnabled());
		d.findViewById(R.id.cancelar).performClick();
		// After cancelling, the local database holds the room's conditions but marks them as not
		// accepted.
		esperar(() -> !a.bd.getAceptacionCondiciones(2) && a.bd.getCondicionesSala(2) != null);
		// The pause and a wait that is always true give any delayed work from the cancel time to
		// run before checking that no entry happened.
		Thread.sleep(500);
		esperar(() -> true);
		assertFalse(contenido(a) instanceof TabsIconsFragment);
		assertNull(servidor.estado.salaDeUsuario.get(u.id));

		ShadowAlertDialog.reset();
		tocar(listaSalas(a), "Biblioteca Municipal");
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		d = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		// Ticking the box enables accept; accepting enters room 2 and stores the acceptance
		// locally.
		d.findViewById(R.id.aceptar).performClick();
		esperar(() -> contenido(a) instanceof TabsIconsFragment);
		assertEquals(Integer.valueOf(2), servidor.estado.salaDeUsuario.get(u.id));
		assertTrue(a.bd.getAceptacionCondiciones(2));
	}

	@Test
	public void sinConexionLoDiceAlTocarLaSala() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		final BaseAppActivity a = conLasSalasDeAlrededor();
		// The server is stopped only after the list has loaded, so only the tap on a room meets
		// the missing connection.
		servidor.stop();
		servidor = null;

		tocar(listaSalas(a), "Cafeteria Central");
		esperar(() -> ShadowToast.showedToast(a.getString(R.string.errorConexion)));
		assertFalse(contenido(a) instanceof TabsIconsFragment);
	}

	private static void contrasena(String pass) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.texto)).setText(pass);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
