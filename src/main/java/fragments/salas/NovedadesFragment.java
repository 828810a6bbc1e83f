/*
 * Shows the list of notifications ("novedades") with pull-to-refresh. On start the list is loaded
 * from the local database cache, shown, and then newer items are fetched from the server; pulling
 * down repeats that cycle and pulling up fetches items older than the last one shown. The static
 * seguimiento map holds every id already in the list so that no notification is added twice. Each
 * server fetch overwrites the database cache with the merged list, and the static bitmap cache is
 * shared with the adapter and freed in onDestroy.
 */
package fragments.salas;

import activities.menuLateral.BaseAppActivity;

import adapters.AdapterNovedades;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.Notificacion;

import evneLio.com.es.ApplicationState;
import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Push;

import util.Funciones;

public class NovedadesFragment extends SherlockFragment{
	
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private AlertDialog mensajeAviso;
	private ProgressBar progreso;
	/**
	 * Newest first: index 0 is the newest item and the last index the oldest, which the pull
	 * handlers use as fetch limits.
	 */
	private ArrayList<Notificacion> listaNotificaciones=new ArrayList<Notificacion>();
	private AdapterNovedades adapter=null;
	private RelativeLayout emptyLayout;
	/**
	 * Notification id to notification for every entry in listaNotificaciones, used to skip ids
	 * already shown.
	 */
	public static HashMap<Integer,Notificacion> seguimiento=new HashMap<Integer,Notificacion>();
	/**
	 * Images keyed by the notification's foto value; the adapter gets this map, and onDestroy
	 * recycles the bitmaps and sets the map to null.
	 */
	public static HashMap<String,Bitmap> cache=new HashMap<String,Bitmap>();
	private Bbdd bd;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		// Each new view starts with an empty image cache, since onDestroy leaves the field null.
		cache=new HashMap<String,Bitmap>();
		return inflater.inflate(R.layout.fragment_listado_novedades, container,false);
	}
	
	
	public void onActivityCreated(Bundle state) {
		super.onActivityCreated(state);
	
		try{
			Funciones f= Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(), getView().findViewById(R.id.layoutListadoNovedadesFragment));
			// The static map may still hold ids from an earlier instance; it is emptied before
			// anything is loaded.
			seguimiento= new HashMap<Integer,Notificacion>();
			bd=((BaseAppActivity)getActivity()).bd;
			
			progreso= (ProgressBar) getView().findViewById(R.id.progressbar);
			emptyLayout= (RelativeLayout) getView().findViewById(R.id.layoutEmpty);
			mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.lista);
			listView = mPullRefreshListView.getRefreshableView();
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-down reloads from the database and then fetches only items newer than
					// the head of the list.
					cargaNovedadesCache tarea=new cargaNovedadesCache();
					tarea.execute();
				}

			

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-up asks the server for items older than the last one shown; with an
					// empty list the upper limit stays 0, which is handled as a fetch of newer
					// items.
					int idNovedadMasAntiguo=0;
					
					if(listaNotificaciones.size()>0) 
						idNovedadMasAntiguo=listaNotificaciones.get(listaNotificaciones.size()-1).getIdNotif();
					
					cargaNovedadesServidor tarea=new cargaNovedadesServidor(0,idNovedadMasAntiguo);
					tarea.execute();
				}
				
			});
			cargaNovedadesCache tarea=new cargaNovedadesCache();
			
			tarea.execute();
			listView.setFocusable(false);
			listView.setClickable(false);
		}catch(Exception e){
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	
	}
	
	
	private void actualizarLista(){
		try{
			// The first call creates the adapter on the current list; later calls hand the adapter
			// the new list object through refill.
			if(adapter==null){
				adapter=new AdapterNovedades(listaNotificaciones,getActivity(),cache,bd);
				listView.setAdapter(adapter);
				listView.invalidate();
			}else{
				adapter.refill(listaNotificaciones);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    
		// Always ends the pull-to-refresh animation, even when the adapter update threw.
		mPullRefreshListView.onRefreshComplete();

		
		
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	
	 @Override
     public void onCreateOptionsMenu(Menu menu,
             MenuInflater inflater) {
		 // Clears items that are already in the menu before inflating, so the menu items do not
		 // appear twice.
		 menu.clear();
		 if(ApplicationState.usuario.alias.equals((getString(R.string.usuarioAnonimo)))){
			 inflater.inflate(R.menu.menu_anonimo, menu);
		 }else{
			 inflater.inflate(R.menu.menugeneral, menu);
		 }
		 super.onCreateOptionsMenu(menu, inflater);
	 }
	 
	 @Override
     public boolean onOptionsItemSelected(MenuItem item) {
		 boolean consumido=true;
		 if (item.getItemId()==R.id.itemConexion) {
	        	Funciones f= Funciones.getFunciones(getActivity());
	    		String locationProviders =
	    		Settings.Secure.getString(getActivity().getContentResolver(),
	    		Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
	    		String mensaje = getString(R.string.mensajeAvisoEstadoConexion);
	            // A missing network provider gives one extra message; only when network is present
	            // but GPS is missing is the other one added.
	            if (!locationProviders.contains("network")) {
	            	mensaje +=getString(R.string.mensajeAvisoEstadoConexionNoWifi);
	            }else if (!locationProviders.contains("gps")) {
	            	mensaje +=getString(R.string.mensajeAvisoSoloWifi);
	            	
	            }
	            // A new dialog is built only when none is currently showing, so repeated taps do
	            // not stack dialogs.
	            if((mensajeAviso!=null&&(!mensajeAviso.isShowing()))||mensajeAviso==null)
	           	 mensajeAviso=f.muestraAviso(getString(R.string.estadoConexion), mensaje, getString(R.string.aceptar), getString(R.string.ajustes), getActivity(),R.drawable.ic_action_conexion__gris);

	        	
	         }else{
	        	 consumido= super.onOptionsItemSelected(item);
	         }
		 
	        
		  return consumido;
	     
	 }
	 
	 @Override
		public void onDestroy() {
			 try{
			    // Each item has its own try, so a failure on one image does not stop the rest from
			    // being recycled.
			    for(int i=0;i<listaNotificaciones.size();i++){ 
				    try{
				    	if(cache.containsKey(listaNotificaciones.get(i).foto)){
					    	Bitmap imagen=cache.get(listaNotificaciones.get(i).foto);
					    	imagen.recycle();
					    	imagen=null;
					    	// Puts the null reference back for the key, so the map no longer hands
					    	// out the recycled bitmap.
					    	cache.put(listaNotificaciones.get(i).foto , imagen);
					    }
					}catch(Exception e){}
			    }
			 }catch(Exception e){}
			cache=null;
			Funciones f= Funciones.getFunciones(getActivity());
			f.unbindDrawables(getActivity().findViewById(R.id.layoutListadoNovedadesFragment));
			super.onDestroy();
			
		}
	
	/**
	 * Downloads notifications whose ids fall between the two limits, merges the ones not yet in
	 * the list into a copy, and replaces the database cache with that merged list.
	 */
	private class cargaNovedadesServidor extends AsyncTask<Void, Void,Integer>{

		private ArrayList<Notificacion> lnotificaciones=new ArrayList<Notificacion>();
		/**
		 * A positive idNotifCotaMax means a page of older items; otherwise items newer than
		 * idNotifCotaMin are fetched.
		 */
		private int idNotifCotaMin=0,idNotifCotaMax=0;

		public cargaNovedadesServidor(int idNotifCotaMin,int idNotifCotaMax){
				this.idNotifCotaMax=idNotifCotaMax;
				this.idNotifCotaMin=idNotifCotaMin;
		}
	
		@Override
		protected Integer doInBackground(Void... params) {
			
			try{
				Push notificaciones=Push.getPush();
				
				lnotificaciones=notificaciones.descargarNotificaciones(idNotifCotaMin,idNotifCotaMax,getActivity());
				if(lnotificaciones!=null){
					if(lnotificaciones.size()>0){
						// The adapter shows listaNotificaciones: the new ones go into a copy, which
						// actualizarLista hands to the adapter on the UI thread.
						listaNotificaciones=new ArrayList<Notificacion>(listaNotificaciones);
						// Older items are appended in the order received. Newer ones are inserted
						// at index 0 from last to first, so that [A,B,C] in front of old items
						// becomes [A,B,C,old], keeping the server's order at the top.
						if(idNotifCotaMax>0)
							for(int i=0;i<lnotificaciones.size();i++){
								if(!NovedadesFragment.seguimiento.containsKey(lnotificaciones.get(i).getIdNotif())){
									listaNotificaciones.add(lnotificaciones.get(i));
									NovedadesFragment.seguimiento.put(lnotificaciones.get(i).getIdNotif(), lnotificaciones.get(i));
								}
							}
						else
							for(int i=(lnotificaciones.size()-1);i>-1;i--){
								if(!NovedadesFragment.seguimiento.containsKey(lnotificaciones.get(i).getIdNotif())){
									listaNotificaciones.add(0,lnotificaciones.get(i));
									NovedadesFragment.seguimiento.put(lnotificaciones.get(i).getIdNotif(), lnotificaciones.get(i));
								}
							}
						
						// Deletes and rewrites the whole cache, so the database ends up holding
						// exactly the merged list.
						bd.delNotificaciones();
						bd.addNotifiacionCache(listaNotificaciones);
					}
					
					
					// Counts every item downloaded, duplicates included, so the list is refreshed
					// even when nothing new was added.
					return lnotificaciones.size();
				}
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}		
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result>0)	
				actualizarLista();
			// The empty-state view depends on the whole list, not on this fetch, so a fetch that
			// finds nothing new keeps the items already on screen.
			if(listaNotificaciones.isEmpty())
				emptyLayout.setVisibility(View.VISIBLE);
			else
				emptyLayout.setVisibility(View.GONE);
			mPullRefreshListView.onRefreshComplete();
			progreso.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	
	private class cargaNovedadesCache extends AsyncTask<Void, Void,Integer>{

		public cargaNovedadesCache(){
			
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				// The list is replaced by the database contents and seguimiento is rebuilt from
				// them, so later server merges skip exactly these ids.
				listaNotificaciones=bd.getNotificaciones();
				seguimiento.clear();
				for(int i=0;i<listaNotificaciones.size();i++){
					seguimiento.put(listaNotificaciones.get(i).getIdNotif(), listaNotificaciones.get(i));
				}
			}catch(Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}		
			return 0;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			 
		}

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			actualizarLista();
			// The first item has the newest id and becomes the lower limit for the server fetch;
			// an empty cache gives 0 for both limits.
			int idUltimoComentario=0;
			if(listaNotificaciones.size()>0) 
				idUltimoComentario=listaNotificaciones.get(0).getIdNotif();
			cargaNovedadesServidor tarea=new cargaNovedadesServidor(idUltimoComentario,0);
			tarea.execute();
					
		}

		@Override
		protected void onCancelled() {
			Toast toast=Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada) , Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
	

}
