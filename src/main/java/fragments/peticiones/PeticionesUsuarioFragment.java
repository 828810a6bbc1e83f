/*
 * Shows the current user's requests in a pull-to-refresh list under a custom action bar title.
 * Pages come from Staff.damePeticionesDeUsuario through the inner cargaPeticiones task. Pulling
 * down or resuming asks for ids above the first entry, pulling up asks for ids below the last one,
 * and each page is merged into listaPeticiones, skipping ids already present. The adapter draws
 * photos from the static cache, which onCreateView replaces with a new map and onDestroy recycles
 * and then sets to null.
 */
package fragments.peticiones;

import adapters.AdapterPeticionesUsuario;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import elbeTia.PeticionStaff;

import evneLio.com.es.R;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import aldeZo.Staff;

import util.Funciones;
import util.TypefaceSpan;

public class PeticionesUsuarioFragment  extends SherlockFragment {
	
	
	private AdapterPeticionesUsuario adapter = null;
	/**
	 * There is no per-instance copy of this map, so the adapter keeps whichever map was current
	 * when actualizarLista created it.
	 */
	public static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>(); 
	private ArrayList<PeticionStaff> listaPeticiones = new ArrayList<PeticionStaff>();
	private ListView listView;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressBar progreso;
	private RelativeLayout layoutEmpty;

	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Every view creation replaces the static map, so any previous map is no longer reachable
		// through cache.
		cache = new HashMap<String, Bitmap>();
		return inflater.inflate(R.layout.fragment_lista_pulltorefresh, container, false);	
	}
	
	@Override
	public void onActivityCreated(Bundle icicle) {
		super.onActivityCreated(icicle);
		try {
			//Incluyo las fuentes
			Funciones f = Funciones.getFunciones(getActivity());
			f.setFonts(getActivity(), getView().findViewById(R.id.layoutRedesSocialesFragment));
			
			 //Personalizo el titulo del actionbar
               SherlockFragmentActivity s = (SherlockFragmentActivity) getActivity();
             
               ActionBar toolbar = s.getSupportActionBar();
               SpannableString titulo = new SpannableString(getString(R.string.misPeticiones));
               // The span covers the whole title, so every character uses the font applied by
               // TypefaceSpan.
               titulo.setSpan(new TypefaceSpan (getActivity()), 0, titulo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
               toolbar.setTitle(titulo);
               toolbar.setLogo(R.drawable.ic_action_menu);
               toolbar.setIcon(R.drawable.ic_action_menu);
               // Shows the title together with the home logo and the up affordance.
               toolbar.setDisplayOptions(
                			ActionBar.DISPLAY_SHOW_TITLE | 
                			ActionBar.DISPLAY_HOME_AS_UP | 
                			ActionBar.DISPLAY_USE_LOGO | 
                			ActionBar.DISPLAY_SHOW_HOME);
			
			layoutEmpty = (RelativeLayout) getView().findViewById(R.id.layoutEmpty);
			
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.lista);

			listView = mPullRefreshListView.getRefreshableView();
			
			// Set a listener to be invoked when the list should be refreshed.
			mPullRefreshListView
					.setOnRefreshListener(new OnRefreshListener2<ListView>() {
						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ListView> refreshView) {
							
							// With an empty list the lower bound stays 0, so the first pull covers
							// every id up to Integer.MAX_VALUE.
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
							// entry's id bounds the page of older requests.
							int idPetCotaMax = 0;
							if (listaPeticiones != null && listaPeticiones.size() > 0)
								idPetCotaMax = listaPeticiones.get(listaPeticiones.size()-1).idPeticion.intValue();
							
							cargaPeticiones tarea = new cargaPeticiones(true, 0, idPetCotaMax);
							tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
						}
					});
				
               
             

                
           } catch (Exception e) {
                   e.printStackTrace();  
                   Crashlytics.logException(e);
           }	
		
		
	}
	
	private void actualizarLista(){
		try {
			if (listaPeticiones!= null){
				if (listView.getAdapter()==null){
					// Uses cache as it is at this moment. Later calls expect a
					// HeaderViewListAdapter around this adapter, then refill and notify it.
					adapter = new AdapterPeticionesUsuario(getActivity(), listaPeticiones, cache);
					listView.setAdapter(adapter);
					listView.invalidate();
				}
				else {
					((AdapterPeticionesUsuario) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).refill(listaPeticiones);
					((AdapterPeticionesUsuario) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}
			}
		} catch(Exception e ) { e.printStackTrace(); }
		// Called even after an adapter error so the refresh indicator always closes.
		mPullRefreshListView.onRefreshComplete();
	}

	/**
	 * Linear scan that matches ids by int value; used to skip duplicates while merging.
	 */
	private boolean contienePeticion(PeticionStaff p){
		for (PeticionStaff q : listaPeticiones)
			if (q.idPeticion.intValue() == p.idPeticion.intValue()) return true;
		return false;
	}

		
	
	
@Override
public void onResume() {
	super.onResume();
	
	int cotaMin = 0;
	
	if (listaPeticiones.size() > 0)
		cotaMin = listaPeticiones.get(0).idPeticion.intValue();
	
	// Each resume loads requests above the first id, or the whole range while the list is empty.
	cargaPeticiones tarea = new cargaPeticiones(false, cotaMin, Integer.MAX_VALUE);
	tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	
	
}
	
	

	@Override
	public void onDestroy() {
		
		try {
			for (int i = 0; i < listaPeticiones.size(); i++){
				try {
					// Each request's photo bitmap is recycled and its key kept with a null value.
					// An error on one entry does not stop the rest.
					if (cache.containsKey(listaPeticiones.get(i).fotoUsuario)){
						cache.get(listaPeticiones.get(i).fotoUsuario).recycle();
						cache.put(listaPeticiones.get(i).fotoUsuario, null);
					}
				} catch (Exception e2){}
			}
			
		} catch (Exception e){}	
		
		// Set to null whether or not another instance has replaced the map since.
		cache = null;

		
		super.onDestroy();
	
	}
	
	@Override
	public void onDestroyView() {
		Funciones f = Funciones.getFunciones(getActivity());
		f.unbindDrawables(getView().findViewById(R.id.layoutListado));
		super.onDestroyView();
	}
	

	/**
	 * Same paging as the staff list, plus a fallo flag that tells onPostExecute the fetch threw.
	 */
	private class cargaPeticiones extends AsyncTask<Void, Void, Integer> {

		private ArrayList<PeticionStaff> lista;
		private boolean antiguas;
		private int idPetCotaMax;
		private int idPetCotaMin;
		private boolean fallo = false;
	    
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
				
				// In this call the activity comes before the bounds, unlike the staff variant.
				lista = staff.damePeticionesDeUsuario(antiguas, getActivity(), idPetCotaMin, idPetCotaMax);
				
			} catch (Exception e){ e.printStackTrace(); fallo = true; }
		
				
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
				if (lista != null){
					if (antiguas){
						for (PeticionStaff p : lista)
							if (!contienePeticion(p)) listaPeticiones.add(p);
					}
					else {
						for (int i = lista.size()-1; i > -1; i--){
							if (!contienePeticion(lista.get(i))) listaPeticiones.add(0, lista.get(i));
						}
					}
				}
				
				// A failed fetch keeps the empty view hidden, so an error is not shown as an empty
				// list. In that case lista stays null and nothing is merged.
				if (listaPeticiones.size() == 0 && !fallo)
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
