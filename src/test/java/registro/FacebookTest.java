/*
 * Checks the Facebook login and sign-up paths against the test server. Each test sets the profile
 * SombraPeticionFacebook will answer with, clicks the Facebook button and checks that the SDK's
 * LoginActivity was started. It then opens an active session with abrirSesion and waits for the
 * next screen. A known Facebook id must log straight in, while an unknown one must show the
 * Facebook sign-up form and, once submitted, create an activated user. cerrarSesion clears the
 * SDK's session after each test.
 */
package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import activities.inicial.InicioSesionActivity;
import activities.inicial.PerfilActivoActivity;
import activities.inicial.RegistroActivity;
import activities.menuLateral.BaseAppActivity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.TextView;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import elbeTia.Enumerados;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;

/**
 * Entrada y registro con Facebook: el botón abre el inicio de sesión del SDK; la sesión abierta que devolvería
 * se le da con la API del SDK y la petición "me" la contesta SombraPeticionFacebook.
 */
@Config(shadows = SombraPeticionFacebook.class)
public class FacebookTest extends PruebaConServidor {

	@Test
	public void entraConFacebookUnUsuarioRegistradoConFacebook() throws Exception {
		// The server user is linked to Facebook id 1001, the same id the shadowed me response
		// returns, which is how login finds the account.
		Estado.Usuario u = usuario("ana", "secreto");
		u.tipoOtraApp = Enumerados.TipoRegistro.FACEBOOK.valor;
		u.idOtraApp = "1001";
		// yo is static, so it is set before the click that leads to the request.
		SombraPeticionFacebook.yo = new JSONObject("{\"id\":\"1001\",\"name\":\"Ana Prueba\",\"email\":\"ana@ejemplo.es\"}");

		final InicioSesionActivity act = Robolectric.buildActivity(InicioSesionActivity.class).setup().get();
		act.findViewById(R.id.iniciofb).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		// Opening the active session is what the login screen's result would do; the activity
		// reacts asynchronously, hence the poll.
		abrirSesion("token-ana");
		final Intent[] siguiente = new Intent[1];
		esperar(() -> (siguiente[0] = shadowOf(act).getNextStartedActivity()) != null);
		assertEquals(BaseAppActivity.class.getName(), siguiente[0].getComponent().getClassName());
		// The token must reach both the app's user and the server record.
		assertEquals("ana", ApplicationState.usuario.alias);
		assertEquals("token-ana", ApplicationState.usuario.tokenFb);
		assertEquals("token-ana", u.tokenOtraApp);
	}

	@Test
	public void unaCuentaNuevaDeFacebookSeRegistraYPasaACompletarSuPerfil() throws Exception {
		// Id 2002 matches no server user, so login turns into registration; the other fields feed
		// the sign-up and profile screens.
		SombraPeticionFacebook.yo = new JSONObject("{\"id\":\"2002\",\"name\":\"Bea Gil\",\"first_name\":\"Bea\","
				+ "\"last_name\":\"Gil\",\"email\":\"bea@ejemplo.es\",\"gender\":\"female\",\"birthday\":\"03/15/1990\",\"location\":{\"name\":\"Madrid\"}}");
		final RegistroActivity act = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		act.findViewById(R.id.usofb).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());

		abrirSesion("token-bea");
		// la cuenta no existe: se pasa al formulario de registro con Facebook
		final Fragment fb = act.getSupportFragmentManager().findFragmentById(R.id.registroFacebookFragment);
		// Polls until the Facebook form is shown and the plain sign-up form is hidden.
		esperar(() -> !fb.isHidden() && act.getSupportFragmentManager().findFragmentById(R.id.registroFragment).isHidden());
		((TextView) fb.getView().findViewById(R.id.alias)).setText("bea");
		((CheckBox) fb.getView().findViewById(R.id.checkBox1)).setChecked(true);
		// Submitting needs an alias and the checkBox1 box ticked, both set above.
		fb.getView().findViewById(R.id.registroUsu).performClick();
		final Intent[] siguiente = new Intent[1];
		esperar(() -> (siguiente[0] = shadowOf(act).getNextStartedActivity()) != null);

		assertEquals(PerfilActivoActivity.class.getName(), siguiente[0].getComponent().getClassName());
		assertEquals("facebook", siguiente[0].getStringExtra("tipo"));
		assertEquals("Gil", siguiente[0].getStringExtra("apellidos"));
		// Finds the created user by registration type and Facebook id; it must carry the profile's
		// email and the session token, and be activated.
		Estado.Usuario u = servidor.estado.porOtraApp(Enumerados.TipoRegistro.FACEBOOK.valor, "2002");
		assertEquals("bea", u.alias);
		assertEquals("bea@ejemplo.es", u.correo);
		assertEquals("token-bea", u.tokenOtraApp);
		assertTrue(u.activado);
	}

	/** La sesión de Facebook es estática en el SDK: no pasa de una prueba a otra. */
	@After
	public void cerrarSesion() {
		// Closing also clears the stored token; setting null afterwards leaves no active session
		// for the next test.
		Session s = Session.getActiveSession();
		if (s != null)
			s.closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}

	/** La sesión abierta que devuelve el inicio de sesión de Facebook. */
	static void abrirSesion(String token) {
		// Builds the token with no expiry or refresh time and the three permissions that login
		// asks for.
		Session.openActiveSessionWithAccessToken(org.robolectric.RuntimeEnvironment.getApplication(),
				AccessToken.createFromExistingAccessToken(token, null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
						Arrays.asList("email", "user_location", "user_birthday")), null);
	}
}
