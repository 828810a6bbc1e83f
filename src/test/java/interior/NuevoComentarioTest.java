package interior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activities.interiorSala.NuevoComentarioActivity;
import android.content.Intent;
import android.widget.EditText;
import evneLio.com.es.R;
import servidor.Estado;

/** Un comentario nuevo (NuevoComentarioActivity, desde el botón de la lista de comentarios). */
public class NuevoComentarioTest extends SalaDePrueba {

	@Test
	public void publicaElComentarioYNoUnoVacioNiConPalabrotas() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto");
		sesionGuardada(ana);
		Intent i = new Intent(contexto, NuevoComentarioActivity.class).putExtra("idSala", 1).putExtra("desdeSala", true)
				.putExtra("nombreSala", "Cafeteria Central").putExtra("fotoSala", "S/F");
		final NuevoComentarioActivity a = Robolectric.buildActivity(NuevoComentarioActivity.class, i).setup().get();

		a.findViewById(R.id.btnEnviar).performClick();
		assertEquals(contexto.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.tAnadirComentario)).setText("Qué mierda de café");
		a.findViewById(R.id.btnEnviar).performClick();
		assertEquals(contexto.getString(R.string.errorPalabrota), ShadowToast.getTextOfLatestToast());
		assertEquals(0, servidor.estado.comentarios.size());

		((EditText) a.findViewById(R.id.tAnadirComentario)).setText("Buen café");
		a.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> a.isFinishing());
		Estado.Comentario c = servidor.estado.comentarios.get(0);
		assertEquals("Buen café", c.texto);
		assertEquals(ana.id, c.idUsuario);
		assertEquals("S/F", c.foto);
		assertEquals(contexto.getString(R.string.subirComentario), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(a).getBroadcastIntents().stream()
				.anyMatch(b -> NuevoComentarioActivity.ACTION_NUEVO_COMENTARIO.equals(b.getAction())));
	}
}
