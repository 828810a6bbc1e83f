/*
 * Opens the terms page and the password-recovery page from the sign-up screen and checks both
 * against the test server. In each test, a click on RegistroActivity must start the right
 * activity. The last URL its WebView loaded is then fetched over plain HTTP with descargar. The
 * recovery test also posts the page's form with enviar, reads the new password from correos.txt in
 * the server's data folder and logs in with it. The default Locale is restored after each test
 * because the first test changes it.
 */
package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import activities.inicial.CondicionesGeneralesActivity;
import activities.inicial.InicioSesionActivity;
import activities.inicial.RecuperarPassActivity;
import activities.inicial.RegistroActivity;
import android.content.Intent;
import android.webkit.WebView;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;

/**
 * Las páginas de condiciones generales y de recuperar la contraseña (con su formulario), abiertas desde el
 * formulario de registro.
 */
public class PaginasWebTest extends PruebaConServidor {

	/**
	 * Captured when JUnit creates the test instance, before a test changes the default.
	 */
	private final Locale idioma = Locale.getDefault();

	@After
	public void restaurarIdioma() {
		Locale.setDefault(idioma);
	}

	@Test
	public void elEnlaceDeLasCondicionesAbreSuPaginaEnElIdiomaDelTelefono() throws Exception {
		// A Spanish locale is set before the activities are built, and the page URL must end in
		// /condiciones.php.
		Locale.setDefault(new Locale("es", "ES"));
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		registro.findViewById(R.id.enlaceCondiciones).performClick();
		Intent i = shadowOf(registro).getNextStartedActivity();
		assertEquals(CondicionesGeneralesActivity.class.getName(), i.getComponent().getClassName());

		CondicionesGeneralesActivity act = Robolectric.buildActivity(CondicionesGeneralesActivity.class, i).setup().get();
		String url = shadowOf((WebView) act.findViewById(R.id.webviewCondiciones)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/condiciones.php"));
		assertTrue(descargar(url).contains("<h1>Condiciones generales de uso</h1>"));
	}

	@Test
	public void elBotonDeContrasenaOlvidadaAbreLaPaginaDeRecuperacionYSuFormularioDaUnaContrasenaNueva() throws Exception {
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		registro.findViewById(R.id.recPass).performClick();
		Intent i = shadowOf(registro).getNextStartedActivity();
		assertEquals(RecuperarPassActivity.class.getName(), i.getComponent().getClassName());

		RecuperarPassActivity act = Robolectric.buildActivity(RecuperarPassActivity.class, i).setup().get();
		ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webviewCondiciones));
		// The WebView load must carry the extra HTTP header checked here, with value 1.
		assertEquals("1", web.getLastAdditionalHttpHeaders().get("DESDESPOTLINKER"));
		String pagina = descargar(web.getLastLoadedUrl());
		assertTrue(pagina.contains("<h1>¿Has olvidado tu contraseña?</h1>"));

		// el formulario, enviado como lo envía la WebView
		usuario("ana", "secreto");
		// The form's action is taken from the downloaded HTML and resolved against the page URL,
		// as the WebView would resolve it.
		Matcher accion = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(pagina);
		assertTrue(accion.find());
		URL destino = new URL(new URL(web.getLastLoadedUrl()), accion.group(1));
		// An unknown address gets 404; the registered user's gets 200, and a mail to that address
		// is appended to correos.txt.
		assertEquals(404, enviar(destino, "correo=nadie%40ejemplo.es").getResponseCode());
		assertEquals(200, enviar(destino, "correo=ana%40ejemplo.es").getResponseCode());
		String correo = new String(Files.readAllBytes(new File(datos.getRoot(), "correos.txt").toPath()), "UTF-8");
		// The new password is the run of non-space characters before the final period of that
		// sentence.
		Matcher nueva = Pattern.compile("Tu contraseña nueva es (\\S+)\\.").matcher(correo);
		assertTrue(correo.startsWith("Para: ana@ejemplo.es") && nueva.find());
		// Logging in with the new password must close the login screen.
		final InicioSesionActivity inicio = pantallaDeInicio("ana", nueva.group(1));
		esperar(() -> inicio.isFinishing());
	}

	private static HttpURLConnection enviar(URL url, String formulario) throws Exception {
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		// Enabling output makes HttpURLConnection send a POST; the caller's getResponseCode
		// completes the request.
		c.setDoOutput(true);
		c.getOutputStream().write(formulario.getBytes("UTF-8"));
		return c;
	}

	/** La página tal como la sirve el servidor. */
	private static String descargar(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Fails unless the server answers 200 with an HTML content type.
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
		InputStream in = c.getInputStream();
		// The stream is closed even if reading it fails.
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}
}
