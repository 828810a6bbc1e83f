/*
 * Exercises the screen that posts a new comment to room 1. It is started with the same extras the
 * room's comment list passes, and ana's session is saved first. The first test sends three times.
 * Empty text and text with a swear word are each rejected with a toast and store nothing. Valid
 * text finishes the activity, reaches the server state and raises the new-comment broadcast. The
 * second test checks that cancelling the camera after a cropped photo keeps that photo for the
 * post.
 */
package interior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import activities.interiorSala.NuevoComentarioActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import evneLio.com.es.R;
import servidor.Estado;
import util.Funciones;

/** Un comentario nuevo (NuevoComentarioActivity, desde el botón de la lista de comentarios). */
public class NuevoComentarioTest extends SalaDePrueba {

	@Test
	public void publicaElComentarioYNoUnoVacioNiConPalabrotas() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto");
		sesionGuardada(ana);
		Intent i = new Intent(contexto, NuevoComentarioActivity.class).putExtra("idSala", 1).putExtra("desdeSala", true)
				.putExtra("nombreSala", "Cafeteria Central").putExtra("fotoSala", "S/F");
		final NuevoComentarioActivity a = Robolectric.buildActivity(NuevoComentarioActivity.class, i).setup().get();

		// There is no text yet, so the send is refused with errorRellenarCampos before anything
		// reaches the server.
		a.findViewById(R.id.btnEnviar).performClick();
		assertEquals(contexto.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tAnadirComentario)).setText("Qué mierda de café");
		a.findViewById(R.id.btnEnviar).performClick();
		assertEquals(contexto.getString(R.string.errorPalabrota), ShadowToast.getTextOfLatestToast());
		// The swear-word check happens before sending: the server state still has no comments.
		assertEquals(0, servidor.estado.comentarios.size());

		((EditText) a.findViewById(R.id.tAnadirComentario)).setText("Buen café");
		a.findViewById(R.id.btnEnviar).performClick();
		// The send completes asynchronously. The activity finishing marks it as done, and only
		// then is the server's list read.
		esperar(() -> a.isFinishing());
		Estado.Comentario c = servidor.estado.comentarios.get(0);
		assertEquals("Buen café", c.texto);
		assertEquals(ana.id, c.idUsuario);
		assertEquals("S/F", c.foto);
		assertEquals(contexto.getString(R.string.subirComentario), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(a).getBroadcastIntents().stream()
				.anyMatch(b -> NuevoComentarioActivity.ACTION_NUEVO_COMENTARIO.equals(b.getAction())));
	}

	@Test
	public void cancelarLaCamaraNoPierdeLaFotoYaElegida() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		Intent i = new Intent(contexto, NuevoComentarioActivity.class).putExtra("idSala", 1).putExtra("desdeSala", true)
				.putExtra("nombreSala", "Cafeteria Central").putExtra("fotoSala", "S/F");
		final NuevoComentarioActivity a = Robolectric.buildActivity(NuevoComentarioActivity.class, i).setup().get();
		// A real 400x400 JPEG is written to aux.jpg in external storage before the results are
		// delivered, so a file exists at that path when the activity handles them.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "aux.jpg"));
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// una foto recortada, y luego la cámara abierta otra vez y cancelada
		a.onActivityResult(500, Activity.RESULT_OK, new Intent("inline-data"));
		a.onActivityResult(Funciones.TAKE_PICTURE, Activity.RESULT_CANCELED, null);
		// Cancelling the camera starts no other activity.
		assertNull(shadowOf(a).getNextStartedActivity());

		((EditText) a.findViewById(R.id.tAnadirComentario)).setText("Mirad qué terraza");
		a.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> a.isFinishing());
		// The stored name follows the alias and the room name without its space: ana and Cafeteria
		// Central give c-ana-CafeteriaCentral.jpg.
		assertEquals("c-ana-CafeteriaCentral.jpg", servidor.estado.comentarios.get(0).foto);
	}
}
