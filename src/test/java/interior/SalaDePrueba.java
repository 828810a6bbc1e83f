package interior;

import java.lang.reflect.Field;
import java.util.Date;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import activities.menuLateral.BaseAppActivity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import evneLio.com.es.R;
import fragments.tabs.TabsIconsFragment;
import salas.PruebaSalas;
import selriVik.SrvPdaDatosSala;
import servidor.Estado;

/**
 * Base de las pruebas del interior de una sala: deja al usuario dentro de una sala como lo deja la entrada
 * (EntradaASala: el servidor le tiene en la sala, la app guarda idSalaActual y abre la sala con
 * BaseAppActivity.cargarVentana) y busca las páginas de sus pestañas.
 */
public abstract class SalaDePrueba extends PruebaSalas {

	protected ActivityController<BaseAppActivity> controlador;
	protected BaseAppActivity actividad;
	protected TabsIconsFragment pestanas;

	/** El usuario alias, con sesión, dentro de la sala idSala abierta en la vista tipo (BaseAppActivity.INTERIORSALA*). */
	protected Estado.Usuario entrarEnSala(String alias, int idSala, int tipo) throws Exception {
		Estado.Usuario u = usuario(alias, "secreto");
		sesionGuardada(u);
		// un usuario visible, como lo deja su perfil (UsuarioApp empieza invisible)
		evneLio.com.es.ApplicationState.usuario.esInvisible = false;
		synchronized (servidor.estado) {
			servidor.estado.salaDeUsuario.put(u.id, idSala);
		}
		abrirSala(idSala, tipo);
		return u;
	}

	protected void abrirSala(int idSala, int tipo) throws Exception {
		DatosSala datos = datosSala(idSala);
		ConfiguracionDeSala config = configuracion(idSala);
		sinServicioDeBeacons();
		controlador = Robolectric.buildActivity(BaseAppActivity.class).setup();
		actividad = controlador.get();
		evneLio.com.es.ApplicationState.idSalaActual = idSala;
		actividad.cargarVentana(tipo, datos, config);
		esperarPestanas();
	}

	/** Espera a que la sala abierta ocupe la pantalla con sus pestañas. */
	private void esperarPestanas() throws Exception {
		esperar(() -> contenido(actividad) instanceof TabsIconsFragment && ((TabsIconsFragment) contenido(actividad)).adapter != null);
		pestanas = (TabsIconsFragment) contenido(actividad);
	}

	/** Los datos de la sala como los deja la entrada (SrvPdaDatosSala), sin comentarios ni más usuarios. */
	protected DatosSala datosSala(int idSala) {
		Estado.Sala s = servidor.estado.salas.get(idSala);
		DatosSala datos = new DatosSala();
		datos.pDatosSala = new SrvPdaDatosSala("S/D", s.foto, s.descripcion, "S/F", new Date(), new Date(), 0, false, s.id,
				s.nombre, false, s.longitud, s.latitud, 0, s.versionConfig, s.descripcion);
		datos.pDatosSala.setEstaDisponible(true);
		datos.pLisUsuarios = new java.util.ArrayList<elbeTia.DatosUsuarioEnSala>();
		return datos;
	}

	/** La configuración de la sala como la manda el servidor (SrvPdaConfiguracionDeSala), fichero ZIP por descargar. */
	protected ConfiguracionDeSala configuracion(int idSala) {
		Estado.Sala s = servidor.estado.salas.get(idSala);
		return new ConfiguracionDeSala(s.id, Enumerados.TipoConfigSala.get(s.tipo), s.urlPublica, false,
				s.urlPrivada, false, s.pass != null, s.permitirFotosGaleria, s.permitirComentarios, "S/D", "S/D", "S/D", false, 1,
				s.fichero, s.versionConfig, 1, Enumerados.TipoFormularioStaff.get(s.tipoFormularioStaff), true, s.permitirAnonimo);
	}

	/**
	 * El usuario alias, con sesión, entra como lo hace desde la lista de salas de alrededor (en la plaza de la
	 * Cafetería Central, como salas.PruebaSalas): toca la sala y la app pide su configuración y sus datos al servidor.
	 */
	protected Estado.Usuario entrarDesdeLaLista(String alias, final String nombreSala) throws Exception {
		Estado.Usuario u = usuario(alias, "secreto");
		sesionGuardada(u);
		evneLio.com.es.ApplicationState.usuario.esInvisible = false;
		enLaPosicion(40.41680, -3.70380);
		sinServicioDeBeacons();
		controlador = Robolectric.buildActivity(BaseAppActivity.class).setup();
		actividad = controlador.get();
		esperarConReloj(() -> nombres(listaSalas(actividad)).contains(nombreSala));
		tocar(listaSalas(actividad), nombreSala);
		esperarPestanas();
		return u;
	}

	/** Lo que hace la lista al soltarla tras tirar de ella hacia abajo (true) o hacia arriba (false). */
	@SuppressWarnings("unchecked")
	protected static void tirar(PullToRefreshListView lista, boolean haciaAbajo) throws Exception {
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lista);
		if (haciaAbajo)
			l.onPullDownToRefresh(lista);
		else
			l.onPullUpToRefresh(lista);
	}

	/** Las filas de la lista, sin las cabeceras que pone PullToRefresh. */
	protected static int filas(ListView lista) {
		return lista.getAdapter() == null ? 0 : lista.getAdapter().getCount() - lista.getHeaderViewsCount() - lista.getFooterViewsCount();
	}

	/** El texto de la vista id de la fila. */
	protected static String texto(ListView lista, int fila, int id) {
		return ((TextView) fila(lista, fila).findViewById(id)).getText().toString();
	}

	/** Pasa a la pestaña n y devuelve su fragment cuando ya tiene vista. */
	protected Fragment pagina(int n) throws Exception {
		ViewPager pager = pestanas.pager;
		pager.setCurrentItem(n);
		final Fragment f = pestanas.adapter.getItem(n);
		esperar(() -> f.getView() != null);
		return f;
	}
}
