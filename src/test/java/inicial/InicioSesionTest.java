package inicial;

import static inicial.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.InicioSesionActivity;
import activities.menuLateral.BaseAppActivity;
import android.content.Intent;
import android.widget.EditText;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;
import util.ComplexPreferences;

/** Iniciar sesión con el alias o el correo y la contraseña, y los avisos cuando no se puede. */
public class InicioSesionTest extends PruebaConServidor {

	private InicioSesionActivity pantalla;

	/** Escribe usuario y contraseña en la pantalla de inicio de sesión y pulsa el botón. */
	private void entrar(String usuario, String pass) {
		pantalla = Robolectric.buildActivity(InicioSesionActivity.class).setup().get();
		((EditText) pantalla.findViewById(R.id.editTextUsuario)).setText(usuario);
		((EditText) pantalla.findViewById(R.id.editTextPass)).setText(pass);
		pantalla.findViewById(R.id.inicioSesion).performClick();
	}

	@Test
	public void entraConElAliasOConElCorreo() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		for (String quien : new String[] { "ana", "ana@ejemplo.es" }) {
			entrar(quien, "secreto");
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
	public void avisaDelCampoVacioLaContrasenaMalaYElUsuarioDesconocido() throws Exception {
		usuario("ana", "secreto");
		entrar("ana", "");
		assertEquals(contexto.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());

		entrar("ana", "otra");
		esperar(() -> contexto.getString(R.string.errorPass).equals(ShadowToast.getTextOfLatestToast()));
		entrar("nadie", "secreto");
		esperar(() -> contexto.getString(R.string.usuNoRegistrado).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(siguiente(pantalla));
		assertTrue(!pantalla.isFinishing());
	}
}
