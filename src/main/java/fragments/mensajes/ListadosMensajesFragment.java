/*
 * Shows the list of message conversations, one row per GrupoUsuarios, first from the local
 * database and then from the server. On each resume cargaMensajesCache reads the cached groups and
 * the last user id from bd, shows them, and starts cargaMensajesServidor with that id. Pulling the
 * list down starts the same server task. The server task stores the new groups, rereads the whole
 * cache, reports the connection state to the host through interfaz, and then refreshes the list,
 * the progress bar and the empty layout. Both tasks write back into mensajes, which the item click
 * handler reads to open a conversation.
 */
package fragments.mensajes;

import activities.mensajes.ConversacionActivity;
import activities.mensajes.MensajesActivity;
import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaMensajes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Enumerados;
import elbeTia.GrupoUsuarios;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Mensajes;

import util.Funciones;
import util.TypefaceSpan;

public class ListadosMensajesFragment extends SherlockFragment {

	/**
	 * Pull-to-refresh wrapper around listView; its refresh listener starts a server load, and
	 * actualizarLista calls onRefreshComplete to end the refresh animation.
	 */
	private PullToRefreshListView mPullRefreshListView;
	
	/** Cache de imagenes de la lista */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	/** Layout vacio */
	private RelativeLayout emptyLayout;
	
	/** Adaptador personalizado */
	private AdapterListaMensajes adapter;
	
	/** Origen */
	private Enumerados.TipoOrigen origen;
	
	/** Indicamos que el origen es la propia actividad */
	public ListadosMensajesFragment(){
		super();
		adapter = null;
		// The no-argument constructor defaults origen to ACTIVITY; when the system recreates the
		// fragment it uses this constructor, and onCreate then restores the saved origen.
		this.origen = Enumerados.TipoOrigen.ACTIVITY;
	}
	
	/** 
	 * @desc Indicamos cual es el origen del fragment
	 * @param origen -> Origen del fragment
	 * */
	@SuppressLint("ValidFragment")
	public ListadosMensajesFragment(Enumerados.TipoOrigen origen){
		super();
		// origen decides which host class bd is read from in onActivityCreated and which action
		// bar display options are set.
		this.origen = origen;
	}
	
	/** Ruta ListView */
	private ListView listView;
	
	/** Referencia a la barra de progreso */
	private ProgressBar progreso;
	
	/** Mensajes */
	private ArrayList<GrupoUsuarios> mensajes = new ArrayList<GrupoUsuarios>();
	
	/** Base de datos */
	private Bbdd bd;
	
	/** Para comunicarse con la activity */
	private BaseAppInterface interfaz;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			              Bundle savedInstanceState){ 
				
		// cache is static, so all instances share it; here it is replaced by a new empty map.
		// adapter is reset so that actualizarLista builds a new adapter for the newly inflated
		// ListView.
		cache = new HashMap<String, Bitmap>();
		adapter = null;
		// anadimos view al fragment
		return inflater.inflate(R.layout.fragment_listado_mensajes, container, false);	
	}
	
	
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		try{	
			// interfaz is the host activity cast to BaseAppInterface; the server task uses it to
			// report the connection state.
			this.interfaz =  (BaseAppInterface) getActivity();
			
			// With origen FRAGMENTO the host is cast to BaseAppActivity, otherwise to
			// MensajesActivity, and each exposes a public bd. A host of another type makes the
			// cast throw, and the catch at the end then skips the rest of this setup.
			if(this.origen == Enumerados.TipoOrigen.FRAGMENTO)
				this.bd = ((BaseAppActivity) this.getActivity()).bd;
			else
				this.bd = ((MensajesActivity) this.getActivity()).bd;
		
			SherlockFragmentActivity s = ((SherlockFragmentActivity) this.getActivity());
			// Obtenemos la action bar
	    	ActionBar toolbar = s.getSupportActionBar();
			    	
	        SpannableString titulo = new SpannableString(getString(R.string.mensajes));
	        // The TypefaceSpan covers the whole title, from index 0 to its length.
	        titulo.setSpan(new TypefaceSpan(this.getActivity()),0,titulo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    	
	    	toolbar.setTitle(titulo);
	    	
	    	//Activar solo el activity
	    	if(this.origen == Enumerados.TipoOrigen.ACTIVITY)
	    		toolbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
	    	else{
	    		// This branch covers FRAGMENTO and any other non-ACTIVITY origen: it shows the
	    		// logo, set to the menu icon, together with home, title, up and custom views.
	    		toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
	    		toolbar.setLogo(R.drawable.ic_action_menu);
	    	}// end if else
			
			// Views are looked up through getView, which returns the layout inflated by
			// onCreateView.
			mPullRefreshListView = (PullToRefreshListView)this.getView().findViewById(R.id.listaMensajes);
			
			this.emptyLayout = (RelativeLayout) this.getView().findViewById(R.id.layoutEmpty);
			
			// listView is the ListView inside the pull-to-refresh wrapper, and the item click
			// listener is attached to it.
			this.listView = mPullRefreshListView.getRefreshableView();
			
			/** Referencia a la barra de progreso */
			this.progreso = (ProgressBar)  this.getView().findViewById(R.id.progressbar);
			
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Formats the current time as an abbreviated date and time for the
					// last-updated label.
					String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
					        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					// bd.ultimoUsuarioSms is read here on the main thread and passed as the id
					// from which the server task asks for new groups.
					ListadosMensajesFragment.cargaMensajesServidor tarea = new ListadosMensajesFragment.cargaMensajesServidor(
							bd.ultimoUsuarioSms());
					tarea.execute();
				}
			});
			
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
				// ListView positions are taken as one ahead of mensajes indices, so position 1
				// reads mensajes.get(0). The alias's messages are marked read in bd, using the
				// group's last message id, before the conversation opens.
				public void onItemClick(AdapterView<?> parent, final View view,int posicion, long id) {
					// Ponemos a leido todos los sms de ese usuario
					bd.setUsuarioSmsLeido(ListadosMensajesFragment.this.mensajes.get(posicion-1).getAlias(),ListadosMensajesFragment.this.mensajes.get(posicion-1).getIdUltimoMensaje().intValue());
					
					// ConversacionActivity receives the alias, the photo, the group id as an int
					// and the silenced flag as extras under these keys.
					Intent i = new Intent(ListadosMensajesFragment.this.getActivity(), ConversacionActivity.class);
					i.putExtra("alias",ListadosMensajesFragment.this.mensajes.get(posicion-1).getAlias());
					i.putExtra("foto", ListadosMensajesFragment.this.mensajes.get(posicion-1).getFoto());
					i.putExtra("grupo", ListadosMensajesFragment.this.mensajes.get(posicion-1).getIdGrupo().intValue());
					i.putExtra("silenciado", ListadosMensajesFragment.this.mensajes.get(posicion-1).isGrupoSilenciado());
					startActivity(i); 	
				}
			});
			
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	/**
	 * @desc Actualiza los datos en la lista
	 * @param a
	 * @param m
	 */
	private void actualizarLista(FragmentActivity a, ArrayList<GrupoUsuarios> m){
		try{
			// The adapter is built once per view and handed cache; later calls only refill it with
			// the new list.
			if(adapter == null){
				adapter = new AdapterListaMensajes(a,m, cache);
			
				this.listView.setAdapter(adapter);
				this.listView.invalidate();
			}else
				adapter.refill(m);
		}catch(Exception e){e.printStackTrace();}
		
		try{
			// This is kept in its own try, so the refresh indicator is stopped even when building
			// or refilling the adapter throws.
			this.mPullRefreshListView.onRefreshComplete();
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Removes itemMensajes from the menu before the base call; setHasOptionsMenu in onCreate
		// is what makes this callback run.
		menu.removeItem(R.id.itemMensajes);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);

         setHasOptionsMenu(true);
         // The origen written by onSaveInstanceState is read back here and overrides the ACTIVITY
         // default set by the no-argument constructor.
         if(savedInstanceState != null && savedInstanceState.containsKey("origen"))
        	 this.origen = (Enumerados.TipoOrigen) savedInstanceState.getSerializable("origen");
     }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("origen", this.origen);
	}
	
	@Override
	public void onResume() {
		// Each resume reloads from the database and then from the server, because the cache task
		// starts the server task when it ends.
		ListadosMensajesFragment.cargaMensajesCache tarea = new ListadosMensajesFragment.cargaMensajesCache();
		tarea.execute();
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		try{
			// Clearing and then nulling the static cache leaves it null until the next
			// onCreateView assigns a new map. The empty catch ignores errors from clear.
			cache.clear();
		}catch(Exception e){}
		
		cache = null;
		
		Funciones f = Funciones.getFunciones(this.getActivity());
        
        // Unbinds the drawables under layoutListadoMensajes, which is looked up in the activity's
        // view tree.
        f.unbindDrawables(getActivity().findViewById(R.id.layoutListadoMensajes));

		super.onDestroy();
	}
	
	
/**********************************************************************************
 *********************************** CACHES ***************************************
 *********************************************************************************/
    public void setImagenCache(String n, Bitmap b){
    	// Stores into the static map that the adapter also receives, keyed by n.
    	cache.put(n,b);
    }
    
    
    public HashMap<String, Bitmap> getCache(){
    	return cache;
    }
		
    
/************************************************************************************
 ************************** CLASES INTERNAS *****************************************
 ************************************************************************************/
	/******************************************************************************************************
	 ********************************************** Clase ***************************************************
	 *****************************************************************************************************/
	private class cargaMensajesCache extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * lista starts as the fragment's current mensajes, so if the database read throws,
		 * onPostExecute shows the previous list again.
		 */
		private ArrayList<GrupoUsuarios> lista = mensajes;
		
		public cargaMensajesCache() {
		}
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			int r = 0;
			try{
				lista = ListadosMensajesFragment.this.bd.getMensajesCache();
				
				// r stays 0 when either read throws, so the server task is then asked from id 0.
				r = ListadosMensajesFragment.this.bd.ultimoUsuarioSms();
					
			}catch(Exception e){e.printStackTrace();}
			
			return r;	
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Void... values) { }

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Integer result) {
			
			// onPostExecute runs on the main thread, so mensajes and the list are updated here
			// rather than in doInBackground.
			mensajes = lista;
			actualizarLista(getActivity(), mensajes);
			
			// cada vez que entramos en la seccion llamamos al servidor
			ListadosMensajesFragment.cargaMensajesServidor tarea = new ListadosMensajesFragment.cargaMensajesServidor(result.intValue());
			tarea.execute();
		}
		

		protected void onCancelled(){
			// Shows the operation-cancelled message, centred and for a long duration.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), ListadosMensajesFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			 toast.setGravity(Gravity.CENTER, 0, 0); 
			 toast.show(); 
		}
	}
	
	
	
	
	/******************************************************************************************************
	 ********************************************** Clase ***************************************************
	 *****************************************************************************************************/
	private class cargaMensajesServidor extends AsyncTask<Void, Void, Integer> {
		private int idUltimoMensaje;
		/**
		 * lista starts as the current mensajes, so a request that throws before the reread leaves
		 * the displayed list unchanged.
		 */
		private ArrayList<GrupoUsuarios> lista = mensajes;
		/** CONSTRUCTOR  _ CLASE */
		public cargaMensajesServidor(int id) {
			idUltimoMensaje = 0;
			idUltimoMensaje = id;
		}		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			
			try{
				
				//Cambiamos el estado de la conexion. 
				
				Mensajes m  = Mensajes.getMensajes();
					
				// Asks the server only for groups newer than idUltimoMensaje, stores them, then
				// rereads the whole list from the database, so lista holds old and new rows
				// together.
				ArrayList<GrupoUsuarios> mensajesAux = m.cargarGruposDeUsuarios(getActivity(), idUltimoMensaje);
				
				bd.addUsuariosSms(mensajesAux);
				lista = bd.getMensajesCache();
				
				// The connection state is set on the main thread through the host activity.
				// Example: offline with 3 cached groups gives REGULAR, offline with none gives
				// MALA, and any result while connected gives BUENA.
				getActivity().runOnUiThread(new Runnable() { 
		            public void run() {
		            	if(!ApplicationState.estaConectado && lista.size() == 0){
		                	interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
		                }else if(!ApplicationState.estaConectado && lista.size() != 0){
		                	interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
		                }else{
		                	interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
		                }   
		            }
				});
	
			}catch(Exception e){e.printStackTrace();}
			
			// The result is always 0; onPostExecute reads lista, not the result.
			return 0;		
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Void... values) { }

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			// The progress bar is shown before the request and hidden again in onPostExecute.
			progreso.setVisibility(View.VISIBLE); 
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Integer result) {
			
			mensajes = lista;
			actualizarLista(getActivity(), mensajes);
			
			progreso.setVisibility(View.GONE);
			
			// The empty layout is shown only when the reread list has no groups.
			if (mensajes.size() == 0)
				emptyLayout.setVisibility(View.VISIBLE);
			else
				emptyLayout.setVisibility(View.GONE);
			
		}
		

		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), ListadosMensajesFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			 toast.setGravity(Gravity.CENTER, 0, 0); 
			 toast.show(); 
		}
	}

	
}// end class
