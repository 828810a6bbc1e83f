/*
 * Drives the app's manifest receivers with the broadcasts that Android or the app itself would
 * send, idling the main looper after each one. The tests then check started activities, toasts,
 * notifications, scheduled alarms, broadcasts and local database rows. Wi-Fi tests switch between
 * a running and a stopped test server. Alarm tests find the scheduled PendingIntent by receiver
 * class and fire it directly, without waiting. Beacon tests send the BEACON broadcast with uuid,
 * mayor and minor extras, or call the AltBeacon ranging notifier by hand.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import activities.inicial.DialogWifiConInicioSesion;
import activities.inicial.MainActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.widget.TextView;
import bbdd.Bbdd;
import elbeTia.Enumerados;
import elbeTia.IBeacon;
import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;
import fragments.inicial.MainFragment;
import fragments.interiorSala.SalaHtmlFragment;
import servidor.Estado;
import zenreLin.AlarmaHomeReceiver;
import zenreLin.PingPushReceiver;

/**
 * Los receptores del manifiesto, con los broadcasts que manda Android (cambios de la Wi-Fi, alarmas) o la propia
 * app (beacons al alcance). Las tareas en segundo plano de los receptores corren en el mismo hilo, para poder
 * ver también lo que no hacen.
 */
public class ReceptoresTest extends PruebaPush {

	/**
	 * Every beacon in these tests uses this UUID, both when broadcast and when looked up in the
	 * local database.
	 */
	private static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

	@Before
	public void tareasEnElMismoHilo() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	// -------------------------------------------------------------------------------------------- Wi-Fi

	@Test
	public void unaWifiQueNoDejaLlegarAlServidorPideIniciarSesion() throws Exception {
		// Wi-Fi is reported connected and the app is in front; with the server up, the first
		// supplicant broadcast must start nothing.
		wifiConectada(true);
		appDelante(BaseAppActivity.class);

		conectaElSuplicante(true);
		assertNull(shadowOf(app()).getNextStartedActivity());

		// la red pide iniciar sesión: el servidor no se alcanza
		servidor.stop();
		servidor = null;
		conectaElSuplicante(true);
		// la prueba de conexión va en un hilo aparte
		final Intent[] abierta = new Intent[1];
		// The reachability check runs off the main thread, so this polls; the one-slot array lets
		// the lambda hand the intent out.
		esperar(() -> (abierta[0] = shadowOf(app()).getNextStartedActivity()) != null);
		Intent i = abierta[0];
		assertEquals(DialogWifiConInicioSesion.class.getName(), i.getComponent().getClassName());
		DialogWifiConInicioSesion d = Robolectric.buildActivity(DialogWifiConInicioSesion.class, i).setup().get();
		// The expected text is built from the app title and the SSID that the shadowed WifiManager
		// reports.
		String red = ((WifiManager) contexto.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID();
		assertEquals(contexto.getString(R.string.errorConexionWifiConUsuario, contexto.getString(R.string.title_activity_main), red),
				((TextView) d.findViewById(R.id.texto)).getText().toString());
		// The settings button must start the system settings screen, and the wifi button must
		// close the dialog.
		d.findViewById(R.id.ajustes).performClick();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
		d.findViewById(R.id.wifi).performClick();
		assertTrue(d.isFinishing());

		// con la app detrás no se avisa
		appDetras();
		// With the app behind, nothing is started even though the server is still down.
		conectaElSuplicante(true);
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void alPerderLaWifiSeAvisaSiYaSeSabiaDeElla() throws Exception {
		appDelante(BaseAppActivity.class);
		// With the stored Wi-Fi state at SIN_VALOR a disconnect is silent. At any other value,
		// here SIN_VALOR + 1, it toasts entry 1 of the carrusel array.
		ApplicationState.estadoWifi = Enumerados.TipoEstadoWifi.SIN_VALOR.valor;
		conectaElSuplicante(false);
		assertNull(ShadowToast.getLatestToast());

		ApplicationState.estadoWifi = Enumerados.TipoEstadoWifi.SIN_VALOR.valor + 1;
		conectaElSuplicante(false);
		assertEquals(contexto.getResources().getStringArray(R.array.carrusel)[1], ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void elEstadoDeLaRedCambiaLaCacheDeLaSalaAbierta() throws Exception {
		// A connected state must tell SalaHtmlFragment to use LOAD_DEFAULT, and a disconnected one
		// LOAD_CACHE_ELSE_NETWORK.
		assertEquals(WebSettings.LOAD_DEFAULT, modoCacheTrasCambioDeRed(NetworkInfo.State.CONNECTED));
		assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, modoCacheTrasCambioDeRed(NetworkInfo.State.DISCONNECTED));
	}

	// -------------------------------------------------------------------------------------------- alarmas

	@Test
	public void aLosQuinceMinutosDeDejarLaAppSeSaleDeLaSala() throws Exception {
		final Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		synchronized (servidor.estado) {
			servidor.estado.salaDeUsuario.put(u.id, 1);
		}
		// The user starts in room 1 both in the app and on the server, so leaving can be checked
		// on each side.
		ApplicationState.idSalaActual = 1;
		ActivityController<BaseAppActivity> c = Robolectric.buildActivity(BaseAppActivity.class).setup();
		// The time is taken before pausing to bound the alarm from below: it must fire no earlier
		// than antes + 900000 ms, fifteen minutes.
		long antes = System.currentTimeMillis();
		// Pausing then stopping the activity, as when the user leaves, is what schedules the
		// AlarmaHomeReceiver alarm.
		c.pause().stop();

		ScheduledAlarm alarma = alarmaDe(AlarmaHomeReceiver.class);
		assertTrue(alarma.triggerAtTime >= antes + 900000L);
		// Firing the alarm directly skips the wait; leaving the room involves the server, so the
		// result is polled.
		shadowOf(alarmas()).fireAlarm(alarma);
		esperar(() -> ApplicationState.idSalaActual == 0);
		synchronized (servidor.estado) {
			assertNull(servidor.estado.salaDeUsuario.get(u.id));
		}
	}

	@Test
	public void elPingDeCadaDosMinutosSigueMientrasSeHayaEntradoEnLaUltimaSemana() throws Exception {
		// Starting MainActivity schedules the repeating ping alarm; 120000 ms is the two-minute
		// interval.
		Robolectric.buildActivity(MainActivity.class).setup();
		ScheduledAlarm ping = alarmaDe(PingPushReceiver.class);
		assertEquals(120000L, ping.interval);

		// Idling the looper after firing lets the receiver send both heartbeat broadcasts before
		// they are checked.
		shadowOf(alarmas()).fireAlarm(ping);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(enviado("com.google.android.intent.action.GTALK_HEARTBEAT"));
		assertTrue(enviado("com.google.android.intent.action.MCS_HEARTBEAT"));

		// hace más de una semana que no se entra: la alarma se quita
		contexto.getSharedPreferences(MainFragment.FECHAENTRADA, Context.MODE_PRIVATE).edit()
				.putLong("fechaEntrada", new Date().getTime() - 8L * 24 * 60 * 60 * 1000).commit();
		// The entry date was set 8 days back, past a week; clearing old broadcasts makes the
		// negative check see only this firing.
		shadowOf(app()).clearBroadcastIntents();
		// The alarm is looked up again, so this fails at once if the first firing had already
		// removed it.
		shadowOf(alarmas()).fireAlarm(alarmaDe(PingPushReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!enviado("com.google.android.intent.action.GTALK_HEARTBEAT"));
		// After this firing the receiver must have cancelled its alarm, so no PingPushReceiver
		// alarm remains.
		assertNull(alarmaDeONull(PingPushReceiver.class));
	}

	// -------------------------------------------------------------------------------------------- beacons

	@Test
	public void unBeaconAlAlcanceDaSuSalaYConLaAppDetrasSeNotifica() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		synchronized (servidor.estado) {
			// Room 1's code is set so that the beacon with major 12 and minor 7 resolves to it;
			// the assertions below check that mapping.
			servidor.estado.salas.get(1).codigoQR = "iBeacon-12-7";
		}
		// The app is behind, so seeing a beacon must post a notification.
		appDetras();
		// The first sighting must store the beacon with its room, cache the room and post a
		// notification that opens MainActivity.
		beacon(12, 7);

		Bbdd bd = new Bbdd(contexto);
		bd.abrir(contexto);
		IBeacon b = bd.getIBeacon(UUID, 12, 7);
		assertNotNull(b);
		assertEquals(1, b.getIdSala());
		assertEquals("Cafeteria Central", bd.isSalaenCache(1).getNombre());
		bd.cerrar();
		Notification n = ultimaNotificacion();
		assertEquals(contexto.getString(R.string.titulo1NotifyBeacon), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// el mismo beacon poco después no vuelve a notificar; uno sin sala no se guarda
		((NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// cancelAll emptied the list first, so a null ultimaNotificacion proves that neither
		// broadcast notified.
		beacon(12, 7);
		// Major 99, minor 1 matches no room on the server, so no beacon row may be stored.
		beacon(99, 1);
		assertNull(ultimaNotificacion());
		bd.abrir(contexto);
		assertNull(bd.getIBeacon(UUID, 99, 1));
		bd.cerrar();
	}

	@Test
	public void losBeaconsQueVeLaPantallaPrincipalLleganAlReceptor() throws Exception {
		sesionGuardada(usuario("ana", "secreto"));
		// Building the main screen with a saved session sets up the BeaconManager whose ranging
		// notifier is then called by hand.
		BaseAppActivity a = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// AltBeacon, ya unido al servicio (onBeaconServiceConnect), avisa de los beacons que ve
		Beacon visto = new Beacon.Builder().setId1(UUID).setId2("12").setId3("7").build();
		BeaconManager.getInstanceForApplication(a).getRangingNotifier().didRangeBeaconsInRegion(Arrays.asList(visto), null);

		// Keeps the last BEACON broadcast; if none was sent, enviado stays null and the next line
		// throws.
		Intent enviado = null;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if ("evneLio.com.es.BEACON".equals(i.getAction()))
				enviado = i;
		// The beacon's id2 and id3, given as the strings "12" and "7", must arrive as the int
		// extras mayor and minor.
		assertEquals(UUID, enviado.getStringExtra("uuid"));
		assertEquals(12, enviado.getIntExtra("mayor", 0));
		assertEquals(7, enviado.getIntExtra("minor", 0));
	}

	// -----------------------------------------------------------------------------------------------------

	private void wifiConectada(boolean conectada) {
		// Only the Wi-Fi entry is replaced; both the detailed and the plain state follow the flag,
		// so either way of reading it agrees.
		ConnectivityManager cm = (ConnectivityManager) contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				conectada ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, conectada ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	private void conectaElSuplicante(boolean conectado) {
		// The looper is idled after sending so the receiver has run before the caller asserts.
		contexto.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, conectado));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int modoCacheTrasCambioDeRed(NetworkInfo.State estado) {
		// Clearing first ensures the broadcast read belongs to this change; -99 shows up only if
		// the modoCache extra is missing.
		shadowOf(app()).clearBroadcastIntents();
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, estado);
		contexto.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (SalaHtmlFragment.ACTION.equals(i.getAction()))
				return i.getIntExtra("modoCache", -99);
		throw new AssertionError("no se avisa a la sala abierta");
	}

	private void beacon(int mayor, int minor) {
		// setPackage limits delivery to receivers in the app's own package.
		contexto.sendBroadcast(new Intent("evneLio.com.es.BEACON").setPackage(contexto.getPackageName())
				.putExtra("uuid", UUID).putExtra("mayor", mayor).putExtra("minor", minor));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean enviado(String accion) {
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (accion.equals(i.getAction()))
				return true;
		return false;
	}

	private ScheduledAlarm alarmaDe(Class<?> receptor) {
		// Fails with the receiver's name when no alarm targets it.
		ScheduledAlarm a = alarmaDeONull(receptor);
		assertNotNull("no hay alarma para " + receptor.getSimpleName(), a);
		return a;
	}

	private ScheduledAlarm alarmaDeONull(Class<?> receptor) {
		// Scans a copy of the scheduled alarms. An alarm matches when its PendingIntent's saved
		// intent names the receiver class, and the method returns null when none does.
		List<ScheduledAlarm> l = new ArrayList<ScheduledAlarm>(shadowOf(alarmas()).getScheduledAlarms());
		for (ScheduledAlarm a : l)
			if (receptor.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
				return a;
		return null;
	}
}
