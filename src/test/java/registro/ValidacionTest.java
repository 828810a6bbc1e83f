/*
 * Tests the validation screen for an account that is not yet activated. sinActivar registers an
 * account straight through ConexionServidor, which leaves an activation email, and saves its
 * session, so the screen shows that account's address. correos reads the emails the server writes
 * to correos.txt in the data folder, ultimoEnlace takes the last activation link in them, and
 * abrir fetches a link over HTTP as opening it from the email would. The tests check resending,
 * changing the address, that an old link stops working, and that retrying after activation goes
 * from MainActivity to the main screen.
 */
package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.MainActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;
import android.content.Intent;
import android.widget.TextView;
import conexion.ConexionServidor;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;
import util.HashUtil;

/**
 * La pantalla de validación de una cuenta sin activar: volver a mandar el correo de activación, cambiar el
 * correo, y reintentar la entrada una vez abierto el enlace del correo.
 */
public class ValidacionTest extends PruebaConServidor {

	@Test
	public void reenviaElCorreoCambiaLaDireccionYTrasAbrirElEnlaceEntra() throws Exception {
		final Estado.Usuario u = sinActivar("nuria");
		final ValidacionActivity act = Robolectric.buildActivity(ValidacionActivity.class).setup().get();
		TextView email = (TextView) act.findViewById(R.id.email);
		// The field starts with the saved account's address.
		assertEquals("nuria@ejemplo.es", email.getText().toString());

		act.findViewById(R.id.btnNuevoEmail).performClick();
		esperarToast(act.getString(R.string.enviaMailActivacion));
		// With the address unchanged, the button resends the activation email to it.
		assertTrue(correos().contains("Para: nuria@ejemplo.es"));

		email.setText("nuria.sanz@ejemplo.es");
		act.findViewById(R.id.btnNuevoEmail).performClick();
		// With a different address, the same button changes it on the server and mails the new
		// address.
		esperarToast(act.getString(R.string.cambioMailOk));
		assertEquals("nuria.sanz@ejemplo.es", u.correo);
		assertTrue(correos().contains("Para: nuria.sanz@ejemplo.es"));

		// el usuario abre el enlace del último correo
		assertTrue(abrir(ultimoEnlace()).contains("está activada"));
		assertTrue(u.activado);

		act.findViewById(R.id.btnReintentar).performClick();
		// Retrying starts MainActivity and finishes this screen; MainActivity is then built from
		// that intent so the test can follow its login.
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(act.isFinishing());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		final Intent[] siguiente = new Intent[1];
		// Logging in goes through the server, so the next started activity is polled for.
		esperar(() -> (siguiente[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(BaseAppActivity.class.getName(), siguiente[0].getComponent().getClassName());
	}

	@Test
	public void noCambiaAUnCorreoDeOtraCuentaYUnEnlaceViejoNoActiva() throws Exception {
		usuario("bea", "otra");
		Estado.Usuario u = sinActivar("nuria");
		// The link is taken before the address changes, so it belongs to the superseded email.
		String enlaceViejo = ultimoEnlace();
		ValidacionActivity act = Robolectric.buildActivity(ValidacionActivity.class).setup().get();

		((TextView) act.findViewById(R.id.email)).setText("bea@ejemplo.es");
		act.findViewById(R.id.btnNuevoEmail).performClick();
		// An address that belongs to another account is refused, and the account keeps its own.
		esperarToast(act.getString(R.string.errorCambioMail1));
		assertEquals("nuria@ejemplo.es", u.correo);

		((TextView) act.findViewById(R.id.email)).setText("nuria.sanz@ejemplo.es");
		act.findViewById(R.id.btnNuevoEmail).performClick();
		esperarToast(act.getString(R.string.cambioMailOk));
		// After the change, the old link's page says it is not valid, and the account stays
		// unactivated.
		assertTrue(abrir(enlaceViejo).contains("no es válido"));
		assertFalse(u.activado);
	}

	/** Una cuenta recién dada de alta por correo (el servidor ya le ha mandado el de activación), con su sesión guardada. */
	private Estado.Usuario sinActivar(String alias) {
		ConexionServidor con = new ConexionServidor(contexto);
		// Sends the same registration message the app sends, under request number 1, so the reply
		// read with that number is the new user's id in the server state.
		con.enviarMensajeRegistrarUsuarioYDispositivo(1, alias, "...", alias, alias + "@ejemplo.es", "S/F",
				HashUtil.GetHash("secreto"), "356938035643809", "marca", "android", 1, new Date(), 4041680, -370380);
		int id = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		Estado.Usuario u = servidor.estado.usuarios.get(id);
		sesionGuardada(u);
		return u;
	}

	private void esperarToast(final String texto) throws Exception {
		esperar(() -> texto.equals(ShadowToast.getTextOfLatestToast()));
	}

	private String correos() throws Exception {
		File f = new File(datos.getRoot(), "correos.txt");
		// A missing file means no mail has been written yet and gives an empty string.
		return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
	}

	private String ultimoEnlace() throws Exception {
		Matcher m = Pattern.compile("http://\\S+/activar\\S+").matcher(correos());
		String enlace = null;
		// Only the last match is kept, so the newest email's link wins; with no match the result
		// is null.
		while (m.find())
			enlace = m.group();
		return enlace;
	}

	private static String abrir(String enlace) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(enlace).openConnection();
		InputStream in = c.getInputStream();
		String s = org.apache.commons.io.IOUtils.toString(in, "UTF-8");
		in.close();
		return s;
	}
}
