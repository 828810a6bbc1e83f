/*
 * Creates two server notifications, one for the session user and one for another account, then
 * loads the main screen, whose tabs fragment must mark tab 1 with the new-notifications icon.
 * Selecting tab 1 shows the notice list, where only rows with a mensaje view count as notices;
 * exactly one is expected, so the other account's notice is not shown. After the tab is opened,
 * its icon id drops to 0.
 */
package salas;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import activities.menuLateral.BaseAppActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import elbeTia.Enumerados;
import evneLio.com.es.R;
import fragments.tabs.SalasTabAdapterFragment;
import fragments.tabs.TabsFragment;
import servidor.Estado;

/** La pestaña de novedades: su marca cuando hay avisos nuevos y la lista de avisos. */
public class NovedadesTest extends PruebaSalas {

	@Test
	public void losAvisosNuevosMarcanLaPestanaYSeLeenEnElla() throws Exception {
		Estado.Usuario u = usuario("ana", "secreto");
		sesionGuardada(u);
		servidor.estado.nuevaNotificacion(u.id, Enumerados.TipoPush.SALA.valor, "Auditorio:Concierto a las 20");
		// This notice goes to another account and must not appear in the list.
		servidor.estado.nuevaNotificacion(usuario("luis", "otro").id, Enumerados.TipoPush.SALA.valor, "Para otro");
		final BaseAppActivity a = conLasSalasDeAlrededor();
		final TabsFragment tabs = (TabsFragment) contenido(a);
		esperar(() -> ((SalasTabAdapterFragment) tabs.adapter).getIconResId(1) == R.drawable.img_tab_new_notificaciones);

		tabs.pager.setCurrentItem(1);
		final View raiz = a.findViewById(R.id.layoutListadoNovedadesFragment);
		final ListView lista = (ListView) raiz.findViewById(android.R.id.list);
		// filas counts only rows with a mensaje view, since other rows in the adapter have none.
		esperarConReloj(() -> filas(lista) == 1);
		View fila = null;
		// The search stops at the first row with a mensaje view, which must exist because filas
		// has just counted one.
		for (int i = 0; fila == null; i++)
			if (lista.getAdapter().getView(i, null, lista).findViewById(R.id.mensaje) != null)
				fila = lista.getAdapter().getView(i, null, lista);
		// los avisos de sala llegan como "titulo:mensaje"
		assertEquals("Auditorio", ((TextView) fila.findViewById(R.id.titulo)).getText().toString());
		assertEquals("Concierto a las 20", ((TextView) fila.findViewById(R.id.mensaje)).getText().toString());
		// An icon id of 0 after opening the tab means the new-notices mark was cleared.
		assertEquals(0, ((SalasTabAdapterFragment) tabs.adapter).getIconResId(1));
	}

	private static int filas(ListView lista) {
		int n = 0;
		for (int i = 0; lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++)
			if (lista.getAdapter().getView(i, null, lista).findViewById(R.id.mensaje) != null)
				n++;
		return n;
	}
}
