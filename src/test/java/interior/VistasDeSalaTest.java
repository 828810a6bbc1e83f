/*
 * Opens tab 0 of a room for each view kind (simple, HTML and ZIP) and checks the fragment class
 * and what its views show or load. Rooms are opened both as the room the user is in, entered from
 * the nearby list or through abrirSala, and as remote rooms. Remote rooms go through
 * BaseAppActivity or InteriorSalaRemotaActivity, which gets its room through preferences written
 * by salaRemota. Room data comes from the test server's state. The ZIP tests point the static
 * download paths of GestorFotosUsuarios at the emulated card, and the @After method restores them
 * so later tests see the original values.
 */
package interior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Scanner;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activities.interiorSala.ErrorWebviewSalaActivity;
import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.menuLateral.BaseAppActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import elbeTia.Comentario;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.interiorSala.SalaHtmlFragment;
import fragments.interiorSala.SalaHtmlRemotaFragment;
import fragments.interiorSala.SalaSimpleFragment;
import fragments.interiorSala.SalaSimpleRemotaFragment;
import fragments.interiorSala.SalaZipFragment;
import fragments.interiorSala.SalaZipRemotaFragment;
import fragments.tabs.TabsIconsFragment;
import imagenes.GestorFotosUsuarios;
import servidor.Estado;
import util.ComplexPreferences;

/**
 * La vista de la sala (pestaña 0) según su tipo: simple, HTML y ZIP, en la sala en la que se está (entrando desde la
 * lista) y en una sala remota (BaseAppActivity con los tipos remotos, o InteriorSalaRemotaActivity).
 */
public class VistasDeSalaTest extends SalaDePrueba {

	/**
	 * Captured when each test instance is created, before any test changes these static fields.
	 */
	private final String[] rutas = { GestorFotosUsuarios.RUTA_DESCARGA, GestorFotosUsuarios.RUTA_CARPETA };

	/**
	 * The paths are static and shared by every test in the run, so they are restored after each
	 * test whether or not it changed them.
	 */
	@After
	public void devolverRutas() {
		GestorFotosUsuarios.RUTA_DESCARGA = rutas[0];
		GestorFotosUsuarios.RUTA_CARPETA = rutas[1];
	}

	@Test
	public void laSalaSimpleMuestraSusUltimosComentariosYSuFormulario() throws Exception {
		Estado.Usuario luis = usuario("luis", "clave");
		comentario(luis, 1, "Hoy hay churros", true);
		comentario(luis, 1, "Solo para luis", false);
		entrarDesdeLaLista("ana", "Cafeteria Central");

		// la sala tiene formulario de peticiones de evento: la pestaña de asistencia
		assertEquals(4, pestanas.adapter.getCount());
		assertEquals(contexto.getString(R.string.asistencia), pestanas.adapter.getPageTitle(3).toString());
		Fragment f = pagina(0);
		assertTrue(f instanceof SalaSimpleFragment);
		ListView lista = (ListView) f.getView().findViewById(R.id.lista);
		// There is only one row: the comment posted with false is left out, and each row reads
		// alias, colon, text.
		assertEquals(1, lista.getAdapter().getCount());
		assertEquals("luis: Hoy hay churros", texto(lista, 0, R.id.descripcion));
	}

	@Test
	public void laSalaSimpleRemotaMuestraLaDistanciaYLosComentarios() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		DatosSala datos = datosSala(1);
		datos.pDatosSala.setDistancia(350);
		datos.pLisComentarios = new ArrayList<Comentario>();
		// The comment travels inside DatosSala instead of coming from the server. The distance of
		// 350 must appear formatted through distanciaASala.
		datos.pLisComentarios.add(new Comentario("luis", "Hoy hay churros", System.currentTimeMillis(), false, 1, "S/F", true, "S/F", "S/D"));
		salaRemota(1, BaseAppActivity.INTERIORSALASIMPLEREMOTA, datos);

		Fragment f = pagina(0);
		assertTrue(f instanceof SalaSimpleRemotaFragment);
		assertEquals(contexto.getString(R.string.distanciaASala, 350), ((TextView) f.getView().findViewById(R.id.distancia)).getText().toString());
		assertEquals("luis: Hoy hay churros", texto((ListView) f.getView().findViewById(R.id.lista), 0, R.id.descripcion));
	}

	@Test
	public void laSalaHtmlCargaSuPaginaYSiFallaMuestraElError() throws Exception {
		entrarDesdeLaLista("ana", "Auditorio");
		assertEquals(3, pestanas.adapter.getCount());
		Fragment f = pagina(0);
		assertTrue(f instanceof SalaHtmlFragment);
		WebView web = (WebView) f.getView().findViewById(R.id.webview2);
		String url = shadowOf(web).getLastLoadedUrl();
		// Auditorio is room 4 in the server state. Its public URL is loaded, and leer fetches the
		// same page to show that it is actually served.
		assertEquals(servidor.estado.salas.get(4).urlPublica, url);
		assertTrue(leer(url).contains("<title>Auditorio</title>"));

		// la página que llega con un título de error
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "404 Not Found");
		// A received title of 404 Not Found makes the fragment switch the WebView to URL_ERROR and
		// start ErrorWebviewSalaActivity. That activity is then built before hayError is checked.
		assertEquals(SalaHtmlFragment.URL_ERROR, shadowOf(web).getLastLoadedUrl());
		Intent error = shadowOf(actividad).getNextStartedActivity();
		assertEquals(ErrorWebviewSalaActivity.class.getName(), error.getComponent().getClassName());
		Robolectric.buildActivity(ErrorWebviewSalaActivity.class, error).setup();
		assertTrue(((SalaHtmlFragment) f).hayError());
	}

	@Test
	public void laSalaDePublicidadHtmlSigueIgualTrasRecrearse() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		ConfiguracionDeSala config = configuracion(4);
		config.tipoConfSala = Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML;
		config.tipoCodigoQR = Enumerados.TipoCodigoQR.URL_PUBLICA;
		// The private URL is made different from the public one, so the loaded URL shows which of
		// the two is used with this QR code type.
		config.urlPrivada = config.urlPublica + "?privada";
		Fragment f = publicidadRecreada(BaseAppActivity.PUBLICIDADHTML, SalaHtmlFragment.class, config);

		WebView web = (WebView) f.getView().findViewById(R.id.webview2);
		assertEquals(config.urlPublica, shadowOf(web).getLastLoadedUrl());
		// The title is read from the recreated activity, which the controller now returns.
		assertEquals("Auditorio", controlador.get().getSupportActionBar().getTitle().toString());
	}

	@Test
	public void laSalaDePublicidadHtmlRemotaSigueIgualTrasRecrearse() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		ConfiguracionDeSala config = configuracion(4);
		config.tipoConfSala = Enumerados.TipoConfigSala.PUBLICIDADSOLOHTML;
		config.mostrarMapa = false;
		Fragment f = publicidadRecreada(BaseAppActivity.PUBLICIDADHTMLREMOTA, SalaHtmlRemotaFragment.class, config);

		// With mostrarMapa false, the map view stays hidden even after recreation.
		assertEquals(View.GONE, f.getView().findViewById(R.id.mapa).getVisibility());
		assertEquals("Auditorio", controlador.get().getSupportActionBar().getTitle().toString());
	}

	/** La sala 4 abierta en la vista de publicidad tipo (su fragment, clase) con config, y su fragment tras recrear la actividad. */
	private Fragment publicidadRecreada(int tipo, final Class<? extends Fragment> clase, ConfiguracionDeSala config) throws Exception {
		sinServicioDeBeacons();
		controlador = Robolectric.buildActivity(BaseAppActivity.class).setup();
		controlador.get().cargarVentana(tipo, datosSala(4), config);
		// Recreation starts only after the expected fragment is the content and has a view.
		// Otherwise the check after recreate would depend on whether cargarVentana had finished.
		esperar(() -> clase.isInstance(contenido(controlador.get())) && contenido(controlador.get()).getView() != null);

		controlador.recreate();
		// cargarVentana is not called again, so the fragment found here must have been restored by
		// the recreation itself.
		final Fragment f = contenido(controlador.get());
		assertTrue(clase.isInstance(f));
		esperar(() -> f.getView() != null);
		return f;
	}

	@Test
	public void laSalaHtmlRemotaSinConexionTiraDeLaCache() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// A null active network reports no connection. The remote HTML room must still load its
		// public URL, with the cache mode set to LOAD_CACHE_ELSE_NETWORK.
		shadowOf((ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		salaRemota(4, BaseAppActivity.INTERIORSALAHTMLREMOTA, datosSala(4));

		Fragment f = pagina(0);
		assertTrue(f instanceof SalaHtmlRemotaFragment);
		WebView web = (WebView) f.getView().findViewById(R.id.webview2);
		assertEquals(servidor.estado.salas.get(4).urlPublica, shadowOf(web).getLastLoadedUrl());
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
	}

	@Test
	public void unaSalaRemotaSinMapaEscondeElMapaYNoSuFoto() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		ConfiguracionDeSala config = configuracion(4);
		config.mostrarMapa = false;
		salaRemota(config, BaseAppActivity.INTERIORSALAHTMLREMOTA, datosSala(4));

		View v = pagina(0).getView();
		assertEquals(View.GONE, v.findViewById(R.id.mapa).getVisibility());
		// Only the map is hidden; the room picture stays visible.
		assertEquals(View.VISIBLE, v.findViewById(R.id.imagen).getVisibility());
	}

	@Test
	public void laSalaZipDescargaSuFicheroYLoMuestra() throws Exception {
		String cache = cacheEnLaTarjeta();
		entrarDesdeLaLista("ana", "Museo del Pueblo");
		final Fragment f = pagina(0);
		assertTrue(f instanceof SalaZipFragment);
		final WebView web = (WebView) f.getView().findViewById(R.id.webview2);
		// The ZIP file is downloaded and unpacked asynchronously, and the WebView loads nothing
		// until then.
		esperar(() -> shadowOf(web).getLastLoadedUrl() != null);

		// The page loads from the unpacked copy under the redirected cache folder, and the file on
		// disk contains the museum's name.
		assertEquals("file://" + cache + "museo/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(FileUtils.readFileToString(new File(cache + "museo/index.html"), "UTF-8").contains("Museo del Pueblo"));
		assertEquals(View.GONE, f.getView().findViewById(R.id.layoutDescargaZip).getVisibility());
		// al volver a la sala (de otra pantalla) ya no hay nada que cargar
		controlador.pause().resume();
		// Pausing and resuming must not bring the download panel back.
		assertEquals(View.GONE, f.getView().findViewById(R.id.layoutDescargaZip).getVisibility());
	}

	@Test
	public void laSalaZipMandaElLoginDeSuPaginaPorHttpsYVuelveALaPagina() throws Exception {
		cacheEnLaTarjeta();
		entrarDesdeLaLista("ana", "Museo del Pueblo");
		final WebView web = (WebView) pagina(0).getView().findViewById(R.id.webview2);
		esperar(() -> shadowOf(web).getLastLoadedUrl() != null);

		// A link carrying spotlogin=true must be intercepted and replaced by an https login page.
		// When that page finishes loading, the WebView returns to the original link.
		String enlace = shadowOf(web).getLastLoadedUrl() + "?spotlogin=true";
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, enlace));
		String login = shadowOf(web).getLastLoadedUrl();
		assertTrue(login, login.startsWith("https://"));
		shadowOf(web).getWebViewClient().onPageFinished(web, login);
		assertEquals(enlace, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void laSalaZipRemotaSinConexionMuestraLaCopiaGuardada() throws Exception {
		String cache = cacheEnLaTarjeta();
		// A saved copy is written before the server stops, so the remote ZIP room has only this
		// cached file to show.
		FileUtils.write(new File(cache + "museo/index.html"), "<title>Museo del Pueblo</title>", "UTF-8");
		Estado.Usuario ana = usuario("ana", "secreto");
		sesionGuardada(ana);
		servidor.stop();
		// With the server down, the app shows the modoSinConexion toast and loads the saved copy.
		abrirSala(5, BaseAppActivity.INTERIORSALAZIPREMOTA);

		final Fragment f = pagina(0);
		assertTrue(f instanceof SalaZipRemotaFragment);
		final WebView web = (WebView) f.getView().findViewById(R.id.webview2);
		esperar(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals("file://" + cache + "museo/index.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowToast.showedToast(contexto.getString(R.string.modoSinConexion)));
	}

	/**
	 * Las carpetas de la caché de salas ZIP son las de la tarjeta ("/sdcard/..." y "sdcard/..." desde el directorio
	 * raíz, en el que corre la app); aquí, las de la tarjeta de Robolectric.
	 */
	private static String cacheEnLaTarjeta() {
		// The cache folder is the emulated card's root plus RUTA_RELATIVA. It is created, and both
		// the download path and the folder path point to it. Callers build file paths by appending
		// to the returned string.
		String cache = Environment.getExternalStorageDirectory() + GestorFotosUsuarios.RUTA_RELATIVA;
		new File(cache).mkdirs();
		GestorFotosUsuarios.RUTA_DESCARGA = GestorFotosUsuarios.RUTA_CARPETA = cache;
		return cache;
	}

	/** InteriorSalaRemotaActivity abierta como la abren ConsultarContactoActivity y AdapterConversacion. */
	private void salaRemota(int idSala, int tipoSala, DatosSala datos) throws Exception {
		// Uses the room's configuration as built from the server state.
		salaRemota(configuracion(idSala), tipoSala, datos);
	}

	private void salaRemota(ConfiguracionDeSala config, int tipoSala, DatosSala datos) throws Exception {
		// The intent carries only tipoSala, so config and datosSala are written and committed to
		// preferences before the activity is built.
		ComplexPreferences cp = ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0);
		cp.putObject("config", config);
		cp.putObject("datosSala", datos);
		cp.commit();
		Intent i = new Intent(contexto, InteriorSalaRemotaActivity.class).putExtra("tipoSala", tipoSala);
		final InteriorSalaRemotaActivity a = Robolectric.buildActivity(InteriorSalaRemotaActivity.class, i).setup().get();
		// The tabs fragment lands in layoutInteriorSalaRemota. Keeping it in pestanas lets pagina
		// work on this activity instead of on BaseAppActivity.
		esperar(() -> a.getSupportFragmentManager().findFragmentById(R.id.layoutInteriorSalaRemota) != null);
		pestanas = (TabsIconsFragment) a.getSupportFragmentManager().findFragmentById(R.id.layoutInteriorSalaRemota);
	}

	private static String leer(String url) throws Exception {
		try (Scanner s = new Scanner(new URL(url).openStream(), StandardCharsets.UTF_8.name())) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token. An empty body makes next throw NoSuchElementException.
			return s.useDelimiter("\\A").next();
		}
	}
}
