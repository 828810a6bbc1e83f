/*
 * Signs in through InicioSesionActivity against the test server and checks where it goes and which
 * toast it shows. A valid alias or e-mail leads to BaseAppActivity with the user stored in
 * preferences. An empty field, a wrong password or an unknown user leaves the screen open with a
 * warning toast.
 */
package inicial;

import static inicial.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.InicioSesionActivity;
import activities.menuLateral.BaseAppActivity;
import android.content.Intent;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;
import util.ComplexPreferences;

/** Iniciar sesión con el alias o el correo y la contraseña, y los avisos cuando no se puede. */
public class InicioSesionTest extends PruebaConServidor {

	/**
	 * Field rather than local so the lambdas passed to esperar can read the screen reassigned on
	 * each pass.
	 */
	private InicioSesionActivity pantalla;

	@Test
	public void entraConElAliasOConElCorreo() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		// The alias and the e-mail name the same account, so the stored id and alias must match on
		// both passes.
		for (String quien : new String[] { "ana", "ana@ejemplo.es" }) {
			pantalla = pantallaDeInicio(quien, "secreto");
			final Intent[] i = new Intent[1];
			esperar(() -> (i[0] = siguiente(pantalla)) != null);
			assertEquals(BaseAppActivity.class.getName(), i[0].getComponent().getClassName());
			assertTrue(pantalla.isFinishing());
			assertEquals(contexto.getString(R.string.usuValido), ShadowToast.getTextOfLatestToast());
			UsuarioApp guardado = ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0)
					.getObject("usuario", UsuarioApp.class);
			assertEquals(u.id, guardado.idUsuario.intValue());
			assertEquals("ana", guardado.alias);
		}
	}

	@Test
	public void lasCuentasDelServidorRecienArrancadoEntranYRecepcionEsStaff() throws Exception {
		// admin and recepcion exist on a freshly started server with their alias as password;
		// recepcion signs in last, so it is the stored user whose esStaff is checked.
		for (String alias : new String[] { "admin", "recepcion" }) {
			pantalla = pantallaDeInicio(alias, alias);
			esperar(pantalla::isFinishing);
		}
		assertTrue(ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0)
				.getObject("usuario", UsuarioApp.class).esStaff);
	}

	@Test
	public void avisaDelCampoVacioLaContrasenaMalaYElUsuarioDesconocido() throws Exception {
		usuario("ana", "secreto");
		pantalla = pantallaDeInicio("ana", "");
		// The empty password is rejected on the spot, so this toast is checked without waiting.
		assertEquals(contexto.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());

		pantalla = pantallaDeInicio("ana", "otra");
		esperar(() -> contexto.getString(R.string.errorPass).equals(ShadowToast.getTextOfLatestToast()));
		pantalla = pantallaDeInicio("nadie", "secreto");
		esperar(() -> contexto.getString(R.string.usuNoRegistrado).equals(ShadowToast.getTextOfLatestToast()));
		// After the failures no activity has been started and the screen stays open.
		assertNull(siguiente(pantalla));
		assertTrue(!pantalla.isFinishing());
	}
}
