/*
 * Opens BaseAppActivity with a saved session and checks the main screen. It covers the room tabs,
 * the exact side-menu entries for a non-staff user and the extra ones for staff, the fragment each
 * entry puts in content_frame, the action-bar items and logging out. The menu is read and clicked
 * through Pantallas, which builds each row from the list adapter. The tutorial entry is also
 * checked against the server: the WebView must load urlTutorial from servidores.properties, and
 * that address must answer 200 with the tutorial page.
 */
package inicial;

import static inicial.Pantallas.entradasMenu;
import static inicial.Pantallas.pulsarEntradaMenu;
import static inicial.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import activities.inicial.TutorialActivity;
import activities.mensajes.MensajesActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import elbeTia.Enumerados;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.inicial.TutorialWebviewFragment;
import fragments.mensajes.ListadosMensajesFragment;
import fragments.mensajes.UsuariosBloqueadosFragment;
import fragments.perfiles.PerfilFragment;
import fragments.peticiones.PeticionesUsuarioFragment;
import fragments.redes.RedesSocialesFragment;
import fragments.salas.FavoritosFragment;
import fragments.tabs.TabsFragment;
import pruebas.PruebaConServidor;
import servidor.Estado;
import util.ComplexPreferences;

/** La pantalla principal: pestañas, menú lateral con sus entradas, barra de acciones y cerrar sesión. */
public class PantallaPrincipalTest extends PruebaConServidor {

	/**
	 * Each call builds a new activity, so the menu is built again from the current
	 * ApplicationState.usuario.
	 */
	private BaseAppActivity abrir() {
		return Robolectric.buildActivity(BaseAppActivity.class).setup().get();
	}

	/**
	 * Passes esperar a condition that is already true before content_frame is read, so the lookup
	 * comes after whatever esperar does on each call.
	 */
	private Fragment contenido(BaseAppActivity a) throws Exception {
		esperar(() -> true);
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	@Test
	public void pestanasDeSalasMenuLateralYBarraDeAcciones() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		BaseAppActivity a = abrir();
		TabsFragment tabs = (TabsFragment) contenido(a);
		assertEquals(Enumerados.ConfiguracionPestanas.SALAS, tabs.cabecera);
		// The indicator's visible texts are the tab titles in view order.
		assertEquals(Arrays.asList("Salas", "Novedades"), Pantallas.textos(tabs.getView().findViewById(R.id.indicator)));
		// sin staff no salen las peticiones del staff ni los usuarios con check-in
		assertEquals(Arrays.asList("Salas", "Leer código QR", "Salas favoritas", "Agenda", "Mensajes", "Mis peticiones",
				"Perfil", "Usuarios bloqueados", "Redes sociales", "Tutorial", "Cerrar sesión"), entradasMenu(a));

		// Mensajes is started for a result, so it is read from the for-result queue and not
		// through siguiente.
		shadowOf(a).clickMenuItem(R.id.itemMensajes);
		Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(MensajesActivity.class.getName(), i.getComponent().getClassName());
		shadowOf(a).clickMenuItem(R.id.itemAyuda);
		i = siguiente(a);
		assertEquals(TutorialActivity.class.getName(), i.getComponent().getClassName());
		// The tutorial opened from the menu carries interior set to true instead of inicio.
		assertTrue(i.getBooleanExtra("interior", false));

		// Setting staff on the in-memory user and opening a new activity shows that the menu is
		// chosen from esStaff when the activity is built.
		ApplicationState.usuario.esStaff = true;
		assertTrue(entradasMenu(abrir()).containsAll(Arrays.asList("Peticiones", "Usuarios con check-in")));
	}

	@Test
	public void cadaEntradaDelMenuAbreSuPantalla() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		BaseAppActivity a = abrir();
		// LinkedHashMap keeps the entries in the order written, so Tutorial is clicked last and
		// its TutorialWebviewFragment is still in place for the checks below.
		Map<String, Class<?>> abre = new LinkedHashMap<String, Class<?>>();
		abre.put("Salas favoritas", FavoritosFragment.class);
		abre.put("Agenda", TabsFragment.class);
		abre.put("Mensajes", ListadosMensajesFragment.class);
		abre.put("Mis peticiones", PeticionesUsuarioFragment.class);
		abre.put("Perfil", PerfilFragment.class);
		abre.put("Usuarios bloqueados", UsuariosBloqueadosFragment.class);
		abre.put("Redes sociales", RedesSocialesFragment.class);
		// Leer código QR, Agenda and Salas all leave a TabsFragment; only the fragment class is
		// compared.
		abre.put("Leer código QR", TabsFragment.class);
		abre.put("Salas", TabsFragment.class);
		abre.put("Tutorial", TutorialWebviewFragment.class);
		for (Map.Entry<String, Class<?>> e : abre.entrySet()) {
			pulsarEntradaMenu(a, e.getKey());
			assertEquals(e.getKey(), e.getValue(), contenido(a).getClass());
		}

		// el tutorial es la página que sirve el servidor en la dirección de servidores.properties
		Properties p = new Properties();
		InputStream in = a.getAssets().open("servidores.properties");
		p.load(in);
		in.close();
		String url = p.getProperty("urlTutorial");
		// The WebView's last loaded URL must equal the urlTutorial value from the properties file
		// in the app's assets.
		assertEquals(url, shadowOf((WebView) contenido(a).getView().findViewById(R.id.webviewTutorial)).getLastLoadedUrl());
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		// The "\\A" delimiter makes the scanner return the whole response body as a single token.
		assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Cómo se usa la aplicación"));
	}

	@Test
	public void cerrarSesionDesdeElMenuVuelveAlTutorial() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		// A push token on the server record lets the test check that logging out clears it.
		u.tokenPush = "token";
		sesionGuardada(u);
		final BaseAppActivity a = abrir();
		pulsarEntradaMenu(a, "Cerrar sesión");
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(contexto.getString(R.string.cerrarSesionText), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final Intent[] i = new Intent[1];
		esperar(() -> (i[0] = siguiente(a)) != null);
		assertEquals(TutorialActivity.class.getName(), i[0].getComponent().getClassName());
		assertTrue(i[0].getBooleanExtra("inicio", false));
		assertTrue(a.isFinishing());
		assertEquals(0L, ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0)
				.getObject("usuario", UsuarioApp.class).idUsuario.longValue());
		// Logging out must clear the push token held on the server's record for ana.
		assertEquals(null, u.tokenPush);
	}
}
