/*
 * Exercises the own-profile fragment inside BaseAppActivity and the invisible mode against the
 * in-process server. The first test edits the name, the visible profile and the photo, then saves
 * by pressing back. The photo arrives through two chained activity results, a gallery pick and
 * then a crop. The second test checks that turning off the invisible switch is kept in the session
 * and in the stored preferences. The third enters a room over a direct ConexionServidor through
 * entraEnLaSala, showing how an invisible user looks to others until they enter again visible.
 */
package perfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.administracion.AdminSalasActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import conexion.ConexionServidor;
import elbeTia.Enumerados;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.perfiles.PerfilFragment;
import servidor.Estado;
import util.ComplexPreferences;
import util.HashUtil;

/** Mi perfil: nombre, perfil visible y foto de la galería (subida con SubirImagen2), el paso a administrar y el modo invisible. */
public class MiPerfilTest extends interior.SalaDePrueba {

	@Test
	public void guardaNombrePerfilVisibleYFotoDeLaGaleriaYLlevaAAdministrar() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		// ana becomes admin of whichever room the iterator gives first; the wait below expects the
		// Administrar button to be visible as a result.
		servidor.estado.salas.values().iterator().next().admins.add("ana");
		sesionGuardada(ana);
		final BaseAppActivity a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		final PerfilFragment perfil = new PerfilFragment();
		a.switchContent(perfil);
		// findViewById returns null until the fragment is attached, so the wait also covers the
		// view not existing yet, then the name filled from the server.
		esperar(() -> a.findViewById(R.id.nombreU) != null && "ana".equals(((EditText) a.findViewById(R.id.nombreU)).getText().toString())
				&& a.findViewById(R.id.btnAdministrar).getVisibility() == View.VISIBLE);
		perfil.getView().findViewById(R.id.btnAdministrar).performClick();
		assertEquals(AdminSalasActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		perfil.getView().findViewById(R.id.imagen).performClick();
		// Item 3 of the photo dialog is the gallery choice; the pick request it starts is captured
		// on the next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowActivity.IntentForResult galeria = shadowOf(a).getNextStartedActivityForResult();
		// A real 300×300 JPEG is written into the temporary folder, so the returned Uri points to
		// an image file that can be read.
		File elegida = datos.newFile("foto.jpg");
		FileOutputStream out = new FileOutputStream(elegida);
		Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(a).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(elegida)));
		ShadowActivity.IntentForResult recorte = shadowOf(a).getNextStartedActivityForResult();
		// The gallery result leads to a crop request, which is answered with an Intent whose
		// action is inline-data.
		assertEquals("com.android.camera.action.CROP", recorte.intent.getAction());
		shadowOf(a).receiveResult(recorte.intent, Activity.RESULT_OK, new Intent("inline-data"));

		((EditText) a.findViewById(R.id.nombreU)).setText("Ana María");
		((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
		// A condition that is always true just idles the main looper once, letting the name and
		// spinner changes settle before back is pressed.
		esperar(() -> true);
		// Back is what saves the profile; the wait then reads the server's copy of ana.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		esperar(() -> "Ana María".equals(ana.nombre));
		// Spinner position 1 arrives on the server as visible profile type 2, and the photo is no
		// longer the S/F default.
		assertEquals(2, ana.tipoPerfilVisible);
		assertNotEquals("S/F", ana.foto);

	}

	@Test
	public void elModoInvisibleSeGuardaParaLaProximaEntradaEnUnaSala() throws Exception {
		final Estado.Usuario ana = usuario("ana", "secreto");
		sesionGuardada(ana);
		final BaseAppActivity a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		final PerfilFragment perfil = new PerfilFragment();
		a.switchContent(perfil);
		esperar(() -> "ana".equals(((EditText) perfil.getView().findViewById(R.id.nombreU)).getText().toString()));
		CompoundButton invisible = (CompoundButton) perfil.getView().findViewById(R.id.switchInvitado);
		// como queda la sesión al entrar (UsuarioApp empieza invisible)
		assertTrue(invisible.isChecked());
		// One click turns invisibility off; back then saves it, and the wait and the assert check
		// the session and the stored "usuario" preference.
		invisible.performClick();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		esperar(() -> !ApplicationState.usuario.esInvisible);
		assertFalse(ComplexPreferences.getComplexPreferences(a, ApplicationState.estadoPref, 0).getObject("usuario", UsuarioApp.class).esInvisible);
	}

	@Test
	public void quienEntraInvisibleSaleDesordenadoALosDemasHastaQueEntraVisible() throws Exception {
		Estado.Usuario luis = usuario("luis", "clave");
		// luis enters room 1 invisible before ana's app enters the same room.
		entraEnLaSala(luis, 1, true);
		entrarEnSala("ana", 1, BaseAppActivity.INTERIORSALASIMPLE);
		PullToRefreshListView usuarios = (PullToRefreshListView) pagina(1).getView().findViewById(R.id.lista);
		final ListView lista = usuarios.getRefreshableView();
		// Two rows: ana's own, with her name, and luis's, whose name is shown as 11 characters
		// from that symbol set.
		esperar(() -> filas(lista) == 2);
		assertEquals("ana Prueba", texto(lista, 0, R.id.nombre));
		assertTrue(texto(lista, 1, R.id.nombre), texto(lista, 1, R.id.nombre).matches("[@$%&?#!*]{11}"));

		// luis enters again, now visible; after a pull to refresh his real name must be at row 0,
		// still with two rows.
		entraEnLaSala(luis, 1, false);
		tirar(usuarios, true);
		esperar(() -> "luis Prueba".equals(texto(lista, 0, R.id.nombre)));
		assertEquals(2, filas(lista));
	}

	/** Como entra la app en una sala (Salas.entrandoEnSala), con el modo invisible que guardó su perfil. */
	private void entraEnLaSala(Estado.Usuario u, int idSala, boolean invisible) {
		// Uses its own connection: it sends the entry with the hashed "S/D" room key and the
		// invisible flag, requires 0 as the answer to message 1, so any other answer fails the
		// test, then disconnects.
		ConexionServidor con = new ConexionServidor(contexto);
		con.enviarMensajeEntrarEnSala(1, u.id, u.pass, idSala, HashUtil.GetHashSala("S/D"), true, false, 0,
				Enumerados.TipoEntradaASala.NORMAL.valor, invisible, false);
		assertEquals(0, con.recibirMensajeConNumero(1));
		con.desconectarConServidor();
	}
}
