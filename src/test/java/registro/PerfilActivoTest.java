/*
 * Runs the profile-completion screen under Robolectric against the test server from
 * PruebaConServidor, for a fresh account whose session is already saved. The photo is chosen
 * through the chooser dialog, then the gallery and crop intents, whose results the test delivers
 * by hand. After setting name and surname and pressing the later button, it waits for the next
 * activity and checks the server's user record, the shared ApplicationState user and the stored
 * image file. fotoDePrueba writes a real JPEG into the temporary data folder so the gallery result
 * points at a readable file.
 */
package registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.PerfilActivoActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;

/** Completar el perfil tras el registro: foto de la galería, nombre y apellidos, y a la pantalla principal. */
public class PerfilActivoTest extends PruebaConServidor {

	@Test
	public void conFotoDeLaGaleriaSubeLaFotoGuardaLosDatosYPasaALaPantallaPrincipal() throws Exception {
		Estado.Usuario u = usuario("nuria", "secreto");
		sesionGuardada(u);
		Intent i = new Intent(contexto, PerfilActivoActivity.class).putExtra("nombre", "nuria").putExtra("apellidos", "...")
				.putExtra("foto", "").putExtra("tipo", "normal");
		final PerfilActivoActivity act = Robolectric.buildActivity(PerfilActivoActivity.class, i).setup().get();

		// la foto: galería, y después el recorte
		act.findViewById(R.id.imagen).performClick();
		// Item 3 of the chooser is the gallery choice, as the ACTION_PICK check just after shows.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent galeria = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		// The started activity never runs, so its result is handed back by hand, with a Uri
		// pointing at the JPEG made by fotoDePrueba.
		shadowOf(act).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(fotoDePrueba())));
		Intent recorte = shadowOf(act).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", recorte.getAction());
		// The crop result carries only the action string "inline-data" and no extras, and the
		// activity must take it as a finished crop.
		shadowOf(act).receiveResult(recorte, Activity.RESULT_OK, new Intent("inline-data"));

		((TextView) act.findViewById(R.id.nombreU)).setText("Nuria");
		((TextView) act.findViewById(R.id.apellidosU)).setText("Sanz Ruiz");
		act.findViewById(R.id.btnMasTarde).performClick();
		final Intent[] siguiente = new Intent[1];
		// Saving goes through the server, so the test polls until a new activity is started; the
		// one-element array lets the lambda hand the intent out.
		esperar(() -> (siguiente[0] = shadowOf(act).getNextStartedActivity()) != null);

		assertEquals(BaseAppActivity.class.getName(), siguiente[0].getComponent().getClassName());
		assertEquals(act.getString(R.string.datosModificadosOk), ShadowToast.getTextOfLatestToast());
		assertEquals("Nuria", u.nombre);
		assertEquals("Sanz Ruiz", u.apellidos);
		// The server stores the upload under a name built with the alias, here u-nuria.jpg, kept
		// in the Imagenes folder of the data root.
		assertEquals("u-nuria.jpg", u.foto);
		assertEquals(u.foto, ApplicationState.usuario.foto);
		assertTrue(new File(datos.getRoot(), "Imagenes/u-nuria.jpg").isFile());
	}

	private File fotoDePrueba() throws Exception {
		File f = datos.newFile("galeria.jpg");
		FileOutputStream out = new FileOutputStream(f);
		// A blank 300 by 300 bitmap at JPEG quality 90 is enough to give the gallery pick a valid
		// image file.
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
