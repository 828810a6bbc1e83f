package agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import activities.agenda.AnadirContactoFbActivity;
import android.app.Activity;
import bbdd.Bbdd;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import elbeTia.CuentaSocial;
import elbeTia.Enumerados;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import registro.SombraPeticionFacebook;
import servidor.Estado;

/**
 * Buscar a los amigos de Facebook que usan la app: sin cuenta de Facebook en el teléfono, el botón abre el
 * inicio de sesión del SDK; la sesión abierta que devolvería se le da con la API del SDK y la petición "me" la
 * contesta SombraPeticionFacebook.
 */
@Config(shadows = SombraPeticionFacebook.class)
public class AmigosFacebookTest extends PruebaConServidor {

	@Test
	public void conLaSesionDeFacebookGuardaLaCuentaYPideLaBusqueda() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto");
		final Activity act = buscarConFacebook(ana, "1001");
		esperar(() -> ShadowToast.showedToast(act.getString(R.string.buscarUsusFbOk, act.getString(R.string.title_activity_main))));
		assertFalse(act.findViewById(R.id.buscar).isEnabled());
		assertEquals("1001", ana.idOtraApp);
		assertEquals("token-fb", ana.tokenOtraApp);
		// la cuenta queda en el teléfono, activa, y es la del usuario
		final Bbdd bd = new Bbdd(act);
		bd.abrir();
		esperar(() -> bd.getCuentasActivas(CuentaSocial.FACEBOOK).size() == 1);
		List<CuentaSocial> cuentas = bd.getCuentasActivas(CuentaSocial.FACEBOOK);
		assertEquals("1001", cuentas.get(0).getUsuarioId());
		assertEquals("token-fb", cuentas.get(0).getToken());
		assertEquals("token-fb", ApplicationState.usuario.tokenFb);
	}

	@Test
	public void unaCuentaDeFacebookDeOtroUsuarioSeAvisaYSePuedeVolverABuscar() throws Exception {
		Estado.Usuario luis = usuario("luis", "secreto");
		luis.tipoOtraApp = Enumerados.TipoRegistro.FACEBOOK.valor;
		luis.idOtraApp = "1001";
		Estado.Usuario ana = usuario("ana", "secreto");
		final Activity act = buscarConFacebook(ana, "1001");
		esperar(() -> ShadowToast.showedToast(act.getString(R.string.errorCuentaVinculada)));
		esperar(() -> act.findViewById(R.id.buscar).isEnabled());
		assertNull(ana.idOtraApp);
	}

	/** ana, sin cuenta de Facebook en el teléfono, pulsa buscar y entra en Facebook con la cuenta idFb. */
	private Activity buscarConFacebook(Estado.Usuario u, String idFb) throws Exception {
		Field yo = SombraPeticionFacebook.class.getDeclaredField("yo");
		yo.setAccessible(true);
		yo.set(null, new JSONObject("{\"id\":\"" + idFb + "\",\"name\":\"Ana Prueba\"}"));
		sesionGuardada(u);
		Activity act = Robolectric.buildActivity(AnadirContactoFbActivity.class).setup().get();
		act.findViewById(R.id.buscar).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		Session.openActiveSessionWithAccessToken(contexto, AccessToken.createFromExistingAccessToken("token-fb", null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_WEB, Arrays.asList("email")), null);
		return act;
	}

	/** La sesión de Facebook es estática en el SDK: no pasa de una prueba a otra. */
	@After
	public void cerrarSesion() {
		Session s = Session.getActiveSession();
		if (s != null)
			s.closeAndClearTokenInformation();
		Session.setActiveSession(null);
	}
}
