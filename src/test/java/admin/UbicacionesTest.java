/*
 * Robolectric tests for room 1's location screens, driven by its administrator: saving an extra
 * point from a Wi-Fi scan and a GPS fix, refusing to save without a fix or under a name already
 * taken, carrying the points' Wi-Fi lists into a new start or a new point, and deleting rows from
 * the summary. Each test logs in through admin() and, where it needs existing points, puts them
 * straight into sala().puntos while holding the lock on servidor.estado. It then opens an activity
 * with hand-built intent extras and clicks views and the latest AlertDialog. Finally it polls with
 * esperar until the asynchronous result reaches the views or the server state.
 */
package admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import activities.administracion.NuevaLocalizacionActivity;
import activities.administracion.ResumenLocalizacionActivity;
import activities.administracion.UbicacionSalaActivity;
import aldeZo.Salas;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import elbeTia.SalaRadio;
import evneLio.com.es.R;
import servidor.Estado;

public class UbicacionesTest extends PruebaAdmin {

	/**
	 * Builds a point in memory only; callers add it to the server state themselves and bypass the
	 * app. The integer coordinates 4041680 and -370380 are the intents' 40.4168 and -3.7038
	 * multiplied by 100000.
	 */
	private Estado.Punto punto(String nombre, String wifi) {
		Estado.Punto p = new Estado.Punto();
		p.nombre = nombre;
		p.latitud = 4041680;
		p.longitud = -370380;
		// The Wi-Fi entry is added even when it is empty; the test that needs a point with no
		// Wi-Fi clears the list afterwards.
		p.wifis.add(wifi);
		return p;
	}

	/** Los nombres de las filas del resumen. */
	private static List<String> filas(ResumenLocalizacionActivity a) {
		List<String> r = new ArrayList<String>();
		// Finds the row container from any delete button: the button's parent is a row and the
		// row's parent is the list. At least one row must exist, or findViewById returns null and
		// this throws. Every child must hold a nombre TextView.
		ViewGroup layout = (ViewGroup) ((View) a.findViewById(R.id.eliminar).getParent()).getParent();
		for (int i = 0; i < layout.getChildCount(); i++)
			r.add(((TextView) layout.getChildAt(i).findViewById(R.id.nombre)).getText().toString());
		return r;
	}

	private static void borrar(ResumenLocalizacionActivity a, int fila) {
		ViewGroup layout = (ViewGroup) ((View) a.findViewById(R.id.eliminar).getParent()).getParent();
		// fila is a zero-based child index at the moment of the click, so it shifts after each
		// removal.
		layout.getChildAt(fila).findViewById(R.id.eliminar).performClick();
		// Deleting asks for confirmation; pressing the positive button of the newest dialog
		// accepts it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Un punto extra nuevo de la sala 1, como lo abre el resumen. */
	private NuevaLocalizacionActivity puntoExtra() {
		// Only the extras vary from the summary intent: "extra" true and "nueva" false, with the
		// same room and coordinates.
		Intent i = new Intent(contexto, NuevaLocalizacionActivity.class).putExtra("idSala", 1).putExtra("latitud", 40.4168)
				.putExtra("longitud", -3.7038).putExtra("extra", true).putExtra("nueva", false);
		return Robolectric.buildActivity(NuevaLocalizacionActivity.class, i).setup().get();
	}

	/** El resumen de las ubicaciones de la sala 1. */
	private ActivityController<ResumenLocalizacionActivity> resumen() {
		Intent i = new Intent(contexto, ResumenLocalizacionActivity.class).putExtra("idSala", 1).putExtra("latitud", 40.4168)
				.putExtra("longitud", -3.7038);
		// setup() runs the lifecycle up to resumed. The controller is returned rather than the
		// activity so that a test can pause and resume it later.
		return Robolectric.buildActivity(ResumenLocalizacionActivity.class, i).setup();
	}

	@Test
	public void unPuntoNuevoConSusWifisHaceQueSeEncuentreLaSala() throws Exception {
		admin();
		// Gives a GPS fix close to the intent's coordinates; without it saving fails, as the next
		// test shows.
		enLaPosicion(40.4169, -3.7037);
		List<ScanResult> wifis = new ArrayList<ScanResult>();
		// A single scan result. Its BSSID is in upper case, while the lookup at the end queries
		// the lower-case form of the same address.
		wifis.add(ShadowScanResult.newInstance("terraza", "AA:BB:CC:DD:EE:01", "", -40, 2412));
		WifiManager wm = (WifiManager) contexto.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(wifis);
		final NuevaLocalizacionActivity a = puntoExtra();
		// The broadcast makes the activity read the scan results set on the shadow WifiManager
		// just before.
		contexto.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		esperar(() -> true);
		((EditText) a.findViewById(R.id.nombre)).setText("Terraza");
		a.findViewById(R.id.guardar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> a.isFinishing());
		// The room starts with no points, so saving the first extra point leaves "centro" at index
		// 0 and the new point at index 1.
		assertEquals(Arrays.asList("centro", "Terraza"), Arrays.asList(sala().puntos.get(0).nombre, sala().puntos.get(1).nombre));
		// Queries by the Wi-Fi address with zero coordinates, so only the stored Wi-Fi can match;
		// exactly room 1 must come back.
		List<SalaRadio> cerca = Salas.getSalas().dameSalasWifisOGps("aa:bb:cc:dd:ee:01", 0, 0, a);
		assertEquals(1, cerca.size());
		assertEquals(Integer.valueOf(1), cerca.get(0).getIdSala());
	}

	@Test
	public void sinPosicionTodaviaElPuntoNoSeGuarda() throws Exception {
		admin();
		final NuevaLocalizacionActivity a = puntoExtra();
		((EditText) a.findViewById(R.id.nombre)).setText("Terraza");
		a.findViewById(R.id.guardar).performClick();
		// No enLaPosicion call here, so there is no fix and the save stops at once with the
		// errorGps toast.
		assertEquals(contexto.getString(R.string.errorGps), ShadowToast.getTextOfLatestToast());
		esperar(() -> true);
		assertTrue(!a.isFinishing() && sala().puntos.isEmpty());
	}

	@Test
	public void unPuntoConUnNombreQueYaExisteNoSeDaPorGuardado() throws Exception {
		admin();
		enLaPosicion(40.4169, -3.7037);
		// The two points are seeded while holding the lock on servidor.estado, so the list does
		// not change while other code holds that lock.
		synchronized (servidor.estado) {
			sala().puntos.add(punto("centro", "00:11:22:33:44:55"));
			sala().puntos.add(punto("Terraza", "aa:bb:cc:dd:ee:01"));
		}
		final NuevaLocalizacionActivity a = puntoExtra();
		((EditText) a.findViewById(R.id.nombre)).setText("Terraza");
		a.findViewById(R.id.guardar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server rejects the duplicate "Terraza" asynchronously. The test waits for the error
		// toast, then for the progress bar to hide, before checking that the screen is still open
		// and the room still has 2 points.
		esperar(() -> contexto.getString(R.string.errorNuevoPto).equals(ShadowToast.getTextOfLatestToast()));
		esperar(() -> a.findViewById(R.id.progressbar).getVisibility() != View.VISIBLE);
		assertTrue(!a.isFinishing());
		assertEquals(2, sala().puntos.size());
	}

	@Test
	public void empezarDeNuevoLlevaLosWifisDeLosPuntosSinComaDeMas() throws Exception {
		admin();
		synchronized (servidor.estado) {
			sala().puntos.add(punto("centro", "00:11:22:33:44:55"));
			sala().puntos.add(punto("Terraza", "aa:bb:cc:dd:ee:01"));
			// The third point ends up with an empty Wi-Fi list. The expected extra joins only the
			// two real addresses with one comma, with no empty item between or after them.
			Estado.Punto sinWifis = punto("Salon", "");
			sinWifis.wifis.clear();
			sala().puntos.add(sinWifis);
		}
		final UbicacionSalaActivity a = Robolectric.buildActivity(UbicacionSalaActivity.class,
				new Intent(contexto, UbicacionSalaActivity.class).putExtra("idSala", 1)).setup().get();
		// empezar only becomes visible once the room's data has loaded.
		esperar(() -> a.findViewById(R.id.empezar).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.empezar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it polls for, because lambdas may
		// only capture effectively final locals.
		final Intent[] nueva = new Intent[1];
		esperar(() -> (nueva[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals("00:11:22:33:44:55,aa:bb:cc:dd:ee:01", nueva[0].getStringExtra("wifis"));
	}

	@Test
	public void volverAlResumenNoRepiteLosWifisQueLlevaUnPuntoNuevo() throws Exception {
		admin();
		synchronized (servidor.estado) {
			sala().puntos.add(punto("centro", "00:11:22:33:44:55"));
			sala().puntos.add(punto("Terraza", "aa:bb:cc:dd:ee:01"));
		}
		ActivityController<ResumenLocalizacionActivity> c = resumen();
		final ResumenLocalizacionActivity a = c.get();
		esperar(() -> a.findViewById(R.id.eliminar) != null && filas(a).size() == 2);
		((ViewGroup) ((View) a.findViewById(R.id.eliminar).getParent()).getParent()).removeAllViews();
		c.pause().resume();
		esperar(() -> a.findViewById(R.id.eliminar) != null && filas(a).size() == 2);
		a.findViewById(R.id.nuevo).performClick();
		assertEquals("00:11:22:33:44:55,aa:bb:cc:dd:ee:01", shadowOf(a).getNextStartedActivity().getStringExtra("wifis"));
	}

	@Test
	public void borrarUnPuntoDejaLosBotonesDeLosDemasEnSuSitio() throws Exception {
		admin();
		synchronized (servidor.estado) {
			sala().puntos.add(punto("centro", "00:11:22:33:44:55"));
			sala().puntos.add(punto("Terraza", "aa:bb:cc:dd:ee:01"));
			sala().puntos.add(punto("Salon", "aa:bb:cc:dd:ee:02"));
			// The room's own Wi-Fi list also holds the addresses of the two extra points, so
			// deleting a point must remove its address there as well.
			sala().wifis.addAll(Arrays.asList("aa:bb:cc:dd:ee:01", "aa:bb:cc:dd:ee:02"));
		}
		final ResumenLocalizacionActivity a = resumen().get();
		esperar(() -> a.findViewById(R.id.eliminar) != null && filas(a).size() == 3);
		// The central point is shown under the centroSala label, not its stored name "centro".
		assertEquals(Arrays.asList(contexto.getString(R.string.centroSala), "Terraza", "Salon"), filas(a));
		// Row 1 is deleted twice. First "Terraza" goes, then "Salon" moves up to index 1 and goes
		// too, which checks that each row's button still targets its own point after a removal.
		borrar(a, 1);
		esperar(() -> filas(a).size() == 2);
		borrar(a, 1);
		esperar(() -> filas(a).size() == 1);
		assertEquals(1, sala().puntos.size());
		assertTrue(!sala().wifis.contains("aa:bb:cc:dd:ee:01") && !sala().wifis.contains("aa:bb:cc:dd:ee:02"));
	}
}
