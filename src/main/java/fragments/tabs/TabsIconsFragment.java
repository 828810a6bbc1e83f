/*
 * Hosts a ViewPager with an icon-only tab indicator and builds its adapter, action bar title and
 * options menu from `cabecera`, which picks one of three tab sets: SALAS, INTERIORSALA or AGENDA.
 * The constructors store titles, room data, config and host kind. onActivityCreated then takes the
 * database from the hosting activity, builds the matching adapter and installs a page-change
 * listener that refreshes the room list, clears the notification badge or copies the search text
 * into the current contacts fragment. `textoBusqueda` is shared by the SearchView listener, page
 * changes and the search menu item, and empty text always means "clear the filter". Two AsyncTasks
 * run on the thread pool: one looks for new notifications and shows a badge icon, the other
 * toggles the room's favourite state and swaps the menu icon. A Handler posts a runnable that
 * reports the unread-message state to the hosting BaseAppActivity.
 */
package fragments.tabs;

import activities.agenda.AnadirContactoFbActivity;
import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.menuLateral.BaseAppActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.ConfiguracionDeSala;
import elbeTia.DatosSala;
import elbeTia.Enumerados.ConfiguracionPestanas;
import elbeTia.Enumerados.TipoFormularioStaff;
import elbeTia.Notificacion;
import elbeTia.OperacionesComunes;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.viewpagerindicator.TabPageOnlyIconIndicator;

import fragments.agenda.ContactosConocidosFragment;
import fragments.agenda.ContactosFragment;
import fragments.agenda.ContactosProfesionalFragment;
import fragments.salas.ListadoSalasFragments;
import fragments.salas.NovedadesFragment;
import fragments.salas.UltimasSalasFragment;

import java.util.ArrayList;

import aldeZo.Favoritos;
import aldeZo.Push;

import util.TypefaceSpan;

public class TabsIconsFragment extends SherlockFragment {

	/**
	 * Per-tab icon resource ids handed to the adapter. In the SALAS set, 0 means no icon, and
	 * index 1 holds the notification badge once cargaNovedades finds items.
	 */
	private int[] iconos;
	/**
	 * Tab titles, passed unchanged to whichever adapter is built.
	 */
	private String[] titulos;

	/**
	 * Decides which adapter, title, menu and page-change behaviour are used. It stays SALAS when
	 * the no-argument constructor is used.
	 */
	public ConfiguracionPestanas cabecera = ConfiguracionPestanas.SALAS;
	/**
	 * Its concrete type follows `cabecera`. The casts to SalasTabAdapterFragment in the page
	 * listener and in cargaNovedades rely on the SALAS case.
	 */
	public FragmentPagerAdapter adapter;
	private TabPageOnlyIconIndicator indicator;
	/**
	 * Only forwarded to SalasTabAdapterFragment.
	 */
	public boolean esQR = false;
	/**
	 * Taken from the hosting activity in onActivityCreated. It is read by actualizarMensajes, the
	 * agenda sync and both background tasks.
	 */
	private Bbdd bd;
	private DatosSala datosSala = null;
	private ConfiguracionDeSala config = null;
	/**
	 * Forwarded to InteriorSalaTabAdapterFragment. The value 10, together with an alias containing
	 * "anonimo", reduces the interior tabs to two.
	 */
	private int tipoSala = 0;
	/**
	 * 1 means the host is InteriorSalaRemotaActivity, which changes the database source, the
	 * action bar options and the menu. Any other value treats the host as BaseAppActivity.
	 */
	private int origenActivity = 0;
	/**
	 * Only assigned in onCreateOptionsMenu for AGENDA. setupSearchView dereferences it, so any
	 * call made before the menu exists throws.
	 */
	private SearchView mSearchView;
	/**
	 * Holds the last query typed. An empty string maps to clearFiltro and anything else to
	 * setFiltro.
	 */
	private String textoBusqueda = "";
	/**
	 * Written by cargaNovedades on its background thread and read in its onPostExecute.
	 */
	private boolean hayNotificaciones = false;
	/**
	 * Leaves titulos null and cabecera at SALAS; newInstance fills in the titles afterwards.
	 */
	public TabsIconsFragment() {
	}

	public TabsIconsFragment(ConfiguracionPestanas tipo) {
		this.cabecera = tipo;
	}

	public TabsIconsFragment(String[] titulos, ConfiguracionPestanas tipo) {
		this.titulos = titulos;
		this.cabecera = tipo;
	}
	
	/**
	 * Same as the six-argument constructor but leaves origenActivity at 0, so the host is cast to
	 * BaseAppActivity.
	 */
	public TabsIconsFragment(String[] titulos,
			ConfiguracionPestanas tipo, DatosSala pDatosSala,
			ConfiguracionDeSala config, int tipoSala) {
		this.titulos = titulos;
		this.cabecera = tipo;
		this.datosSala = pDatosSala;
		this.config = config;
		this.tipoSala = tipoSala;
	}
	
	public TabsIconsFragment(String[] titulos,
			ConfiguracionPestanas tipo, DatosSala pDatosSala,
			ConfiguracionDeSala config, int tipoSala, int origenActivity) {
		this.titulos = titulos;
		this.cabecera = tipo;
		this.datosSala = pDatosSala;
		this.config = config;
		this.tipoSala = tipoSala;
		this.origenActivity = origenActivity;
	}

	/**
	 * Used for the SALAS set when the QR flag must reach SalasTabAdapterFragment.
	 */
	public TabsIconsFragment(String[] titulos, ConfiguracionPestanas tipo,
			boolean esQR) {
		this.titulos = titulos;
		this.cabecera = tipo;
		this.esQR = esQR;
	}
	
	/**
	 * Found in onCreateView and again in onActivityCreated. onCreateOptionsMenu checks for null
	 * because the menu can be built before the view exists.
	 */
	public ViewPager pager;


	/**
	 * Goes through the single-argument constructor, so datosSala, config and origenActivity keep
	 * their defaults.
	 */
	public static TabsIconsFragment newInstance(String[] titulos, ConfiguracionPestanas tipo) {
		TabsIconsFragment fragment = new TabsIconsFragment(tipo);
		fragment.titulos = titulos;
		return fragment;
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View vista = inflater.inflate(R.layout.fragment_simple_tabs_icons, container, false);
		pager = (ViewPager) vista.findViewById(R.id.pager);
		return vista;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// Both host types expose a `bd` field, but they are unrelated casts, so origenActivity
			// must match the real host or a ClassCastException lands in the outer catch.
			if (origenActivity == 1) {
				// Obtengo la base de datos desde la activity del interiorsala.
				// En el caso de que sea origenactivity == 0 lo haremos del padre (BaseAppActivity)
				bd =  ((InteriorSalaRemotaActivity) this.getActivity()).bd;
				
			} else {
				bd =  ((BaseAppActivity) this.getActivity()).bd;
			}
			

			SherlockFragmentActivity s = (SherlockFragmentActivity) getActivity();
			ActionBar toolbar = s.getSupportActionBar();
			
			// A remote interior room shows only up-navigation and the title. The other hosts also
			// show the menu drawable as logo.
			if (origenActivity == 1) {
				toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_TITLE );
			} else {
				toolbar.setLogo(R.drawable.ic_action_menu);
				toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_USE_LOGO );				
			}
			
			// Necesitamos esta línea para indicar cuál es el ViewPager por el que tenemos las pestañas.
			pager = (ViewPager) getView().findViewById(R.id.pager);
			indicator = (TabPageOnlyIconIndicator) getView().findViewById(R.id.indicator);
			indicator.setTabIconLocation(2);
			
			// SALAS: the tabs start with no icons and the notification check runs in the
			// background.
			if (cabecera == ConfiguracionPestanas.SALAS) 
			{
				// Aquí ya tenemos recogidas las componentes básicas

				// Modificamos el título
				SpannableString titulo = new SpannableString(getString(at.bookworm.R.string.app_name));
				titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// NO MOSTRAREMOS LOS ICONOS DE CADA UNA DE LAS FUNCIONALIDADES.
				iconos = new int[] { 0, 0 };
				// The two zeros mean neither tab shows an icon until cargaNovedades replaces index
				// 1 with the badge.
				adapter = new SalasTabAdapterFragment(getChildFragmentManager(), iconos, titulos, getActivity(), esQR);
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);

				// Comprobamos si hay novedades
				cargaNovedades tarea = new cargaNovedades();
				// The thread-pool executor lets this check run alongside other AsyncTasks instead
				// of queueing on the default serial executor.
				tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

				toolbar.setTitle(titulo);
			} 
			else if (cabecera == ConfiguracionPestanas.INTERIORSALA) 
			{
				// Modificamos el título
				SpannableString titulo = new SpannableString(datosSala.pDatosSala.getNombreSala());
				titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// A local array, so this branch leaves the iconos field untouched.
				int[] iconos;

				// Tab choice, for example: available room with an EVENTO or HOTEL form gives four
				// icons; any other form type gives three; config null gives three; an unavailable
				// room gives two.
				if (datosSala.pDatosSala.isEstaDisponible()) 
				{

					if (config != null) 
					{
						if (config.tipoFormularioStaff == TipoFormularioStaff.EVENTO
								|| config.tipoFormularioStaff == TipoFormularioStaff.HOTEL) 
						{
							iconos = new int[] { R.drawable.ic_action_home,
									R.drawable.ic_action_usuarios,
									R.drawable.ic_action_megafono,
									R.drawable.ic_action_asistencia};
						} 
						else 
						{
							iconos = new int[] { R.drawable.ic_action_home,
									R.drawable.ic_action_usuarios,
									R.drawable.ic_action_megafono,
							};
						}
						
						// Checked after the form type, so for tipoSala 10 with an "anonimo" alias
						// it overrides either result and leaves home and megaphone only.
						if (tipoSala == 10 && ApplicationState.usuario.alias.contains("anonimo") ) 
						{
							iconos = new int[] { R.drawable.ic_action_home,
									R.drawable.ic_action_megafono};
						}
					}
					else 
					{
						iconos = new int[] 
								{ 
								R.drawable.ic_action_home,
								R.drawable.ic_action_usuarios,
								R.drawable.ic_action_megafono 
								};
					}
				} 
				else 
				{
					// Es una sala que existe, pero no está disponible 
					iconos = new int[] { R.drawable.ic_action_home, R.drawable.ic_action_megafono };
				}
				// The adapter also receives the pager and origenActivity along with the room data.
				adapter = new InteriorSalaTabAdapterFragment( getChildFragmentManager(),
															iconos, 
															titulos, 
															datosSala, 
															config, 
															tipoSala,
															pager, 
															origenActivity, 
															this.getActivity());
				toolbar.setTitle(titulo);
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);
				// When the room downloads a zip, two pages on each side of the current one stay
				// alive instead of the default single page.
				if (config != null && config.descargaZip) pager.setOffscreenPageLimit(2);
			}
			else if (cabecera == ConfiguracionPestanas.AGENDA) 
			{
				//Cargo el fichero de preferencias
				SharedPreferences settings = this.getActivity().getSharedPreferences(ApplicationState.estadoPref, 0);				
				// The sync runs only while invitacionPendiente is true and then clears it, so one
				// pending invitation triggers one sync. commit writes synchronously.
				if (settings.getBoolean("invitacionPendiente", false ) ){
					OperacionesComunes.sincronizacionAgenda(bd, this.getActivity());
					   SharedPreferences.Editor editor = settings.edit();
					   editor.putBoolean("invitacionPendiente", false);
					   Log.d("SPOTLINKER", "hay invitacion => sincronizacion");
					   editor.commit();
				}
				
				
				
				// Modificamos el título
				SpannableString titulo = new SpannableString(getString(R.string.agenda));
				titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				// Agenda tabs pass null icons.
				adapter = new AgendaTabAdapterFragment(
						getChildFragmentManager(),
						null,
						titulos, 
						this.getActivity());
				toolbar.setTitle(titulo);
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);
				// mSearchView is normally still null here, so the call can throw. The exception is
				// only printed, so the tabs still appear.
				try {
					setupSearchView(mSearchView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}



			// Runs on every page selection. Each branch acts only for its own `cabecera`, and all
			// of them end by refreshing the unread-message state.
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int i) {
					Fragment f = adapter.getItem(i);
					// Si es de la página de salas, y la pestaña está en defecto, refrescamos
					if (cabecera == ConfiguracionPestanas.SALAS) {
						// Returning to the room list reloads it.
						if (f instanceof ListadoSalasFragments) {
							ListadoSalasFragments fragmento = (ListadoSalasFragments) f;

							fragmento.recargar();
						} else {
							// Es cualquier otra página
							BaseAppActivity a = (BaseAppActivity) getActivity();
							a.quitarQrMenu();
							// iconos[1] is nonzero only after the badge was set. Selecting another
							// page then resets both entries to 0 and redraws the indicator, so the
							// badge shows until the first visit.
							if (iconos[1] > 0) {
							//Forzamos que, cuando abandonemos la página, todo vuelva a estar en blanco
							SalasTabAdapterFragment adapterAux = (SalasTabAdapterFragment) adapter;
							iconos = new int[] {0,0};
							adapterAux.setIconos(iconos);
							indicator.notifyDataSetChanged();
							}
						}
					} else if (cabecera == ConfiguracionPestanas.AGENDA) {
						//Clonamos en cada uno de los 3 casos el texto de búsqueda en el fragment correspondiente.
						if (f instanceof ContactosConocidosFragment) {
							ContactosConocidosFragment fragmento = (ContactosConocidosFragment) f;
							// The same empty-versus-filter rule as the query listener, applied to
							// the newly shown page so all three lists share one search text.
							if (textoBusqueda != null && textoBusqueda.equals("")) {
								fragmento.clearFiltro();
							} else {
								fragmento.setFiltro(textoBusqueda);
							}
						} else if (f instanceof ContactosFragment) {
							ContactosFragment fragmento = (ContactosFragment) f;
							if (textoBusqueda != null && textoBusqueda.equals("")) {
								fragmento.clearFiltro();
							} else {
								fragmento.setFiltro(textoBusqueda);
							}
						} else if (f instanceof ContactosProfesionalFragment) {
							ContactosProfesionalFragment fragmento = (ContactosProfesionalFragment) f;
							if (textoBusqueda != null && textoBusqueda.equals("")) {
								fragmento.clearFiltro();
							} else {
								fragmento.setFiltro(textoBusqueda);
							}
						}
						// Reattaches the query listener and hint after each page change.
						setupSearchView(mSearchView);
					}
					
					
					// A delay of 0 still posts to the Handler's queue rather than running inline.
					handler.postDelayed(actualizarMensajes, 0);
				}

				@Override
				public void onPageScrolled(int i, float v, int i2) {
				}

				@Override
				public void onPageScrollStateChanged(int i) {
				}

			});
			
			//Refrescamos el estado de los mensajes no leídos
			handler.postDelayed(actualizarMensajes, 250);

		} catch (Exception e) {
			// Any failure during setup is only printed, which can leave the tabs partly
			// configured.
			e.printStackTrace();
		}
		

	}
	
	/**
	 * Any group count above zero counts as unread. The host is cast to BaseAppActivity even when
	 * origenActivity is 1; failures are printed and ignored.
	 */
	private Runnable actualizarMensajes = new Runnable() {
		 public void run() {
			 try {
				 boolean hayMensajes = false;
				 if (bd.getGrupoSmsNoLeidos() > 0) hayMensajes = true;
				 BaseAppActivity ra = (BaseAppActivity)getActivity();
				 ra.setEstadoMensajes(hayMensajes);
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		 };
		};
	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler handler = new Handler();	
	/**
	 * First inflates the anonymous or general menu by alias, then the branches below adjust it per
	 * cabecera.
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();

		if (ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
			inflater.inflate(R.menu.menu_anonimo, menu);

		} else {
			inflater.inflate(R.menu.menugeneral, menu);

		}

		// The favourite item uses id 6 and order 3; onOptionsItemSelected recognises it by id 6.
		// Its icon reflects the room's current favourite flag.
		if (cabecera == ConfiguracionPestanas.INTERIORSALA && origenActivity == 0) { 
			if (!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
				if (datosSala.pDatosSala.getEsFavorita()) {
					menu.add(Menu.CATEGORY_CONTAINER, 6, 3, getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				} else {
					menu.add(Menu.CATEGORY_CONTAINER, 6, 3, getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			}
		} else if (cabecera == ConfiguracionPestanas.INTERIORSALA && origenActivity ==1) {
			// A remote interior room drops the messages item.
			menu.removeItem(R.id.itemMensajes);
		} else if (cabecera == ConfiguracionPestanas.AGENDA) {
			// Agenda replaces the whole menu; the search item's action view is kept for
			// setupSearchView.
			menu.clear();
			inflater.inflate(R.menu.menu_agenda, menu);
			// Esto ya nos vale para posteriormente pegar el evento
			mSearchView = (SearchView) menu.findItem(R.id.search).getActionView();
			
		} else if (cabecera == ConfiguracionPestanas.SALAS) {
			menu.clear();
			if (ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))) {
				inflater.inflate(R.menu.menu_anonimo, menu);
			} 
			else {
				// While the pager is missing or on page 0 the room-list menu is shown. On other
				// pages the menu stays empty because it was already cleared.
				if (pager == null || pager.getCurrentItem() == 0) {
					menu.clear();
					inflater.inflate(R.menu.menu_lista_salas, menu);
				}
			}
		}

		// Called last so the superclass sees the final menu.
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	
	
	/**
	 * Returns true for the favourite and search items. All other items are forwarded where
	 * relevant, and then the superclass result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retorno = true;
		
		// Id 6 is the favourite item added in onCreateOptionsMenu.
		if (item.getItemId() == 6)		
		{
			cambiaEstadoFavorita tarea = new cambiaEstadoFavorita(item);
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		} 
		else if (item.getItemId() == R.id.search) 
		{
			// Reapplies the stored search text to whichever contacts page is current.
			Fragment f = adapter.getItem(pager.getCurrentItem());
	
			if (f instanceof ContactosConocidosFragment) {
				ContactosConocidosFragment fragmento = (ContactosConocidosFragment) f;
				if (textoBusqueda != null && textoBusqueda.equals("")) {
					fragmento.clearFiltro();
				} else {
					fragmento.setFiltro(textoBusqueda);
				}
			} else if (f instanceof ContactosFragment) {
				ContactosFragment fragmento = (ContactosFragment) f;
				if (textoBusqueda != null && textoBusqueda.equals("")) {
					fragmento.clearFiltro();
				} else {
					fragmento.setFiltro(textoBusqueda);
				}
			} else if (f instanceof ContactosProfesionalFragment) {
				ContactosProfesionalFragment fragmento = (ContactosProfesionalFragment) f;
				if (textoBusqueda != null && textoBusqueda.equals("")) {
					fragmento.clearFiltro();
				} else {
					fragmento.setFiltro(textoBusqueda);
				}
				//Hay que llamar a este método expresamente en este caso
				fragmento.actualizarLista();
			}
			
			
			setupSearchView(mSearchView);
		}
		else
		{
			// The connection item is passed to the current page's own handler when that page is
			// one of the three room fragments.
			if (item.getItemId() == R.id.itemConexion){
				Fragment f = adapter.getItem(pager.getCurrentItem());
				if (f instanceof ListadoSalasFragments) {
					ListadoSalasFragments fragmento = (ListadoSalasFragments) f;
					fragmento.onOptionsItemSelected(item);
					
				} 
				else if (f instanceof NovedadesFragment) {
					NovedadesFragment fragmento = (NovedadesFragment) f;
					fragmento.onOptionsItemSelected(item);
				}
				else if (f instanceof UltimasSalasFragment) {
					UltimasSalasFragment fragmento = (UltimasSalasFragment) f;
					fragmento.onOptionsItemSelected(item);
				}

			} else if (item.getItemId() == R.id.itemQr){
				// The QR item only reaches the room-list and news fragments.
				Fragment f = adapter.getItem(pager.getCurrentItem());
				
				if (f instanceof ListadoSalasFragments) {
					ListadoSalasFragments fragmento = (ListadoSalasFragments) f;
					fragmento.onOptionsItemSelected( item);
					
				} 
				else if (f instanceof NovedadesFragment) {
					NovedadesFragment fragmento = (NovedadesFragment) f;
					fragmento.onOptionsItemSelected( item);
				}
			} else if (item.getItemId() == R.id.itemFacebook){
				Intent i = new Intent(getActivity(), AnadirContactoFbActivity.class );
				startActivity(i);
			}
			// Runs after any forwarding above, so its result is what the caller receives.
			retorno = super.onOptionsItemSelected(item);
		}
		
		return retorno;
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's menu callbacks are not invoked.
		setHasOptionsMenu(true);
	}
	
	
	/**
	 * Keeps textoBusqueda in sync while typing. Submitting does nothing and returns false, so the
	 * SearchView applies its default action.
	 */
	SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String s) {
			// NO OP
			return false;
		}

		@Override
		public boolean onQueryTextChange(String s) {
			
			// Detectamos la página y actualizamos el filtro
			textoBusqueda = s;
			// Page positions 0, 1 and 2 are cast to known, contacts and professional contacts
			// fragments, which assumes the agenda adapter's order. Other positions only store the
			// text.
			Fragment f = adapter.getItem(pager.getCurrentItem());
			
			if (pager.getCurrentItem() == 0) {
				ContactosConocidosFragment fragmento = (ContactosConocidosFragment) f;
				if (s != null && s.equals("")) {
					fragmento.clearFiltro();
				} else {
					fragmento.setFiltro(s);
				}
			} else if (pager.getCurrentItem() == 1) {
				ContactosFragment fragmento = (ContactosFragment) f;
				if (s != null && s.equals("")) {
					fragmento.clearFiltro();
				} else {
					fragmento.setFiltro(s);
				}
			} else if (pager.getCurrentItem() == 2) {
				ContactosProfesionalFragment fragmento = (ContactosProfesionalFragment) f;
				if (s != null && s.equals("")) {
					fragmento.clearFiltro();
				} else {
					fragmento.setFiltro(s);
				}
			}
			// True marks the change as handled.
			return true;
		}
	};
	
	/**
	 * The parameter shadows the field; every caller passes mSearchView.
	 */
	public void setupSearchView(SearchView mSearchView) {

		// Always expanded, with no submit button, because filtering happens on each text change.
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setOnQueryTextListener(listener);
		mSearchView.setQueryHint("Buscar contacto...");
	}
	
	//Este es el jaleo para poder enviar un evento al fragment de turno
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results are forwarded only while page 0 is showing. A failed cast to
		// ListadoSalasFragments is silently ignored.
		Fragment f = adapter.getItem(pager.getCurrentItem());
		//Si es el de salas...
		if (pager.getCurrentItem() == 0) {
			try {
				ListadoSalasFragments fragmento = (ListadoSalasFragments) f;
				fragmento.onActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
				
			}
		} 
		
	}

	
	

	/**
	 * Toggles the room's favourite state off the UI thread and updates the menu item's icon
	 * afterwards.
	 */
	private class cambiaEstadoFavorita extends AsyncTask<Void, Void, Integer> {        
		 private boolean correcto = false;
		 private MenuItem item;
		 
		 public cambiaEstadoFavorita(MenuItem item) {
			 this.item = item;
		 }
		
		 protected void onPreExecute() {
			 
		 }
		 
		 @Override
		 protected Integer doInBackground(Void... params) {
		
			try {
				// Removal goes through Favoritos.getFavoritos and addition through a new
				// Favoritos, where a return code of 0 means success. The local database and
				// in-memory flag change only when correcto is true.
				if (datosSala.pDatosSala.getEsFavorita()){
					Favoritos fav = Favoritos.getFavoritos(getActivity());
					correcto = fav.borrarDeFavoritos(datosSala.pDatosSala.getIdSala(), getActivity());
					if ( correcto) {
						bd.setFavorita(datosSala.pDatosSala.getIdSala(), false);
						datosSala.pDatosSala.setEsFavorita(false);
					}
				} else {
					Favoritos fav = new Favoritos(getActivity());
					int e = fav.anadirAFavoritos( datosSala.pDatosSala.getIdSala(), getActivity());
					correcto = e == 0;
						if ( correcto) {
						bd.setFavorita(datosSala.pDatosSala.getIdSala(), true);
						datosSala.pDatosSala.setEsFavorita(true);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			 
			 // The returned value is unused; the outcome travels in `correcto`.
			 return 0;
		 }
		
			
		 
		 protected void onProgressUpdate(Void... values) {
			 
		 }
		
		 /**
		  * The flag was flipped only on success, so the icon is set only when correcto is true.
		  * For example, a failed removal leaves the room favourite and the icon unchanged.
		  */
		 protected void onPostExecute(Integer result) {
			 // Actualizamos el icono de favorita
			 if ( datosSala.pDatosSala.getEsFavorita() ){
				 if (correcto){
					item.setIcon(R.drawable.ic_action_fav_on);
				 }
			 }
			 else {
				 if (correcto){
					item.setIcon(R.drawable.ic_action_fav_off);
				 }
			 }
		 }
		 
		 @Override
		 protected void onCancelled() {
			 // Uses the application context for the toast, since the fragment's activity may be
			 // finishing.
			 Toast toast=Toast.makeText(getActivity().getApplicationContext(), 
					 getString(R.string.opCancelada), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
		 }

	}
	
		//SE SUPONE QUE LA PRIMERA ES LA MÁS NUEVA.
		private class cargaNovedades extends AsyncTask<Void, Void, Integer> {        
			 
			
			 /**
			  * No arguments are needed because the task reads bd, adapter and indicator from the
			  * enclosing fragment.
			  */
			 public cargaNovedades() {

			 }
			
				 
			 /**
			  * The id of the first local notification, or 0 when there are none, is passed to
			  * descargarNotificaciones. Any non-empty result sets hayNotificaciones; errors leave
			  * it false.
			  */
			 @Override
			 protected Integer doInBackground(Void... params) {
				 
				 try {
					 // Aquí tendremos que traer las notificaciones
				ArrayList<Notificacion> listaNotificaciones = bd.getNotificaciones();
					int idUltimoComentario=0;
					if (listaNotificaciones.size()> 0) {
						idUltimoComentario = listaNotificaciones.get(0).getIdNotif();
					}
					
					Push notificaciones;
					notificaciones = Push.getPush();
					listaNotificaciones = notificaciones.descargarNotificaciones(idUltimoComentario, 0, getActivity());
					if (listaNotificaciones != null && listaNotificaciones.size() > 0) {
						hayNotificaciones = true;
					}
				
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 
				 return 0;
			 }
			
			
			 /**
			  * On the UI thread, index 1 becomes the badge drawable and the indicator redraws. The
			  * cast assumes the SALAS adapter, the only case that starts this task.
			  */
			 protected void onPostExecute(Integer result) {
				 if (hayNotificaciones) {
					 iconos = new int[] {0,R.drawable.img_tab_new_notificaciones};
					 SalasTabAdapterFragment adapterAux = (SalasTabAdapterFragment)adapter;
					 adapterAux.setIconos(iconos);
					 indicator.notifyDataSetChanged();
				 }
			 }
			 

		}

	
	
}
