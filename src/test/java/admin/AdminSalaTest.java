/*
 * Robolectric tests of the room administration screens, each checked against the server state in
 * servidor.estado. A test seeds users, room membership, comments or blocks in that state. It then
 * opens a session with admin() or sesionGuardada, builds the activity with its Intent extras, and
 * drives its views, menu and dialogs. Since the screens work on background threads, each step
 * waits with esperar on a condition over the UI or the server before the assertions read both.
 */
package admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import activities.administracion.AdminComentariosActivity;
import activities.administracion.AdminSalasActivity;
import activities.administracion.EnvioPushSalaActivity;
import activities.administracion.UsuariosBloqueadosActivity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import evneLio.com.es.R;
import servidor.Estado;

public class AdminSalaTest extends PruebaAdmin {

	@Test
	public void elAdministradorVeSusSalas() throws Exception {
		admin();
		final AdminSalasActivity a = Robolectric.buildActivity(AdminSalasActivity.class).setup().get();
		final ListView lista = (ListView) a.findViewById(R.id.lista);
		// The list fills in asynchronously, so the test waits for the row count before comparing
		// the names.
		esperar(() -> textos(lista, R.id.nombre).size() == 1);
		assertEquals(Arrays.asList("Cafeteria Central"), textos(lista, R.id.nombre));
	}

	@Test
	public void elAvisoLlegaAQuienEstaEnLaSala() throws Exception {
		Estado.Usuario luis = usuario("luis", "secreto");
		// ana exists but is in no room, so a single notification shows that the push reaches only
		// the users in room 1.
		usuario("ana", "secreto");
		synchronized (servidor.estado) {
			servidor.estado.salaDeUsuario.put(luis.id, 1);
		}
		admin();
		ArrayList<Integer> ids = new ArrayList<Integer>(Arrays.asList(1));
		final EnvioPushSalaActivity a = Robolectric.buildActivity(EnvioPushSalaActivity.class,
				new Intent(contexto, EnvioPushSalaActivity.class).putExtra("idSalas", ids)).setup().get();
		((EditText) a.findViewById(R.id.textoPush)).setText("Hoy cerramos a las 20:00");
		a.findViewById(R.id.enviarPush).performClick();
		// la actividad se cierra desde el hilo de envío, antes de que su onPostExecute muestre el aviso
		esperar(() -> a.isFinishing() && contexto.getString(R.string.mensajeEnviado).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, servidor.estado.notificaciones.size());
		assertEquals(luis.id, servidor.estado.notificaciones.get(0).idUsuario);
		// The notification text is the room's name, a colon and the typed text; room 1 is the
		// Cafeteria Central listed in the first test.
		assertEquals("Cafeteria Central:Hoy cerramos a las 20:00", servidor.estado.notificaciones.get(0).mensaje);
	}

	@Test
	public void unSegundoToqueMientrasSeEnviaNoRepiteElAviso() throws Exception {
		Estado.Usuario luis = usuario("luis", "secreto");
		synchronized (servidor.estado) {
			servidor.estado.salaDeUsuario.put(luis.id, 1);
		}
		admin();
		final EnvioPushSalaActivity a = Robolectric.buildActivity(EnvioPushSalaActivity.class,
				new Intent(contexto, EnvioPushSalaActivity.class).putExtra("idSalas", new ArrayList<Integer>(Arrays.asList(1)))).setup().get();
		((EditText) a.findViewById(R.id.textoPush)).setText("Hoy cerramos a las 20:00");
		View boton = a.findViewById(R.id.enviarPush);
		boton.performClick();
		// el usuario solo puede tocar el botón si sigue activo
		if (boton.isEnabled())
			boton.performClick();
		// Waiting for the activity to finish and for the AsyncTask pool to have no active task
		// makes sure that a second send, had it started, is counted below.
		esperar(() -> a.isFinishing() && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		assertEquals(1, servidor.estado.notificaciones.size());
	}

	@Test
	public void borraUnComentarioYBloqueaASuAutor() throws Exception {
		Estado.Usuario luis = usuario("luis", "secreto");
		comentario(luis, 1, "Spam", true);
		// c2 is kept so its borrado flag can be checked. It is the row at index 0, since only Spam
		// remains after the delete.
		final Estado.Comentario c2 = comentario(luis, 1, "Más spam", true);
		admin();
		final AdminComentariosActivity a = Robolectric.buildActivity(AdminComentariosActivity.class,
				new Intent(contexto, AdminComentariosActivity.class).putExtra("idSala", 1)).setup().get();
		final ListView lista = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lista)).getRefreshableView();
		esperar(() -> textos(lista, R.id.mensaje).size() == 2);
		// Tapping the row selects that comment so the menu items act on it; the dialog's positive
		// button then confirms the delete.
		fila(lista, 0).findViewById(R.id.layoutItem).performClick();
		shadowOf(a).clickMenuItem(R.id.itemBorrar);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// la lista pierde la fila en el hilo de borrado; la selección se limpia después, en onPostExecute
		esperar(() -> c2.borrado && textos(lista, R.id.mensaje).size() == 1
				&& a.findViewById(R.id.progressbar).getVisibility() == android.view.View.GONE);
		assertEquals(Arrays.asList("Spam"), textos(lista, R.id.mensaje));
		fila(lista, 0).findViewById(R.id.layoutItem).performClick();
		// Blocking goes through the menu with no dialog click, and the test waits for the block to
		// appear in the server's room.
		shadowOf(a).clickMenuItem(R.id.itemBloquear);
		esperar(() -> sala().bloqueados.containsKey("luis"));
		// The block must end more than 7 hours from now, that is 7 * 3600000 = 25,200,000 ms.
		assertTrue(sala().bloqueados.get("luis").getTime() > System.currentTimeMillis() + 7 * 3600000L);
	}

	@Test
	public void desbloqueaAUnUsuario() throws Exception {
		usuario("luis", "secreto");
		synchronized (servidor.estado) {
			// A block that ends 3 hours from now makes luis show as bloqueado in the list.
			sala().bloqueados.put("luis", new java.util.Date(System.currentTimeMillis() + 3 * 3600000L));
		}
		admin();
		final UsuariosBloqueadosActivity a = Robolectric.buildActivity(UsuariosBloqueadosActivity.class,
				new Intent(contexto, UsuariosBloqueadosActivity.class).putExtra("idSala", 1)).setup().get();
		final ListView lista = (ListView) a.findViewById(R.id.lista);
		esperar(() -> textos(lista, R.id.nombre).size() == 1);
		assertEquals(Arrays.asList(contexto.getString(R.string.bloqueado)), textos(lista, R.id.descripcion));
		// Tapping the row opens a list dialog. Its first option leads to a confirmation dialog
		// whose positive button unblocks the user.
		shadowOf(lista).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		esperar(() -> true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> textos(lista, R.id.descripcion).get(0).equals(contexto.getString(R.string.desbloqueado)));
		// Unblocking keeps luis in bloqueados but moves the end of the block to now or earlier; a
		// removed entry would make get return null here.
		assertTrue(sala().bloqueados.get("luis").getTime() <= System.currentTimeMillis());
	}

	@Test
	public void quienNoAdministraLaSalaNoBorraSusComentarios() throws Exception {
		Estado.Usuario luis = usuario("luis", "secreto");
		final Estado.Comentario c = comentario(luis, 1, "Spam", true);
		// ana is signed in but does not administer room 1, so the server must refuse the delete.
		sesionGuardada(usuario("ana", "secreto"));
		final AdminComentariosActivity a = Robolectric.buildActivity(AdminComentariosActivity.class,
				new Intent(contexto, AdminComentariosActivity.class).putExtra("idSala", 1)).setup().get();
		final ListView lista = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.lista)).getRefreshableView();
		esperar(() -> textos(lista, R.id.mensaje).size() == 1);
		fila(lista, 0).findViewById(R.id.layoutItem).performClick();
		shadowOf(a).clickMenuItem(R.id.itemBorrar);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		esperar(() -> contexto.getString(R.string.ErrorAdminSala).equals(ShadowToast.getTextOfLatestToast()));
		// After the ErrorAdminSala toast, the comment is still not deleted and the list keeps its
		// row.
		assertEquals(false, c.borrado);
		assertEquals(1, textos(lista, R.id.mensaje).size());
	}
}
