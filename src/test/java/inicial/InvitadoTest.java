/*
 * Covers guest mode: the tutorial's guest button signs in as the server's anonimo account and
 * opens the main screen, storing the user under the usuarioAnonimo alias. With that account saved,
 * a menu entry the guest may not use shows a dialog asking to log in. Accepting it clears the
 * stored session and returns to the tutorial in start-up mode.
 */
package inicial;

import static inicial.Pantallas.pulsarEntradaMenu;
import static inicial.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.TutorialActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import util.ComplexPreferences;

/**
 * Entrar como invitado desde el tutorial con la cuenta del invitado que el servidor tiene desde que arranca
 * (stubs/server/usuarios.csv); lo que no puede usar el invitado le pide iniciar sesión.
 */
public class InvitadoTest extends PruebaConServidor {

	private UsuarioApp guardado() {
		return ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0).getObject("usuario", UsuarioApp.class);
	}

	@Test
	public void elInvitadoEntraEnLaPantallaPrincipal() throws Exception {
		// Opened with inicio set to true, the way the app opens it at start-up.
		final TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class,
				new Intent(contexto, TutorialActivity.class).putExtra("inicio", true)).setup().get();
		t.findViewById(R.id.invitado).performClick();
		final Intent[] i = new Intent[1];
		esperar(() -> (i[0] = siguiente(t)) != null);
		assertEquals(BaseAppActivity.class.getName(), i[0].getComponent().getClassName());
		assertEquals(contexto.getString(R.string.usuValido), ShadowToast.getTextOfLatestToast());
		assertEquals(contexto.getString(R.string.usuarioAnonimo), guardado().alias);
		// The stored id must be the one the server holds for anonimo, so the guest is a real
		// server account.
		assertEquals(servidor.estado.porAlias("anonimo").id, guardado().idUsuario.intValue());
	}

	@Test
	public void loQueNoPuedeUsarLePideIniciarSesion() throws Exception {
		// Saves the guest account directly as the session, skipping the tutorial.
		sesionGuardada(servidor.estado.porAlias("anonimo"));
		final BaseAppActivity a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// Agenda is one of the entries refused to the guest.
		pulsarEntradaMenu(a, "Agenda");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(contexto.getString(R.string.hacerLogin), org.robolectric.Shadows.shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] i = new Intent[1];
		esperar(() -> (i[0] = siguiente(a)) != null);
		assertEquals(TutorialActivity.class.getName(), i[0].getComponent().getClassName());
		assertTrue(i[0].getBooleanExtra("inicio", false));
		// idUsuario 0 marks the stored session as cleared.
		assertEquals(0L, guardado().idUsuario.longValue());
	}
}
