/*
 * Follows a photo comment from start to finish in the simple room interior. From the comments page
 * the test opens NuevoComentarioActivity, feeds it a camera capture and a crop result, and sends
 * it. It then checks that the server stored the photo under the name the app asked for, and that
 * the list reloads with a row whose photo opens ComentarioConFotoActivity. A second test opens
 * that activity directly on a stored photo and checks its share menu: Twitter present, WhatsApp
 * absent, Facebook needing a linked account for the author, and no Facebook item on someone else's
 * photo.
 */
package interior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.interiorSala.ComentarioConFotoActivity;
import activities.interiorSala.NuevoComentarioActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import servidor.Estado;

/** Un comentario con foto (la foto sube por SubirImagen2) que sale en la lista, y su foto vista y compartida. */
public class ComentarioConFotoTest extends SalaDePrueba {

	/**
	 * Runs after each test in the class.
	 */
	@After
	public void cerrarFacebook() {
		// la sesión de Facebook es estática en el SDK: no pasa de una prueba a otra
		Session.setActiveSession(null);
	}

	@Test
	public void elComentarioConFotoSaleEnLaListaYSeAbreSuFoto() throws Exception {
		// The test uses page 2 of the room, the one with the comment list and the send button.
		entrarEnSala("ana", 1, BaseAppActivity.INTERIORSALASIMPLE);
		Fragment f = pagina(2);
		final ListView lista = ((PullToRefreshListView) f.getView().findViewById(R.id.lista)).getRefreshableView();
		f.getView().findViewById(R.id.btnEnviar).performClick();
		// The new-comment screen is started for a result, so it is taken from the for-result queue
		// and built by hand.
		Intent abrir = shadowOf(actividad).getNextStartedActivityForResult().intent;
		final NuevoComentarioActivity n = Robolectric.buildActivity(NuevoComentarioActivity.class, abrir).setup().get();

		// la foto, de la cámara y recortada
		n.findViewById(R.id.imagen).performClick();
		// Item 0 of the picture dialog is the camera, as the next started intent must be
		// ACTION_IMAGE_CAPTURE.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camara = shadowOf(n).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
		// A 400x400 JPEG is written to aux.jpg in external storage as the captured picture before
		// the camera result is delivered.
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "aux.jpg"));
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(n).receiveResult(camara.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult recorte = shadowOf(n).getNextStartedActivityForResult();
		// The crop result is delivered as a bare intent with the action "inline-data" and no
		// extras.
		shadowOf(n).receiveResult(recorte.intent, Activity.RESULT_OK, new Intent("inline-data"));

		((EditText) n.findViewById(R.id.tAnadirComentario)).setText("Mirad qué terraza");
		n.findViewById(R.id.btnEnviar).performClick();
		// The screen finishing marks the send as done before the server state is read.
		esperar(() -> n.isFinishing());
		Estado.Comentario c = servidor.estado.comentarios.get(0);
		// el nombre que pide la app ("c-alias-sala") sin espacios, como lo manda ServidorDeImagenes
		assertEquals("c-ana-CafeteriaCentral.jpg", c.foto);
		// The uploaded file must also exist and be non-empty in the server's data folder under
		// ImagenesComentarios.
		assertTrue(new File(datos.getRoot(), "ImagenesComentarios/" + c.foto).length() > 0);

		// la lista se recarga con el aviso de comentario nuevo
		esperar(() -> filas(lista) == 1);
		// The first comment is the row after the list's header views.
		View fila = lista.getAdapter().getView(lista.getHeaderViewsCount(), null, lista);
		assertEquals("Mirad qué terraza", ((TextView) fila.findViewById(R.id.mensaje)).getText().toString());
		assertEquals(View.VISIBLE, fila.findViewById(R.id.fotoComentario).getVisibility());
		fila.findViewById(R.id.fotoComentario).performClick();
		Intent foto = shadowOf(actividad).getNextStartedActivity();
		assertEquals(ComentarioConFotoActivity.class.getName(), foto.getComponent().getClassName());
		assertEquals(c.foto, foto.getStringExtra("foto"));
		assertEquals("ana", foto.getStringExtra("alias"));
	}

	@Test
	public void muestraLaFotoYSuAutorLaComparte() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto");
		sesionGuardada(ana);
		// Writing the photo straight into the server's data folder lets the activity load it
		// without an upload.
		File guardada = new File(datos.getRoot(), "ImagenesComentarios/c-ana-Cafeteria.jpg");
		FileOutputStream out = new FileOutputStream(guardada);
		Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent i = new Intent(contexto, ComentarioConFotoActivity.class).putExtra("texto", "Mirad qué terraza")
				.putExtra("foto", "c-ana-Cafeteria.jpg").putExtra("alias", "ana");
		final ComentarioConFotoActivity a = Robolectric.buildActivity(ComentarioConFotoActivity.class, i).setup().get();

		assertEquals("Mirad qué terraza", ((TextView) a.findViewById(R.id.texto)).getText().toString());
		// The photo is loaded later, so the test waits until the ImageView holds a bitmap.
		esperar(() -> ((ImageView) a.findViewById(R.id.foto)).getDrawable() instanceof BitmapDrawable);
		Menu menu = menu(a);
		assertNotNull(menu.findItem(R.id.itemTwitter));
		// WhatsApp no está instalado
		assertNull(menu.findItem(R.id.itemWhatsapp));

		shadowOf(a).clickMenuItem(R.id.itemFacebook);
		// While tieneFb is false, the Facebook item only shows cuentaInactiva; once it is true,
		// the item starts the Facebook SDK login screen.
		assertEquals(contexto.getString(R.string.cuentaInactiva), ShadowToast.getTextOfLatestToast());
		ApplicationState.usuario.tieneFb = true;
		shadowOf(a).clickMenuItem(R.id.itemFacebook);
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// la foto de otro: sin compartir
		i.putExtra("alias", "luis");
		ComentarioConFotoActivity otro = Robolectric.buildActivity(ComentarioConFotoActivity.class, i).setup().get();
		assertNull(menu(otro).findItem(R.id.itemFacebook));
	}

	/** El menú de la barra, como lo crea la actividad. */
	private Menu menu(Activity a) {
		// RoboMenu lets the activity fill its options menu without a real action bar, so items can
		// be looked up with findItem.
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m;
	}
}
