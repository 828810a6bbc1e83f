/*
 * Tests the screen showing the expectations another user holds about the current user, reached
 * both from a news item and from a push. apuntar plays the other user's phone: it calls
 * ConexionServidor directly to add ana to beto's agenda and then to save beto's expectations "2,3"
 * about her, which queues notifications on the server. The tests then open the screens as ana and
 * count the items in each list. The push test also reopens the same tap intent as beto to check
 * that the screen closes for someone else.
 */
package agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

import activities.agenda.AnadirContactoActivity;
import activities.agenda.ExpectativasActivity;
import activities.agenda.ExpectativasEnComunActivity;
import activities.agenda.ExpectativasEnComunPushActivity;
import activities.menuLateral.BaseAppActivity;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import conexion.ConexionServidor;
import evneLio.com.es.R;
import fragments.salas.NovedadesFragment;
import push.PruebaPush;
import servidor.Estado;

/** Las expectativas en común con quien las tiene sobre mí: desde su novedad y desde el push que la avisa. */
public class ExpectativasEnComunTest extends PruebaPush {

	@Test
	public void laNovedadDeSusExpectativasMuestraLasQueTenemosEnComun() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		apuntar(beto, "ana", "2,3");
		sesionGuardada(ana);
		final BaseAppActivity base = Robolectric.buildActivity(BaseAppActivity.class).setup().get();
		// en el teléfono de ana, beto está en su agenda con sus expectativas
		base.bd.addContactoCache(0, "beto", "S/F", "beto", "Prueba", new Date(), 0, 1, "1,2", 1, "S/D", 0, 0, 0);
		base.switchContent(new NovedadesFragment());
		esperar(() -> base.findViewById(R.id.layoutListadoNovedadesFragment) != null);
		final ListView lista = (ListView) base.findViewById(R.id.layoutListadoNovedadesFragment).findViewById(android.R.id.list);
		// Waits until the adapter holds more than the header views plus one row.
		esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() > lista.getHeaderViewsCount() + 1);
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			// Builds a fresh view for every row and clicks each one whose message mentions
			// expectations, since the test cannot know that row's position in advance.
			View fila = lista.getAdapter().getView(i, null, lista);
			TextView mensaje = (TextView) fila.findViewById(R.id.mensaje);
			if (mensaje != null && mensaje.getText().toString().contains("expectativas"))
				fila.findViewById(R.id.layoutItem).performClick();
		}
		Intent i = shadowOf(base).getNextStartedActivity();
		assertEquals(ExpectativasEnComunActivity.class.getName(), i.getComponent().getClassName());

		Activity comun = Robolectric.buildActivity(ExpectativasEnComunActivity.class, i).setup().get();
		assertEquals(comun.getString(R.string.tieneExpectativasSobreTi, "beto"), ((TextView) comun.findViewById(R.id.titulo1)).getText().toString());
		assertEquals(2, cuantas(comun, R.id.listview));
		assertEquals(2, cuantas(comun, R.id.listviewMias));
		assertEquals(View.VISIBLE, comun.findViewById(R.id.opcionExpectativas).getVisibility());
		assertEquals(1, cuantas(comun, R.id.gridview));
		comun.findViewById(R.id.btnAnadirExpectativas).performClick();
		Intent mias = shadowOf(comun).getNextStartedActivity();
		assertEquals(ExpectativasActivity.class.getName(), mias.getComponent().getClassName());
		// The add button reopens ana's own expectations, "1,2", for editing.
		assertEquals("1,2", mias.getStringExtra("expectativas"));
	}

	@Test
	public void elPushDeSusExpectativasAbreElAvisoDelServidorYSoloElSuyo() throws Exception {
		Estado.Usuario ana = usuario("ana", "secreto"), beto = usuario("beto", "secreto");
		// The push is only delivered to a user with a token, and entregarPushes delivers the ones
		// for this token.
		ana.tokenPush = "token-ana";
		apuntar(beto, "ana", "2,3");
		appDetras();
		entregarPushes(ana.tokenPush);
		Intent toque = alTocar(ultimaNotificacion());
		assertEquals(ExpectativasEnComunPushActivity.class.getName(), toque.getComponent().getClassName());

		// The session is stored only after the push arrives; the screen reads it when it is built
		// from the tap intent.
		sesionGuardada(ana);
		final Activity comun = Robolectric.buildActivity(ExpectativasEnComunPushActivity.class, toque).setup().get();
		// The data comes from the server, so the test waits for the title before counting.
		esperar(() -> comun.getString(R.string.tieneExpectativasSobreTi, "beto").equals(((TextView) comun.findViewById(R.id.titulo1)).getText().toString()));
		assertEquals(2, cuantas(comun, R.id.listview));
		// beto no está en su agenda: nada en común y el botón para añadirlo
		assertEquals(View.VISIBLE, comun.findViewById(R.id.noAgenda).getVisibility());
		assertEquals(View.VISIBLE, comun.findViewById(R.id.opcionEmpty).getVisibility());
		comun.findViewById(R.id.btnAnadirAgenda).performClick();
		Intent anadir = shadowOf(comun).getNextStartedActivity();
		assertEquals(AnadirContactoActivity.class.getName(), anadir.getComponent().getClassName());
		assertEquals("beto", anadir.getStringExtra("alias"));

		// el aviso de otro usuario no se le da: la pantalla se cierra
		sesionGuardada(beto);
		// The same tap intent opened with beto's session must end in finishing.
		final Activity ajena = Robolectric.buildActivity(ExpectativasEnComunPushActivity.class, toque).setup().get();
		esperar(ajena::isFinishing);
	}

	private static int cuantas(Activity a, int id) {
		AdapterView<?> v = (AdapterView<?>) a.findViewById(id);
		// An AdapterView whose adapter is still null counts as 0, rather than throwing.
		return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
	}

	/** quien añade a alias a su agenda y guarda sus expectativas sobre él avisándole, como desde su teléfono. */
	private void apuntar(Estado.Usuario quien, String alias, String expectativas) {
		// The two requests go out on separate connections, and each reply to message number 1 must
		// be 0.
		ConexionServidor con = new ConexionServidor(contexto);
		con.enviarMensajeAnadirContactoEnAgenda(1, quien.id, quien.pass, alias, alias, "S/D", 0, 1, "S/D", false, "imei");
		assertEquals(0, con.recibirMensajeConNumero(1));
		con.desconectarConServidor();
		con = new ConexionServidor(contexto);
		con.enviarMensajeActualizarEspectativasParaUsuario(1, quien.id, quien.pass, alias, expectativas, "imei", true);
		assertEquals(0, con.recibirMensajeConNumero(1));
		con.desconectarConServidor();
		// At least one notification must have been queued for the tests to read later.
		assertTrue(servidor.estado.notificaciones.size() > 0);
	}
}
