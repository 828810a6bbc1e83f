package pruebas;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import servidor.Estado;
import servidor.ServidorStandIn;
import util.ComplexPreferences;
import util.HashUtil;

/**
 * Base de las pruebas de la app: arranca el servidor de stubs/server en este proceso (127.0.0.1, puertos de
 * servidores.properties) y deja el estado estático de la app como al abrirla.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaConServidor {

	@Rule
	public TemporaryFolder datos = new TemporaryFolder();

	protected ServidorStandIn servidor;
	protected Context contexto;

	@Before
	public void arrancarServidor() throws Exception {
		contexto = RuntimeEnvironment.getApplication();
		// los singletons de la app guardan el contexto de la prueba anterior
		limpiar(util.Funciones.class, "funciones");
		limpiar(util.LocationGoogleServices.class, "servicio");
		ApplicationState.locationService = null;
		ApplicationState.usuario = new UsuarioApp();
		ApplicationState.idSalaActual = 0;
		ApplicationState.salasDisponibles = null;
		// el mismo fichero de servidores que la app lee de sus assets
		servidor = ServidorStandIn.start(new File(System.getProperty("servidores", ServidorStandIn.RUTA_PROPIEDADES)),
				new File(ServidorStandIn.RUTA_SALAS), datos.getRoot());
	}

	@After
	public void pararServidor() {
		if (servidor != null)
			servidor.stop();
	}

	private static void limpiar(Class<?> clase, String campo) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Un usuario ya registrado y activado en el servidor, con la contraseña en claro pass. */
	protected Estado.Usuario usuario(String alias, String pass) {
		synchronized (servidor.estado) {
			Estado.Usuario u = servidor.estado.nuevoUsuario();
			u.alias = alias;
			u.correo = alias + "@ejemplo.es";
			u.nombre = alias;
			u.apellidos = "Prueba";
			u.foto = "S/F";
			u.pass = HashUtil.GetHash(pass);
			u.activado = true;
			return u;
		}
	}

	/** El usuario guardado en el teléfono como lo deja un inicio de sesión (preferencias "usuario"). */
	protected void sesionGuardada(Estado.Usuario u) {
		UsuarioApp app = new UsuarioApp();
		app.idUsuario = (long) u.id;
		app.alias = u.alias;
		app.pass = u.pass;
		app.correo = u.correo;
		ComplexPreferences cp = ComplexPreferences.getComplexPreferences(contexto, ApplicationState.estadoPref, 0);
		cp.putObject("usuario", app);
		cp.commit();
		ApplicationState.usuario = app;
	}

	/** Deja correr los hilos de la app y el looper principal hasta que se cumpla la condición (10 s como mucho). */
	protected static void esperar(Callable<Boolean> condicion) throws Exception {
		long fin = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condicion.call())
				return;
			if (System.currentTimeMillis() > fin)
				Assert.fail("no se cumplió la condición a tiempo");
			Thread.sleep(50);
		}
	}
}
