/*
 * Shows a pull-to-refresh list of staff requests limited to one FiltroEstadosPeticion. Pages come
 * from Staff.damePeticionesDeStaff through the inner cargaPeticiones task and are merged into
 * listaPeticiones, skipping ids already present. Pulling down or resuming asks for requests
 * bounded below by the first entry's id, and pulling up asks for those bounded above by the last
 * entry's id. Two broadcast receivers keep sibling instances in step: an update either edits a
 * request in place or, when its new state leaves this filter, removes it and tells the instance
 * with the opposite filter to reload. Bitmaps drawn by the adapter live in miCache and are
 * recycled in onDestroy.
 */
package fragments.peticiones;

import adapters.AdapterPeticionesAbiertas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import elbeTia.Enumerados;
import elbeTia.Enumerados.EstadoPeticion;
import elbeTia.Enumerados.FiltroEstadosPeticion;
import elbeTia.PeticionStaff;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Staff;

import util.Funciones;

public class PeticionesAbiertasFragment extends SherlockFragment{

	private AdapterPeticionesAbiertas adapter = null;
	/**
	 * Shared by every instance. onCreateView replaces it; each instance keeps its own map in
	 * miCache, and onDestroy recycles only that map's bitmaps.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>(); 
	private HashMap<String, Bitmap> miCache = null;
	/**
	 * Merged list the adapter reads: loads add to it, the update receiver edits or removes
	 * entries, and the reset receiver empties it.
	 */
	private ArrayList<PeticionStaff> listaPeticiones = new ArrayList<PeticionStaff>();
	/**
	 * Filter this instance shows. It is set by the one-argument constructor or restored in
	 * onCreate, passed to every load, and compared by both receivers.
	 */
	private FiltroEstadosPeticion tipoPeticiones;
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressBar progreso;
	private RelativeLayout layoutEmpty;
	
	private BroadcastReceiver broadcastUpdate;
	private BroadcastReceiver broadcastReset;
	
	public PeticionesAbiertasFragment(){
	}
	
	public PeticionesAbiertasFragment(FiltroEstadosPeticion tipoPeticiones){
		this.tipoPeticiones = tipoPeticiones;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Recreation uses the empty constructor, so the filter comes back from the bundle.
		if (savedInstanceState != null && savedInstanceState.containsKey("estadosPeticion"))
			tipoPeticiones = FiltroEstadosPeticion.get(savedInstanceState.getInt("estadosPeticion"));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Assumes tipoPeticiones is set; it is saved under the key that onCreate reads back.
		outState.putInt("estadosPeticion", tipoPeticiones.valor);
	}
	
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Each view creation gets a fresh map and also publishes it in the static cache.
		miCache = new HashMap<String, Bitmap>();
		cache = miCache;
		return inflater.inflate(R.layout.fragment_lista_pulltorefresh, container, false);	
	}
	
	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);
		try {
			//Incluyo las fuentes
			Funciones f = Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(), getView().findViewById(R.id.layoutRedesSocialesFragment));
			// Receivers are registered only once the activity exists, since registering and
			// sending both go through getActivity.
			receptorActualizacion();
			
			layoutEmpty = (RelativeLayout) getView().findViewById(R.id.layoutEmpty);
			
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.lista);

			// The library's inner ListView is where actualizarLista sets and later reads back the
			// adapter.
			listView = mPullRefreshListView.getRefreshableView();
			
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							
							// With an empty list the lower bound stays 0, so the first pull asks
							// for 0 to Integer.MAX_VALUE. If the first entry has id 120, the
							// bounds are 120 and Integer.MAX_VALUE.
							int idPetCotaMin = 0;
							if (listaPeticiones != null && listaPeticiones.size() > 0)
								idPetCotaMin = listaPeticiones.get(0).idPeticion.intValue();
							
							cargaPeticiones tarea = new cargaPeticiones(false, idPetCotaMin, Integer.MAX_VALUE);
							tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}

						
						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							
							
							// With an empty list the upper bound stays 0. Otherwise the last
							// entry's id, for example 57, is the upper bound with 0 as the lower
							// one, and the results are appended at the end.
							int idPetCotaMax = 0;
							if (listaPeticiones != null && listaPeticiones.size() > 0)
								idPetCotaMax = listaPeticiones.get(listaPeticiones.size()-1).idPeticion.intValue();
							
							cargaPeticiones tarea = new cargaPeticiones(true, 0, idPetCotaMax);
							tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}
					});

                
           } catch (Exception e) {
                   // A failure while wiring the view is printed and sent to Crashlytics rather
                   // than thrown.
                   e.printStackTrace();  
                   Crashlytics.logException(e);
           }	
		
		
	}
	
	private void actualizarLista(){
		try {
			if (listaPeticiones!= null){
				// The first call creates the adapter over listaPeticiones and miCache. Later calls
				// expect getAdapter to return a HeaderViewListAdapter wrapping that adapter, then
				// refill and notify it.
				if (listView.getAdapter()==null){
					adapter = new AdapterPeticionesAbiertas(getActivity(), listaPeticiones, miCache);
					listView.setAdapter(adapter);
					listView.invalidate();
				}
				else {
					((AdapterPeticionesAbiertas) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).refill(listaPeticiones);
					((AdapterPeticionesAbiertas) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}
			}
		} catch(Exception e ) { e.printStackTrace(); }
		// Runs even if the adapter step threw, so a pending pull-to-refresh indicator is always
		// closed.
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Linear scan that matches ids by their int value; onPostExecute uses it to skip requests
	 * already listed.
	 */
	private boolean contienePeticion(PeticionStaff p){
		for (PeticionStaff q : listaPeticiones)
			if (q.idPeticion.intValue() == p.idPeticion.intValue()) return true;
		return false;
	}

	
	public void receptorActualizacion(){
		 
		// Drops receivers from an earlier call so the same instance does not register twice.
		// Failures, such as unregistering a receiver that was never registered, are ignored.
		try{getActivity().unregisterReceiver(broadcastUpdate);} catch (Exception e){}
		try{getActivity().unregisterReceiver(broadcastReset);} catch (Exception e){}
		
		///////////////////////////////////////////////////////////////////////
		//							BROADCASTUPDATE
		///////////////////////////////////////////////////////////////////////
		 
		
		
		broadcastUpdate = new BroadcastReceiver() {
			
			public void onReceive(Context context, Intent intent) {
		    	//extract our message from intent
				try {
			    	Bundle extras = intent.getExtras();
					// These defaults stand in for missing extras. Because idPeticion stays 0
					// without extras, such an intent fails the check below and is ignored.
					Long idPeticion = 0L;
					int nuevoEstado = 0;
					int habitacion = 0;
					boolean tieneCheckin = false;
			    	boolean gestionadoPorMi = false;
					if(extras!=null){
						try {
							//idPeticion es obligatorio
							idPeticion = extras.getLong("idPeticion");
							nuevoEstado = extras.getInt("nuevoEstado");
							
							habitacion = extras.getInt("numHabitacion");
							tieneCheckin = extras.getBoolean("tieneCheckin");
							gestionadoPorMi = extras.getBoolean("gestionadoPorMi");
							
						} catch(Exception e){}
			    			
					}
					
					if (idPeticion > 0){
						
						for (int i = 0; i < listaPeticiones.size(); i++){
							if (listaPeticiones.get(i).idPeticion.equals(idPeticion)){
								
								//Comprobamos si el estado ha cambiado y en ese caso forzamos a actualizar
								Enumerados.EstadoPeticion estado = Enumerados.EstadoPeticion.get(nuevoEstado);
								// A request leaves this list when its new state belongs to the
								// other filter. For example, in a NO_TERMINADAS list, state
								// CERRADO removes the entry and broadcasts RESET_ACTION carrying
								// TERMINADAS.valor so that instance reloads. Any other state
								// overwrites estado, gestionadaPorMi, numHabitacion and
								// tieneCheckin in place.
								if ((tipoPeticiones == FiltroEstadosPeticion.NO_TERMINADAS && (estado == EstadoPeticion.CERRADO || estado == EstadoPeticion.ELIMINADA)) ||
									(tipoPeticiones == FiltroEstadosPeticion.TERMINADAS && (estado == EstadoPeticion.ABIERTO || estado == EstadoPeticion.EN_PROCESO ))){
									
									FiltroEstadosPeticion tipo = FiltroEstadosPeticion.NO_TERMINADAS;
									if (tipoPeticiones == FiltroEstadosPeticion.NO_TERMINADAS)
										tipo = FiltroEstadosPeticion.TERMINADAS;
										
									listaPeticiones.remove(i);
									Intent reset = new Intent("evneLio.com.es.RESET_ACTION");
									reset.putExtra("estadosPeticion", tipo.valor);
									getActivity().sendBroadcast(reset);
								}
								else {
									listaPeticiones.get(i).estado = Enumerados.EstadoPeticion.get(nuevoEstado);
									listaPeticiones.get(i).gestionadaPorMi = gestionadoPorMi;
									listaPeticiones.get(i).numHabitacion = habitacion;
									listaPeticiones.get(i).tieneCheckin = tieneCheckin;
								}
								// Only the first entry with that id is handled. When none matches,
								// the list is still redrawn, unchanged.
								break;
							}
						}
						
						
						actualizarLista();
						}
				} catch (Exception e){e.printStackTrace(); }
		    }
		};
		
		//register our receiver
		getActivity().registerReceiver(broadcastUpdate, new IntentFilter("evneLio.com.es.UPDATE_ACTION"));
		
		
		///////////////////////////////////////////////////////////////////////
		//							BROADCASTRESET
		///////////////////////////////////////////////////////////////////////
		 
		
		
		broadcastReset = new BroadcastReceiver() {
			
			public void onReceive(Context context, Intent intent) {
		    	//extract our message from intent
				try {
			    	Bundle extras = intent.getExtras();
					// Stays null when there are no extras or reading them fails. It then equals
					// tipoPeticiones only if that is also null.
					FiltroEstadosPeticion estadosPeticion = null;
					if(extras!=null){
						try {
							int tipo = extras.getInt("estadosPeticion");
							estadosPeticion = FiltroEstadosPeticion.get(tipo);
							
			    			
						} catch(Exception e){}
			    			
					}
					
					if (estadosPeticion == tipoPeticiones){
						// The list is emptied before the full range 0 to Integer.MAX_VALUE is
						// requested, so the reload replaces the old contents instead of merging
						// into them.
						listaPeticiones.clear();
						cargaPeticiones tarea = new cargaPeticiones(false, 0, Integer.MAX_VALUE);
						tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						
					}
				} catch (Exception e){e.printStackTrace(); }
		    }
		};
		
		//register our receiver
		getActivity().registerReceiver(broadcastReset, new IntentFilter("evneLio.com.es.RESET_ACTION"));
		
	}
		
	
	
@Override
public void onResume() {
	super.onResume();
	
	// Each resume fetches requests above the current first id. On the first resume the list is
	// empty, so bound 0 fetches the whole range.
	int cotaMin = 0;
	
	if (listaPeticiones.size() > 0 )
		cotaMin = listaPeticiones.get(0).idPeticion.intValue();
	
	cargaPeticiones tarea = new cargaPeticiones(false, cotaMin, Integer.MAX_VALUE);
	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	
}
	
	

	@Override
	public void onDestroy() {
		
		try {
			// Recycles each listed request's photo bitmap and leaves a null value under its key.
			// An error on one entry is swallowed so the rest are still handled.
			for (int i = 0; i < listaPeticiones.size(); i++){
				try {
					if (miCache.containsKey(listaPeticiones.get(i).fotoUsuario)){
						miCache.get(listaPeticiones.get(i).fotoUsuario).recycle();
						miCache.put(listaPeticiones.get(i).fotoUsuario, null);
					}
				} catch (Exception e2){}
			}
			
		} catch (Exception e){}	
		
		// Another instance may have replaced the static map in the meantime, so it is cleared only
		// while it still points at this instance's map.
		if (cache == miCache) cache = null;
		miCache = null;

		
		// Same unregistering as in receptorActualizacion, so no receiver outlives the fragment.
		try{getActivity().unregisterReceiver(broadcastUpdate);} catch (Exception e){}
		try{getActivity().unregisterReceiver(broadcastReset);} catch (Exception e){}
		
		super.onDestroy();
	
	}
	
	@Override
	public void onDestroyView() {
		Funciones f = Funciones.getFunciones(getActivity());
		// Releases the drawables under layoutListado before the view hierarchy is torn down.
		f.unbindDrawables(getView().findViewById(R.id.layoutListado));
		super.onDestroyView();
	}
	

	/**
	 * Loads one page in the background and merges it on the UI thread. antiguas picks the
	 * direction and the two bounds limit the ids.
	 */
	private class cargaPeticiones extends AsyncTask<Void, Void, Integer> {

		private ArrayList<PeticionStaff> lista;
		private boolean antiguas;
		private int idPetCotaMax;
		private int idPetCotaMin;
	    
		public cargaPeticiones(boolean antiguas, int idPetCotaMin, int idPetCotaMax){
	    	super();
	    	this.antiguas = antiguas;
	    	this.idPetCotaMax = idPetCotaMax;
	    	this.idPetCotaMin = idPetCotaMin;
		}
		
		@Override
		protected Integer doInBackground(Void... arg0) {
		
			try {
				Staff staff = Staff.getStaff();
				// Left null on any exception. onPostExecute then merges nothing but still updates
				// the empty view and the list.
				lista = staff.damePeticionesDeStaff(antiguas, idPetCotaMin, idPetCotaMax, getActivity(), tipoPeticiones);
				
			} catch (Exception e){ e.printStackTrace(); }
		
				
			 // The result value is never read by onPostExecute.
			 return 0;
			
		}
		@Override
		protected void onProgressUpdate(Void... values) { }

		@Override
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
		@Override
		protected void onPostExecute(Integer e) {

			try {
				// Merged here, on the thread the adapter reads the list from; a request that
				// another load already added is not added again.
				if (lista != null){
					if (antiguas){
						for (PeticionStaff p : lista)
							if (!contienePeticion(p)) listaPeticiones.add(p);
					}
					else {
						// Walking backwards and inserting at index 0 keeps the page's own order at
						// the front. With list [7, 6] and page [9, 8], 8 goes in first, giving [8,
						// 7, 6], then 9, giving [9, 8, 7, 6].
						for (int i = lista.size()-1; i > -1; i--){
							if (!contienePeticion(lista.get(i))) listaPeticiones.add(0, lista.get(i));
						}
					}
				}
				
				// The empty view appears whenever nothing is listed, including after a failed
				// load.
				if (listaPeticiones.size() == 0)
					layoutEmpty.setVisibility(View.VISIBLE);
				else
					layoutEmpty.setVisibility(View.GONE);
					
				actualizarLista();
			}catch (Exception ex) { ex.printStackTrace(); }
			// Placed outside the try so the spinner is hidden even if merging throws.
			progreso.setVisibility(View.GONE);

		}
	 }
		


		
}
