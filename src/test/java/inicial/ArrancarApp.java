package inicial;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import activities.inicial.InicioSesionActivity;
import activities.inicial.TutorialActivity;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import evneLio.com.es.R;
import servidor.ServidorStandIn;

/**
 * Arranca la app en su anfitrión (Robolectric): la actividad lanzadora del manifiesto, contra el servidor de
 * stubs/server (el que ya esté en marcha en los puertos de servidores.properties o, si no hay, uno en este
 * proceso), y escribe cada pantalla a la que llega con sus textos. Con -Dalias=... -Dpass=..., desde el tutorial
 * inicia sesión con ellos. No es una prueba: mvn test no la ejecuta; se pide con
 * mvn -q test -Dtest=ArrancarApp [-Dalias=anonimo -Dpass=anonimo]
 */
@RunWith(RobolectricTestRunner.class)
public class ArrancarApp {

	@Test
	public void arrancar() throws Exception {
		ServidorStandIn servidor = null;
		try {
			File datos = File.createTempFile("datos", "");
			datos.delete();
			datos.mkdirs();
			servidor = ServidorStandIn.start(new File(System.getProperty("servidores", ServidorStandIn.RUTA_PROPIEDADES)),
					new File(ServidorStandIn.RUTA_SALAS), datos);
			System.out.println("Servidor de stubs/server arrancado en este proceso");
		} catch (java.net.BindException e) {
			System.out.println("Servidor de stubs/server: el que ya está en marcha");
		}
		try {
			Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity a = Robolectric.buildActivity(Pantallas.lanzador(RuntimeEnvironment.getApplication()), i).setup().get();
			String alias = System.getProperty("alias");
			while (a != null) {
				System.out.println("Pantalla: " + a.getClass().getName());
				for (String t : Pantallas.textos(a.getWindow().getDecorView()))
					System.out.println("  " + t);
				if (a instanceof TutorialActivity && alias != null && !a.isFinishing())
					a.findViewById(R.id.inicioSesion).performClick();
				else if (a instanceof InicioSesionActivity) {
					((EditText) a.findViewById(R.id.editTextUsuario)).setText(alias);
					((EditText) a.findViewById(R.id.editTextPass)).setText(System.getProperty("pass", ""));
					a.findViewById(R.id.inicioSesion).performClick();
					alias = null;
				}
				a = siguiente(a);
			}
		} finally {
			if (servidor != null)
				servidor.stop();
		}
	}

	/** La actividad que arranca a (esperando a los hilos de la app hasta 10 s), ya en pantalla; null si ninguna. */
	private static Activity siguiente(Activity a) throws Exception {
		long fin = System.currentTimeMillis() + 10000;
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			if (System.currentTimeMillis() > fin)
				return null;
			Thread.sleep(50);
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		Activity b = Robolectric.buildActivity(c, i).setup().get();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		return b;
	}
}
