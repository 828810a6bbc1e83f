/*
 * Lists the groups the user has blocked and lets each one be unblocked. onActivityCreated sets up
 * the action bar and the list, then starts cargaUsuariosBloqBD, which reads the cached blocked
 * groups from bd into lUsuarios, shows them and starts cargaUsuariosBloqueadosServidor. That task
 * fetches the server list, replaces the database cache when it gets an answer, reports the
 * connection state through interfaz, and updates the list and the empty layout. Tapping a row
 * opens a dialog whose first item starts desbloquear, which asks the server to unblock that group
 * and, on success, drops it from the database cache, lUsuarios and the adapter. Every task runs on
 * AsyncTask.THREAD_POOL_EXECUTOR.
 */
package fragments.mensajes;

import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaUsuariosBloqueados;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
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
import elbeTia.GrupoBloqueado;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Mensajes;

import util.Funciones;
import util.TypefaceSpan;

public class UsuariosBloqueadosFragment extends SherlockFragment {

	
	/** Cache de imagenes de la lista */
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	/** layout vacio */
	private RelativeLayout emptyLayout;
	
	/** Ruta ListView */
	private ListView listView;
	
	/** Referencia a la barra de progreso */
	private ProgressBar progreso;
	
	/** Usuarios bloqueados */
	private ArrayList<GrupoBloqueado> lUsuarios;
	
	/** Indica si la base de datos tenia usuarios bloqueados en cache */
	private boolean tieneCache = false;
	
	/** Base de datos */
	private Bbdd bd;
	
	/** Para comunicarse con la activity */
	private BaseAppInterface interfaz;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			              Bundle savedInstanceState){ 
		
		// cache is static, so all instances share it; each new view gets a new empty map, which is
		// then handed to the adapter created in actualizarLista.
		cache = new HashMap<String, Bitmap>();
			 	
		// anadimos view al fragment
		return inflater.inflate(R.layout.fragment_usuarios_bloqueados, container, false);	
	}
	

	
	@Override
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
		
		try{
			// Unlike the messages list, bd here always comes from the host cast to
			// BaseAppActivity. A host of another type throws, and the catch then skips the rest of
			// the setup, including the initial load.
			this.bd = ((BaseAppActivity) this.getActivity()).bd;
			this.interfaz =  (BaseAppInterface) getActivity();
			
			 SherlockFragmentActivity s = ((SherlockFragmentActivity) this.getActivity());
		     // Obtenemos la action bar
		     ActionBar toolbar = s.getSupportActionBar();
			    	
			 SpannableString titulo = new SpannableString(getString(R.string.usuBloqueados));
			 titulo.setSpan(new TypefaceSpan(this.getActivity()),0,titulo.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			 toolbar.setTitle(titulo);
				        
			  // The action bar always shows the menu icon as its logo, together with home, title,
			  // up and custom views.
			  toolbar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_CUSTOM);
			  toolbar.setLogo(R.drawable.ic_action_menu);

					
			// This is a plain ListView, so click positions index lUsuarios directly with no
			// offset.
			this.listView = (ListView)this.getView().findViewById(R.id.lista);
			/** Referencia a la barra de progreso */
			this.progreso = (ProgressBar)  this.getView().findViewById(R.id.progressbar);
			this.emptyLayout = (RelativeLayout) this.getView().findViewById(R.id.layoutEmpty);
					
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
						public void onItemClick(AdapterView<?> parent, final View view,final int posicion, long id) {
							// posicion is passed on to the dialog and then to desbloquear, which
							// reads lUsuarios.get(posicion).
							UsuariosBloqueadosFragment.this.menuSelecccion(posicion);
						}
			});
					
			UsuariosBloqueadosFragment.cargaUsuariosBloqBD tarea = new UsuariosBloqueadosFragment.cargaUsuariosBloqBD();
					
			// Loads from the database first; the server task starts only when this one ends.
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	
	/**
	 *  Actualiza la lista de usuarios bloqueados
	 * @param a
	 * @param lUsuarios
	 */
	private void actualizarLista(Activity a, ArrayList<GrupoBloqueado> lUsuarios){
		try{
			// Whether an adapter exists is read from the ListView itself. The first call creates
			// the adapter with the shared cache, and later calls refill it.
			if(this.listView.getAdapter() == null){
				AdapterListaUsuariosBloqueados eventLogAdapter = new AdapterListaUsuariosBloqueados(a, lUsuarios, cache);
				this.listView.setAdapter(eventLogAdapter);  
				this.listView.invalidate();
			}else{
	        	((AdapterListaUsuariosBloqueados) this.listView.getAdapter()).refill(lUsuarios);
	        }
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	
	/**
	 * Menu para desbloquear el usuario
	 * @param posLista -> Posicion en la lista
	 */
	private void menuSelecccion(final int posLista){
		// Items are shown in this order, so dialog index 0 is unblock and index 1 is cancel.
		final String[] items = {getString(R.string.desbloquear),getString(R.string.cancelar)};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(getString(R.string.elige));
			builder.setItems(items, new DialogInterface.OnClickListener() {
		    
				@Override
				public void onClick(DialogInterface dialog, final int pos) {				
					// Only index 0 acts; choosing cancel starts no task.
					if(pos == 0){
						UsuariosBloqueadosFragment.desbloquear desbloquearU = new desbloquear(posLista);
						
						desbloquearU.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}// end onClick
			});
					
		    builder.show();
	}// end menuSelecccion
	
	
	
	@Override
	public void onPause() {
		super.onPause();
	}// onPause 
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	

	
	@Override
	public void onDestroy() {
		try{
			// Each user's photo bitmap in cache is recycled and its key is mapped to null. The
			// inner catch lets the loop continue past a failing entry, and the outer catch covers
			// lUsuarios being null when no load has set it.
			for(int i = 0; i < this.lUsuarios.size(); i++){
				try{
					if(cache.containsKey((this.lUsuarios.get(i)).getFoto())){
						cache.get((this.lUsuarios.get(i)).getFoto()).recycle();
						cache.put(this.lUsuarios.get(i).getFoto(),null);
					}
				}catch(Exception e){}
			}
		}catch(Exception e){}
		// cache stays null until onCreateView assigns a new map.
		cache = null;
		
		Funciones f = Funciones.getFunciones(this.getActivity());
        
        // Unbinds the drawables under layoutUsuariosBloqueados, which is looked up in the
        // activity's view tree.
        f.unbindDrawables(getActivity().findViewById(R.id.layoutUsuariosBloqueados));
		
		super.onDestroy();
	}
	
	
	
    
/************************************************************************************
 ************************** CLASES INTERNAS *****************************************
 ************************************************************************************/
	
	/******************************************************************************************************
	 ************************************************************ Clase cargaUsuariosBloqueadosServidor ************************
	 *****************************************************************************************************/
	private class cargaUsuariosBloqueadosServidor extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * usuarios holds the server reply; it is written to the database and, when reemplazar is
		 * set, into lUsuarios.
		 */
		private ArrayList<GrupoBloqueado> usuarios;
		private boolean reemplazar = false;
		/** CONSTRUCTOR  _ CLASE */
		public cargaUsuariosBloqueadosServidor() {
		
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			
			try{
				Mensajes m  = Mensajes.getMensajes();
					
				// The reply is set aside only when it is empty and ApplicationState.estaConectado
				// is false. Then the database cache is kept, and the state becomes MALA with no
				// cached rows or REGULAR with some.
				usuarios = m.cargarGruposBloqueados(getActivity());
				
				if(usuarios.size() == 0 && !ApplicationState.estaConectado){
					getActivity().runOnUiThread(new Runnable() { 
	                    public void run() {
	                            if(!tieneCache)
	                                    interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
	                            else
	                                    interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
	                    }
					});
				}else{
					// The old cache rows are deleted and the reply is written only while bd is
					// open; the state is reported as BUENA in both cases.
					if(bd.isOpen()){
						bd.deleteUsuariosBloqueadosCache();
						bd.addUsuariosBloqueadosCache(usuarios);
					}
					
					// lUsuarios is replaced only when this branch runs, so when offline with an empty
					// reply it keeps the cached rows.
					reemplazar = true;
					
					//Si es bueno quiere decir que llego al servidor
					getActivity().runOnUiThread(new Runnable() { 
	                    public void run() {
	                        interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
	                 	}
					});
				}
			}catch(Exception e){e.printStackTrace();}
			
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
			progreso.setVisibility(View.VISIBLE); 
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Integer result) {
			// The adapter is refilled with the reply only while connected; when offline, the list
			// keeps what the database load showed.
			if(ApplicationState.estaConectado)
				actualizarLista(getActivity(),usuarios);
			
			if (reemplazar)
				UsuariosBloqueadosFragment.this.lUsuarios = usuarios;
			
			// The empty layout follows lUsuarios, which is null when no load has assigned it.
			if (UsuariosBloqueadosFragment.this.lUsuarios == null || UsuariosBloqueadosFragment.this.lUsuarios.size() == 0)
				emptyLayout.setVisibility(View.VISIBLE);
			else
				emptyLayout.setVisibility(View.GONE);
			
			progreso.setVisibility(View.GONE); 
		}
		

		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), UsuariosBloqueadosFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			 toast.setGravity(Gravity.CENTER, 0, 0); 
			 toast.show(); 
		}
	}

	
	
	/******************************************************************************************************
	 ************************************************************ Clase desBloquear ************************
	 *****************************************************************************************************/
	private class desbloquear extends AsyncTask<Void, Void, Boolean> {
		
		private int posLista;
		private GrupoBloqueado grupo;
		private Activity actividad;
		/** CONSTRUCTOR  _ CLASE */
		public desbloquear(int pos) {
			posLista = pos;
			grupo = UsuariosBloqueadosFragment.this.lUsuarios.get(pos);
			// The activity is captured here on the main thread and used in doInBackground for the
			// system services and the request.
			actividad = getActivity();
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// The device id sent with the request falls back in order:
			// TelephonyManager.getDeviceId, then ANDROID_ID, then Build.SERIAL, each used only
			// when the one before it is null.
			TelephonyManager telephonyManager = (TelephonyManager) actividad.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = telephonyManager.getDeviceId();
			
			if(imei == null)
			    imei = Settings.System.getString(actividad.getContentResolver(),  Settings.Secure.ANDROID_ID);
			    
			if(imei == null)
				imei = Build.SERIAL;
		
			Mensajes m = new Mensajes();
			// grupo is the row's user captured when the task was created; the request uses that
			// user's group id.
			boolean correcto = m.btnBloquear(grupo.getIdGrupo(), actividad, imei, false); 
			// The database cache row is removed only when the server call reports success.
			if(correcto)
				bd.deleteUsuarioBloqueadoCache(grupo.getIdGrupo());
			
			return correcto;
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
			progreso.setVisibility(View.VISIBLE);
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Boolean result) {
			
			// On failure the list is left unchanged and only the progress bar is hidden.
			if(result.booleanValue()){// Si se ha podido desbloquear
				// Removal is by the user captured when the task was created.
				UsuariosBloqueadosFragment.this.lUsuarios.remove(grupo);
				
				// An adapter is created if the list has none yet; otherwise the existing one is
				// refilled with the shortened lUsuarios and the list is redrawn.
				if(UsuariosBloqueadosFragment.this.listView.getAdapter() == null){
					AdapterListaUsuariosBloqueados eventLogAdapter = new AdapterListaUsuariosBloqueados(UsuariosBloqueadosFragment.this.getActivity(),UsuariosBloqueadosFragment.this.lUsuarios,cache);
					UsuariosBloqueadosFragment.this.listView.setAdapter(eventLogAdapter);  
					UsuariosBloqueadosFragment.this.listView.invalidate();
				}else{
					((AdapterListaUsuariosBloqueados) UsuariosBloqueadosFragment.this.listView.getAdapter()).refill(UsuariosBloqueadosFragment.this.lUsuarios);
					UsuariosBloqueadosFragment.this.listView.invalidate();
				}
			}
			
			progreso.setVisibility(View.GONE);
		}
		

		protected void onCancelled(){
			Toast toast = 
					Toast.makeText(UsuariosBloqueadosFragment.this.getActivity().getApplicationContext(), UsuariosBloqueadosFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			 toast.setGravity(Gravity.CENTER, 0, 0); 
			 toast.show(); 
		}
	}
	
	
	
	/******************************************************************************************************
	 ****************************************************** Clase CargaBD ********************************
	 *****************************************************************************************************/
	private class cargaUsuariosBloqBD extends AsyncTask<Void, Void, Integer> {
		
		private ArrayList<GrupoBloqueado> usuarios;
	
		public cargaUsuariosBloqBD() { }
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			
			try{			
				usuarios = UsuariosBloqueadosFragment.this.bd.getUsuariosBloqueadosCache();
				// tieneCache records whether the database had any blocked groups; the server task
				// uses it to choose between MALA and REGULAR when offline.
				tieneCache = (usuarios.size()>0);
				// lUsuarios is set to the same list that the adapter receives in onPostExecute, so
				// later removals in desbloquear act on that list.
				UsuariosBloqueadosFragment.this.lUsuarios = usuarios;
				
			}catch(Exception e){e.printStackTrace();}
			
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
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		protected void onPostExecute(Integer result) {
			// Shows the cached rows before the server is asked.
			actualizarLista(getActivity(),usuarios);		
			
			UsuariosBloqueadosFragment.cargaUsuariosBloqueadosServidor tarea= new UsuariosBloqueadosFragment.cargaUsuariosBloqueadosServidor();
					
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		

		protected void onCancelled(){
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), UsuariosBloqueadosFragment.this.getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			 toast.setGravity(Gravity.CENTER, 0, 0); 
			 toast.show(); 
		}
	}
	
	
}// end class
