package interior;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import activities.menuLateral.BaseAppActivity;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados;
import evneLio.com.es.R;
import fragments.tabs.TabsIconsFragment;
import pruebas.PruebaConServidor;
import selriVik.SrvPdaDatosSala;
import servidor.Estado;

/**
 * Base de las pruebas del interior de una sala: deja al usuario dentro de una sala como lo deja la entrada
 * (EntradaASala: el servidor le tiene en la sala, la app guarda idSalaActual y abre la sala con
 * BaseAppActivity.cargarVentana) y busca las páginas de sus pestañas.
 */
public abstract class SalaDePrueba extends PruebaConServidor {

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
		// el servicio de AltBeacon no funciona en Robolectric: que no se una
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(contexto, org.altbeacon.beacon.service.BeaconService.class));
		controlador = Robolectric.buildActivity(BaseAppActivity.class).setup();
		actividad = controlador.get();
		evneLio.com.es.ApplicationState.idSalaActual = idSala;
		actividad.cargarVentana(tipo, datos, config);
		esperar(() -> actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TabsIconsFragment
				&& ((TabsIconsFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame)).adapter != null);
		pestanas = (TabsIconsFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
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
		LocationManager lm = (LocationManager) contexto.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(40.41680);
		l.setLongitude(-3.70380);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(contexto, org.altbeacon.beacon.service.BeaconService.class));
		controlador = Robolectric.buildActivity(BaseAppActivity.class).setup();
		actividad = controlador.get();
		// la app pide las salas sin Wi-Fi cuando no llega el escaneo en 4 s: el reloj avanza un segundo cada vez
		esperar(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return posicion(listaDeSalas(), nombreSala) >= 0;
		});
		ListView lista = listaDeSalas();
		int i = posicion(lista, nombreSala);
		lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, 0);
		esperar(() -> actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof TabsIconsFragment
				&& ((TabsIconsFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame)).adapter != null);
		pestanas = (TabsIconsFragment) actividad.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return u;
	}

	private ListView listaDeSalas() {
		View raiz = actividad.findViewById(R.id.layoutListadoSalas);
		return raiz == null ? null : (ListView) raiz.findViewById(android.R.id.list);
	}

	/** La fila de la lista con la sala de ese nombre, o -1. */
	private static int posicion(ListView lista, String nombre) {
		for (int i = 0; lista != null && lista.getAdapter() != null && i < lista.getAdapter().getCount(); i++) {
			View n = lista.getAdapter().getView(i, null, lista).findViewById(R.id.nombreSala);
			if (n != null && ((TextView) n).getText().toString().equals(nombre))
				return i;
		}
		return -1;
	}

	/** Un comentario ya publicado en la sala, como lo guarda el servidor. */
	protected void comentario(Estado.Usuario u, int idSala, String texto, boolean publico) {
		synchronized (servidor.estado) {
			Estado.Comentario c = new Estado.Comentario();
			c.id = servidor.estado.comentarios.size() + 1;
			c.idSala = idSala;
			c.idUsuario = u.id;
			c.texto = texto;
			c.foto = "S/F";
			c.esPublico = publico;
			c.desdeSala = true;
			servidor.estado.comentarios.add(c);
		}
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
		View v = lista.getAdapter().getView(fila + lista.getHeaderViewsCount(), null, lista);
		return ((TextView) v.findViewById(id)).getText().toString();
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
