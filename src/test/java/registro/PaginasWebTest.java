package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import activities.inicial.CondicionesGeneralesActivity;
import activities.inicial.RecuperarPassActivity;
import activities.inicial.RegistroActivity;
import android.content.Intent;
import android.webkit.WebView;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;

/** Las páginas de condiciones generales y de recuperar la contraseña, abiertas desde el formulario de registro. */
public class PaginasWebTest extends PruebaConServidor {

	private final Locale idioma = Locale.getDefault();

	@After
	public void restaurarIdioma() {
		Locale.setDefault(idioma);
	}

	@Test
	public void elEnlaceDeLasCondicionesAbreSuPaginaEnElIdiomaDelTelefono() throws Exception {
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
	public void elBotonDeContrasenaOlvidadaAbreLaPaginaDeRecuperacion() throws Exception {
		RegistroActivity registro = Robolectric.buildActivity(RegistroActivity.class).setup().get();
		registro.findViewById(R.id.recPass).performClick();
		Intent i = shadowOf(registro).getNextStartedActivity();
		assertEquals(RecuperarPassActivity.class.getName(), i.getComponent().getClassName());

		RecuperarPassActivity act = Robolectric.buildActivity(RecuperarPassActivity.class, i).setup().get();
		ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webviewCondiciones));
		assertEquals("1", web.getLastAdditionalHttpHeaders().get("DESDESPOTLINKER"));
		assertTrue(descargar(web.getLastLoadedUrl()).contains("<h1>¿Has olvidado tu contraseña?</h1>"));
	}

	/** La página tal como la sirve el servidor. */
	private static String descargar(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));
		InputStream in = c.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}
}
