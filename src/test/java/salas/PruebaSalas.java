package salas;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowScanResult;

import activities.menuLateral.BaseAppActivity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import evneLio.com.es.R;
import pruebas.PruebaConServidor;

/** La pantalla principal (BaseAppActivity) abierta en un sitio, con los puntos Wi-Fi que ve el teléfono. */
public abstract class PruebaSalas extends PruebaConServidor {

	/** Posición (grados) y BSSID que verá la app antes de abrirse. */
	protected void enElSitio(double latitud, double longitud, String... bssids) {
		enLaPosicion(latitud, longitud);
		List<ScanResult> wifis = new ArrayList<ScanResult>();
		for (String b : bssids)
			wifis.add(ShadowScanResult.newInstance("wifi", b, "", -50, 2412));
		shadowOf((WifiManager) contexto.getSystemService(Context.WIFI_SERVICE)).setScanResults(wifis);
	}

	protected BaseAppActivity pantallaPrincipal() {
		sinServicioDeBeacons();
		return Robolectric.buildActivity(BaseAppActivity.class).setup().get();
	}

	/** La lista de salas de la primera pestaña. */
	protected static ListView listaSalas(BaseAppActivity a) {
		View raiz = a.findViewById(R.id.layoutListadoSalas);
		return raiz == null ? null : (ListView) raiz.findViewById(android.R.id.list);
	}

	/** Los nombres de las filas de una lista (los TextView nombreSala). */
	protected static List<String> nombres(ListView lista) {
		return textos(lista, R.id.nombreSala);
	}

	/** Toca la fila de la sala con ese nombre, como la toca el usuario. */
	protected static void tocar(ListView lista, String nombre) {
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			View n = fila.findViewById(R.id.nombreSala);
			if (n != null && ((TextView) n).getText().toString().equals(nombre)) {
				lista.performItemClick(fila, i, 0);
				return;
			}
		}
		throw new AssertionError("no hay fila " + nombre);
	}

	/** La pantalla principal con las salas de alrededor ya en la lista. */
	protected BaseAppActivity conLasSalasDeAlrededor() throws Exception {
		enElSitio(40.41680, -3.70380);
		final BaseAppActivity a = pantallaPrincipal();
		esperarConReloj(() -> nombres(listaSalas(a)).contains("Club de Ajedrez"));
		return a;
	}

	/** El fragmento que ocupa la pantalla (content_frame). */
	protected static Fragment contenido(BaseAppActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * Como esperar, pero el reloj del looper principal avanza un segundo cada vez: la app pide las salas sin
	 * Wi-Fi cuando no llega el resultado del escaneo en 4 s (BaseAppActivity.getNoHayWifis).
	 */
	protected static void esperarConReloj(final Callable<Boolean> condicion) throws Exception {
		esperar(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return condicion.call();
		});
	}
}
