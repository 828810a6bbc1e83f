/*
 * Runs push notifications end to end against the test server. Each test gives a user a push token
 * and has ServidorPush queue a payload of some TipoPush. It then sets which task is in front with
 * appDetras or appDelante before calling entregarPushes, which replays the queued payloads as GCM
 * broadcasts that run GCMIntentService. With the app behind, the assertions read the posted
 * Notification, the Intent its tap starts and what the next app start opens. With it in front,
 * they read the started activity or the broadcast sent instead. The helpers at the end build the
 * user, queue the payload and walk the startup screens.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.agenda.ExpectativasEnComunPushActivity;
import activities.inicial.DialogPushActivity;
import activities.inicial.DialogPushActivity2;
import activities.inicial.MainActivity;
import activities.mensajes.ConversacionActivity;
import activities.mensajes.MensajesActivity;
import activities.menuLateral.BaseAppActivity;
import aldeZo.Push;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import bbdd.Bbdd;
import conexion.ConexionServidor;

import com.google.android.gcm.GCMRegistrar;

import elbeTia.Enumerados.TipoPush;
import evneLio.com.es.GCMIntentService;
import evneLio.com.es.R;
import servidor.Estado;
import servidor.ServidorPush;

/**
 * Avisos push: el registro del dispositivo desde la pantalla principal y cada tipo de aviso entregado como lo
 * entrega GCM, con la app detrás (notificación y aviso guardado para la próxima vez que se abra) o delante.
 */
public class GcmPushTest extends PruebaPush {

	@Test
	public void alAbrirLaPantallaPrincipalElDispositivoSeRegistraYSuIdLlegaAlServidor() throws Exception {
		// The session is saved before the main screen is built so it starts as this user; the
		// final check reads tokenPush from this same server-side object.
		final Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		Robolectric.buildActivity(BaseAppActivity.class).setup();

		Intent registro;
		// All the work is in the condition: each pass takes the next started service and stops at
		// the registration action. If the queue runs out, getNextStartedService returns null and
		// getAction throws, which fails the test.
		while (!GCMRegistrar.ACTION_REGISTRATION.equals((registro = shadowOf(app()).getNextStartedService()).getAction()))
			;
		// Running the service by hand is what completes registration here, after which
		// GCMRegistrar can return a non-empty id.
		ejecutarServicio(registro);
		final String id = GCMRegistrar.getRegistrationId(contexto);
		assertTrue(id.length() > 0);
		// The id reaches the server on another thread, so this polls, reading tokenPush under the
		// same servidor.estado lock the other tests use.
		esperar(() -> {
			synchronized (servidor.estado) {
				return id.equals(u.tokenPush);
			}
		});
	}

	@Test
	public void unAvisoDelAdministradorDeLaSalaConLaAppDetrasSeNotificaYSeMuestraAlAbrirla() throws Exception {
		// conToken sets the token directly, skipping the registration flow tested above.
		Estado.Usuario u = conToken("ana");
		// Placing the user in room 1 makes them one of the recipients of the room message below.
		synchronized (servidor.estado) {
			servidor.estado.salaDeUsuario.put(u.id, 1);
		}
		// el administrador de la sala 1 avisa a los que están en ella
		sesionGuardada(usuario("admin", "secreto"));
		// A bare Activity serves as the context for enviarMensajeASala; 0 is the result the test
		// expects from a successful send.
		Activity pantalla = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals(0, Push.getPush().enviarMensajeASala(1, "Hoy cerramos a las 8", pantalla));
		// The app must be behind before delivery, so the push becomes a notification rather than a
		// dialog.
		appDetras();
		entregarPushes(u.tokenPush);

		Notification n = ultimaNotificacion();
		// The expected title is the avisoSala template formatted with the name of room 1 in the
		// test server.
		String titulo = contexto.getString(R.string.avisoSala, "Cafeteria Central");
		assertEquals(titulo, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Hoy cerramos a las 8", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// alTocar takes the last intent of the notification's PendingIntent stack, the screen the
		// user would land on.
		Intent toque = alTocar(n);
		assertEquals(DialogPushActivity2.class.getName(), toque.getComponent().getClassName());
		assertEquals("Hoy cerramos a las 8", toque.getStringExtra("mensaje"));

		// la próxima vez que abre la app, el aviso guardado se le enseña en la pantalla principal
		Intent dialogo = pantallaAbiertaAlEntrar(u, DialogPushActivity2.class);
		// The intent found at startup carries the stored message, so the dialog must show the same
		// title and text as the notification.
		DialogPushActivity2 d = Robolectric.buildActivity(DialogPushActivity2.class, dialogo).setup().get();
		assertEquals(titulo, ((TextView) d.findViewById(R.id.titulo)).getText().toString());
		assertEquals("Hoy cerramos a las 8", ((TextView) d.findViewById(R.id.mensaje)).getText().toString());
	}

	@Test
	public void unMensajeConLaAppDetrasAbreLosMensajesDesdeLaNotificacionYAlAbrirla() throws Exception {
		Estado.Usuario u = conToken("ana");
		enviar(u, TipoPush.MENSAJE, "pepe", "hola", null);
		appDetras();
		entregarPushes(u.tokenPush);

		Notification n = ultimaNotificacion();
		assertEquals(contexto.getString(R.string.mensajeNuevo, "pepe"), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MensajesActivity.class.getName(), alTocar(n).getComponent().getClassName());
		// Delivery with the app behind also stores the push type under tipoPush in the inicio
		// preferences, which the next app start reads.
		assertEquals(TipoPush.MENSAJE.valor, contexto.getSharedPreferences("inicio", Context.MODE_PRIVATE).getInt("tipoPush", 0));

		pantallaAbiertaAlEntrar(u, MensajesActivity.class);
		// After the start routes to the messages screen the stored type is reset to 0; reading
		// with default -1 tells a reset apart from a missing key.
		assertEquals(0, contexto.getSharedPreferences("inicio", Context.MODE_PRIVATE).getInt("tipoPush", -1));
	}

	@Test
	public void losDemasTiposConLaAppDetrasAbrenSuPantallaOLaApp() throws Exception {
		Estado.Usuario u = conToken("ana");
		// The app stays behind for every delivery in this test, so each one posts a notification
		// and ultimaNotificacion returns the newest.
		appDetras();

		// The hidden data "7" must come back as the long extra idNotificacion, 7L, on the tap
		// intent.
		enviar(u, TipoPush.CAMBIO_EXPECTATIVAS, "pepe", "ha cambiado sus expectativas", "7");
		entregarPushes(u.tokenPush);
		Intent toque = alTocar(ultimaNotificacion());
		assertEquals(ExpectativasEnComunPushActivity.class.getName(), toque.getComponent().getClassName());
		assertEquals(7L, toque.getLongExtra("idNotificacion", 0));

		// sin el id del aviso, y los tipos sin pantalla propia, abren la app
		TipoPush[] tipos = { TipoPush.CAMBIO_EXPECTATIVAS, TipoPush.TARJETA, TipoPush.ADMIN, TipoPush.ANADIDO_AGENDA,
				TipoPush.CAMBI0_GRUPO_NIVEL, TipoPush.VISTO_PERFIL, TipoPush.NUEVO_USU_FB, TipoPush.NUEVO_USU_FB_AGENDA,
				TipoPush.STAFF_PETICION_RECIBIDA, TipoPush.STAFF_PETICION_GESTIONADA };
		// Each type is sent with no hidden data. Only ADMIN must open DialogPushActivity2, and the
		// rest open MainActivity, including CAMBIO_EXPECTATIVAS without its id. The message "texto
		// " plus the type must appear unchanged, and t.toString() names the type in a failure.
		for (TipoPush t : tipos) {
			enviar(u, t, "pepe", "texto " + t, null);
			entregarPushes(u.tokenPush);
			Notification n = ultimaNotificacion();
			String destino = alTocar(n).getComponent().getClassName();
			if (t == TipoPush.ADMIN)
				assertEquals(DialogPushActivity2.class.getName(), destino);
			else
				assertEquals(t.toString(), MainActivity.class.getName(), destino);
			assertEquals("texto " + t, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}

		// un tipo que la app no conoce no enseña el texto que llega
		enviar(u, TipoPush.NUEVO_USU_INVITA, "pepe", "texto", null);
		// NUEVO_USU_INVITA must show the generic avisoSpotlinkerDesconocido string instead of the
		// "texto" that was sent.
		entregarPushes(u.tokenPush);
		assertEquals(contexto.getString(R.string.avisoSpotlinkerDesconocido),
				ultimaNotificacion().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void unMensajeConLaAppDelanteSeMuestraEnUnDialogoQueCargaLasConversaciones() throws Exception {
		Estado.Usuario u = conToken("ana");
		Estado.Usuario pepe = usuario("pepe", "secreto");
		// Before the push, the sender creates a two-person group and posts one message to it over
		// real server connections, so there is a conversation for the dialog to load.
		ConexionServidor con = new ConexionServidor(contexto);
		con.enviarMensajeCrearNuevoGrupoDe2(1, pepe.id, pepe.pass, "ana");
		// The reply to the group request is the new group's id, which the message request then
		// posts into.
		int grupo = con.recibirMensajeConNumero(1);
		con.desconectarConServidor();
		// A new connection is opened for each request, and each is closed after its reply is read.
		con = new ConexionServidor(contexto);
		con.enviarMensajeEnviarMensajeAGrupo(1, pepe.id, pepe.pass, grupo, "hola", 0);
		// A reply above 0 is what the test takes as the message being stored.
		assertTrue(con.recibirMensajeConNumero(1) > 0);
		con.desconectarConServidor();
		enviar(u, TipoPush.MENSAJE, "pepe", "hola", null);
		// The recipient's session is saved so the conversations are loaded as that user.
		sesionGuardada(u);
		appDelante(BaseAppActivity.class);
		entregarPushes(u.tokenPush);

		// With the app in front no notification is posted; instead DialogPushActivity is started
		// with the push type in its id extra.
		assertNull(ultimaNotificacion());
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(DialogPushActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(TipoPush.MENSAJE.valor, i.getIntExtra("id", 0));
		DialogPushActivity d = Robolectric.buildActivity(DialogPushActivity.class, i).setup().get();
		AlertDialog dialogo = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(contexto.getString(R.string.mensajeNuevo, "pepe"), shadowOf(dialogo).getTitle().toString());
		assertEquals("hola", shadowOf(dialogo).getMessage().toString());
		// la conversación con pepe queda en el teléfono, sin leer
		final Bbdd bd = new Bbdd(contexto);
		bd.abrir(contexto);
		// Conversations load in the background, so this polls until the local database holds
		// exactly one unread group.
		esperar(() -> bd.getGrupoSmsNoLeidos() == 1);
		bd.cerrar();
		// Accepting the dialog must finish the activity, and the push type must not be left stored
		// for the next start.
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> d.isFinishing());
		// no queda guardado para la próxima vez que se abra
		assertEquals(0, contexto.getSharedPreferences("inicio", Context.MODE_PRIVATE).getInt("tipoPush", 0));
	}

	@Test
	public void unContactoNuevoDeFacebookConLaAppDelanteSincronizaLaAgenda() throws Exception {
		Estado.Usuario u = conToken("ana");
		synchronized (servidor.estado) {
			// The server's agenda change counter is set to 2; the test passes once the local
			// database reaches that same value.
			u.modificacionAgenda = 2;
		}
		enviar(u, TipoPush.NUEVO_USU_FB_AGENDA, "pepe", "", null);
		sesionGuardada(u);
		// The database is opened before delivery so the poll after it can read the synced counter.
		final Bbdd bd = new Bbdd(contexto);
		bd.abrir(contexto);
		appDelante(BaseAppActivity.class);
		entregarPushes(u.tokenPush);

		assertEquals(DialogPushActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		esperar(() -> bd.getidUltimaModificacionAgenda() == 2);
		bd.cerrar();
	}

	@Test
	public void conLaConversacionDelanteElAvisoLeLlegaALaConversacion() throws Exception {
		Estado.Usuario u = conToken("ana");
		enviar(u, TipoPush.MENSAJE, "pepe", "hola", null);
		// With the conversation screen itself in front, the push becomes an ACTION_PUSH broadcast
		// carrying the sender's name and the text.
		appDelante(ConversacionActivity.class);
		entregarPushes(u.tokenPush);

		assertNull(ultimaNotificacion());
		Intent aviso = null;
		// Keeps the last matching broadcast; if none matched, aviso stays null and the next
		// assertion fails.
		for (Intent b : shadowOf(app()).getBroadcastIntents())
			if (GCMIntentService.ACTION_PUSH.equals(b.getAction()))
				aviso = b;
		assertNotNull(aviso);
		assertEquals("pepe", aviso.getStringExtra("nombre"));
		assertEquals("hola", aviso.getStringExtra("mensaje"));
		Intent abierta = shadowOf(app()).getNextStartedActivity();
		// This passes when no activity was started, or when the started one is anything but
		// DialogPushActivity.
		assertFalse(abierta != null && DialogPushActivity.class.getName().equals(abierta.getComponent().getClassName()));
	}

	// -----------------------------------------------------------------------------------------------------

	private Estado.Usuario conToken(String alias) {
		// The token exists only on the server-side user; entregarPushes later collects pushes by
		// this same string.
		Estado.Usuario u = usuario(alias, "secreto");
		u.tokenPush = "token-" + alias;
		return u;
	}

	private void enviar(Estado.Usuario u, TipoPush tipo, String nombre, String mensaje, String datosOcultos) {
		synchronized (servidor.estado) {
			// enviarPush queues the payload for that user's token and must report success; access
			// to the server state is under its lock, as elsewhere.
			assertTrue(ServidorPush.enviarPush(servidor.estado, u, tipo.valor, nombre, mensaje, datosOcultos));
		}
	}

	/**
	 * El usuario abre la app (MainActivity, con su sesión guardada): entra en la pantalla principal, que abre
	 * la pantalla esperada; da el intent con que la abre.
	 */
	private Intent pantallaAbiertaAlEntrar(Estado.Usuario u, Class<?> esperada) throws Exception {
		sesionGuardada(u);
		// Building MainActivity with a saved session must start BaseAppActivity; the poll consumes
		// started intents until one names it, and drops the rest.
		Robolectric.buildActivity(MainActivity.class).setup();
		final Intent[] principal = new Intent[1];
		esperar(() -> {
			Intent i = shadowOf(app()).getNextStartedActivity();
			if (i != null && BaseAppActivity.class.getName().equals(i.getComponent().getClassName()))
				principal[0] = i;
			return principal[0] != null;
		});
		// Building the main screen from that intent is what makes it open the screen the stored
		// push asks for.
		Robolectric.buildActivity(BaseAppActivity.class, principal[0]).setup();
		Intent i;
		// Drains the started activities and returns the first one aimed at the expected class.
		// Earlier ones are dropped, and intents with no component are skipped.
		while ((i = shadowOf(app()).getNextStartedActivity()) != null)
			if (i.getComponent() != null && esperada.getName().equals(i.getComponent().getClassName()))
				return i;
		throw new AssertionError("la pantalla principal no abre " + esperada.getSimpleName());
	}
}
