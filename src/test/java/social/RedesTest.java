/*
 * Tests the Twitter and LinkedIn screens. Before each test a fresh TwitterDePrueba server is
 * started, and after it the server is stopped, so its recorded lists and system properties do not
 * carry over. Each test stores a session for ana, builds an activity, shows a fragment and polls
 * with esperar until the UI or the fake server reaches the expected state. Twitter calls are
 * checked through the server's busquedas, tuits and seguidos lists, whose entries begin with the
 * access token used. LinkedIn is only followed up to the error its SDK reports when no service
 * answers.
 */
package social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import activities.menuLateral.BaseAppActivity;
import activities.perfiles.PerfilProfesionalActivity;
import activities.redes.InvitarActivity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import elbeTia.CuentaSocial;
import elbeTia.GeoTweet;
import elbeTia.Variables;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.perfiles.PerfilFragment;
import fragments.redes.LinkedinFragment;
import fragments.redes.RedesSocialesFragment;
import fragments.redes.TwitterWebviewFragment;
import fragments.redes.UsuariosTwitterFragment;
import pruebas.PruebaConServidor;

/**
 * Twitter y LinkedIn: los tuits de alrededor (invitar con un tuit, seguir), vincular la cuenta de Twitter desde
 * redes sociales y el inicio de sesión de LinkedIn. Twitter contesta desde TwitterDePrueba; LinkedIn no se
 * rehace: su SDK se queda sin servicio.
 */
public class RedesTest extends PruebaConServidor {

	/**
	 * A new instance for each test, built in arrancarTwitter.
	 */
	private TwitterDePrueba twitter;
	private BaseAppActivity a;

	@Before
	public void arrancarTwitter() throws Exception {
		// Creating it sets twitter4j's system properties, so it must happen before any activity
		// builds a Twitter client.
		twitter = new TwitterDePrueba();
	}

	@After
	public void pararTwitter() {
		// Clears those properties and frees the port.
		twitter.parar();
	}

	/**
	 * Stores ana's session, opens the main screen and switches to the given fragment. The final
	 * esperar has a condition that is already true.
	 */
	private void entrar(Fragment pantalla) throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		a.switchContent(pantalla);
		esperar(() -> true);
	}

	/** La cuenta de Twitter guardada y cargada como al abrir la app (MainFragment). */
	private void conCuentaDeTwitter() {
		// Stores the account with the fake server's token and secret and user id "42", which
		// matches ID_CUENTA. It then loads the accounts into the global user.
		a.bd.addCuenta(TwitterDePrueba.CUENTA, TwitterDePrueba.TOKEN, TwitterDePrueba.SECRETO, CuentaSocial.TWITTER, 1, "42");
		ApplicationState.usuario.setCuentas(a.bd.getCuentasActivas(CuentaSocial.FACEBOOK), a.bd.getCuentas(CuentaSocial.TWITTER));
	}

	/** La lista de los tuits de alrededor, abierta por ana con su cuenta de Twitter. */
	private ListView tuitsDeAlrededor() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// The account is added after the activity is built but before the fragment is shown, so
		// the fragment finds it when it loads.
		conCuentaDeTwitter();
		UsuariosTwitterFragment f = new UsuariosTwitterFragment();
		a.switchContent(f);
		// The fragment's view exists only after the transaction runs, so the test waits for it
		// before looking up the list.
		esperar(() -> f.getView() != null);
		return (ListView) f.getView().findViewById(R.id.lista);
	}

	@Test
	public void losTuitsDeAlrededorLlevanAInvitarConUnTuitYASeguir() throws Exception {
		// The position is set before the screen opens. The recorded search must then be the token
		// followed by "40.5,-3.25,1.0km": latitude, longitude and a 1 km radius.
		enLaPosicion(40.5, -3.25);
		twitter.cercanos.add(new String[] { "luis_tw", "Un café en la plaza" });
		final ListView lista = tuitsDeAlrededor();
		// Exactly one row is expected because one tweet is queued on the server.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(TwitterDePrueba.TOKEN + " 40.5,-3.25,1.0km"), twitter.busquedas);
		View fila = lista.getAdapter().getView(0, null, lista);
		assertEquals("@luis_tw", ((TextView) fila.findViewById(R.id.usuario)).getText().toString());
		assertEquals("Un café en la plaza", ((TextView) fila.findViewById(R.id.tweet)).getText().toString());

		// Tapping the row opens an options dialog. Its first item, then the first item of the next
		// dialog, leads to InvitarActivity being started for a result.
		lista.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent invitar = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(InvitarActivity.class.getName(), invitar.getComponent().getClassName());
		// The started intent is only recorded, so the test builds InvitarActivity itself from that
		// intent.
		final InvitarActivity tuit = Robolectric.buildActivity(InvitarActivity.class, invitar).setup().get();
		tuit.findViewById(R.id.banadirSms).performClick();
		esperar(() -> tuit.isFinishing());
		// The tweet must be the invitacion string with the handle, sent with ana's token, and a
		// toast must confirm it.
		assertEquals(Arrays.asList(TwitterDePrueba.TOKEN + " " + tuit.getString(R.string.invitacion, "@luis_tw")), twitter.tuits);
		assertEquals(tuit.getString(R.string.tweetEnviado), ShadowToast.getTextOfLatestToast());

		lista.performItemClick(null, 0, 0);
		// The third option, then the first item of the next dialog, follows the user. The test
		// waits for the okSeguidorTw toast, and the server must record the handle without "@".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		esperar(() -> a.getString(R.string.okSeguidorTw, "luis_tw").equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(TwitterDePrueba.TOKEN + " luis_tw"), twitter.seguidos);
	}

	@Test
	public void sinPosicionAlAbrirLosTuitsDeAlrededorSeCarganAlLlegarLaPrimera() throws Exception {
		// ninguna posición de antes: ni la del GPS ni la que dejó otra pantalla
		ReflectionHelpers.setStaticField(UsuariosTwitterFragment.class, "latitud", 0.0);
		// Together with the latitude above, these static fields outlive a test, so they are reset
		// to zero and an empty list to leave no earlier position.
		ReflectionHelpers.setStaticField(UsuariosTwitterFragment.class, "longitud", 0.0);
		ReflectionHelpers.setStaticField(UsuariosTwitterFragment.class, "lUsuarios", new ArrayList<GeoTweet>());
		twitter.cercanos.add(new String[] { "luis_tw", "Un café en la plaza" });
		final ListView lista = tuitsDeAlrededor();
		esperar(() -> lista.getAdapter() != null);
		// While the position is zero, the list is empty and no search reaches the server.
		assertEquals(0, lista.getAdapter().getCount());
		assertTrue(twitter.busquedas.isEmpty());

		// la posición llega después, difundida por el servicio de localización
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.5);
		l.setLongitude(-3.25);
		// Sends the NEW_UPDATE broadcast with the location under "location", in the way the
		// location service would. The fragment must then run the search with that position.
		a.sendBroadcast(new Intent(Variables.NEW_UPDATE).putExtra("location", l));
		esperar(() -> lista.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList(TwitterDePrueba.TOKEN + " 40.5,-3.25,1.0km"), twitter.busquedas);
	}

	@Test
	public void laInvitacionConUnTuitDejaEscribirHastaLos140Caracteres() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		Intent invitar = new Intent(contexto, InvitarActivity.class).putExtra("usuario", "@luis_tw")
				.putExtra("token", TwitterDePrueba.TOKEN).putExtra("secretToken", TwitterDePrueba.SECRETO);
		final InvitarActivity tuit = Robolectric.buildActivity(InvitarActivity.class, invitar).setup().get();
		// The expected tweet is the prefilled invitation plus the appended sentence. The assertion
		// keeps it within 140 characters, so the test shows that a text up to that limit is sent
		// whole.
		String texto = tuit.getString(R.string.invitacion, "@luis_tw") + " Estoy en la terraza de la plaza, sube cuando puedas.";
		assertTrue(texto.length() <= 140);
		((EditText) tuit.findViewById(R.id.tAnadirComentario)).append(" Estoy en la terraza de la plaza, sube cuando puedas.");
		tuit.findViewById(R.id.banadirSms).performClick();
		esperar(() -> tuit.isFinishing());
		// The server must receive exactly that text, with ana's token.
		assertEquals(Arrays.asList(TwitterDePrueba.TOKEN + " " + texto), twitter.tuits);
	}

	/** Toca "añadir cuenta de Twitter" y espera a que la página de autorización se cargue (o a que se cierre). */
	private WebView abrirLoginTwitter() throws Exception {
		final TextView tw = (TextView) a.findViewById(R.id.twitter);
		// The label reads anadirCuentaTw only while no account is linked, so the test waits for it
		// before clicking.
		esperar(() -> a.getString(R.string.anadirCuentaTw).equals(tw.getText().toString()));
		tw.performClick();
		// A one-element array lets the lambda keep the fragment it found, since a lambda can
		// capture only effectively final locals.
		final Fragment f[] = new Fragment[1];
		esperar(() -> (f[0] = a.getSupportFragmentManager().findFragmentById(R.id.anadirCuenta)) instanceof TwitterWebviewFragment
				&& f[0].getView() != null);
		final WebView web = (WebView) f[0].getView().findViewById(R.id.webview);
		// Waits for either a loaded URL or the fragment closing. The second case covers a refused
		// request token, where no page is ever loaded.
		esperar(() -> shadowOf(web).getLastLoadedUrl() != null || a.getSupportFragmentManager().findFragmentById(R.id.anadirCuenta) == null);
		return web;
	}

	@Test
	public void vincularTwitterGuardaLaCuentaYRedesSocialesLaMuestra() throws Exception {
		entrar(new RedesSocialesFragment());
		WebView web = abrirLoginTwitter();
		// (twitter4j toma la dirección de autorización de su configuración global, la primera que leyó)
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("oauth/authorize?oauth_token=peticion"));
		// Twitter devuelve el navegador a la dirección de vuelta con el verificador
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				TwitterWebviewFragment.CALLBACK_URL + "?oauth_token=peticion&oauth_verifier=verificador"));
		// After the callback with a verifier, the app trades it for the access token. The label
		// then shows the linked account's name, and the webview fragment is gone.
		final TextView tw = (TextView) a.findViewById(R.id.twitter);
		esperar(() -> TwitterDePrueba.CUENTA.equals(tw.getText().toString()));
		assertNull(a.getSupportFragmentManager().findFragmentById(R.id.anadirCuenta));
		// The stored account carries the fake server's token and secret, and its user id as a
		// string.
		CuentaSocial c = a.bd.getCuentas(CuentaSocial.TWITTER).get(0);
		assertEquals(TwitterDePrueba.TOKEN, c.getToken());
		assertEquals(TwitterDePrueba.SECRETO, c.getSecretToken());
		assertEquals("42", c.getUsuarioId());
		// The global user is updated as well, not just the database.
		assertTrue(ApplicationState.usuario.tieneTw);
		assertEquals(TwitterDePrueba.TOKEN, ApplicationState.usuario.token);
	}

	@Test
	public void sinFichaDeTwitterOSinAutorizarNoSeVinculaNada() throws Exception {
		// With the request token refused (a 401), the login fragment closes, the progress bar is
		// hidden and a toast starting with errorTw is shown. Checking only the prefix lets any
		// detail follow it.
		twitter.darFichaDePeticion = false;
		RedesSocialesFragment redes = new RedesSocialesFragment();
		entrar(redes);
		abrirLoginTwitter();
		esperar(() -> a.getSupportFragmentManager().findFragmentById(R.id.anadirCuenta) == null);
		assertEquals(View.GONE, redes.getView().findViewById(R.id.progressbar).getVisibility());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.errorTw, "")));

		twitter.darFichaDePeticion = true;
		WebView web = abrirLoginTwitter();
		// A callback with "denied" instead of a verifier must close the fragment, store no account
		// and leave the label asking to add one.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TwitterWebviewFragment.CALLBACK_URL + "?denied=peticion");
		esperar(() -> a.getSupportFragmentManager().findFragmentById(R.id.anadirCuenta) == null);
		assertEquals(0, a.bd.getCuentas(CuentaSocial.TWITTER).size());
		assertEquals(a.getString(R.string.anadirCuentaTw), ((TextView) a.findViewById(R.id.twitter)).getText().toString());
	}

	@Test
	public void laFotoDeLinkedinAbreSuInicioDeSesionHastaSuSdk() throws Exception {
		PerfilFragment perfil = new PerfilFragment();
		entrar(perfil);
		perfil.getView().findViewById(R.id.imagen).performClick();
		// The photo's dialog item 2 opens LinkedinFragment in the perfilFragment container and
		// makes that container visible.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		esperar(() -> a.getSupportFragmentManager().findFragmentById(R.id.perfilFragment) instanceof LinkedinFragment);
		assertEquals(View.VISIBLE, a.findViewById(R.id.perfilFragment).getVisibility());
		// linkedin-j pide la ficha de petición al servicio, que no está
		esperar(() -> a.getString(R.string.errorLinkedin2).equals(ShadowToast.getTextOfLatestToast()));

		// la vuelta de LinkedIn sin esa ficha cierra el inicio de sesión
		LinkedinFragment f = (LinkedinFragment) a.getSupportFragmentManager().findFragmentById(R.id.perfilFragment);
		WebView web = (WebView) f.getView().findViewById(R.id.webview);
		// Simulates the start of a page load at the callback URL. No request token was ever
		// obtained, so the fragment closes and the profile layout is shown again.
		shadowOf(web).getWebViewClient().onPageStarted(web, LinkedinFragment.OAUTH_CALLBACK_URL + "?oauth_token=t&oauth_verifier=v", null);
		esperar(() -> a.getSupportFragmentManager().findFragmentById(R.id.perfilFragment) == null);
		assertEquals(View.GONE, a.findViewById(R.id.perfilFragment).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layoutPerfilFragment).getVisibility());
	}

	@Test
	public void elInicioDeLinkedinParaElPerfilSigueSiendoParaElPerfilAlRehacerseLaPantalla() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// Opens the professional profile activity with the PERFIL type, then taps the LinkedIn
		// button.
		final ActivityController<PerfilProfesionalActivity> c = Robolectric.buildActivity(PerfilProfesionalActivity.class,
				new Intent().putExtra("tipo", PerfilProfesionalActivity.PERFIL)).setup();
		c.get().findViewById(R.id.btnLinkedin).performClick();
		esperar(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.linkedinAuxFragment) instanceof LinkedinFragment);

		// girar el teléfono, o volver a la app después de que el sistema la cerrara
		c.recreate();
		// After recreate, the fragment manager must restore LinkedinFragment in the same
		// container.
		esperar(() -> c.get().getSupportFragmentManager().findFragmentById(R.id.linkedinAuxFragment) instanceof LinkedinFragment);
		Fragment f = c.get().getSupportFragmentManager().findFragmentById(R.id.linkedinAuxFragment);
		// The restored fragment's private tipo field, read by reflection, must still be PERFIL.
		assertEquals(LinkedinFragment.PERFIL, (int) ReflectionHelpers.<Integer>getField(f, "tipo"));
	}
}
