/*
 * Hosts a ViewPager with a tab indicator, and sets it up in one of four modes picked by cabecera:
 * room lists, a room's interior, the contact agenda, or request handling. Constructors store the
 * mode and its data. onActivityCreated takes the database from the host activity, sets the action
 * bar title and adapter, and attaches a page listener. onCreateOptionsMenu builds the matching
 * menu and keeps it, together with the agenda's search view. Menu actions are either passed to the
 * fragment on the current page or run as AsyncTasks that update shared state and the stored menu
 * once they finish.
 */
package fragments.tabs;

import activities.agenda.AnadirContactoFbActivity;
import activities.interiorSala.InteriorSalaRemotaActivity;
import activities.menuLateral.BaseAppActivity;

import android.content.Context;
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
import elbeTia.Enumerados;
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
import com.viewpagerindicator.TabPageIndicator;

import fragments.agenda.ContactosConocidosFragment;
import fragments.agenda.ContactosFragment;
import fragments.agenda.ContactosProfesionalFragment;
import fragments.salas.ListadoSalasFragments;
import fragments.salas.NovedadesFragment;
import fragments.salas.UltimasSalasFragment;

import java.util.ArrayList;
import java.util.Date;

import aldeZo.Favoritos;
import aldeZo.Push;
import aldeZo.Staff;

import util.ComplexPreferences;
import util.TypefaceSpan;

/**
 * Every behaviour branches on cabecera, so a new mode must be added to onActivityCreated, the page
 * listener and onCreateOptionsMenu together.
 */
public class TabsFragment extends SherlockFragment {
	/**
	 * Tab titles handed to whichever adapter is built; the no-argument constructor and the
	 * single-mode constructor leave this null.
	 */
	private String[] titulos;
	public FragmentPagerAdapter adapter;
	public ViewPager pager;
	private TabPageIndicator indicator;
	/**
	 * Chooses the branch taken in onActivityCreated, the page listener and onCreateOptionsMenu; a
	 * fragment built with the default constructor runs in SALAS mode.
	 */
	public Enumerados.ConfiguracionPestanas cabecera = Enumerados.ConfiguracionPestanas.SALAS;
	/**
	 * Only read when building the SALAS adapter.
	 */
	public boolean esQR = false;
	private DatosSala datosSala = null;
	private ConfiguracionDeSala config = null;
	/**
	 * Passed through unchanged to InteriorSalaTabAdapterFragment.
	 */
	private int tipoSala = 0;
	/**
	 * Compared with BASEACTIVITY and MENSAJESACTIVITY to choose the host activity cast and the
	 * action bar options; 0 means BASEACTIVITY.
	 */
	private int origenActivity = 0;
	/**
	 * Last query typed into the agenda search view, applied again whenever the page changes or the
	 * search item is pressed; the empty string means no filter.
	 */
	private String textoBusqueda ="";
	/**
	 * Per-tab icon ids for the SALAS adapter, where 0 means no icon; the second slot is set by
	 * cargaNovedades and cleared when a non-list tab is selected.
	 */
	private int[] iconos;
	/**
	 * Written on the worker thread in cargaNovedades and read in its onPostExecute, which runs
	 * after it.
	 */
	private boolean hayNotificaciones=false;
	private Bbdd bd;
	/**
	 * Kept so that silenciarPeticiones can change item icons and visibility after the menu has
	 * been built.
	 */
	private Menu menu;
	
	/**
	 * Possible values of origenActivity.
	 */
	public static final int BASEACTIVITY = 0;
	public static final int MENSAJESACTIVITY = 1;
	
	public TabsFragment(){
		
	}
	
	public TabsFragment(Enumerados.ConfiguracionPestanas tipo){
		cabecera = tipo;
	}
	
	public TabsFragment(String[] titulos,Enumerados.ConfiguracionPestanas tipo){
		this.titulos = titulos;
		cabecera = tipo;
	}
	
	/**
	 * Constructor for INTERIORSALA mode; origenActivity stays 0, that is BASEACTIVITY.
	 */
	public TabsFragment(String[] titulos,Enumerados.ConfiguracionPestanas tipo, DatosSala datosSala, ConfiguracionDeSala config, int tipoSala){
		this.titulos = titulos;
		cabecera = tipo;
		this.datosSala = datosSala;
		this.config = config;
		this.tipoSala = tipoSala;
	}
	
	
	/**
	 * Same as the previous constructor, but also records which activity opened the room, which
	 * changes the action bar and menu.
	 */
	public TabsFragment(String[] titulos,Enumerados.ConfiguracionPestanas tipo, DatosSala datosSala, ConfiguracionDeSala config, int tipoSala,int origen){
		this.titulos = titulos;
		cabecera = tipo;
		this.datosSala = datosSala;
		this.config = config;
		this.tipoSala = tipoSala;
		this.origenActivity = origen;
	}
	
	public TabsFragment(String[] titulos,Enumerados.ConfiguracionPestanas tipo, boolean esQR){
		this.titulos = titulos;
		cabecera = tipo;
		this.esQR = esQR;
	}
	
    /**
     * Equivalent to the two-argument constructor; titulos is assigned after construction.
     */
    public static TabsFragment newInstance(String[] titulos,Enumerados.ConfiguracionPestanas tipo) {
    	TabsFragment fragment = new TabsFragment(tipo);
    	fragment.titulos=titulos;
    	return fragment;
    }

    @Override public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    // The pager found here is looked up again in onActivityCreated from getView().
	    View vista = inflater.inflate(R.layout.fragment_simple_tabs,container,false);
	    pager = (ViewPager)vista.findViewById(R.id.pager);
	    return vista;
    }
	
    @Override
    public void onActivityCreated(Bundle state) {
    	super.onActivityCreated(state);
		// Any exception during setup is printed, and the rest of the setup is skipped.
		try {
			
			// The database handle is taken from the host activity, so the cast has to match how
			// the fragment was opened.
			if(origenActivity == MENSAJESACTIVITY)
				 bd = ((InteriorSalaRemotaActivity)getActivity()).bd;
			else
				bd = ((BaseAppActivity)getActivity()).bd;
 
			SherlockFragmentActivity s = (SherlockFragmentActivity)getActivity();
			ActionBar toolbar = s.getSupportActionBar();
			// When opened from the messages activity only the up arrow and title are shown;
			// otherwise a menu icon is set as the logo.
			if(origenActivity == MENSAJESACTIVITY){				
				toolbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
			}
			else{
				toolbar.setLogo(R.drawable.ic_action_menu);
				toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME| ActionBar.DISPLAY_USE_LOGO 
					    |ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_HOME_AS_UP);
			}
			   
			pager = (ViewPager)getView().findViewById(R.id.pager);
			indicator = (TabPageIndicator)getView().findViewById(R.id.indicator);
			indicator.setTabIconLocation(2);
				
			
			
			// SALAS: both icons start at 0, and cargaNovedades runs in parallel on the thread pool
			// to maybe light up the second tab.
			if(cabecera == Enumerados.ConfiguracionPestanas.SALAS){
			   SpannableString titulo = new SpannableString(getString(at.bookworm.R.string.app_name));
			   // The custom typeface span covers the whole title, from 0 to its length.
			   titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			   iconos = new int[] { 0,0};
			   adapter = new SalasTabAdapterFragment(this.getChildFragmentManager(),iconos,titulos,this.getActivity(),this.esQR);
			   pager.setAdapter(adapter);
			   indicator.setViewPager(pager);
			   cargaNovedades tarea = new cargaNovedades();
			   tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		   
			   toolbar.setTitle(titulo);
			} else if(cabecera == Enumerados.ConfiguracionPestanas.INTERIORSALA){

				// INTERIORSALA needs datosSala, because the title is the room name.
				SpannableString titulo = new SpannableString(datosSala.pDatosSala.getNombreSala());
				titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				adapter = new InteriorSalaTabAdapterFragment(this.getChildFragmentManager(),null,titulos,datosSala,config,tipoSala, pager,this.origenActivity,this.getActivity());	  
				toolbar.setTitle(titulo);
				pager.setAdapter(adapter);
				indicator.setViewPager(pager);
				// With a config whose descargaZip is set, up to two pages on each side of the
				// current one are kept alive; a null config keeps the pager's default.
				if(config != null){
					if(config.descargaZip){
						pager.setOffscreenPageLimit(2);
					}					
				} 		
			} else if(cabecera == Enumerados.ConfiguracionPestanas.AGENDA){
				
				   SharedPreferences settings = getActivity().getSharedPreferences(ApplicationState.estadoPref, Context.MODE_PRIVATE);
				   // A pending-invitation flag in the app preferences triggers one agenda sync,
				   // and is then cleared so the sync does not repeat on the next visit.
				   if(settings.getBoolean("invitacionPendiente", false)){
						// Invitación pendiente: sincronizar agenda.
						OperacionesComunes.sincronizacionAgenda(bd,getActivity());
						
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("invitacionPendiente", false);
						Log.d("SPOTLINKER","hay invitacion => sincronizacion");
						editor.commit();
					}
				   
				   SpannableString titulo = new SpannableString(getString(R.string.agenda));
				   titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				   adapter = new AgendaTabAdapterFragment(this.getChildFragmentManager(),null,titulos,this.getActivity());	  
				   toolbar.setTitle(titulo);
				   pager.setAdapter(adapter);
				   indicator.setViewPager(pager);
				   // mSearchView is only assigned in onCreateOptionsMenu for AGENDA; the try/catch
				   // keeps a failure here from skipping the rest of the setup.
				   try{
				   		setupSearchView(mSearchView);
				   }catch(Exception ex){
					   ex.printStackTrace();
				   }
			}else if(cabecera == Enumerados.ConfiguracionPestanas.PETICIONES){
						
						   SpannableString titulo = new SpannableString(getString(R.string.gestionarPeticiones));
						   titulo.setSpan(new TypefaceSpan(getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
						   adapter = new MisPeticionesTabAdapterFragment(this.getChildFragmentManager(),null,titulos,this.getActivity());	  
						   toolbar.setTitle(titulo);
						   pager.setAdapter(adapter);
						   indicator.setViewPager(pager);
			}
			
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				   @Override
				   public void onPageSelected(int position) {
				 
					   // The fragment is looked up by position through the adapter's getItem, and
					   // its type decides the action.
					   Fragment f = (Fragment) adapter.getItem(position); 	   
					   if(cabecera == Enumerados.ConfiguracionPestanas.SALAS){
							// Selecting the room list reloads it; any other SALAS tab removes the
							// QR menu entry from BaseAppActivity.
							if(f instanceof  ListadoSalasFragments){
								ListadoSalasFragments fragmento = (ListadoSalasFragments)f;
								fragmento.recargar();
							}else{
								BaseAppActivity actividad = ((BaseAppActivity)getActivity());
								actividad.quitarQrMenu();
								
								// iconos[1] is greater than 0 only after cargaNovedades has set
								// the notification icon; resetting it to {0,0} and notifying the
								// indicator removes the badge.
								if(iconos[1] > 0){
									SalasTabAdapterFragment adapterAux = ((SalasTabAdapterFragment)adapter);
									iconos = new int[] { 0,0};
									adapterAux.setIconos(iconos);
									indicator.notifyDataSetChanged();
								}
							}
						} else if(cabecera == Enumerados.ConfiguracionPestanas.AGENDA){
							 if(f instanceof  ContactosConocidosFragment){
								ContactosConocidosFragment fragmento = (ContactosConocidosFragment)f;
								// Same filter rule for each contact type: an empty string clears
								// the filter, and any other value, null included, is passed to
								// setFiltro.
								if(textoBusqueda != null && textoBusqueda.equals(""))
									fragmento.clearFiltro();
								else
									fragmento.setFiltro(textoBusqueda);
							}else if(f instanceof  ContactosFragment){
								ContactosFragment fragmento = (ContactosFragment)f;
								if(textoBusqueda != null && textoBusqueda.equals(""))
									fragmento.clearFiltro();
								else
									fragmento.setFiltro(textoBusqueda);
							}else if(f instanceof  ContactosProfesionalFragment){
								ContactosProfesionalFragment fragmento = (ContactosProfesionalFragment)f;
								if(textoBusqueda != null && textoBusqueda.equals(""))
									fragmento.clearFiltro();
								else
									fragmento.setFiltro(textoBusqueda);
							}
							// The search view is set up again so that its listener targets the
							// newly selected page.
							setupSearchView(mSearchView);
						}
					   // A delay of 0 still defers the unread-message check to a later pass of the
					   // handler's message loop, after the selection completes.
					   handler.postDelayed(actualizarMensajes,0);
				   }
		  
				   @Override
				   public void onPageScrolled(
						  int position, float positionOffset, int positionOffsetPixels) {
			  
				   }
		 	   
				   @Override
				   public void onPageScrollStateChanged(int state) {
			 	   }
		  
		  
			}); 
		
			// First unread-message check, delayed 250 ms after setup.
			handler.postDelayed(actualizarMensajes, 250);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	 }
    
	 private SearchView mSearchView;
	
	 /**
	  * Sets the activity's message indicator to true when bd reports at least one unread SMS
	  * group; any exception is printed and the indicator is left unchanged.
	  */
	 private Runnable actualizarMensajes = new Runnable()
	 {
		 @Override
		 public void run() {	
			 try {
			 boolean hayMensajes = bd.getGrupoSmsNoLeidos()>0;
			 BaseAppActivity actividad = ((BaseAppActivity)getActivity());
			 actividad.setEstadoMensajes(hayMensajes);
			 } catch (Exception e) {
				e.printStackTrace();
			}
		 }
	 };
	 
	 /**
	  * Created when the fields are initialised, so posted runnables run on the looper of the
	  * thread that built the fragment.
	  */
	 private Handler handler = new Handler();
	 	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is rebuilt from scratch on every call; anonymous users get menu_anonimo, and
		// all other users get menugeneral as the base.
		menu.clear();
		if(ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))){
			inflater.inflate(R.menu.menu_anonimo, menu);
		}else{
			inflater.inflate(R.menu.menugeneral, menu);
		}
		// Room opened from the base activity: registered users get a favourite action with item id
		// 6, which onOptionsItemSelected matches, and its icon reflects the room's current state.
		if(cabecera == Enumerados.ConfiguracionPestanas.INTERIORSALA && origenActivity == TabsFragment.BASEACTIVITY){
			if(!ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))){
				if(datosSala.pDatosSala.getEsFavorita())
					menu.add(65536,6,3,getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_on).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				else
					menu.add(65536,6,3,getString(R.string.favoritos)).setIcon(R.drawable.ic_action_fav_off).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
			
		} else if(cabecera == Enumerados.ConfiguracionPestanas.INTERIORSALA && origenActivity == TabsFragment.MENSAJESACTIVITY){
			// Opened from the messages activity: the messages entry is removed so that users
			// cannot navigate back into the same place.
			menu.removeItem(R.id.itemMensajes);
		}else if(cabecera == Enumerados.ConfiguracionPestanas.AGENDA){
			// AGENDA replaces the general menu entirely and captures the search action view for
			// setupSearchView.
			menu.clear();
			inflater.inflate(R.menu.menu_agenda, menu);
			mSearchView = (SearchView)menu.findItem(R.id.search).getActionView();
		}else if(cabecera == Enumerados.ConfiguracionPestanas.SALAS) {
			if(ApplicationState.usuario.alias.equals(getString(R.string.usuarioAnonimo))){
				menu.clear();
				inflater.inflate(R.menu.menu_anonimo, menu);
			}else if(pager==null || pager.getCurrentItem() == 0){
				menu.clear();
				inflater.inflate(R.menu.menu_lista_salas, menu);
			}
		}else if(cabecera == Enumerados.ConfiguracionPestanas.PETICIONES){
			 menu.clear();
			 inflater.inflate(R.menu.menu_lista_peticiones, menu);
			 Log.d("SPOTLINKER","tiene peticiones silenciadas:"+ApplicationState.usuario.tienePeticionesSilenciadas);
			 // The silenced flag selects both the red or plain silence icon and whether the
			 // reactivate item is visible; silenciarPeticiones mirrors this after a change.
			 if(ApplicationState.usuario.tienePeticionesSilenciadas){
				 menu.findItem(R.id.itemActivarPeticiones).setVisible(true);;
				 menu.findItem(R.id.itemSilenciarPeticion).setIcon(R.drawable.ic_action_silenciado_rojo);
			 }
			 else{
				 menu.findItem(R.id.itemActivarPeticiones).setVisible(false);;
				 menu.findItem(R.id.itemSilenciarPeticion).setIcon(R.drawable.ic_action_silenciado);
			 }	 
		}
		
		// Stored after all branches so that silenciarPeticiones works on the menu that is actually
		// shown.
		this.menu = menu;
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){

		boolean retorno=false;
        // 6 is the id given to the favourite item in onCreateOptionsMenu; the toggle runs off the
        // UI thread.
        if (item.getItemId() == 6) {
        	cambiaEstadoFavorita tarea = new cambiaEstadoFavorita(item);
        	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        	retorno = true;
        } else if (item.getItemId() == R.id.search){
        	 // The search item applies the stored query to the current contact page again; only
        	 // the professional list is also told to refresh.
        	 Fragment f = (Fragment) adapter.getItem(pager.getCurrentItem()); 	   
			 if(f instanceof  ContactosConocidosFragment){
				ContactosConocidosFragment fragmento = (ContactosConocidosFragment)f;
				if(textoBusqueda != null && textoBusqueda.equals(""))
					fragmento.clearFiltro();
				else
					fragmento.setFiltro(textoBusqueda);
			}else if(f instanceof  ContactosFragment){
				ContactosFragment fragmento = (ContactosFragment)f;
				if(textoBusqueda != null && textoBusqueda.equals(""))
					fragmento.clearFiltro();
				else
					fragmento.setFiltro(textoBusqueda);
			}else if(f instanceof  ContactosProfesionalFragment){
				ContactosProfesionalFragment fragmento = (ContactosProfesionalFragment)f;
				if(textoBusqueda != null && textoBusqueda.equals(""))
					fragmento.clearFiltro();
				else
					fragmento.setFiltro(textoBusqueda);
				fragmento.actualizarLista();
			}
			 setupSearchView(mSearchView);
			 retorno = true;
        }else{
			// Connection and QR actions are handled by the fragment on the current page, for each
			// type that supports them.
			if(item.getItemId() == R.id.itemConexion) {
	        	Fragment f = (Fragment) adapter.getItem(pager.getCurrentItem()); 	   
				if(f instanceof  ListadoSalasFragments){
					ListadoSalasFragments fragmento = (ListadoSalasFragments)f;
					fragmento.onOptionsItemSelected(item);
				}else if(f instanceof  NovedadesFragment){
					NovedadesFragment fragmento = (NovedadesFragment)f;
					fragmento.onOptionsItemSelected(item);
				}else if(f instanceof UltimasSalasFragment){
					UltimasSalasFragment fragmento = (UltimasSalasFragment)f;
					fragmento.onOptionsItemSelected(item);
				}
			}else if(item.getItemId() == R.id.itemQr) {
	        	Fragment f = (Fragment) adapter.getItem(pager.getCurrentItem()); 	   
				if(f instanceof  ListadoSalasFragments){
					ListadoSalasFragments fragmento = (ListadoSalasFragments)f;
					fragmento.onOptionsItemSelected(item);
				}else if(f instanceof  NovedadesFragment){
					NovedadesFragment fragmento = (NovedadesFragment)f;
					fragmento.onOptionsItemSelected(item);
				}
			}else if (item.getItemId() == R.id.itemFacebook) {
				Intent i = new Intent(this.getActivity(),AnadirContactoFbActivity.class);
				startActivity(i);	
			}else if(item.getItemId() == R.id.item8Horas){
				Date fecha = new Date();
				// 8 × 3,600 × 1,000 = 28,800,000 ms, so the silence ends eight hours from now.
				final long horas8 = 8*3600*1000;
				fecha.setTime(fecha.getTime() + horas8);
				Enumerados.TipoSilenciado tipo = Enumerados.TipoSilenciado.HORAS8;
				silenciarPeticiones tarea = new silenciarPeticiones(fecha, tipo);
	        	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if(item.getItemId() == R.id.itemDia){
				Date fecha = new Date();
				// 24 × 3,600 × 1,000 = 86,400,000 ms, one day.
				final long dia = 24*3600*1000;
				fecha.setTime(fecha.getTime() + dia);
				
				Enumerados.TipoSilenciado tipo = Enumerados.TipoSilenciado.DIA;
				silenciarPeticiones tarea = new silenciarPeticiones(fecha, tipo);
		    	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}else if(item.getItemId() == R.id.itemSemana){
				Date fecha = new Date();
				// 7 × 24 × 3,600 × 1,000 = 604,800,000 ms; this fits in an int (max 2,147,483,647)
				// before being widened to long.
				final long semana = 7*24*3600*1000;
				fecha.setTime(fecha.getTime() + semana);
				Enumerados.TipoSilenciado tipo = Enumerados.TipoSilenciado.SEMANA;
				silenciarPeticiones tarea = new silenciarPeticiones(fecha, tipo);
		    	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			}else if(item.getItemId() == R.id.itemActivarPeticiones){
				// Reactivation sends the current time as the end date, so the silence ends
				// immediately.
				Date fecha = new Date();
				Enumerados.TipoSilenciado tipo = Enumerados.TipoSilenciado.ACTIVAR;
				silenciarPeticiones tarea = new silenciarPeticiones(fecha, tipo);
		    	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			// Every item in this branch, including those handled just above, returns whatever the
			// superclass reports.
			retorno = super.onOptionsItemSelected(item);
        }
		
		return retorno;
	}
    
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Without this, neither onCreateOptionsMenu nor onOptionsItemSelected would be called for
	    // this fragment.
	    setHasOptionsMenu(true);
	}
	 
	/**
	 * Returning false on submit leaves it to the default handling; each text change is stored and
	 * applied at once to the current page.
	 */
	SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
		@Override
		public boolean onQueryTextChange(String newText) {
			textoBusqueda = newText;
			Fragment f = (Fragment) adapter.getItem(pager.getCurrentItem()); 	   
			 // Here the page index, not an instanceof check, chooses the cast: 0, 1 and 2 must be
			 // the known, regular and professional contact lists, in the order the agenda adapter
			 // builds them.
			 if(pager.getCurrentItem() == 0){
				ContactosConocidosFragment fragmento = (ContactosConocidosFragment)f;
				if(newText != null && newText.equals(""))
					fragmento.clearFiltro();
				else
					fragmento.setFiltro(newText);
			}else if(pager.getCurrentItem() == 1){
				ContactosFragment fragmento = (ContactosFragment)f;
				if(newText != null && newText.equals(""))
					fragmento.clearFiltro();
				else
					fragmento.setFiltro(newText);
			}else if(pager.getCurrentItem() == 2){
				ContactosProfesionalFragment fragmento = (ContactosProfesionalFragment)f;
				if(newText != null && newText.equals(""))
					fragmento.clearFiltro();
				else
					fragmento.setFiltro(newText);
			}
		
			return true;
		}
	};
	
	/**
	 * Keeps the field expanded with no submit button, so filtering happens only through
	 * onQueryTextChange.
	 */
	public void setupSearchView(SearchView mSearchView) {
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setSubmitButtonEnabled(false);
		mSearchView.setOnQueryTextListener(listener);
		mSearchView.setQueryHint("Buscar contacto...");
	}
	
	/**
	 * Only page 0 receives the result, as a room list; in other modes the failed cast is caught
	 * and the result is dropped.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment f = (Fragment) adapter.getItem(pager.getCurrentItem()); 	   
		
		if(pager.getCurrentItem() == 0){
			try{
				ListadoSalasFragments fragmento = (ListadoSalasFragments)f;
				fragmento.onActivityResult(requestCode, resultCode, data);
			}catch(Exception e){}
		}
	}
	
	/**
	 * Takes the id of the first stored notification (0 when there are none) and passes it to
	 * Push.descargarNotificaciones; any non-empty download sets hayNotificaciones.
	 */
	private class cargaNovedades extends AsyncTask<Void,Void,Integer> {
		
		public cargaNovedades (){  }
		
		@Override	
		protected Integer doInBackground(Void... params) {
			try{
				Push notificaciones;
				int idUltimoComentario=0;
				ArrayList<Notificacion> listaNotificaciones;
				listaNotificaciones = bd.getNotificaciones();
				if(listaNotificaciones.size()>0)
					idUltimoComentario = listaNotificaciones.get(0).getIdNotif();
				notificaciones = Push.getPush();
				listaNotificaciones = notificaciones.descargarNotificaciones(idUltimoComentario , 0,getActivity());
				
				if(listaNotificaciones != null && listaNotificaciones.size()>0){
					hayNotificaciones = true;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			// The returned value is not used; the outcome travels through hayNotificaciones.
			return 0;
		}
		@Override
		protected void onPostExecute(Integer result) {
			
			// Runs on the UI thread. The cast holds because this task is started only in the SALAS
			// branch, where the adapter is a SalasTabAdapterFragment.
			if(hayNotificaciones){
			   iconos = new int[] { 0,R.drawable.img_tab_new_notificaciones };
			   SalasTabAdapterFragment adapterAux = ((SalasTabAdapterFragment)adapter);
			   adapterAux.setIconos(iconos);
			   indicator.notifyDataSetChanged();  
			}		
		}
	}
	
	
	/**
	 * Toggles the room's favourite state remotely; on success the same change is written to bd and
	 * to datosSala, so the menu icon and local data stay in step.
	 */
	private class cambiaEstadoFavorita extends AsyncTask<Void,Void,Integer> {
		
		private MenuItem item;
		private boolean correcto=false;
		public cambiaEstadoFavorita (MenuItem item){  
			this.item=item;
		}
	
		@Override	
		protected Integer doInBackground(Void... params) {
			try{
				int error;
				// Removal reports success as a boolean; the add path treats an error code of 0 as
				// success. Local state changes only on success.
				if(datosSala.pDatosSala.getEsFavorita()){
					Favoritos fav = Favoritos.getFavoritos(getActivity()); 
					correcto = fav.borrarDeFavoritos(datosSala.pDatosSala.getIdSala(), getActivity());
					if(correcto){
						bd.setFavorita(datosSala.pDatosSala.getIdSala(), false);
						datosSala.pDatosSala.setEsFavorita(false);
					}
												
				}
				else{// Anadir a favoritos				

					Favoritos fav = new Favoritos(getActivity());	
					error = fav.anadirAFavoritos(datosSala.pDatosSala.getIdSala(), getActivity());
					correcto = (error==0);
					if(correcto){
						bd.setFavorita(datosSala.pDatosSala.getIdSala(), true);
						datosSala.pDatosSala.setEsFavorita(true);
					}	
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			return 0;
		}
		protected void onProgressUpdate(Void... values) {}
		protected void onPreExecute() {}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// The state was already flipped on success, so the icon follows the new state; on
			// failure correcto is false and the icon stays as it was.
			if(datosSala.pDatosSala.getEsFavorita()){
				if(correcto)
					this.item.setIcon(R.drawable.ic_action_fav_on);
			}
			else{
				if(correcto)
					this.item.setIcon(R.drawable.ic_action_fav_off);
			}	
		}
		@Override
		protected void onCancelled() {
			// Tells the user the operation was cancelled, with a long toast centred on the screen.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	/**
	 * Sends the silence end date to the staff service; on success it updates the user's silenced
	 * flag, saves the user to preferences under "usuario", and then updates the menu.
	 */
	private class silenciarPeticiones extends AsyncTask<Void,Void,Boolean> {
		
		Date fechaFinal;
		Enumerados.TipoSilenciado tipo;
		
		
		
		public silenciarPeticiones (Date fechaFinal, Enumerados.TipoSilenciado tipo){  
			this.fechaFinal = fechaFinal;
			this.tipo = tipo;	
		}
	
		@Override	
		protected Boolean doInBackground(Void... params) {
			boolean resultado = false;
			try{
				Staff staff = Staff.getStaff();
				resultado = staff.silenciarPeticionesStaff(fechaFinal, getActivity());
				if(resultado){
						// Only ACTIVAR clears the flag; HORAS8, DIA and SEMANA all set it.
						if(tipo==Enumerados.TipoSilenciado.ACTIVAR)
							ApplicationState.usuario.tienePeticionesSilenciadas = false;
						else
							ApplicationState.usuario.tienePeticionesSilenciadas = true;
						
				    // The whole user object is saved again so that the new flag survives restarts.
				    ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(getActivity(),ApplicationState.estadoPref, Context.MODE_PRIVATE);
				    complexPreferences.putObject("usuario", ApplicationState.usuario);
				    complexPreferences.commit();
				}	
			}catch(Exception ex){
				ex.printStackTrace();
			}		
			// Stays false when the call fails or throws, so onPostExecute leaves the menu
			// untouched.
			return resultado;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			// These item ids come from menu_lista_peticiones, which is inflated only in PETICIONES
			// mode.
			if(result){
				if(tipo == Enumerados.TipoSilenciado.ACTIVAR){
					menu.findItem(R.id.itemSilenciarPeticion).setIcon(R.drawable.ic_action_silenciado);
					menu.findItem(R.id.itemActivarPeticiones).setVisible(false);
				}
				else{
					menu.findItem(R.id.itemSilenciarPeticion).setIcon(R.drawable.ic_action_silenciado_rojo);
					menu.findItem(R.id.itemActivarPeticiones).setVisible(true);
				}					
			}

		}
	}

}
