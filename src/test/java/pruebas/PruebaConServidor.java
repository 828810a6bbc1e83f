package pruebas;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.inicial.InicioSesionActivity;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import elbeTia.UsuarioApp;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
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
	public void pararServidor() throws Exception {
		// las tareas de la app aún en marcha terminan dentro de esta prueba, y no en el looper de la siguiente
		ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long fin = System.currentTimeMillis() + 5000; tareas.getActiveCount() > 0 && System.currentTimeMillis() < fin;)
			Thread.sleep(20);
		shadowOf(Looper.getMainLooper()).idle();
		if (servidor != null)
			servidor.stop();
	}

	private static void limpiar(Class<?> clase, String campo) throws Exception {
		Field f = clase.getDeclaredField(campo);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** El check-in del huésped en la habitación de la sala, con salida mañana, como lo deja la recepción. */
	protected void checkin(Estado.Usuario huesped, int idSala, int habitacion) {
		synchronized (servidor.estado) {
			Estado.Checkin c = new Estado.Checkin();
			c.idSala = idSala;
			c.idUsuario = huesped.id;
			c.numHabitacion = habitacion;
			c.nombre = huesped.alias;
			c.apellidos = "Prueba";
			c.salida = new Date(System.currentTimeMillis() + 86400000L);
			servidor.estado.checkins.add(c);
		}
	}

	/** Una pantalla con el fragmento dentro, como la pone el menú lateral. */
	protected static SherlockFragmentActivity conFragmento(Fragment f) {
		SherlockFragmentActivity a = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	/** Un usuario ya registrado y activado en el servidor (la cuenta de usuarios.csv si la hay), con la contraseña en claro pass. */
	protected Estado.Usuario usuario(String alias, String pass) {
		synchronized (servidor.estado) {
			Estado.Usuario u = servidor.estado.porAlias(alias);
			if (u == null)
				u = servidor.estado.nuevoUsuario();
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

	/** Un comentario ya publicado en la sala, como lo guarda el servidor. */
	protected Estado.Comentario comentario(Estado.Usuario u, int idSala, String texto, boolean publico) {
		synchronized (servidor.estado) {
			Estado.Comentario c = new Estado.Comentario();
			c.id = servidor.estado.comentarios.size() + 1;
			c.idSala = idSala;
			c.idUsuario = u.id;
			c.texto = texto;
			c.foto = "S/F";
			c.esPublico = publico;
			c.desdeSala = true;
			servidor.estado.comentarios.add(c);
			return c;
		}
	}

	/** Escribe usuario y contraseña en la pantalla de inicio de sesión y pulsa el botón. */
	protected static InicioSesionActivity pantallaDeInicio(String alias, String pass) {
		InicioSesionActivity pantalla = Robolectric.buildActivity(InicioSesionActivity.class).setup().get();
		((EditText) pantalla.findViewById(R.id.editTextUsuario)).setText(alias);
		((EditText) pantalla.findViewById(R.id.editTextPass)).setText(pass);
		pantalla.findViewById(R.id.inicioSesion).performClick();
		return pantalla;
	}

	/** La posición (grados) que da el GPS antes de abrir la app. */
	protected void enLaPosicion(double latitud, double longitud) {
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(latitud);
		l.setLongitude(longitud);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** El servicio de AltBeacon no funciona en Robolectric: que la pantalla principal no se una a él. */
	protected void sinServicioDeBeacons() {
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(contexto, org.altbeacon.beacon.service.BeaconService.class));
	}

	/** Los textos de la vista id de cada fila de la lista. */
	protected static List<String> textos(ListView lista, int id) {
		List<String> r = new ArrayList<String>();
		if (lista == null || lista.getAdapter() == null)
			return r;
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			if (fila != null && fila.findViewById(id) != null)
				r.add(((TextView) fila.findViewById(id)).getText().toString());
		}
		return r;
	}

	/** La fila i de la lista (sin cabeceras), montada en ella para que su clic funcione. */
	protected static View fila(ListView lista, int i) {
		return lista.getAdapter().getView(i + lista.getHeaderViewsCount(), null, lista);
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
