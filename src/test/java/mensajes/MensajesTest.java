/*
 * Drives the private-message screens end to end against the in-process server from
 * PruebaConServidor. Each test registers users with usuario and switches the phone's session with
 * sesionGuardada. It builds activities with Robolectric and polls with esperar until the server's
 * answers reach the UI. Conversations are seeded through Ayuda.grupo and Ayuda.enviar, then opened
 * with the conversacion helper, whose extras are those ConversacionActivity reads. Menu actions go
 * through confirmar, which clears the last dialog before clicking, so it waits for the new
 * confirmation and not a stale one. Results are checked both in the visible rows and in the server
 * state read back through Ayuda.
 */
package mensajes;

import static mensajes.Ayuda.filas;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.agenda.ConsultarContactoActivity;
import activities.mensajes.ConversacionActivity;
import activities.mensajes.MensajesActivity;
import activities.mensajes.NuevoSmsActivity;
import activities.menuLateral.BaseAppActivity;
import activities.perfiles.PerfilPublicoPubActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import elbeTia.GrupoUsuarios;
import evneLio.com.es.R;
import fragments.mensajes.UsuariosBloqueadosFragment;
import pruebas.PruebaConServidor;
import servidor.Estado.Usuario;

/** Mensajes privados entre dos usuarios, el menú de una conversación y los usuarios bloqueados. */
public class MensajesTest extends PruebaConServidor {

	@Test
	public void unoEscribeAlOtroQueLoLeeEnSusConversacionesYContesta() throws Exception {
		// usuario creates or reuses each account, activated and with the hashed password. Saving
		// ana's session first means the first half of the test acts as ana.
		Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		sesionGuardada(ana);
		// desde su contacto: sin conversación aún, el botón la crea y abre el mensaje nuevo
		Intent ver = new Intent(contexto, ConsultarContactoActivity.class).putExtra("alias", "beto").putExtra("nombre", "Beto")
				.putExtra("apellidos", "S/D").putExtra("foto", "S/F").putExtra("idGrupo", 0).putExtra("idNivel", 0)
				.putExtra("notas", "S/D").putExtra("espectativas", "0").putExtra("idSala", 0);
		// setup runs the whole lifecycle, so the contact screen is live before its button is
		// clicked.
		final Activity contacto = Robolectric.buildActivity(ConsultarContactoActivity.class, ver).setup().get();
		contacto.findViewById(R.id.btnMensaje).performClick();
		// The new screen is started asynchronously, so the next started activity is only peeked
		// until it appears, and is consumed once on the following line.
		esperar(() -> shadowOf(contacto).peekNextStartedActivity() != null);
		Intent sms = shadowOf(contacto).getNextStartedActivity();
		assertEquals(NuevoSmsActivity.class.getName(), sms.getComponent().getClassName());
		// The captured Intent is fed into NuevoSmsActivity as is, so the screen gets exactly what
		// the contact screen put in it.
		final Activity nuevo = Robolectric.buildActivity(NuevoSmsActivity.class, sms).setup().get();
		((EditText) nuevo.findViewById(R.id.tAnadirComentario)).setText("Hola, Beto");
		nuevo.findViewById(R.id.banadirSms).performClick();
		// Finishing marks the end of the send; waiting for it lets the background send complete
		// before the session changes.
		esperar(nuevo::isFinishing);

		// From here the phone acts as beto: both ApplicationState.usuario and the stored
		// preference are replaced.
		sesionGuardada(beto);
		final MensajesActivity mensajes = Robolectric.buildActivity(MensajesActivity.class).setup().get();
		final ListView lista = ((PullToRefreshListView) mensajes.findViewById(R.id.listaMensajes)).getRefreshableView();
		// Exactly one row is expected, the single conversation with ana, showing her alias and her
		// last message.
		esperar(() -> filas(lista).size() == 1);
		assertTrue(filas(lista).get(0), filas(lista).get(0).contains("ana") && filas(lista).get(0).contains("Hola, Beto"));
		// ListView positions count header views, so adding getHeaderViewsCount() targets the first
		// conversation row.
		lista.performItemClick(null, lista.getHeaderViewsCount(), 0);
		Intent conv = shadowOf(mensajes).getNextStartedActivity();
		assertEquals("ana", conv.getStringExtra("alias"));

		// The Intent started from the list is reused, so the conversation runs with the extras the
		// messages screen really sends.
		final ConversacionActivity c = Robolectric.buildActivity(ConversacionActivity.class, conv).setup().get();
		final ListView sus = ((PullToRefreshListView) c.findViewById(R.id.lista)).getRefreshableView();
		// Waiting for ana's message first keeps the reply at index 1; without it the reply could
		// be the only row.
		esperar(() -> filas(sus).size() == 1);
		Ayuda.campo(c.getWindow().getDecorView(), R.id.mensaje).setText("Hola, Ana");
		c.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> filas(sus).size() == 2);
		assertTrue(filas(sus).get(1).contains("Hola, Ana"));
		// After a successful send the input box is empty; the blocked case in
		// mensajeVacioUsuarioBloqueadoYSinConexion expects the text kept instead.
		assertEquals("", Ayuda.campo(c.getWindow().getDecorView(), R.id.mensaje).getText().toString());

		// Read back from the server as ana: her only group is with beto and its last message is
		// the reply, so the reply reached the server and not just the local list.
		List<GrupoUsuarios> deAna = Ayuda.grupos(contexto, ana);
		assertEquals(1, deAna.size());
		assertEquals("beto", deAna.get(0).getAlias());
		assertEquals("Hola, Ana", deAna.get(0).getTextoUltimoMensaje());
	}

	@Test
	public void elMenuSilenciaYQuitaElSilencioBloqueaYAbreElPerfil() throws Exception {
		Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		// beto opens the group with ana and sends one message, so ana has exactly one conversation
		// and get(0) below is that group.
		int grupo = Ayuda.grupo(contexto, beto, "ana");
		Ayuda.enviar(contexto, beto, grupo, "¿Quedamos?");
		sesionGuardada(ana);
		final ConversacionActivity c = conversacion(grupo, "beto");

		// The same menu item toggles: the first confirmation silences the group, the second lifts
		// it, and each step waits for the server's flag before the next.
		confirmar(c, R.id.itemSilenciar);
		esperar(() -> Ayuda.grupos(contexto, ana).get(0).isGrupoSilenciado());
		confirmar(c, R.id.itemSilenciar);
		esperar(() -> !Ayuda.grupos(contexto, ana).get(0).isGrupoSilenciado());

		// Viewing the profile needs no confirmation, so the item is clicked directly.
		shadowOf(c).clickMenuItem(R.id.itemVerPerfil);
		esperar(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(PerfilPublicoPubActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());

		// Blocking finishes the conversation screen and, as checked below, puts beto in ana's
		// blocked list, drops the group from her conversations and empties the local message
		// cache.
		confirmar(c, R.id.itemBloquear);
		esperar(c::isFinishing);
		assertEquals("beto", Ayuda.bloqueados(contexto, ana).get(0).getNombreGrupo());
		assertTrue(Ayuda.grupos(contexto, ana).isEmpty());
		assertTrue(c.bd.getMensajesCache().isEmpty());
	}

	@Test
	public void borrarLaConversacionLaQuitaHastaQueLlegueOtroMensaje() throws Exception {
		Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		int grupo = Ayuda.grupo(contexto, beto, "ana");
		Ayuda.enviar(contexto, beto, grupo, "Uno");
		sesionGuardada(ana);
		final ConversacionActivity c = conversacion(grupo, "beto");
		// Deleting is confirmed through the menu; afterwards ana has no groups on the server and
		// no messages from beto in the local store.
		confirmar(c, R.id.itemBorrar);
		esperar(c::isFinishing);
		assertTrue(Ayuda.grupos(contexto, ana).isEmpty());
		assertTrue(c.bd.getSms("beto").isEmpty());

		// A new message in the same group brings the conversation back, with only "Dos" shown, so
		// the deleted "Uno" does not return.
		Ayuda.enviar(contexto, beto, grupo, "Dos");
		final ConversacionActivity otra = conversacion(grupo, "beto");
		final ListView lista = ((PullToRefreshListView) otra.findViewById(R.id.lista)).getRefreshableView();
		esperar(() -> filas(lista).size() == 1);
		assertTrue(filas(lista).get(0).contains("Dos"));
	}

	@Test
	public void mensajeVacioUsuarioBloqueadoYSinConexion() throws Exception {
		Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		int grupo = Ayuda.grupo(contexto, ana, "beto");
		Ayuda.enviar(contexto, ana, grupo, "Hola");
		sesionGuardada(beto);
		ConversacionActivity c = conversacion(grupo, "ana");

		// Sending with the box still empty is refused at once with a toast, so no wait is needed
		// before the assert.
		c.findViewById(R.id.btnEnviar).performClick();
		assertEquals(c.getString(R.string.errorRellenarCampos), ShadowToast.getTextOfLatestToast());

		// ana, the other member, blocks the group on the server; beto's send must then fail with
		// the send-error toast and keep the typed text in the box.
		Ayuda.bloquear(contexto, ana, grupo, true);
		Ayuda.campo(c.getWindow().getDecorView(), R.id.mensaje).setText("¿Por qué?");
		c.findViewById(R.id.btnEnviar).performClick();
		esperar(() -> c.getString(R.string.errorEnvioMensaje).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("¿Por qué?", Ayuda.campo(c.getWindow().getDecorView(), R.id.mensaje).getText().toString());

		// Nulling the field after stopping keeps pararServidor from stopping the server a second
		// time.
		servidor.stop();
		servidor = null;
		// The reset stops an earlier toast from satisfying the wait; the messages screen then has
		// no server to reach and must show the no-internet toast.
		ShadowToast.reset();
		Robolectric.buildActivity(MensajesActivity.class).setup();
		esperar(() -> c.getString(R.string.falloInternet).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void laListaDeBloqueadosDesbloqueaYLoQuitaTambienDeLaCopiaLocal() throws Exception {
		Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		int grupo = Ayuda.grupo(contexto, beto, "ana");
		Ayuda.enviar(contexto, beto, grupo, "Hola");
		// ana blocks the group before her session starts, so her blocked list already holds beto
		// when the fragment first loads.
		Ayuda.bloquear(contexto, ana, grupo, true);
		sesionGuardada(ana);
		final BaseAppActivity base = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// The fragment's layout exists only once the transaction has run, hence the wait on
		// layoutUsuariosBloqueados before looking up its list.
		base.switchContent(new UsuariosBloqueadosFragment());
		esperar(() -> base.findViewById(R.id.layoutUsuariosBloqueados) != null);
		final ListView lista = (ListView) base.findViewById(R.id.layoutUsuariosBloqueados).findViewById(R.id.lista);
		// The local cache is awaited as well as the row, since the check after unblocking needs
		// the cache to have been filled first.
		esperar(() -> filas(lista).size() == 1 && base.bd.getUsuariosBloqueadosCache().size() == 1);
		assertTrue(filas(lista).get(0).contains("beto"));

		// This list has no header, so position 0 is the first row; item 0 of the dialog that opens
		// unblocks beto, as the checks below show.
		lista.performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		esperar(() -> filas(lista).isEmpty());
		assertTrue(base.bd.getUsuariosBloqueadosCache().isEmpty());
		assertTrue(Ayuda.bloqueados(contexto, ana).isEmpty());
		// Once unblocked, beto can send in the group again; a positive value from Ayuda.enviar is
		// taken as a successful send.
		assertTrue(Ayuda.enviar(contexto, beto, grupo, "¿Ya?") > 0);
	}

	/**
	 * Returns only after at least one message row is shown, so callers must have sent a message
	 * into the group first, or esperar fails after 10 s.
	 */
	private ConversacionActivity conversacion(int grupo, String alias) throws Exception {
		Intent i = new Intent(contexto, ConversacionActivity.class).putExtra("alias", alias).putExtra("foto", "S/F")
				.putExtra("grupo", grupo).putExtra("silenciado", false);
		final ConversacionActivity c = Robolectric.buildActivity(ConversacionActivity.class, i).setup().get();
		final ListView lista = ((PullToRefreshListView) c.findViewById(R.id.lista)).getRefreshableView();
		esperar(() -> !filas(lista).isEmpty());
		return c;
	}

	/** Elige la opción del menú y acepta la confirmación. */
	private void confirmar(Activity a, int item) throws Exception {
		// Clearing first makes the wait below see only the dialog opened by this click, not one
		// left by an earlier call.
		ShadowAlertDialog.reset();
		shadowOf(a).clickMenuItem(item);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}
}
