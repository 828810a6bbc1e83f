/*
 * Shows the users of one room, identified by idSala, in a pull-to-refresh list. On activity
 * creation it reads the room's stored users from the local database off the main thread and shows
 * them. It then asks the server for the latest entries, rewrites the stored rows and reports
 * connection quality to the hosting activity. Pull-down fetches newer entries and pull-up older
 * ones; each task writes to the database, rereads the whole room into listaUsuarios and passes a
 * copy to actualizarLista. Bitmaps for the list live in a per-instance map, published through the
 * static cache field and recycled in onDestroy.
 */
package fragments.interiorSala;

import activities.menuLateral.BaseAppActivity;
import activities.menuLateral.BaseAppInterface;

import adapters.AdapterListaUsuarios;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import bbdd.Bbdd;

import elbeTia.DatosUsuarioEnSala;
import elbeTia.Enumerados;

import evneLio.com.es.R;

import com.actionbarsherlock.app.SherlockFragment;
import com.crashlytics.android.Crashlytics;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import aldeZo.Usuarios;

import util.Funciones;

public class ListadoUsuariosFragment extends SherlockFragment {
	
	/**
	 * Null until cargaUsuariosCache finishes, and reassigned (not mutated) by the background
	 * tasks. The tasks read the first entry's idEntrada as the upper bound and the last entry's as
	 * the lower bound.
	 */
	private ArrayList<DatosUsuarioEnSala> listaUsuarios = null;
	private AdapterListaUsuarios adapter = null;
	/**
	 * Shared by every instance. onCreateView replaces it; each instance keeps its own map in
	 * miCache, and onDestroy recycles only that map's bitmaps.
	 */
	public static HashMap<String,Bitmap>cache = new HashMap<String,Bitmap>();
	private HashMap<String,Bitmap> miCache = null;
	private Bbdd bd; 
	/**
	 * Set by the one-argument constructor; a fragment recreated by the system gets the empty
	 * constructor, so the value survives only through the "idsala" bundle key.
	 */
	private int idSala;
	private PullToRefreshListView mPullRefreshListView;
	private ListView listView;
	private BaseAppInterface interfaz;
	private ProgressBar progreso;
	
	public ListadoUsuariosFragment(){
	}

	public ListadoUsuariosFragment(int idsala){
		this.idSala = idsala;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// A new map on each view creation; the static cache then points at the map of the most
		// recent instance.
		miCache = new HashMap<String, Bitmap>();
		cache = miCache;
		return inflater.inflate(R.layout.fragment_lista_usuarios, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try{
			bd = ((BaseAppActivity)getActivity()).bd;
			interfaz = (BaseAppInterface) getActivity();
			progreso = (ProgressBar) getView().findViewById(R.id.progressbar);
			RelativeLayout emptyLayout = (RelativeLayout) getView().findViewById(R.id.layoutEmpty);
			mPullRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.lista);
			listView = mPullRefreshListView.getRefreshableView();
			listView.setFocusable(false);
			listView.setClickable(false);
			// OnRefreshListener2 reports the two pull directions separately, so each maps to its
			// own task.
			mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					cargaUsuariosNuevos tarea = new cargaUsuariosNuevos();
					tarea.execute();														
				}

				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
					cargaUsuariosAntiguos tarea = new cargaUsuariosAntiguos();
					tarea.execute();
				}

			});
		
			emptyLayout.setVisibility(View.GONE);
			
			cargaUsuariosCache tarea = new cargaUsuariosCache();
			// Runs on the thread pool, not the default serial executor used by execute(), so the
			// database read is not queued behind other tasks.
			tarea.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
	}

	private void actualizarLista(ArrayList<DatosUsuarioEnSala> listaSala) {
		
		if (listaSala!=null){
			try {
				// A null adapter means this is the first load: the adapter is built once, with the
				// current time and the staff flag evaluated only at that moment.
				if (listView.getAdapter()==null){
					Date fecha = new Date();
					adapter = new AdapterListaUsuarios(getActivity(), listaSala, miCache, idSala, bd, fecha, bd.isStaffSala(idSala));
					listView.setAdapter(adapter);
					listView.invalidate();
				} else {
					((AdapterListaUsuarios) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).refill(listaSala);
					((AdapterListaUsuarios) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
				}
			} catch (Exception e){
				e.printStackTrace();
			}	
		}
		// Runs even when listaSala is null, so the pull indicator always stops.
		mPullRefreshListView.onRefreshComplete();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null){
			idSala = savedInstanceState.getInt("idsala");
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idsala", idSala);
	}
	
	@Override
	public void onDestroy() {
		// Free the cached bitmaps of the listed users
		try{
			// Recycles only the bitmaps keyed by the photos of users in listaUsuarios and nulls
			// their entries. Each failure is swallowed per user so the rest are still freed; the
			// outer catch covers a null list.
			for (int i=0;i<listaUsuarios.size();i++){
				try{	
					if (miCache.containsKey(listaUsuarios.get(i).foto)){
						miCache.get(listaUsuarios.get(i).foto).recycle();
						miCache.put(listaUsuarios.get(i).foto,null);
					}
				} catch (Exception e){}
			}
		} catch (Exception e){}
		// The static field is cleared only if it still points at this instance's map, so a newer
		// instance's map is left in place.
		if (cache==miCache) cache=null;
		miCache=null;
		super.onDestroy();		
	}

	@Override
	public void onDestroyView() {
		Funciones f = Funciones.getFunciones(getActivity());
		// Unbinds the drawables under the layout root before the view hierarchy is released.
		f.unbindDrawables(getView().findViewById(R.id.layoutListado));
		super.onDestroyView();
	}

	private class cargaUsuariosAntiguos extends AsyncTask<Void, Void, Integer>{

		ArrayList<DatosUsuarioEnSala> lista = null;
		
		public cargaUsuariosAntiguos(){}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				Usuarios usuarios = Usuarios.getUsuarios();
				int min=0;
				int max=0;
				// With no stored users both bounds stay 0. For entries with idEntrada 50 down to
				// 31, max is 50 and min is 31.
				if (listaUsuarios!=null && listaUsuarios.size()>0){
					max = listaUsuarios.get(0).idEntrada;
					min = listaUsuarios.get(listaUsuarios.size()-1).idEntrada;
				}
				lista =	usuarios.usuariosAnteriores(min, max, idSala, getActivity(), bd.isStaffSala(idSala));
				if (lista != null){
					// The page is merged into the stored rows and the whole room is reread, so the
					// list follows the database's ordering, not just the new page.
					bd.addUsuariosSala(idSala, lista);
					listaUsuarios = bd.getUsuariosSala(idSala);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		
		protected void onProgressUpdate(Void... progress) {} 
		
		protected void onPreExecute() {
			// The progress bar is hidden in onPostExecute whatever the outcome.
			progreso.setVisibility(View.VISIBLE);
		}
	
		protected void onPostExecute(Integer result) {
			try{
				ArrayList<DatosUsuarioEnSala> l = new ArrayList<DatosUsuarioEnSala>();
				// The adapter receives its own copy, not the object the tasks reassign.
				l.addAll(listaUsuarios);
				actualizarLista(l);
			} catch (Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled() {
			// Shows a centered long toast with the cancelled-operation message.
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}

	
	private class cargaUsuariosNuevos extends AsyncTask<Void, Void, Integer>{

		ArrayList<DatosUsuarioEnSala> lista = null;
		
		public cargaUsuariosNuevos(){}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				Usuarios usuarios = Usuarios.getUsuarios();
				int min=0;
				int max=0;
				if (listaUsuarios!=null && listaUsuarios.size()>0){
					max = listaUsuarios.get(0).idEntrada;
					min = listaUsuarios.get(listaUsuarios.size()-1).idEntrada;
				}
				lista =	usuarios.usuariosNuevos(min,max,idSala,getActivity(),bd.isStaffSala(idSala));
				if (lista != null){
					// A result of 20 or more entries clears the stored rows first, so the list
					// then holds only this result. Smaller results are merged with what is stored.
					if (lista.size()>=20){
						bd.delUsuarios(idSala);
					}
					bd.addUsuariosSala(idSala, lista);
					listaUsuarios = bd.getUsuariosSala(idSala);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		
		protected void onProgressUpdate(Void... progress) {} 
		
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
	
		protected void onPostExecute(Integer result) {
			try{
				ArrayList<DatosUsuarioEnSala> l = new ArrayList<DatosUsuarioEnSala>();
				l.addAll(listaUsuarios);
				actualizarLista(l);
			} catch (Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			progreso.setVisibility(View.GONE);
		}
		
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
	
	private class cargaUsuariosServidor extends AsyncTask<Void, Void, Integer>{

		ArrayList<DatosUsuarioEnSala> lista = null;
		
		public cargaUsuariosServidor(){}
		
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				Usuarios usuarios = Usuarios.getUsuarios();				
				// Bounds of 0 and 0 ask for the newest entries, as when no users are stored.
				lista =	usuarios.usuariosNuevos(0,0,idSala,getActivity(),bd.isStaffSala(idSala));
				if (lista != null){
					// The stored rows are replaced only when the server returned a list. On null,
					// the cached rows stay as they are.
					bd.delUsuarios(idSala);
					bd.addUsuariosSala(idSala, lista);
					listaUsuarios = bd.getUsuariosSala(idSala);
					// doInBackground runs on a worker thread, so the connection state is posted to
					// the UI thread. A returned list counts as BUENA.
					getActivity().runOnUiThread(new Runnable() {
							public void run() {
								interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.BUENA.valor);
							}
						});
				} else { 
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// Without a server answer, the state is REGULAR if cached users exist
							// and MALA if there are none.
							if (listaUsuarios.size()>0){
								interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.REGULAR.valor);
							} else {
								interfaz.setEstadoConexion(Enumerados.TipoEstadoConexion.MALA.valor);
							}							
						}						
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		
		protected void onProgressUpdate(Void... progress) {} 
		
		protected void onPreExecute() {
			progreso.setVisibility(View.VISIBLE);
		}
	
		protected void onPostExecute(Integer result) {
			try{
				ArrayList<DatosUsuarioEnSala> l = new ArrayList<DatosUsuarioEnSala>();
				l.addAll(listaUsuarios);
				actualizarLista(l);
			} catch (Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			progreso.setVisibility(View.GONE);
		}
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}			
	}
	
	private class cargaUsuariosCache extends AsyncTask<Void, Void, Integer>{

		public cargaUsuariosCache(){}
	
		@Override
		protected Integer doInBackground(Void... params) {
			try{
				listaUsuarios =	bd.getUsuariosSala(idSala);
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			return 0;
		}
		
		protected void onProgressUpdate(Void... progress) {} 
		
		protected void onPreExecute() {
		}
	
		protected void onPostExecute(Integer result) {
			try{
				// The cached list is shown before the server request starts. Because both steps
				// share one try, an exception here, such as a null listaUsuarios, also skips the
				// server request.
				ArrayList<DatosUsuarioEnSala> l = new ArrayList<DatosUsuarioEnSala>();
				l.addAll(listaUsuarios);
				actualizarLista(l);
				cargaUsuariosServidor tarea = new cargaUsuariosServidor();
				tarea.execute();
			} catch (Exception e){
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
		
		protected void onCancelled() {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), getString(R.string.opCancelada), Toast.LENGTH_LONG); 
			toast.setGravity(Gravity.CENTER, 0, 0); 
			toast.show();
		}
	}
}
