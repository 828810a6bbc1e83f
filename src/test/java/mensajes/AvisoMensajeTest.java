/*
 * Checks that the MESSAGE push reaches beto while his conversation with ana is open, and that
 * silencing the conversation stops any notification. Ana acts only through Ayuda's direct server
 * calls. Beto is the app's logged-in user, and his pushes are delivered by his token.
 */
package mensajes;

import static mensajes.Ayuda.filas;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import activities.mensajes.ConversacionActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import evneLio.com.es.R;
import push.PruebaPush;
import servidor.Estado.Usuario;

/** El push MENSAJE que recibe el otro usuario de una conversación cuando le escriben. */
public class AvisoMensajeTest extends PruebaPush {

	@Test
	public void laConversacionAbiertaRecibeElMensajeNuevoYSilenciadaNoLeLlegaAviso() throws Exception {
		Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		// entregarPushes uses this token to deliver beto's pending pushes.
		beto.tokenPush = "token-beto";
		int grupo = Ayuda.grupo(contexto, ana, "beto");
		Ayuda.enviar(contexto, ana, grupo, "Hola");
		sesionGuardada(beto);
		Intent i = new Intent(contexto, ConversacionActivity.class).putExtra("alias", "ana").putExtra("foto", "S/F")
				.putExtra("grupo", grupo).putExtra("silenciado", false);
		final ConversacionActivity c = Robolectric.buildActivity(ConversacionActivity.class, i).setup().get();
		final ListView lista = ((PullToRefreshListView) c.findViewById(R.id.lista)).getRefreshableView();
		// Ana's first message is already stored, so the opened conversation starts with one row.
		esperar(() -> filas(lista).size() == 1);

		Ayuda.enviar(contexto, ana, grupo, "¿Estás?");
		// With the conversation in front, the delivered push must add the new message to the open
		// list.
		appDelante(ConversacionActivity.class);
		entregarPushes(beto.tokenPush);
		esperar(() -> filas(lista).size() == 2);
		assertTrue(filas(lista).get(1).contains("¿Estás?"));

		// beto la silencia: lo que le escriban ya no le avisa
		shadowOf(c).clickMenuItem(R.id.itemSilenciar);
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// This polls the server until the group is reported as silenced, so the next message is
		// sent only after the change.
		esperar(() -> Ayuda.grupos(contexto, beto).get(0).isGrupoSilenciado());
		Ayuda.enviar(contexto, ana, grupo, "Adiós");
		appDetras();
		entregarPushes(beto.tokenPush);
		// The app is put in the background before delivery, and no notification is shown for the
		// silenced group.
		assertNull(ultimaNotificacion());
	}
}
