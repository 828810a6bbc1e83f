/*
 * Drives the launcher activity from a saved session against the test server and checks which
 * screen the app jumps to for each server answer: no session, valid account, unvalidated account,
 * wrong password or deleted user, no connection, blocked account and outdated app version. Every
 * scenario goes through arrancar, which builds the launcher, waits until it starts another
 * activity and checks that it finished itself. The two error cases then build
 * ErrorConexionActivity from that same intent to test its button. The last test opens a database
 * left at version 12 to check that Bbdd.abrir still opens it.
 */
package inicial;

import static inicial.Pantallas.lanzador;
import static inicial.Pantallas.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.ErrorConexionActivity;
import activities.inicial.MainActivity;
import activities.inicial.TutorialActivity;
import activities.inicial.ValidacionActivity;
import activities.menuLateral.BaseAppActivity;
import bbdd.Bbdd;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;
import servidor.Estado;
import util.ComplexPreferences;

/**
 * Al abrir la app (el lanzador del manifiesto) se reintenta la sesión guardada y se va a la pantalla que toca
 * según lo que conteste el servidor.
 */
public class ArranqueTest extends PruebaConServidor {

	/** Abre la app y espera a la pantalla a la que salta. */
	private Intent arrancar() throws Exception {
		// lanzador resolves the MAIN/LAUNCHER activity from the manifest instead of naming
		// MainActivity, so the first test also pins which activity that is.
		final Activity a = Robolectric.buildActivity(lanzador(contexto)).setup().get();
		// One-slot array because the lambda can only capture effectively final locals; it carries
		// the started intent out of the wait.
		final Intent[] i = new Intent[1];
		esperar(() -> (i[0] = siguiente(a)) != null);
		// The launcher must close itself after redirecting, so it does not stay under the new
		// screen.
		assertTrue(a.isFinishing());
		return i[0];
	}

	/**
	 * Reads the user the app stored under "usuario" in its preferences, to see what the app saved
	 * or cleared.
	 */
	private UsuarioApp guardado() {
		return ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0).getObject("usuario", UsuarioApp.class);
	}

	@Test
	public void sinSesionGuardadaVaAlTutorial() throws Exception {
		assertEquals(MainActivity.class, lanzador(contexto));
		Intent i = arrancar();
		assertEquals(TutorialActivity.class.getName(), i.getComponent().getClassName());
		// The tutorial is opened with inicio set to true, the start-up mode, and not the mode used
		// from inside the app.
		assertTrue(i.getBooleanExtra("inicio", false));
	}

	@Test
	public void conSesionGuardadaEntraEnLaPantallaPrincipal() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		Intent i = arrancar();
		assertEquals(BaseAppActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(ApplicationState.usuarioLogueado);
		// The stored user must carry the e-mail the server holds for ana.
		assertEquals("ana@ejemplo.es", guardado().correo);
	}

	@Test
	public void cuentaSinValidarVaALaValidacion() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		u.activado = false;
		sesionGuardada(u);
		assertEquals(ValidacionActivity.class.getName(), arrancar().getComponent().getClassName());
		assertEquals(contexto.getString(R.string.UsuarioNoValidado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contrasenaCambiadaOUsuarioQueYaNoExisteBorranLaSesionYVanAlTutorial() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		// Changing the server-side hash after saving the session makes the stored password stale,
		// as if it had been changed elsewhere.
		u.pass = util.HashUtil.GetHash("otra");
		Intent i = arrancar();
		assertEquals(TutorialActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("inicio", false));
		// A cleared session is stored as a user with idUsuario 0 rather than removed, so
		// guardado() still returns an object here.
		assertEquals(0L, guardado().idUsuario.longValue());

		Estado.Usuario borrado = usuario("luis", "secreto");
		sesionGuardada(borrado);
		// Removing the user by id from the server's map simulates an account deleted while the
		// session was kept on the device.
		servidor.estado.usuarios.remove(borrado.id);
		assertEquals(TutorialActivity.class.getName(), arrancar().getComponent().getClassName());
		assertEquals(0L, guardado().idUsuario.longValue());
	}

	@Test
	public void sinConexionEntraConLaSesionGuardada() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// With the server stopped the check cannot be made; the app is expected to enter with the
		// saved session and show the errorConexion toast.
		servidor.stop();
		assertEquals(BaseAppActivity.class.getName(), arrancar().getComponent().getClassName());
		assertEquals(contexto.getString(R.string.errorConexion), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cuentaBloqueadaVaALaPantallaDeErrorYReintentarVuelveAEmpezar() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		u.bloqueado = true;
		sesionGuardada(u);
		Intent i = arrancar();
		assertEquals(ErrorConexionActivity.class.getName(), i.getComponent().getClassName());
		// The blocked-account answer reaches the error screen as codError -104; the default 0
		// would mean the extra was missing.
		assertEquals(-104L, i.getLongExtra("codError", 0));

		ErrorConexionActivity error = Robolectric.buildActivity(ErrorConexionActivity.class, i).setup().get();
		assertEquals(contexto.getString(R.string.errorBloqueoDispositivo), ((TextView) error.findViewById(R.id.texto)).getText().toString());
		// Unblocking before the click lets the retry, which restarts MainActivity, go through to
		// the main screen.
		u.bloqueado = false;
		error.findViewById(R.id.btnReintentar).performClick();
		Intent reintento = siguiente(error);
		assertEquals(MainActivity.class.getName(), reintento.getComponent().getClassName());
		assertTrue(error.isFinishing());
		// arrancar runs again because the retry only starts MainActivity; it does not build it.
		assertEquals(BaseAppActivity.class.getName(), arrancar().getComponent().getClassName());
	}

	@Test
	public void appAntiguaDebeActualizarseYElBotonLlevaALaTienda() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// Setting the server's minimum version one above the app's own makes the start-up check
		// report the app as outdated, with codError -8.
		servidor.estado.versionMinimaApp = ApplicationState.VERSION_APP + 1;
		Intent i = arrancar();
		assertEquals(-8L, i.getLongExtra("codError", 0));

		ErrorConexionActivity error = Robolectric.buildActivity(ErrorConexionActivity.class, i).setup().get();
		Button boton = (Button) error.findViewById(R.id.btnReintentar);
		assertEquals(contexto.getString(R.string.debeActualizarApp), ((TextView) error.findViewById(R.id.texto)).getText().toString());
		assertEquals(contexto.getString(R.string.actualizar), boton.getText().toString());
		// With codError -8 the button reads "update" and opens the store page for the app's
		// package instead of restarting.
		boton.performClick();
		Intent tienda = siguiente(error);
		assertEquals(Intent.ACTION_VIEW, tienda.getAction());
		assertEquals("market://details?id=evneLio.com.es", tienda.getDataString());
	}

	@Test
	public void laBaseDeDatosDeUnaVersionAntiguaSeActualizaAlAbrirla() {
		// Creates the database with a bare usuario table at version 12, as an older app version
		// would have left it; Bbdd must still open it.
		SQLiteDatabase vieja = contexto.openOrCreateDatabase("BDSpotlinker", 0, null);
		vieja.execSQL("CREATE TABLE usuario (idUsuario INTEGER)");
		vieja.setVersion(12);
		vieja.close();
		Bbdd bd = new Bbdd(contexto);
		bd.abrir();
		assertTrue(bd.isOpen());
	}
}
